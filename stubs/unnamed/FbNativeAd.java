// Stand-in for Facebook Audience Network's native ad (the ad network is not rebuilt): no ad ever loads, so the
// listener is never called and the ad has no assets.
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import java.util.EnumSet;

public class FbNativeAd implements FbAd {
    public enum MediaCacheFlag {
        ;
        public static final EnumSet<MediaCacheFlag> ALL = EnumSet.allOf(MediaCacheFlag.class);
    }

    /** An ad image; none exists, because no ad loads. */
    public interface Image {
        int getWidth();

        int getHeight();
    }

    public FbNativeAd(Context context, String placementId) {
    }

    public void setAdListener(FbAdListener listener) {
    }

    /** No ad is ever served. */
    public void loadAd(EnumSet<MediaCacheFlag> flags) {
    }

    /** The assets are null: no ad is loaded. */
    public String getAdCallToAction() {
        return null;
    }

    public String getAdTitle() {
        return null;
    }

    public String getAdBody() {
        return null;
    }

    public Image getAdIcon() {
        return null;
    }

    public Image getAdCoverImage() {
        return null;
    }

    /** Nothing is fetched or drawn. */
    public static void downloadAndDisplayImage(Image image, ImageView view) {
    }

    /** Ad clicks are not tracked: there is no ad network. */
    public void registerViewForInteraction(View view) {
    }

    public void unregisterView() {
    }

    public void setOnTouchListener(View.OnTouchListener listener) {
    }
}
