/*
 * Fetches url on the AsyncTask worker thread into a ".tmp" file next to the target. The temp file
 * replaces the target only after the stream was read to its end without cancellation. A non-200
 * answer, an exception, a cancel or a failed rename give -1, and the temp file is deleted each
 * time it may exist.
 */
package com.privavo.doctor.webzip;

import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads url into outDir/fileName; the result is the number of bytes written, or -1 when the
 * download failed (the old file is then left as it was).
 */
public class DownloaderTask extends AsyncTask<Void, Void, Long> {

	private String url;
	private File outFile;

	public DownloaderTask(String url, String outDir, String fileName) {
		this.url = url;
		this.outFile = new File(outDir, fileName);
	}

	@Override
	protected Long doInBackground(Void... params) {
		File tmp = new File(outFile.getPath() + ".tmp");
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// 15 s to connect and 30 s between reads; either timeout throws and ends in the catch
			// with -1.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.w("DownloaderTask", url + " -> " + conn.getResponseCode());
				return -1L;
			}
			// Directories are made only after a 200 answer, so a refused request creates nothing
			// on disk.
			outFile.getParentFile().mkdirs();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(tmp);
			byte[] buffer = new byte[8192];
			long count = 0;
			int n;
			// Stops at the end of the stream or on cancel. isCancelled is checked per 8 KB chunk,
			// so cancel ends the copy within one buffer.
			while ((n = in.read(buffer)) > 0 && !isCancelled()) {
				out.write(buffer, 0, n);
				count += n;
			}
			out.close();
			in.close();
			// A cancelled copy is incomplete, so it is thrown away just like one whose rename
			// failed.
			if (isCancelled() || !tmp.renameTo(outFile)) {
				tmp.delete();
				return -1L;
			}
			return count;
		} catch (Exception e) {
			e.printStackTrace();
			tmp.delete();
			return -1L;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
