package unnamed;

import android.os.AsyncTask;

/**
 * The app's background job (saving, thumbnails): an AsyncTask under the same member names,
 * doInBackground off the UI thread and onPreExecute/onPostExecute on it.
 */
public abstract class BackgroundTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
