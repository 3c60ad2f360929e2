// Stand-in for Facebook's login manager (Facebook sign-in is not rebuilt): sign-in succeeds at once. The success
// is posted to the main thread, so it reaches the callback that the caller registers right after logging in.
package unnamed;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.Collection;

public class LoginManager {
    private static LoginManager instance;
    private FacebookCallback<LoginResult> callback;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(new LoginResult());
                }
            }
        });
    }

    /**
     * Ignores callbackManager, through which the Facebook SDK delivers the login result.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }
}
