/*
 * Prepares a native model file on a background thread as soon as an AssetLoader is constructed.
 * InitTask creates the directory named by a string resource under external storage. It then copies
 * the bundled sp1.dat asset to the external storage root, unless a file with that name is already
 * there, and stores the file's absolute path in BeautyActivity.modelPath before passing it to
 * BeautyJNI.a. An existing file is reused without being copied again.
 */
package unnamed;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.welmeria.studeos.beautymakeupselfiecam.R;
import com.elvalia.beautylib.BeautyActivity;
import com.elvalia.beautylib.BeautyJNI;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetLoader {
    Context context;

    public AssetLoader(Context context) {

        this.context = context;
        // Starting the task here lets construction return before the copy finishes, so code
        // reading BeautyActivity.modelPath on another thread may still see its earlier value.
        new InitTask().execute();
    }

    class InitTask extends AsyncTask<Void, Void, Void> {
        private InitTask() {
        }

        /**
         * Runs on an AsyncTask worker thread, which keeps the file I/O and the native call off the
         * UI thread.
         */
        @Override
        protected Void doInBackground(Void... params) {
            // The order matters. modelPath must be set before BeautyJNI.a receives it.
            createStorageDirectory();
            BeautyActivity.modelPath = copyModelAssetToStorage();
            System.out.println("INIT-1");
            BeautyJNI.a(BeautyActivity.modelPath);
            System.out.println("INIT-2");
            return null;
        }
    }

    /**
     * The path is built by plain string concatenation, so the resource string needs its own
     * leading separator; mkdirs also creates any missing parent directories.
     */
    private void createStorageDirectory()
    {
        final String path =
                Environment.getExternalStorageDirectory().toString()
                        + context.getString(R.string.directory);
        final File directory = new File(path);
        directory.mkdirs();
    }

    /**
     * The asset is copied only when the target file does not exist yet. On an IOException the
     * partly written file is deleted, so the next run finds no file and copies again instead of
     * reusing a truncated one.
     */
    private String copyModelAssetToStorage() {
        AssetManager assetManager = context.getAssets();
        InputStream in = null;
        OutputStream out = null;
        File file = null;

        try {
            in = assetManager.open("sp1.dat");
            file = new File(Environment.getExternalStorageDirectory(), "sp1.dat");
            if (!file.exists()) {
                if (file.createNewFile()) {
                    out = new FileOutputStream(file);
                }
                copyStream(in, out);
            }
        } catch (IOException e) {
            Log.e("tag", "Failed to copy asset file: " + "sp1.dat", e);
            if (file != null) file.delete();
        } finally {
            // Each stream is closed in its own try inside finally, so a failure while closing one
            // still lets the other close.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
        Log.w("msg", "" + file.getAbsolutePath());

        return file.getAbsolutePath();
    }

    /**
     * Copies in 1024-byte chunks until read returns -1. count is the write length because the last
     * read can fill only part of the buffer: a 2500-byte asset gives writes of 1024, 1024 and 452
     * bytes.
     */
    private void copyStream(InputStream from, OutputStream to) throws IOException
    {
        byte[] buffer = new byte[1024];

        int count;

        while ((count = from.read(buffer)) != -1) {
            to.write(buffer, 0, count);
        }
    }
}
