/*
 * Downloads the file at the URL passed to execute on a background thread, saves it as temp.apk in
 * app storage, and hands it to InstallUtil.openFile back on the main thread. doInBackground
 * retries the connection, streams the body and publishes (bytes read, content length) pairs, which
 * onProgressUpdate turns into a percentage string for the UpdateListener. Cancelling sets a flag
 * that the retry and read loops poll, so they stop early.
 */
package com.x9453.vpn.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;

import timber.log.Timber;

public class APKUpdater extends AsyncTask<String, Long, File> {
	private final static String TAG = APKUpdater.class.getSimpleName();
	private InstallUtil install;
	/**
	 * Set by onCancelled and polled by the background loops; once true, doInBackground returns
	 * null or stops reading.
	 */
	private boolean isCancelled= false;
	private long downloadPercentage = 0;
	/**
	 * Prefix for progress messages; when null, no progress is reported.
	 */
	private String downloadMsg = null;
	private Context context;

	public interface UpdateListener {
		void onProgressUpdate(String progressMsg);

		void onUpdateExecute();
	}

	public APKUpdater(Context context, String downloadMsg) {
		super();
		this.downloadMsg = downloadMsg;
		this.downloadPercentage = 0;
		this.context = context;
		this.install = new InstallUtil(this.context);
	}

