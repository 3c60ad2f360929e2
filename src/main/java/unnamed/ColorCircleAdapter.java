/*
 * RecyclerView adapter that shows one ColorCircle per entry of colors and tracks a single selected
 * position. Binding marks the circle at selectedIndex as selected. A click clears the mark on the
 * previously selected holder if it is on screen, marks the clicked view, stores its position, and
 * reports it first to the OnColorSelectedListener and then to the OnItemClickListener. The adapter
 * is the click listener of every item view and needs onAttachedToRecyclerView to have run before a
 * click can be mapped to a position. setOnColorSelectedListener must be called before any click or
 * selectIndex, because both paths call the listener directly.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.welmeria.studeos.beautymakeupselfiecam.R;
import com.elvalia.beautylib.ColorCircle;

/**
 * Suppresses the lint check for the inflate call with a null root in createColorViewHolder.
 */
@SuppressLint("InflateParams")
public class ColorCircleAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    /**
     * Starts at 0, so the first color shows as selected until another position is chosen.
     */
    private int selectedIndex;
    RecyclerView recyclerView;
    View selectedView;

    int colorCount = 100;
    public int[] colors;

    boolean clickEnabled = false;

    OnColorSelectedListener colorSelectedListener;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    OnItemClickListener itemClickListener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createColorViewHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder colorViewHolder, int position) {
        bindColorView((ColorViewHolder) colorViewHolder, position);
    }

    public interface OnColorSelectedListener {
        void onColorSelected(int position);
    }

    public void setOnColorSelectedListener(OnColorSelectedListener colorSelectedListener) {
        this.colorSelectedListener = colorSelectedListener;
    }

    /**
     * Updates the stored position and notifies the color listener but redraws no circle; the mark
     * moves only when the affected items are bound again.
     */
    public void selectIndex(int index) {
        selectedIndex = index;
        colorSelectedListener.onColorSelected(selectedIndex);
    }

    public ColorCircleAdapter(int[] colorList, OnItemClickListener onItemClickListener, int colorCount, boolean clickEnabled) {
        this.colors = colorList;
        this.itemClickListener = onItemClickListener;
        this.colorCount = colorCount;
        this.clickEnabled = clickEnabled;
    }

    public static class ColorViewHolder extends RecyclerView.ViewHolder {
        public ColorCircle colorCircle;
        OnItemClickListener clickListener;

        public void setClickListener(OnItemClickListener clickListener) {
            this.clickListener = clickListener;
        }

        public void setColor(int color) {
            colorCircle.paint.setColor(color);
            colorCircle.invalidate();
        }

        /**
         * Expects the item layout to contain a ColorCircle with id color_picker, and gives it an
         * anti-aliased Paint if it has none, because setColor writes to that paint.
         */
        public ColorViewHolder(View itemView) {
            super(itemView);
            colorCircle = itemView.findViewById(R.id.color_picker);
            if (colorCircle.paint == null) {
                colorCircle.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            }
        }
    }

    public ColorViewHolder createColorViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflated with a null parent, so the root element's layout parameters are not resolved
        // against the RecyclerView.
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.beauty_viewitem, null);
        ColorViewHolder colorViewHolder = new ColorViewHolder(view);

        colorViewHolder.setClickListener(itemClickListener);
        // Every item view shares this adapter as its click listener, so onClick works out the
        // position from the clicked view.
        view.setOnClickListener(this);
        return colorViewHolder;
    }

    public void bindColorView(final ColorViewHolder holder, int index) {
        holder.setColor(colors[index]);
        // Both branches set the flag explicitly because recycled holders may still carry the mark
        // from an earlier position.
        if(selectedIndex == index) {
            holder.colorCircle.selected = true;
            holder.colorCircle.invalidate();
        } else {

            holder.colorCircle.selected = false;
            holder.colorCircle.invalidate();
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public void onClick(View v) {
        // The previous holder is looked up by selectedIndex; it is null when that item is off
        // screen, and such an item loses its mark only when it is bound again.
        int position = recyclerView.getChildAdapterPosition(v);
        RecyclerView.ViewHolder colorViewHolder = recyclerView.findViewHolderForAdapterPosition(selectedIndex);

        if(colorViewHolder != null) {

            // Relies on each item root being a RelativeLayout whose first child is the
            // ColorCircle.
            RelativeLayout view = (RelativeLayout) colorViewHolder.itemView;
            if(view != null) {

                ((ColorCircle) view.getChildAt(0)).selected = false;
                view.getChildAt(0).invalidate();
            }
        }
        if(selectedView != null)
        {
            Log.d("Adapter", "selectedListItem " + position);
        }
        Log.d("Adapter", "selectedListItem " + position);
        // The color listener is told before the clicked view is marked and before the item click
        // listener runs.
        selectedIndex = position;
        colorSelectedListener.onColorSelected(selectedIndex);
        RelativeLayout selectedLayout = (RelativeLayout) v;
        ((ColorCircle)selectedLayout.getChildAt(0)).selected = true;
        selectedLayout.getChildAt(0).invalidate();
        selectedView = v;
        Log.d("Adapter", "onClick " + position);
        itemClickListener.onItemClick(position);
    }

    @Override
    public int getItemCount() {
        return colors.length;
    }
}
