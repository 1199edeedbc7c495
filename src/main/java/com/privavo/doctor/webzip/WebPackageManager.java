/*
 * Lazily created singleton that starts the update of both web packages. It also supplies the
 * external-storage folders for downloaded zips and for their unpacked HTML.
 */
package com.privavo.doctor.webzip;

import android.os.Environment;

public class WebPackageManager {
	
	private static WebPackageManager instance;
	
	public static WebPackageManager getInstance(){
		if(instance==null){
			instance = new WebPackageManager();
		}
		return instance;
	}
	
	private WebPackageManager(){
		
	}
	
	public void downloadAllWebZip() {
		new WebZipDownloader(WebZipType.BASE_INFO).downloadZip();
		new WebZipDownloader(WebZipType.MEDICATION).downloadZip();
	}
	
	public String getDownLoadZipDirPath(){
		// Ends with a slash, so zip names are appended directly. The unzip folder from
		// getWebHtmlDirPath sits inside this folder.
		return Environment.getExternalStorageDirectory().getPath() + "/tangguoDoctor/cachezip/";
	}
	
	public String getWebHtmlDirPath(){
		// Has no trailing slash, so index paths appended to it begin with '/'.
		return Environment.getExternalStorageDirectory().getPath() + "/tangguoDoctor/cachezip/unzip";
	}
}
