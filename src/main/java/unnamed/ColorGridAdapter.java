/*
 * Builds a fixed palette for a color-picking grid and draws each entry as a square ImageView.
 * Position 0 holds the color passed in by the caller. It is followed by 96 steps around the hue
 * wheel and 24 grays, 121 entries in all. getView shows position 0 as a "no color" drawable
 * instead of its color. getItem and getColor read the same list, so a click listener can get the
 * color back through the grid's getItemAtPosition.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.welmeria.studeos.beautymakeupselfiecam.R;

import java.util.ArrayList;
import java.util.List;

public class ColorGridAdapter extends BaseAdapter {
    /**
     * Index in this list is the grid position. The list is filled once in the constructor and
     * never changed afterwards, so getCount is always 121.
     */
    private List<Integer> colors = new ArrayList<>();
    private Context context;
    int columnWidth;

    public Object getItem(int position) {
        return getColor(position);
    }

    public ColorGridAdapter(Context context, int firstColor) {
        this.context = context;

        // Position 0 holds the caller's color and is drawn as "no color"
        colors.add(firstColor);

        // Side of each square cell in pixels, read from a dimension resource. getView uses it for
        // both width and height of new cells.
        columnWidth = (int) context.getResources().getDimension(R.dimen.colorGridColumnWidth);
        int i;
        // Each of the six hue loops adds 16 colors: ascending runs give 0,16,...,240 and
        // descending runs give 255,239,...,15. Together they sweep
        // red→yellow→green→cyan→blue→magenta→red.
        for (i = 0; i <= 255; i += 16) {
            this.colors.add(Color.rgb(255, i, 0));
        }
        for (i = 255; i >= 0; i -= 16) {
            this.colors.add(Color.rgb(i, 255, 0));
        }
        for (i = 0; i <= 255; i += 16) {
            this.colors.add(Color.rgb(0, 255, i));
        }
        for (i = 255; i >= 0; i -= 16) {
            this.colors.add(Color.rgb(0, i, 255));
        }
        for (i = 0; i <= 255; i += 16) {
            this.colors.add(Color.rgb(i, 0, 255));
        }
        for (i = 255; i >= 0; i -= 16) {
            this.colors.add(Color.rgb(255, 0, i));
        }
        // Grays from 255 down in steps of 11 give 24 entries (255, 244, ..., 2). The next step,
        // -9, fails the loop test.
        for (int v = 255; v >= 0; v -= 11) {
            this.colors.add(Color.rgb(v, v, v));
        }
    }

    /**
     * Reuses convertView when the grid hands one back and only creates and sizes a new ImageView
     * otherwise. Both cases then get their image and background reset, so a recycled cell never
     * keeps the previous position's look.
     */
    public View getView(int position, View convertView, ViewGroup group) {
        ImageView imageView;
        if (convertView == null) {
            imageView = new ImageView(this.context);
            imageView.setLayoutParams(new AbsListView.LayoutParams(this.columnWidth, this.columnWidth));
        } else {
            imageView = (ImageView) convertView;
        }

        if (position == 0) {
            imageView.setImageResource(R.drawable.color_none);
            imageView.setBackground(null);
        } else {
            // Clears any "no color" image left on a recycled cell so the background color shows
            // through.
            imageView.setImageResource(android.R.color.transparent);
            imageView.setBackgroundColor(this.colors.get(position).intValue());
        }

        imageView.setId(position);

        return imageView;
    }

    public int getCount() {
        return colors.size();
    }

    public Integer getColor(int position) {
        return this.colors.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }
}
