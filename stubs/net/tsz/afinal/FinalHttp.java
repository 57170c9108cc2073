// Stand-in for afinal's FinalHttp: a plain GET on a new thread with HttpURLConnection, the result
// handed to the callback on the main thread.
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class FinalHttp {
	private static final int CONNECT_TIMEOUT_MS = 5000;
	private static final int READ_TIMEOUT_MS = 10000;

	public FinalHttp() {
	}

	/**
	 * Fetches url with a GET off the main thread. On HTTP 2xx calls callback.onSuccess(body); otherwise
	 * callback.onFailure(error, status, text), with status 0 when no response came.
	 */
	@SuppressWarnings("unchecked")
	public <T> void get(final String url, final AjaxCallBack<T> callback) {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(() -> {
			HttpURLConnection conn = null;
			try {
				conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
				conn.setReadTimeout(READ_TIMEOUT_MS);
				conn.setRequestMethod("GET");
				final int status = conn.getResponseCode();
				if (status >= 200 && status < 300) {
					final String body = readText(conn.getInputStream());
					main.post(() -> callback.onSuccess((T) body));
				} else {
					String body = readText(conn.getErrorStream());
					final String text = body.isEmpty() ? "HTTP " + status + " " + conn.getResponseMessage() : body;
					final IOException error = new IOException("HTTP " + status);
					main.post(() -> callback.onFailure(error, status, text));
				}
			} catch (final Exception e) {
				final String text = e.getMessage() != null ? e.getMessage() : e.toString();
				main.post(() -> callback.onFailure(e, 0, text));
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
		}, "FinalHttp-get").start();
	}

	private static String readText(InputStream in) throws IOException {
		if (in == null) {
			return "";
		}
		try (InputStream is = in) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = is.read(buf)) != -1;) {
				out.write(buf, 0, n);
			}
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		}
	}
}
