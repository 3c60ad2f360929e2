/*
 * Shows one square ImageView per colour in a RecyclerView and keeps a single selected index. The
 * list stored by onAttachedToRecyclerView lets onClick turn a tapped view back into its adapter
 * position. A click moves the selection and rebinds the old and new items so their frames swap.
 */
package unnamed;

import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * The filter strip of the editor's auto panel: one square per colour, framed in the background
 * colour resource, or in the selected one for the picked item. A tap selects the item, tells the
 * select listener, then the change listener.
 */
public class ColorStripAdapter extends RecyclerView.Adapter<ColorStripAdapter.ItemHolder> implements View.OnClickListener {

    public interface OnValueChangeListener {
        void onValueChanged(int position);
    }

    public interface OnValueSelectListener {
        void onValueSelected(int position);
    }

    final int[] colors;
    final OnValueChangeListener changeListener;
    OnValueSelectListener selectListener;
    final int backgroundColorRes;
    final int selectedColorRes;
    final int itemSize;
    /**
     * Starts at 0, so the first colour is framed as selected before any tap.
     */
    int selectedIndex;
    RecyclerView recyclerView;

    /** itemSize is the square's side in px; clickEnabled is not used by the strip. */
    public ColorStripAdapter(int[] colors, OnValueChangeListener changeListener, int backgroundColorRes, int selectedColorRes,
                       int itemSize, boolean clickEnabled) {
        this.colors = colors;
        this.changeListener = changeListener;
        this.backgroundColorRes = backgroundColorRes;
        this.selectedColorRes = selectedColorRes;
        this.itemSize = itemSize;
    }

    public void setOnValueSelectListener(OnValueSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        ItemHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView item = new ImageView(parent.getContext());
        item.setLayoutParams(new RecyclerView.LayoutParams(itemSize, itemSize));
        // The padding is a tenth of the side, so the background colour shows as a frame around the
        // ColorDrawable; an itemSize of 100 gives a 10 px frame.
        int frame = itemSize / 10;
        item.setPadding(frame, frame, frame, frame);
        item.setOnClickListener(this);
        return new ItemHolder(item);
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        ImageView item = (ImageView) holder.itemView;
        item.setImageDrawable(new ColorDrawable(colors[position]));
        int frame = position == selectedIndex ? selectedColorRes : backgroundColorRes;
        // Both fields hold colour resource ids, not colour values, so they go through getColor.
        item.setBackgroundColor(item.getResources().getColor(frame));
    }

    @Override
    public int getItemCount() {
        return colors.length;
    }

    @Override
    public void onClick(View v) {
        int position = recyclerView.getChildAdapterPosition(v);
        // An unbound or removed view has no position, so the tap is ignored.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int old = selectedIndex;
        selectedIndex = position;
        // Rebinding both items swaps their frames; tapping the selected item again only rebinds
        // it.
        notifyItemChanged(old);
        notifyItemChanged(position);
        if (selectListener != null) {
            selectListener.onValueSelected(position);
        }
        // There is no null check here, unlike for selectListener, so the constructor needs a
        // non-null change listener.
        changeListener.onValueChanged(position);
    }
}
