package com.welmeria.studeos.beautymakeupselfiecam.lyrebirdlibrary;

import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welmeria.studeos.beautymakeupselfiecam.R;

/**
 * The editor's filter panel: a strip of thumbnails, the source bitmap through each filter, and
 * the ok/cancel buttons. A pick hands a filtered copy of the source to the BitmapReadyListener;
 * ok keeps the pick, cancel returns to the filter kept before.
 */
public class EffectFragment extends Fragment {

    /** The filter table, index 0 the original; null until loadEffectItems() runs. */
    public static ColorMatrix[] effectItems;

    public interface BitmapReadyListener {
        /** Called on the thread that asked for the bitmap, which may be a worker; a new copy. */
        void onEffectBitmapReady(Bitmap bitmap);
    }

    Bitmap source;
    Bitmap[] thumbnails;
    BitmapReadyListener listener;
    boolean editMode;
    final EffectAdapter effectAdapter = new EffectAdapter();
    final FilterSettings filterSettings = new FilterSettings();

    /** Fills the table: original, grey, sepia, warm, cool, vivid, fade. */
    public static void loadEffectItems() {
        ColorMatrix grey = new ColorMatrix();
        grey.setSaturation(0f);
        // Rows are R, G, B and A, each with four channel factors and an added offset.
        ColorMatrix sepia = new ColorMatrix(new float[] {
                0.393f, 0.769f, 0.189f, 0, 0,
                0.349f, 0.686f, 0.168f, 0, 0,
                0.272f, 0.534f, 0.131f, 0, 0,
                0, 0, 0, 1, 0});
        ColorMatrix warm = new ColorMatrix();
        warm.setScale(1.15f, 1.05f, 0.85f, 1f);
        ColorMatrix cool = new ColorMatrix();
        cool.setScale(0.85f, 1f, 1.15f, 1f);
        ColorMatrix vivid = new ColorMatrix();
        vivid.setSaturation(1.6f);
        // Each channel becomes 0.8 v + 40, so 0 maps to 40 and 255 to 244.
        ColorMatrix fade = new ColorMatrix(new float[] {
                0.8f, 0, 0, 0, 40,
                0, 0.8f, 0, 0, 40,
                0, 0, 0.8f, 0, 40,
                0, 0, 0, 1, 0});
        // Index 0 is the identity. The order fixes the thumbnail positions and the meaning of
        // filterIndex.
        effectItems = new ColorMatrix[] {new ColorMatrix(), grey, sepia, warm, cool, vivid, fade};
    }

