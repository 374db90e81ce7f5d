/*
 * Pairs a download URL with the local path it should be written to, in the form DownloadFile
 * consumes.
 */
package com.Renvenix.MuApp.webapi;

public class DownloadFileInfo {

	String url;

	String filePath;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}


	public DownloadFileInfo()
	{
		setFilePath("");
		setUrl("");
	}

	public DownloadFileInfo(String _url, String _filePath) {
		
		this.setUrl(_url);
		this.setFilePath(_filePath);
		
	}
	
	/**
	 * Returns false when either field is null or empty. An entry made with the no-argument
	 * constructor is therefore skipped until both setters are given real values.
	 */
	public boolean haseValidData()
	{
		if (this.url == null || this.url.length() == 0)
		{
			return false;
		}
		
		if (this.filePath == null || this.filePath.length() == 0)
		{
			return false;
		}
		
		return true;			
	}

}