	@Override
	protected File doInBackground(String... params) {
		Timber.i("in APKUpdater doInBackgroupd");
		File temp=null;
		FileOutputStream fos=null;
		try {
			String url=null;
			// Without a URL argument nothing is downloaded and the result is null.
			if(params!=null&&params.length>0){
				url=params[0];

			}else{
				return temp;
			}

			URL urlObj=null;
			InputStream inputStream=null;
			HttpURLConnection urlConnection=null;
			int i=0;
			int responseCode=-999;


			try {
				urlObj = new URL(url);
				responseCode = -1;
			} catch (MalformedURLException e) {
				e.printStackTrace();
				responseCode = -1;
			} catch (IOException e) {
				e.printStackTrace();
				responseCode = -1;
			}
			// Up to 10 attempts; negative codes and non-200 responses are retried
			for (i=0; i < 10; i++) {
				try {
					if (isCancelled) {
						Timber.e("[doInBackground]" + "0." + "getResponseCode:" + responseCode + ":" + url);
						return null;
					}
					if (urlConnection != null) {
						urlConnection.disconnect();
					}
					urlConnection = (HttpURLConnection) urlObj.openConnection();
				} catch (MalformedURLException e) {
					e.printStackTrace();
					responseCode = -1;
					break;
				} catch (IOException e) {
					e.printStackTrace();
					responseCode = -1;
					break;
				}
				try {

					// Connect and read each wait up to 120 000 ms; a timeout is recorded as code
					// -998.
					urlConnection.setConnectTimeout(120 *1000);
					urlConnection.setReadTimeout(120 * 1000);
					responseCode = urlConnection.getResponseCode();
				} catch (ProtocolException e) {
					Timber.e("[" + "doLoadPicSync" + "][" + System.currentTimeMillis() / 1000 + "]" + "ProtocolException:[" + i
							+ "]" + url + ":" + e.toString());
					responseCode = -997;
				} catch (SocketTimeoutException e) {
					Timber.e("[doInBackground]" + "[" + System.currentTimeMillis() / 1000 + "]" + "SocketTimeoutException:["
							+ i + "]" + url + ":" + e.toString());
					responseCode = -998;
				} catch (SocketException e) {
					Timber.e("[doInBackground]" + "SocketException:[" + i + "]" + url + ":" + e.getMessage());
					responseCode=-999;
					// Host unreachable: give up without further retries
					if (e.toString().contains("EHOSTUNREACH")) {
						break;
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
					responseCode = -1;
					break;
				} catch (IOException e) {
					e.printStackTrace();
					responseCode = -1;
					break;
				}
				// Negative codes are local failures set above (-997 protocol, -998 timeout, -999
				// socket); the task waits through five 10 ms sleeps, checking for cancellation
				// between them, then tries again.
				if (responseCode < 0) {
					Timber.e("[doInBackground]" + "1." + "[" + i + "]" + "getResponseCode:" +
							""
							+ responseCode + ":" + url);
					for (int j = 0; j < 5; j++) {
						if (isCancelled) {
							Timber.e("[doInBackground]" + "2." + "[" + i + "]" + "getResponseCode:" + responseCode + ":" + url + ":"
									+ isCancelled);
							return null;
						}
						try {
							Thread.sleep(10);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					continue;
				} else if (isCancelled) {
					Timber.e("[doInBackground]" + "3." + "getResponseCode:" + responseCode + ":" + url + ":" + isCancelled);
					return null;
				}
				// A non-200 status such as 404 uses up an attempt; only 200 ends the loop early,
				// so after ten misses responseCode is not 200 and no file is written.
				if (responseCode != 200) {
					continue;
				} else {
					break;
				}
			}
			byte[] buffer=new byte[1024];
			int count;
			long miHaveFileSize=0L;
			// getContentLength is -1 when the length is unknown or does not fit in an int; that
			// value flows into the progress math below.
			long miFileSize=urlConnection.getContentLength();
			Timber.i(TAG, "miFileSize:" + miFileSize);
			if(!isCancelled&&responseCode==200){
				// From Android N the file is written to filesDir/temp/temp.apk; before N it is
				// opened through openFileOutput with MODE_WORLD_READABLE, and its path is looked
				// up after the download.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
					File path= new File(context.getFilesDir(), "temp");
					if(!path .exists()) {
						path.mkdir();
					}
					temp = new File(path, "temp.apk");
					fos=new FileOutputStream(temp);
				}else{
					fos=	context.openFileOutput("temp.apk", Context.MODE_WORLD_READABLE);
				}
				long progress=0;
				inputStream=urlConnection.getInputStream();
				while((!isCancelled)&&(count=inputStream.read(buffer))!=-1){
					if (count < 0) {
						Timber.i(TAG, "count:" + count);
					}
					miHaveFileSize += count;
					progress  =(100 * miHaveFileSize/miFileSize);
					// Publishes raw byte counts, not a percentage; onProgressUpdate does the
					// conversion on the main thread.
					publishProgress(miHaveFileSize, miFileSize);
					fos.write(buffer, 0, count);
				}
				urlConnection.disconnect();
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N){
					temp=context.getFileStreamPath("temp.apk");
				}
			}

		} catch (Exception e){
			e.printStackTrace();
			// A download cut short leaves a partial file, which is not handed on.
			temp = null;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return temp;
	}

	public void setUpdateListener(UpdateListener updateListener) {
		this.updateListener = updateListener;
	}

	private UpdateListener updateListener = null;

	/**
	 * 当调用cancel时会被调用
	 */
	@Override
	protected void onCancelled() {
		isCancelled=true;
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(File result) {

		Timber.i("result:%s",result);
		// The listener is told the task finished whether or not a file was produced.
		if (updateListener != null) {
			updateListener.onUpdateExecute();
		}
		if (result!=null){
			install.openFile(result);
		}
	}

	@Override
	protected void onProgressUpdate(Long... progress) {
		if ((progress != null) && (progress.length > 1)) {
			// Skips updates where more KiB were read than announced, which also drops every update
			// when the length is -1: with 2048 bytes read, 2048/1024 = 2 is not <= -1/1024 = 0.
			if (progress[0] / 1024 <= progress[1] / 1024) {
				long percentage = (progress[0] * 100) / progress[1];
				// Example: 512000 of 1024000 bytes gives 50, sent as downloadMsg + " 50%" only if
				// the last value sent was not 50.
				if (percentage >= 0 && (percentage != downloadPercentage) && (percentage <= 100)) {
					downloadPercentage = percentage;
					if (downloadMsg != null && updateListener != null) {
						updateListener.onProgressUpdate(downloadMsg +" " + downloadPercentage + "%");
					}
				}
			}
		}
		super.onProgressUpdate(progress);
	}
}
