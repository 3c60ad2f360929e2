/*
 * Backs a GridView of GalleryItem entries, filling recycled grid_item views and loading thumbnails
 * through ThumbnailLoadTask. Rows with a non-empty path show the path and a formatted photo count.
 * Rows without a path hide that text and show the selected count when it is above zero. getView
 * hands each row to loadImage, which puts an AsyncDrawable holding the placeholder bitmap and a
 * weak link to a new task into the ImageView. The task sets the real bitmap only if that drawable
 * still points to it, and shouldLoad uses the same link to keep or cancel a task already bound to
 * a recycled view.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmeria.studeos.beautymakeupselfiecam.R;

import java.lang.ref.WeakReference;
import java.util.List;

public class PhotoGridAdapter extends BaseAdapter {
    private static final String TAG = PhotoGridAdapter.class.getSimpleName();
    LayoutInflater inflater;
    List<GalleryItem> photos;
    Context context;
    Bitmap placeholderBitmap;
    /**
     * Loaded from R.string.gallery_photos in the constructor, with getView falling back to "%d" if
     * it is null. It must take one integer, since photoCount is passed to String.format.
     */
    String countFormat = null;

    public PhotoGridAdapter(Context context, List<GalleryItem> photos, GridView gridView) {
        this.photos = photos;
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.gridView = gridView;
        // Decoded once and shared by every placeholder drawable, rather than decoded per row.
        placeholderBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.empty_photo);
        this.context = context;
        countFormat = context.getString(R.string.gallery_photos);
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public Object getItem(int position) {
        return photos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, and the same number is the boundId passed to loadImage.
        return position;
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        ViewHolder holder;
        // A new row is inflated and its children looked up once, then the holder is kept in the
        // tag. Recycled rows reuse that holder without further lookups.
        if (view == null) {
            view = inflater.inflate(R.layout.grid_item, null);
            holder = new ViewHolder();
            holder.pathView = view.findViewById(R.id.textView_path);
            holder.countView = view.findViewById(R.id.textViewCount);
            holder.thumbnail = view.findViewById(R.id.imageView);
            holder.textContainer = view.findViewById(R.id.grid_item_text_container);
            holder.selectedCountView = view.findViewById(R.id.textViewSelectedItemCount);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        String path = photos.get(position).getPath();
        // Visibility is reset in both branches because rows are recycled: a view last used for a
        // path row may now show a selection row, and the other way round.
        if (path != null && path.length() != 0) {
            if (holder.textContainer.getVisibility() == View.GONE)
                holder.textContainer.setVisibility(View.VISIBLE);
            holder.pathView.setText(photos.get(position).getPath());
            if (countFormat == null)
                countFormat = "%d";
            // With the "%d" fallback, a photoCount of 12 shows "12".
            holder.countView.setText(String.format(countFormat, photos.get(position).photoCount));
            if (holder.selectedCountView.getVisibility() == View.VISIBLE)
                holder.selectedCountView.setVisibility(View.INVISIBLE);
        } else {
            if (holder.textContainer.getVisibility() == View.VISIBLE)
                holder.textContainer.setVisibility(View.GONE);
            // The selected-count badge appears only when selectedCount is positive; zero or a
            // negative value hides it.
            if (photos.get(position).selectedCount > 0) {
                holder.selectedCountView.setText("1.1" + photos.get(position).selectedCount);
                if (holder.selectedCountView.getVisibility() == View.INVISIBLE)
                    holder.selectedCountView.setVisibility(View.VISIBLE);
            } else {
                if (holder.selectedCountView.getVisibility() == View.VISIBLE)
                    holder.selectedCountView.setVisibility(View.INVISIBLE);
            }
        }
        // Passing the position as boundId lets loadImage tell whether the view's pending task
        // already belongs to this row.
        loadImage(position, holder.thumbnail, photos.get(position));

        return view;
    }

    GridView gridView;
    /**
     * Loads one GalleryItem thumbnail and sets it into the ImageView only if that view has not
     * been given a newer task since.
     */
    class ThumbnailLoadTask extends BackgroundTask<Long, Void, Bitmap> {
        /**
         * Stays 0 until doInBackground records the bound position, which shouldLoad then reads.
         */
        private long boundId = 0;
        private GalleryItem photo;

        private final WeakReference<ImageView> imageViewRef;

        public ThumbnailLoadTask(ImageView imageView, GalleryItem photo) {
            // Use a WeakReference to ensure the ImageView can be garbage
            // collected
            imageViewRef = new WeakReference<ImageView>(imageView);
            this.photo = photo;
        }

        @Override
        protected Bitmap doInBackground(Long... params) {
            // Decode the image in the background
            boundId = params[0];
            return photo.loadThumbnail();
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A cancelled task drops its result, so a late bitmap for a row that has scrolled away
            // is never shown.
            if (isCancelled()) {
                bitmap = null;
            }

            if (imageViewRef != null && bitmap != null && !bitmap.isRecycled()) {
                final ImageView imageView = imageViewRef.get();
                // If the view has been recycled for another row, its drawable holds a different
                // task, this != loadTask, and the bitmap is discarded.
                final ThumbnailLoadTask loadTask = getLoadTask(imageView);
                if (this == loadTask && imageView != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }
    }

    /**
     * Returns null when the view is null, shows something other than an AsyncDrawable, or its task
     * has already been collected.
     */
    private static ThumbnailLoadTask getLoadTask(ImageView imageView) {
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();
            if (drawable instanceof PhotoGridAdapter.AsyncDrawable) {
                final PhotoGridAdapter.AsyncDrawable asyncDrawable = (PhotoGridAdapter.AsyncDrawable) drawable;
                return asyncDrawable.getTask();
            }
        }

        return null;
    }

    /**
     * Placeholder image that also carries a weak link to the task loading the real one, so the
     * view itself records which task owns it.
     */
    static class AsyncDrawable extends BitmapDrawable {
        private final WeakReference<ThumbnailLoadTask> taskRef;

        public AsyncDrawable(Resources res, Bitmap bitmap, ThumbnailLoadTask task) {
            super(res, bitmap);
            taskRef = new WeakReference<ThumbnailLoadTask>(task);
        }

        public ThumbnailLoadTask getTask() {
            return taskRef.get();
        }
    }

    static class ViewHolder {
        TextView pathView;
        TextView countView;
        ImageView thumbnail;
        View textContainer;
        TextView selectedCountView;
    }

    /**
     * Sets the placeholder before execute, so getLoadTask already finds this task when its result
     * comes back in onPostExecute.
     */
    public void loadImage(long boundId, ImageView imageView, GalleryItem photo) {
        if (shouldLoad(boundId, imageView)) {
            final ThumbnailLoadTask task = new ThumbnailLoadTask(imageView, photo);
            final AsyncDrawable placeholderDrawable = new AsyncDrawable(
                    context.getResources(), placeholderBitmap, task);
            imageView.setImageDrawable(placeholderDrawable);
            task.execute(boundId);
        }
    }

    /**
     * Example: a view whose task has boundId 5, asked again for row 5, keeps that task and returns
     * false. Asked for row 9, it cancels the old task and returns true. A task whose boundId is
     * still 0 is always cancelled and replaced.
     */
    public static boolean shouldLoad(long boundId, ImageView imageView) {
        boolean result = true;
        final ThumbnailLoadTask loadTask = getLoadTask(imageView);
        if (loadTask != null) {
            final long taskBoundId = loadTask.boundId;
            if (taskBoundId == 0 || taskBoundId != boundId) {
                loadTask.cancel(true);
            } else {
                result = false;
            }
        }
        return result;
    }
}
