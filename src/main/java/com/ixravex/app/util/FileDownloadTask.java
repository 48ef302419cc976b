/*
 * Downloads one URL to a file on a background thread and reports start, progress and outcome to an
 * optional listener on the UI thread. doInBackground picks the target file and streams the body
 * into it. It leaves either outputFile set for success, or outputFile null or error set for
 * failure. deliverResult turns that into onSuccess or onError, while a cancel ends the copy loop
 * early and reaches the listener as onCancel.
 */
package com.ixravex.app.util;

import android.os.AsyncTask;

import com.ixravex.app.image.HttpManager;
import com.ixravex.app.parser.ApiException;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

public class FileDownloadTask extends AsyncTask<Void, Long, Void> {
	public interface DownloadListener2 {
		void onStart();
		void onProgress(long downloadSize, long totalSize);
		void onError(ApiException exception);
		void onSuccess(File file);
		void onCancel();
	}

	private DownloadListener2 listener = null;
	private ApiException error = null;
	/**
	 * Set by onCancelled on the UI thread and read by the copy loop, alongside AsyncTask's own
	 * isCancelled().
	 */
	private boolean cancelled;
	private String url;
	private String saveDir;
	private String fileName;
	private HttpGet request;
	private File outputFile = null;

	public FileDownloadTask(String url, String folder, String fileName
			, DownloadListener2 listener) {
		this.url = url;
		this.saveDir = folder;
		this.fileName = fileName;
		this.listener = listener;
		this.cancelled = false;
	}

	@Override
	protected void onPreExecute() {
		if (listener != null) {
			listener.onStart();
		}
	}

	@Override
	protected Void doInBackground(Void... params) {
		File saveDir = null;

		if (this.saveDir != null) {
			saveDir = new File(this.saveDir);

			if (!saveDir.exists()) {
				saveDir.mkdirs();
			}

			if (!saveDir.isDirectory()) {
				error = new ApiException("文件保存路径错误。");
				return null;
			}

			if (fileName == null) {
				fileName = url.substring(url.lastIndexOf("/") + 1);
			}

			this.outputFile = new File(saveDir.getPath(), fileName);

			if (outputFile.exists()) {
				outputFile.delete();
			}
		} else {
			try {
				this.outputFile = File.createTempFile(String.valueOf(this.url.hashCode()), null);
			} catch (IOException e) {
				error = new ApiException("创建临时文件失败。");
				return null;
			}
		}

		request = new HttpGet(url);

		try {
			HttpResponse response = HttpManager.getInstance().getHttpClient().execute(request);
			HttpEntity entity = response.getEntity();
			long length = entity.getContentLength();
			InputStream inputStream = entity.getContent();
			BufferedOutputStream outputStream = null;

			try {
				outputStream = new BufferedOutputStream(new FileOutputStream(outputFile));

				int count = -1;
				long total = 0;

				byte[] buffer = new byte[1024 * 8];

				// Each read of up to 8 KB publishes the running total with the content length,
				// which is -1 when the server gives none.
				while (!this.cancelled && !isCancelled() && (count = inputStream.read(buffer, 0, buffer.length)) != -1) {
					total += count;
					publishProgress(total, length);
					outputStream.write(buffer, 0, count);
				}

				outputStream.flush();

				// Success requires the byte count to equal the content length. An unknown length
				// (-1) succeeds when the stream ended without a cancel. A cancel at 600 of 1000
				// bytes fails this check, so the file is deleted.
				if (length == total || (length < 0 && !this.cancelled && !isCancelled())) {
					return null;
				}

				// incomplete download: drop the partial file
				if (outputFile.exists()) {
					outputFile.delete();
				}
				outputFile = null;

				return null;
			} finally {
				inputStream.close();

				if (outputStream != null) {
					outputStream.close();
				}
			}
		} catch (Exception e) {
			// Any failure in the request or the copy, including closing the streams, becomes this
			// error and discards the file.
			error = new ApiException("错误的下载路径。");

			if (outputFile != null && outputFile.exists()) {
				outputFile.delete();
			}
			outputFile = null;
		}

		return null;
	}

	@Override
	protected void onProgressUpdate(Long... progress) {
		if (listener != null) {
			listener.onProgress(progress[0], progress[1]);
		}
	}

	@Override
	protected void onPostExecute(Void arg) {
		deliverResult(arg);
	}

	/**
	 * AsyncTask calls this instead of onPostExecute after cancel(), so a cancelled task does not
	 * reach deliverResult.
	 */
	@Override
	protected void onCancelled() {
		if (listener != null) {
			listener.onCancel();
		}

		synchronized (this) {
			this.cancelled = true;
		}
	}

	/**
	 * An outputFile cleared by an incomplete download, with no error recorded, is reported as a
	 * generic failure.
	 */
	protected void deliverResult(Void result) {
		System.out.println("----onPostExecute---");
		if (listener != null) {
			if (outputFile == null && error == null) {
				error = new ApiException("下载文件失败。");
			}

			if (error != null) {
				listener.onError(error);
			} else {
				listener.onSuccess(outputFile);
			}
		}
	}
}
