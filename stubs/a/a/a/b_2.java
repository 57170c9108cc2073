// Stand-in for afinal's FinalHttp: a plain GET on a new thread with HttpURLConnection, the result
// handed to the callback on the main thread.
package a.a.a;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class b_2 {
	private static final int CONNECT_TIMEOUT_MS = 5000;
	private static final int READ_TIMEOUT_MS = 10000;

	public b_2() {
	}

	/**
	 * Fetches url with a GET off the main thread. On HTTP 2xx calls callback.a(body); otherwise
	 * callback.a(error, status, text), with status 0 when no response came.
	 */
	@SuppressWarnings("unchecked")
	public <T> void a(final String url, final a.a.a.e.a_2<T> callback) {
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
					main.post(() -> callback.a((T) body));
				} else {
					String body = readText(conn.getErrorStream());
					final String text = body.isEmpty() ? "HTTP " + status + " " + conn.getResponseMessage() : body;
					final IOException error = new IOException("HTTP " + status);
					main.post(() -> callback.a(error, status, text));
				}
			} catch (final Exception e) {
				final String text = e.getMessage() != null ? e.getMessage() : e.toString();
				main.post(() -> callback.a(e, 0, text));
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
		}, "b_2-get").start();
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
