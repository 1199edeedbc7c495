/*
 * Keeps one web package current in three chained steps. The server callback asks for a zip URL
 * using the stored MD5. The download task fetches the zip when the server reports an update or the
 * local index page is missing. The extractor task unpacks it into the HTML folder, and only then
 * is the new MD5 stored. newMd5 carries the server's value from the first step to the last.
 */
package com.privavo.doctor.webzip;

import com.privavo.doctor.DoctorApplication;
import com.privavo.doctor.ui.net.OnResult;
import com.privavo.doctor.ui.net.UserRequest;

import java.io.File;
import java.util.Map;

public class WebZipDownloader {

	private WebZipType webType;

	/**
	 * Held from the server reply until extraction ends, so the stored MD5 never changes before an
	 * unpack has finished.
	 */
	private String newMd5;

	public WebZipDownloader(WebZipType type) {
		webType = type;
	}

	public void downloadZip() {
		UserRequest.getZipUrl(webType.getResourceType(), webType.getMd5(), onZipResult);
	}

	OnResult onZipResult = new OnResult() {

		@Override
		public void onResult(int state, String msg, Map<String, Object> result) {
			if(result != null && result.size() > 0){
				String zipUrl = (String) result.get("url");
				boolean hasUpdate = (Boolean) result.get("update");
				if(zipUrl != null && zipUrl.length() > 0){
					String indexPath = webType.getIndexFilePath();
					// Even without a reported update, a missing index page forces a fresh
					// download.
					if(hasUpdate || !new File(indexPath).exists()){
						newMd5 = (String) result.get("md5");
						doDownLoadWork(zipUrl, webType.getDownLoadZipPath());
					}
				}
			}

		}

	};

	private void doDownLoadWork(String zipUrl, final String pathToZip) {
		final String path = WebPackageManager.getInstance().getDownLoadZipDirPath();
		File zipDir = new File(path);
		if (!zipDir.exists()) {
			zipDir.mkdirs();
		}
		DownloaderTask task = new DownloaderTask(DoctorApplication.url_domain + zipUrl, path, webType.getZipName()) {
			@Override
			protected void onPostExecute(Long result) {
				super.onPostExecute(result);
				// A cancelled download skips extraction. The old MD5 stays stored, so the next
				// check offers the update again.
				if (!isCancelled()) {
					doZipExtractorWork(pathToZip);
				}
			}
		};
		task.execute();
	}

	public void doZipExtractorWork(String pathToZip) {
		String path = WebPackageManager.getInstance().getWebHtmlDirPath();
		final ZipExtractorTask task = new ZipExtractorTask(pathToZip, path, true) {
			@Override
			protected void onPostExecute(Long result) {
				super.onPostExecute(result);
				webType.setMd5(newMd5);
			}
		};
		task.execute();
	}

}
