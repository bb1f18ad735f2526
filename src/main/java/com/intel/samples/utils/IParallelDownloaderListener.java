/*
 * Callback contract for watching a ParallelDownloader: it reports the start with its progress
 * monitor, each finished download with its local and remote locations and body stream, a stop, and
 * each failure.
 */
package com.intel.samples.utils;

import java.io.InputStream;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IParallelDownloaderListener {

	public void downloadStarted(ParallelDownloader downloader, IProgressMonitor monitor);

	public void downloadFinished(ParallelDownloader downloader, String localLocation, String remoteLocation, InputStream body);

	public void downloadStopped(ParallelDownloader downloader);

	public void downloadFailed(ParallelDownloader downloader, String localLocation, String remoteLocation);
}
