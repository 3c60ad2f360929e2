// Stand-in for Facebook's share API (Facebook sharing is not rebuilt): no network; the share succeeds at once.
package unnamed;

import com.facebook.share.model.SharePhotoContent;

public class ShareApi {
    /**
     * Calls back before returning, on the caller's thread, unlike the SDK's network share.
     */
    public static void share(SharePhotoContent content, FacebookCallback<Sharer.Result> callback) {
        callback.onSuccess(new Sharer.Result());
    }
}