    /**
     * Filters a mutable bitmap in place with the filter at index; 0, the original, leaves it
     * alone. Synchronous, so it may run from onDraw.
     */
    public static void applyFilter(int index, Bitmap bitmap) {
        // The table must be loaded and index in range. The bitmap must be mutable, since setPixels
        // throws on an immutable one.
        if (index == 0) return;
        float[] m = effectItems[index].getArray();
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            // >>> gives the alpha as 0..255; the other channels are masked.
            int a = c >>> 24, r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
            // Rows start at 0, 5, 10 and 15 of the array: red, green, blue and alpha.
            pixels[i] = channel(m, 15, r, g, b, a) << 24 | channel(m, 0, r, g, b, a) << 16
                    | channel(m, 5, r, g, b, a) << 8 | channel(m, 10, r, g, b, a);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    /** One row of the 4x5 colour matrix, rounded and clamped to 0..255. */
    private static int channel(float[] m, int row, int r, int g, int b, int a) {
        int v = Math.round(m[row] * r + m[row + 1] * g + m[row + 2] * b + m[row + 3] * a + m[row + 4]);
        return Math.max(0, Math.min(255, v));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The table is static, built once and shared by every instance.
        if (effectItems == null) loadEffectItems();
        View view = inflater.inflate(R.layout.effect_fragment, container, false);
        RecyclerView list = view.findViewById(R.id.effect_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        list.setLayoutManager(layoutManager);
        list.setAdapter(effectAdapter);
        return view;
    }

    /** In edit mode a pick is kept at once; the editor always passes false. */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public void setSourceBitmap(Bitmap bitmap) {
        source = bitmap;
        // Thumbnails are dropped so the next bind rebuilds them from the new source.
        thumbnails = null;
        effectAdapter.notifyDataSetChanged();
    }

    /** Selects and keeps the filter at index, without handing a bitmap on. */
    public void setSelectedIndex(int index) {
        filterSettings.filterIndex = index;
        effectAdapter.select(index);
    }

    public void setOnBitmapReadyListener(BitmapReadyListener listener) {
        this.listener = listener;
    }

    public EffectAdapter getEffectAdapter() {
        return effectAdapter;
    }

    public FilterSettings getFilterSettings() {
        return filterSettings;
    }

    /** Handles the fragment's own buttons, forwarded by id from the host's myClickHandler. */
    public void myClickHandler(int viewId) {
        if (viewId == R.id.button_lib_ok) {
            // ok keeps whatever the strip shows as selected.
            filterSettings.filterIndex = effectAdapter.selectedPosition;
        } else if (viewId == R.id.button_lib_cancel) {
            cancelPick();
        }
    }

    /** A pending pick is cancelled by back (true); with none, the host handles back (false). */
    public boolean onBackPressedHandled() {
        // A pick is pending while the strip's selection differs from the kept filter.
        if (effectAdapter.selectedPosition == filterSettings.filterIndex) return false;
        cancelPick();
        return true;
    }

    /** Re-runs the kept filter on the source, after the host changed the source's pixels. */
    public void refreshFilter() {
        deliver(filterSettings.filterIndex);
    }

    /** Hands the unfiltered source on. */
    public void applyOriginal() {
        deliver(0);
    }

    void cancelPick() {
        // The strip goes back to the kept filter, and that filter is handed on again so the
        // preview drops the pick.
        effectAdapter.select(filterSettings.filterIndex);
        deliver(filterSettings.filterIndex);
    }

    void pick(int index) {
        effectAdapter.select(index);
        // Outside edit mode the pick stays pending until ok, cancel or back.
        if (editMode) filterSettings.filterIndex = index;
        deliver(index);
    }

    /** Runs the filter at index on a copy of the source and hands the copy to the listener. */
    void deliver(int index) {
        if (source == null || listener == null) return;
        // A mutable ARGB_8888 copy lets applyFilter write without touching the source.
        Bitmap copy = source.copy(Bitmap.Config.ARGB_8888, true);
        applyFilter(index, copy);
        listener.onEffectBitmapReady(copy);
    }

    /** The source scaled to 100 px high, through each filter. */
    Bitmap[] makeThumbnails() {
        // Without a source every entry stays null, and the strip shows empty items.
        Bitmap[] result = new Bitmap[effectItems.length];
        if (source == null) return result;
        // The width keeps the aspect ratio, at least 1. Example: a 1080 x 1920 source gives 56 x
        // 100.
        int height = 100, width = Math.max(1, source.getWidth() * height / source.getHeight());
        Bitmap small = Bitmap.createScaledBitmap(source, width, height, true);
        for (int i = 0; i < result.length; i++) {
            result[i] = small.copy(Bitmap.Config.ARGB_8888, true);
            applyFilter(i, result[i]);
        }
        return result;
    }

    /** The filter kept by ok (or by the host), which the editor re-runs after each tool. */
    public class FilterSettings {
        public int filterIndex;

        /** True while a filter other than the original is kept. */
        public boolean isActive() {
            return filterIndex != 0;
        }

        /** Back to the original, the strip's selection too. */
        public void reset() {
            // This goes through setSelectedIndex so the strip follows; no bitmap is handed on.
            setSelectedIndex(0);
        }
    }

    /** The thumbnail strip; its selection is the last pick. */
    public class EffectAdapter extends RecyclerView.Adapter<EffectAdapter.ItemHolder> {
        int selectedPosition;

        public boolean isOriginalSelected() {
            return selectedPosition == 0;
        }

        void select(int position) {
            selectedPosition = position;
            // The whole strip is rebound so both the old and the new highlight update.
            notifyDataSetChanged();
        }

        @Override
        public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.effect_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ItemHolder holder, int position) {
            // All thumbnails are built on the first bind, on the UI thread, and reused until the
            // source changes.
            if (thumbnails == null) thumbnails = makeThumbnails();
            holder.image.setImageBitmap(thumbnails[position]);
            holder.itemView.setSelected(position == selectedPosition);
        }

        @Override
        public int getItemCount() {
            // The count is 0 until the table is loaded.
            return effectItems == null ? 0 : effectItems.length;
        }

        class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            final ImageView image;

            ItemHolder(View itemView) {
                super(itemView);
                image = itemView.findViewById(R.id.effect_item_image);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // NO_POSITION while the strip waits for its next layout.
                if (getAdapterPosition() != RecyclerView.NO_POSITION) pick(getAdapterPosition());
            }
        }
    }
}
