/*
 * Downloads a list of URL and local-path pairs over HTTPS on an AsyncTask background thread and
 * reports through onFileListener. onPreExecute shows the listener's dialog. downloadAll then runs
 * in doInBackground and writes each file to a temp sibling before moving it onto its target.
 * finishDownloads runs on the UI thread afterwards to hide the dialog and signal completion. Each
 * entry's success or failure is reported as soon as that entry finishes.
 */
package com.Renvenix.MuApp.webapi;

import android.os.AsyncTask;

import com.Renvenix.MuApp.listener.onFileListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class DownloadFile extends AsyncTask {

	/**
	 * This is a 1 MiB (1024 * 1024 = 1048576 byte) read buffer used by downloadFile.
	 */
	private int MEGABYTE =1024 * 1024;
	public ArrayList <DownloadFileInfo> fileList;
	private onFileListener listener;
	/**
	 * Rewritten for every entry, so it only holds the temp path of the entry being processed.
	 */
	String  tempPath ="";

	public class NullHostNameVerifier implements HostnameVerifier {

		public boolean verify(String hostname, SSLSession session) {
			return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
		}
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return  downloadAll();
	}
	@Override
	protected void onPostExecute(Object object) {

		finishDownloads((Boolean)object);
	}

	public DownloadFile(ArrayList <DownloadFileInfo> links,onFileListener listener) {
		this.fileList =links;
		this.listener = listener;

	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Exceptions from the listener are swallowed, so a failing dialog call does not stop the
		// task from starting.
		try
		{
			listener.onToggleDialog(true);
		}
		catch(Exception ex)
		{

		}
	}

	/**
	 * Returns true even when individual files fail, because those failures go to the listener. It
	 * returns false only when an exception escapes the per-entry handling. One example is a target
	 * path with no parent, where getParentFile() returns null and the remaining entries are
	 * skipped.
	 */
	protected Boolean downloadAll(String... params) {
		try {

			if (fileList != null && !fileList.isEmpty()) {
				for (DownloadFileInfo entry : fileList) {
					if (entry.haseValidData()) {
						String url = entry.getUrl();
						String targetfile = entry.getFilePath();

						File file = new File(targetfile);

						// For a target of /a/b/x.pdf, the temp path is /a/b/tempx.pdf, so the
						// partial download sits in the same directory as the final file.
						tempPath = file.getParentFile().getPath() + "/temp" + file.getName();

						File dir = new File(file.getParent());

						if (!dir.exists()) {
							dir.mkdirs();
						}

						// Remove any leftover temp file before download
						file = new File(tempPath);
						if (file.exists()) {
							file.delete();
						}
						try {
							file.createNewFile();

							// The target is touched only after the whole stream has been copied,
							// so a failed download leaves an existing target in place.
							if (downloadFile(url, file)) {

								file = new File(targetfile);
								if (file.exists()) {
									file.delete();
								}
								file.createNewFile();

								file = new File(tempPath);

								file.renameTo(new File(targetfile));
								file.delete();
								listener.onDownloadFileSuccess();
							} else {
								listener.onDownloadFileFailed();
							}
						} catch (IOException e) {
							e.printStackTrace();
							listener.onDownloadFileFailed();
						}

					}
				}
			}
			return true;
		} catch (Exception ex) {
			return false;
		}

	}

	protected  void finishDownloads(Boolean result)
	{
		super.onPostExecute(result);
		listener.onToggleDialog(false);
		listener.onDownloadCompleted();
	}

	/**
	 * Returns true only after the response body has been fully copied into file. Any exception,
	 * including a ClassCastException for a non-HTTPS URL, is printed and gives false.
	 */
	public boolean downloadFile(String Url,File file)
	{
		boolean isSDPresent =false;
		try {

			URL url = new URL(Url);

			HttpsURLConnection urlConnection = (HttpsURLConnection)url.openConnection();
			// Limits the connection to the hosts that MyHostNameVerifier accepts.
			urlConnection.setHostnameVerifier(new MyHostNameVerifier());

			urlConnection.connect();

			try (InputStream inputStream = urlConnection.getInputStream();
					FileOutputStream fileOutputStream = new FileOutputStream(file)) {
				urlConnection.getContentLength();

				byte[] buffer = new byte[MEGABYTE];
				int bufferLength = 0;
				while((bufferLength = inputStream.read(buffer))>0 ){
					fileOutputStream.write(buffer, 0, bufferLength);
				}
			} finally {
				urlConnection.disconnect();
			}
			isSDPresent= true;

		} catch (final MalformedURLException e) {
			e.printStackTrace();
		}catch (final IOException e) {
			e.printStackTrace();
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return isSDPresent;
	}


}
