package com.intel.samples.utils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;

import org.eclipse.e4.core.services.log.Logger;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.ui.PlatformUI;

/**
 * Download helpers that report failures as a false result or a null stream, optionally asking the
 * user whether to retry.
 */
public class DownloadHelper {
	
	private static Logger logger = PlatformUI.getWorkbench().getService(Logger.class);
	
	/**
	 * Package-private overload that always allows one retry.
	 */
	static boolean downloadFile(String url, String targetfile) {
		return downloadFile(url, targetfile, true);
	}
	
	/**
	 * This function downloads a file from the given URL to the given location.
	 * @param url The url to download the file from
	 * @param targetfile The local destination of the file (full filename)
	 * @param allowretry a flag, if in case of error the user is asked to retry
	 * @return
	 * True when the file could be downloaded and saved to the local
	 * hard drive.
	 * False in any other case.
	 */
	public static boolean downloadFile(String url, String targetfile, boolean allowretry) {
		try {
			final URL link = new URL(url);
			return downloadFile(link, targetfile, allowretry);
		} catch (MalformedURLException e) {
			logger.error("Intel oneAPI Sample Browser: Failed to create URL from " + url + ".");
			return false; // let client handle the error, no matter what I do here it needs error handling
		}
	}

	/**
	 * This function downloads a file from the given URL to the given location.
	 * @param linkurl The url to download the file from
	 * @param targetfile The local destination of the file (full filename)
	 * @return
	 * True when the file could be downloaded and saved to the local
	 * hard drive.
	 * False in any other case.
	 */
	public static boolean downloadFile(URL linkurl, String targetfile) {
		return downloadFile(linkurl, targetfile, true);
	}
	
	/**
	 * At most two attempts are made, because the retry passes allowretry as false. The retry shows
	 * a blocking dialog and must therefore not run in a way that deadlocks the UI thread.
	 */
	public static boolean downloadFile(URL linkurl, String targetfile, boolean allowretry) {
		
		InputStream stream = downloadFile(linkurl);
		
		if (stream == null) {
			// already logged
			if (allowretry) {
				// The retry also disables further retries, so a connection failure prompts the
				// user once at most.
				return retry(linkurl, targetfile, "Could not connect to " + linkurl + ".");
			}
			return false;
		}
		
		ReadableByteChannel rbc = Channels.newChannel(stream);
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(targetfile);
			// Transfers at most Integer.MAX_VALUE bytes in one call, so larger files are
			// truncated. A short transfer is not checked, so a partial file still returns true.
			fos.getChannel().transferFrom(rbc, 0, Integer.MAX_VALUE);
		} catch (IOException e) {
			if (!allowretry) {
				logger.warn("Intel oneAPI Sample Browser: Could not download file:\n" + e.getMessage());
				return false;
			}
			// The streams in the finally block are closed only after this retry has run, so the
			// retry opens a fresh connection while the first one is still open.
			return retry(linkurl, targetfile, null);
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				logger.error("Intel oneAPI Sample Browser: Could not close the output stream:\n" + e.getMessage());
			}
			try {
				if ((rbc != null) && rbc.isOpen()) {
					// Closing the channel also closes the wrapped stream; closing it again below
					// is harmless.
					rbc.close();
				}
			} catch (IOException e) {
				logger.error("Intel oneAPI Sample Browser: Could not close the output stream:\n" + e.getMessage());
			}
			try {
				if (stream != null) {
					stream.close();
				}
			} catch (IOException e) {
				logger.error("Intel oneAPI Sample Browser: Could not close the input stream:\n" + e.getMessage());
			}
		}
		return true;
	}
	
	/**
	 * The caller owns the returned stream and must close it; null means a malformed URL or a
	 * connection failure that has already been logged.
	 */
	public static InputStream downloadFile(final String linkurl) {
		try {
			final URL link = new URL(linkurl);
			return downloadFile(link);
		} catch (MalformedURLException e) {
			logger.error("Intel oneAPI Sample Browser: Failed to create URL from " + linkurl + ".");
			return null; // let client handle the error, no matter what I do here it needs error handling
		}
	}
	
	public static InputStream downloadFile(final URL linkurl) {
		if (linkurl == null) {
			logger.error("Intel oneAPI Sample Browser: Could not connect to URL. The URL cannot be null.");
			return null;
		}
		
		URLConnection connection = null;
		try {
			connection = linkurl.openConnection();
			final int TIMEOUT_MS = 4000;
			connection.setConnectTimeout(TIMEOUT_MS);
			// The 4 s connect timeout and 6 s read timeout bound each blocking network step, not
			// the total download time.
			connection.setReadTimeout(6000);
			connection.connect();
		} catch (Exception e) {
			logger.error("Intel oneAPI Sample Browser: Could not connect to URL:"
				+ linkurl + "\n" + e.getMessage());
			return null;
		}
		
		try {
			return connection.getInputStream();
		} catch (IOException e) {
			logger.error("Intel oneAPI Sample Browser: Could not download file:\n" + e.getMessage());
			return null;
		}
	}
	
	private static boolean retry(URL linkurl, String targetfile, String error) {
		String msg = "Could not download " + linkurl;
		if ((error != null) && !error.isEmpty()) {
			msg += "\nThe following error happened:\n" + error;
		}
		msg += "\nDo you want to retry?";
		// Can be called from a worker thread; the dialog is shown on the UI thread.
		final String answer = MessageBoxHelper.createDialogBoxFromNonUiThread("Unable to download", msg, SWT.ICON_QUESTION, MessageBoxHelper.YES_NO_LABELS);
		if (IDialogConstants.YES_LABEL.equals(answer)) {
			return downloadFile(linkurl, targetfile, false);
		}
		return false;
	}
}
