package com.privavo.doctor.webzip;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Unzips zipPath into outDir; replaceAll overwrites files already there, else they are kept. The
 * result is the number of bytes written, or -1 when the zip could not be read.
 */
public class ZipExtractorTask extends AsyncTask<Void, Integer, Long> {

	private File zip;
	private File outDir;
	private boolean replaceAll;

	public ZipExtractorTask(String zipPath, String outDir, boolean replaceAll) {
		this.zip = new File(zipPath);
		this.outDir = new File(outDir);
		this.replaceAll = replaceAll;
	}

	@Override
	protected Long doInBackground(Void... params) {
		long count = 0;
		try {
			ZipFile zipFile = new ZipFile(zip);
			// The trailing separator stops a folder like "out2" from passing as inside "out".
			String root = outDir.getCanonicalPath() + File.separator;
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			// Cancelling stops between entries; files already written stay in place.
			while (entries.hasMoreElements() && !isCancelled()) {
				ZipEntry entry = entries.nextElement();
				File file = new File(outDir, entry.getName());
				// an entry may not point outside outDir ("../")
				if (!file.getCanonicalPath().startsWith(root)) {
					continue;
				}
				if (entry.isDirectory()) {
					// Creates the folders of directory entries.
					file.mkdirs();
					continue;
				}
				// Skipped files add nothing to the count.
				if (file.exists() && !replaceAll) {
					continue;
				}
				// Needed for file entries whose directory entry is missing or comes later in the
				// zip.
				file.getParentFile().mkdirs();
				count += copy(zipFile.getInputStream(entry), new FileOutputStream(file));
			}
			zipFile.close();
			// The total bytes written; 0 when every entry was skipped.
			return count;
		} catch (IOException e) {
			e.printStackTrace();
			return -1L;
		}
	}

	private long copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		long count = 0;
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
			count += n;
		}
		out.close();
		in.close();
		return count;
	}
}
