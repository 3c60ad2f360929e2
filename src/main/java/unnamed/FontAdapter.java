package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Font grid: each cell, inflated from the given layout (a TextView), shows its sample text in one
 * of the given fonts, in their order.
 */
public class FontAdapter extends BaseAdapter {
    /**
     * The typeface of each font path, null where it did not load.
     */
    public List<Typeface> items = new ArrayList<>();
    Context context;
    int layoutResource;

    public FontAdapter(Context context, int layoutResource, String[] fontPaths) {
        this.context = context;
        this.layoutResource = layoutResource;
        for (String path : fontPaths) {
            // Null entries are kept, so positions still match the order of fontPaths.
            items.add(FontLoader.loadTypeface(context, path));
        }
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // Passing parent with false applies its layout params without attaching the cell.
        TextView cell = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(layoutResource, parent, false));
        // A null entry makes the cell use the default typeface.
        cell.setTypeface(items.get(position));
        return cell;
    }
}
