/*
 * Shows a photo from a file path and posts it with a typed caption. onCreate decodes the image
 * named by the imagePath and insamplesize extras, displays it and creates a CallbackManager. The
 * upload button starts a login with publish permission, and login results come back through
 * onActivityResult into that manager. A successful login shares the bitmap through ShareApi, and a
 * successful share shows a toast; the cancel button just closes the screen.
 */
package com.welmeria.studeos.beautymakeupselfiecam.facebook;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.welmeria.studeos.beautymakeupselfiecam.R;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import unnamed.BaseActivity;
import unnamed.CallbackManager;
import unnamed.FacebookCallback;
import unnamed.FacebookException;
import unnamed.FacebookSdk;
import unnamed.LoginManager;
import unnamed.LoginResult;
import unnamed.ShareApi;
import unnamed.Sharer;

public class FacebookActivity extends BaseActivity {
    private CallbackManager callbackManager;
    private LoginManager loginManager;
    /**
     * Requested at login; the share runs only from the success callback of that login.
     */
    List<String> permissions = Arrays.asList("publish_actions");
    Bitmap photo;
    String imagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.facebook_layout);

        Bundle extras = getIntent().getExtras();
        String path = extras.getString("imagePath");
        imagePath = path;

        int inSampleSize = extras.getInt("insamplesize");

        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(path);
            BitmapFactory.decodeStream(fis, null, options);
            fis.close();
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        // Subsampling factor for the displayed bitmap: 2 decodes half the width and half the
        // height, a quarter of the pixels. A missing extra reads as 0, which the check below
        // raises to 1, full size.
        final BitmapFactory.Options options1 = new BitmapFactory.Options();
        options1.inSampleSize = inSampleSize;
        if (options1.inSampleSize < 1) {
            options1.inSampleSize = 1;
        }
        photo = BitmapFactory.decodeFile(path, options1);

        ImageView fbImageView = findViewById(R.id.fbImageView);
        fbImageView.setImageBitmap(photo);

        // The manager created next must exist before any activity result arrives, because
        // onActivityResult forwards every result to it.
        FacebookSdk.sdkInitialize(this.getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
    }

    private void startLogin() {
        loginManager = LoginManager.getInstance();
        loginManager.logInWithPublishPermissions(this, permissions);
        // The callback is attached to the same callbackManager that onActivityResult feeds, so the
        // login outcome reaches LoginCallback from there.
        loginManager.registerCallback(callbackManager, new LoginCallback());
    }

    class LoginCallback implements FacebookCallback<LoginResult> {
        /**
         * The success callback.
         *
         * @param loginResult The result of the login.
         */
        @Override
        public void onSuccess(LoginResult loginResult) {
            // A bitmap that failed to decode (null) or has been recycled is skipped, and nothing
            // is shared.
            if (photo != null) {
                if (!photo.isRecycled()) {
                    sharePhoto(photo);
                }
            }
        }

        /**
         * The cancel callback.
         */
        @Override
        public void onCancel() {
            System.out.println("onCancel");
        }

        /**
         * The error callback.
         *
         * @param exception The exception.
         */
        @Override
        public void onError(FacebookException exception) {
            System.out.println("onError");
        }
    }

    /**
     * Posts b as a single-photo share; the local photo below is the share model and shadows the
     * bitmap field.
     */
    private void sharePhoto(Bitmap b) {
        EditText caption = findViewById(R.id.captionText);
        String captionText = "";
        if (caption != null) {
            captionText = caption.getText().toString();
        } else {
            // Caption used when the layout has no captionText view.
            captionText = "1.1";
        }
        if (captionText == null) {
            captionText = "1.1";
        }

        SharePhoto photo = new SharePhoto.Builder().setBitmap(b).setCaption(captionText).build();
        SharePhotoContent content = new SharePhotoContent.Builder().addPhoto(photo).build();

        ShareApi.share(content, new ShareCallback());

    }

    class ShareCallback implements FacebookCallback<Sharer.Result> {

        @Override
        public void onSuccess(Sharer.Result result) {
            // Only success gives feedback; cancel and error do nothing.
            Toast.makeText(getBaseContext(), getString(R.string.facebook_updated), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onError(FacebookException error) {

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes every activity result on to callbackManager, the manager LoginCallback is
        // registered with.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Dispatches on the clicked view's id: upload starts the login, cancel finishes the activity,
     * and any other id is ignored.
     */
    public void myClickHandler(View view) {
        if (view.getId() == R.id.fb_upload) {
            startLogin();
        } else if (view.getId() == R.id.fb_cancel) {
            finish();
        }
    }
}
