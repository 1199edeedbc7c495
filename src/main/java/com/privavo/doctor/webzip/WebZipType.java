/*
 * Describes each downloadable web package: the resource type sent to the server, its zip name, the
 * index page whose presence shows it is unpacked, and the MD5 of the installed copy kept in shared
 * preferences. All paths are built on the folders that WebPackageManager supplies.
 */
package com.privavo.doctor.webzip;

import com.privavo.doctor.DoctorApplication;
import com.privavo.doctor.SessionConfig;
import com.privavo.doctor.ui.util.SharedPreferencesTool;

public enum WebZipType {
	BASE_INFO {

		@Override
		public int getResourceType() {
			return  3;
		}

		@Override
		public String getMd5() {
			// Returns an empty string when nothing has been stored yet, so the first check sends
			// an empty MD5.
			return getSharedPreferencesValue(SessionConfig.WEBZIPMD5_PATIENT_INFO);
		}

		@Override
		public String getIndexFilePath() {
			// The downloader fetches the zip again whenever this file is absent, so the zip must
			// unpack into a d_baseinfo folder.
			return createIndexFilePath("/d_baseinfo/index.html");
		}

		@Override
		public String getZipName() {
			return "d_baseinfo.zip";
		}

		@Override
		public void setMd5(String md5) {
			writeSharedPreferencesValue(SessionConfig.WEBZIPMD5_PATIENT_INFO, md5);
		}

	},
	
	MEDICATION {
		@Override
		public int getResourceType() {
			return  7;
		}
		@Override
		public String getMd5() {
			return getSharedPreferencesValue(SessionConfig.WEBZIPMD5_MEDICATION);
		}

		@Override
		public String getIndexFilePath() {
			return createIndexFilePath("/d_medication/index.html");
		}

		@Override
		public String getZipName() {
			return "d_medication.zip";
		}
		
		@Override
		public void setMd5(String md5) {
			writeSharedPreferencesValue(SessionConfig.WEBZIPMD5_MEDICATION, md5);
		}

	};
	
	public abstract int getResourceType();
	public abstract String getMd5();
	public abstract String getIndexFilePath();
	public abstract String getZipName();

	/**
	 * Called only after extraction finishes, and it records the server's MD5 for this package.
	 */
	public abstract void setMd5(String md5);

	private static void writeSharedPreferencesValue(String key, String value){
		SharedPreferencesTool sp=new SharedPreferencesTool(DoctorApplication.getInstance());
		sp.putString(key, value);
	}

	private static String createIndexFilePath(String indexFile) {
		return WebPackageManager.getInstance().getWebHtmlDirPath() + indexFile;
	}
	
	private static String createZipPath(String zipName){
		return WebPackageManager.getInstance().getDownLoadZipDirPath() + zipName;
	}
	
	private static String getSharedPreferencesValue(String key){
		SharedPreferencesTool sp=new SharedPreferencesTool(DoctorApplication.getInstance());
		return sp.getString(key, "");
	}

	/**
	 * For MEDICATION this gives the download folder plus d_medication.zip, the same file the
	 * download task writes and the extractor reads.
	 */
	public String getDownLoadZipPath() {
		return createZipPath(this.getZipName());
	}
	
	
	
}
