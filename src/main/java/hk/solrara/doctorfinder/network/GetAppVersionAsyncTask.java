/*
 * Fetches a small JSON document over HTTP and passes on its Android version string. doInBackground
 * returns a filled AppJSONVerion or null, and onPostExecute turns null, or a missing aOS, into the
 * failure callback. Subclasses supply both callbacks.
 */
package hk.solrara.doctorfinder.network;

import android.os.AsyncTask;

import hk.solrara.doctorfinder.BuBuConfig;
import hk.solrara.doctorfinder.model.AppJSONVerion;
import hk.solrara.doctorfinder.util.L;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Reads the app-version JSON at BuBuConfig.appVersionURL in the background, then calls
 * resultSuccessHandling with the Android version, or resultFailureHandling when the request, the
 * JSON or its "aOS" value fails. Both run on the main thread.
 */
public abstract class GetAppVersionAsyncTask extends AsyncTask<Void, Void, AppJSONVerion> {

	@Override
	protected AppJSONVerion doInBackground(Void... params) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(BuBuConfig.appVersionURL).openConnection();
			// Both timeouts use the same config value, so a stalled connect or read ends in the
			// catch below instead of hanging the task.
			connection.setConnectTimeout(BuBuConfig.requestTimeout);
			connection.setReadTimeout(BuBuConfig.requestTimeout);
			// Any status other than 200 counts as failure, and the body is not read.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int n;
			// Copies the body in 1024-byte chunks until read returns -1 at end of stream; decoding
			// waits until all bytes are in, so a multibyte UTF-8 character split across two chunks
			// stays whole.
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			in.close();
			JSONObject json = new JSONObject(out.toString("UTF-8"));
			AppJSONVerion version = new AppJSONVerion();
			// optString with a null fallback leaves a missing key null, which onPostExecute
			// reports as failure; the iOS value is stored but never checked.
			version.setaOS(json.optString("aOS", null));
			version.setiOS(json.optString("iOS", null));
			return version;
		} catch (Exception e) {
			// Every failure, malformed JSON included, becomes null and so leads to
			// resultFailureHandling.
			L.d("GetAppVersionAsyncTask: " + e);
			return null;
		} finally {
			if (connection != null) {
				// Runs on every path, including the early return for a status other than 200.
				connection.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(AppJSONVerion result) {
		if (result != null && result.getaOS() != null) {
			resultSuccessHandling(result.getaOS());
		} else {
			resultFailureHandling();
		}
	}

	/** Called with the newest Android version, e.g. "1.2". */
	public abstract void resultSuccessHandling(String aOS);

	public abstract void resultFailureHandling();
}
