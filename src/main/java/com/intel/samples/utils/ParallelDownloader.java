/*
 * Runs a queued batch of URL downloads on a pool of three threads and reports each outcome to a
 * listener. Callers queue tasks with addDownloadFileTask and then call startDownload, which blocks
 * until every task has run and then empties the queue and resets the state to Ready. A shared
 * state moves from Ready to Active when a run starts. A failed download or a call to failed()
 * turns Active into Fail, and cancel() forces Canceled. Tasks that have not started yet read that
 * state and return without downloading.
 */
package com.intel.samples.utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.e4.core.services.log.Logger;
import org.eclipse.ui.PlatformUI;

public class ParallelDownloader {
	public enum State {
		Ready,
		Active,
		Canceled,
		Fail, 
	}
	
	private static Logger logger = PlatformUI.getWorkbench()
            .getService(org.eclipse.e4.core.services.log.Logger.class);

	private final IParallelDownloaderListener listener;
	private LinkedList<DownloadFile> downloadFileList = new LinkedList<>();
	/**
	 * Volatile so that pool threads can read the state without the lock, while every write to it
	 * holds stateLock.
	 */
	private volatile State state = State.Ready;
	private final Object stateLock = new Object();
	private final static int MAX_THREADS = 3;
	private ExecutorService fixedThreadPool = null;
	private List<Future<Object>> results = null;
	
	
	private class DownloadFile implements Callable<Object>  {
		private String url = null;
		private String id = null;
		
		public DownloadFile(String id, String url) {
			this.id = id;
			this.url = url;
		}
		
		private void closeInputStream(InputStream is) {
			if (is == null) {
				return;
			}
			
			try {
				is.close();			
			} catch (IOException e) {
				logger.debug("Intel oneAPI Sample Browser: Could not close input stream, " + e.getMessage());
			}
		}
		
		@Override
		public Object call() throws Exception {
			InputStream is = null;
			
			// Once the batch has failed or been canceled, tasks that start later skip their
			// download, so one failure stops the rest of the queue.
			if (url == null ||
				state == State.Fail ||
				state == State.Canceled) {
				return null;
			}
			
			is = DownloadHelper.downloadFile(url);
			
			// The listener gets the open stream and has to read it within downloadFinished,
			// because the stream is closed as soon as that call returns.
			if (is != null) {
				listener.downloadFinished(ParallelDownloader.this, id, url, is);
				closeInputStream(is);
			} else if (setState(State.Active, State.Fail) ||
			           setState(State.Fail, State.Fail)) {
				// The first failing task turns Active into Fail, and later failures match Fail to
				// Fail, so every failure is reported. A canceled batch matches neither and reports
				// none.
				listener.downloadFailed(ParallelDownloader.this, id, url);
			}
			
			return null;
		}		
	}

	public ParallelDownloader(IParallelDownloaderListener  parallelDownloaderListener) {
		listener = parallelDownloaderListener;
	}

	public void addDownloadFileTask(String id, String url) {
		synchronized(this) {
			downloadFileList.add(new DownloadFile(id, url));			
		}
	}
	
	/**
	 * Compare-and-set on state. It locks on stateLock, the one lock of every change of state.
	 */
	private boolean setState(State expState, State newState) {
		synchronized(stateLock) {
			if (state == expState) {					
				state = newState;
				return true;
			}
			
			return false;
		}
	}

	public void startDownload(IProgressMonitor monitor) {
		synchronized(this) {
			// Each run gets a new pool, because the pool from the previous run is shut down in the
			// finally block.
			fixedThreadPool = Executors.newFixedThreadPool(MAX_THREADS);
			
			listener.downloadStarted(this, monitor);
			
			try {
				// Only a Ready downloader runs its tasks. If the state is Canceled or Fail at this
				// point, invokeAll is skipped and the finally block still resets the state to
				// Ready.
				if (setState(State.Ready, State.Active)) {
					results = fixedThreadPool.invokeAll(downloadFileList);
					for (Future<Object> future : results) {
						// invokeAll has already waited for every task, so get() only rethrows a
						// task's exception or a cancellation. That lands in the catch block and
						// marks the batch failed.
						future.get();
					}
				}
			} catch (Exception e2) {
	  			logger.error("Intel oneAPI Sample Browser: Failed to download the file(s):\n" + e2.getMessage());
	  			failed();
			} finally {
				fixedThreadPool.shutdown();
				try {
					fixedThreadPool.awaitTermination(10, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					logger.error("Intel oneAPI Sample Browser: Failed to await file download thread pool termination:\n" + e.getMessage());
				}
				listener.downloadStopped(this);
				// The queue is emptied after every run, so tasks must be added again before the
				// next startDownload.
				downloadFileList.clear();
				synchronized(stateLock) {
					state = State.Ready;			
				}
			}
		}
	}
	
	public State getState() {
		synchronized(stateLock) {
			return state;
		}
	}

	private void cancelDownloadFileTasks() {
	  	// results stays null until a batch has gone through invokeAll, and in that case there is
	  	// nothing to cancel.
	  	if (results != null) {	  		
			for (Future<Object> f : results) {
				f.cancel(true);
			}
	  	}		
	}
	
	public void failed() {
	  	// Only an Active batch is failed and its futures cancelled. A second call finds Fail and
	  	// does nothing.
	  	if (setState(State.Active, State.Fail)) {
	  		cancelDownloadFileTasks();
	  	}
	}

	public void cancel() {
		synchronized(stateLock) {
			state = State.Canceled;
			cancelDownloadFileTasks();
		}
	}
	
	public boolean isCanceled() {
		synchronized(stateLock) {
			return state == State.Canceled;
		}
	}
}
