/*
 * Keeps one shared list of code samples, and a browsable tree built from it. A refresh fetches the
 * per-language JSON index into a local cache when the server answers, parses the cached copy, and
 * arranges the samples by language and category. It then starts a background job that fetches each
 * sample's .tar.gz archive into the same cache. After each refresh, listeners are notified and a
 * one-shot timer is armed whose task calls refresh again, so updates repeat. The list and tree are
 * swapped together under one lock, the timer is guarded by another, and archive downloads run one
 * job at a time.
 */
package com.intel.samples.core;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.intel.samples.utils.CollectionsHelper;
import com.intel.samples.utils.DownloadHelper;
import com.intel.samples.utils.Settings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.e4.core.services.log.Logger;
import org.eclipse.ui.PlatformUI;

/**
 * An enum with a single constant acts as the process-wide singleton, built once when the enum
 * class initializes.
 */
public enum SampleProvider {

	INSTANCE;

	public static final String SAMPLE_LANGUAGE_C = "c";
	public static final String SAMPLE_LANGUAGE_CPP = "cpp";
	public static final String SAMPLE_LANGUAGE_JAVA = "java";

	public static final String SAMPLE_LANGUAGE_MAVEN = "maven";
	public static final String SAMPLE_LANGUAGE_PYTHON = "python";

	public static final String DISPLAY_LANGUAGE_C = "C";
	public static final String DISPLAY_LANGUAGE_CPP = "C++";
	public static final String DISPLAY_LANGUAGE_JAVA = "Java";

	/**
	 * Both the java and maven index keys map to the same label, so samples of either kind show as
	 * Java.
	 */
	public static final String DISPLAY_LANGUAGE_MAVEN = "Java";
	public static final String DISPLAY_LANGUAGE_PYTHON = "Python";

	/**
	 * Maps an index language key to its display label; getLanguageDisplayName falls back to the
	 * key itself for anything not listed here.
	 */
	private static final Map<String, String> languageNames;

	static {
		languageNames = new HashMap<>();
		languageNames.put(SAMPLE_LANGUAGE_C, DISPLAY_LANGUAGE_C);
		languageNames.put(SAMPLE_LANGUAGE_CPP, DISPLAY_LANGUAGE_CPP);
		languageNames.put(SAMPLE_LANGUAGE_JAVA, DISPLAY_LANGUAGE_JAVA);
		languageNames.put(SAMPLE_LANGUAGE_MAVEN, DISPLAY_LANGUAGE_MAVEN);
		languageNames.put(SAMPLE_LANGUAGE_PYTHON, DISPLAY_LANGUAGE_PYTHON);
	}

	public static final String SAMPLES_VERSION = "samples_2019";
	public static final String CLOUD_SAMPLE_TAG = "cloud";
	public static final String SYSTEM_SAMPLE_TAG = "system";
	public static final String INSTALLED_SAMPLE_TAG = "installed";

	public static final String CLOUD_CREDENTIALS_NULL_VALUE = "NULL";

	private static final String SAMPLE_INDEX_EXTENSION = ".json";
	private static final String SAMPLE_ARCHIVE_EXTENSION = ".tar.gz";
	/**
	 * Settings keys for the delay between refreshes (default 60000 ms) and the connect timeout for
	 * reachability checks (default URL_CONNECTION_TIMEOUT).
	 */
	private static final String EXAMPLE_UPDATE_DELAY_KEY = "CORE_EXAMPLE_UPDATE_DELAY";
	private static final String EXAMPLE_CONNECTION_TIMEOUT_KEY = "CORE_EXAMPLE_CONNECTION_TIMEOUT";

	/**
	 * Read timeout in milliseconds for the HEAD check; unlike the connect timeout, it has no
	 * setting that overrides it.
	 */
	private static final int URL_READ_TIMEOUT = 6000;
	private static final int URL_CONNECTION_TIMEOUT = 1000;

	private static Logger logger;

	static {
		// Runs during enum class initialization, so the class can only load once the workbench
		// service is available.
		logger = PlatformUI.getWorkbench().getService(Logger.class);
	} // static

	/**
	 * Copied on every change, so listeners may be added and removed from any thread while a
	 * refresh notifies them.
	 */
	private List<ISampleUpdateListener> listeners = new CopyOnWriteArrayList<>();

	/**
	 * Guards updateTimer and updateTimerTask, so that arming and cancelling from different threads
	 * see a consistent pair.
	 */
	private Object updateTimerLock = new Object();

	private Timer updateTimer = null;
	private TimerTask updateTimerTask = null;

	/**
	 * Guards samples and rootNode together, so a reader never sees a tree built from a different
	 * list than the one returned.
	 */
	private Object samplesLock = new Object();
	/**
	 * Serializes the archive download jobs, so two refreshes in quick succession don't fetch into
	 * the cache at the same time.
	 */
	private Object downloadLock = new Object();
	private final ObjectMapper mapper = new ObjectMapper();

	/**
	 * Cleared at the start of each refresh; error takes a copy of it when the refresh finishes.
	 */
	private final StringBuilder updateError = new StringBuilder();
	/**
	 * Null means the last refresh recorded no error; hasUpdateFailed and getUpdateError read only
	 * this field.
	 */
	private String error = null;

	/**
	 * Starts as an empty root, so getSampleTree returns an empty tree until the first refresh
	 * replaces it.
	 */
	private DefaultMutableTreeNode rootNode;

	private List<Sample> samples = new ArrayList<Sample>();

	/**
	 * Enum constants are constructed before the static initializers below run, so logger and
	 * languageNames are still null at this point and must not be used here.
	 */
	private SampleProvider() {
		this.rootNode = new DefaultMutableTreeNode();
	} // SampleProvider()

	/**
	 * Each listener call is wrapped on its own, so one listener that throws is logged and the rest
	 * are still notified.
	 */
	private void notifyUpdateListeners() {
		for (ISampleUpdateListener listener : this.listeners) {
			try {
				listener.sampleListUpdated();
			} catch (Exception e) {
				logger.error("Intel oneAPI Sample Browser: Error while notifing update listener: " + e.getMessage());
			}
		} // for
	} // notifyUpdateListeners

	public void addUpdateListener(ISampleUpdateListener listener) {
		if (listener == null) {
			logger.warn("Intel oneAPI Sample Browser: Could not register update listener. Listener is null.");
			return;
		}
		listeners.add(listener);
	} // addUpdateListener

	public void removeUpdateListener(ISampleUpdateListener listener) {
		// A listener that was never added, including null, only produces a warning.
		if (!listeners.remove(listener)) {
			logger.warn(
					"Intel oneAPI Sample Browser: Could not remove update listener. " + "Listener was not registered: "
							+ listener);
		} // if
	} // removeUpdateListener

	/**
	 * Schedule the next refresh after the configured update delay.
	 */
	private void scheduleUpdate() {
		// Arms a timer only when none is pending, so repeated calls before it fires don't stack
		// refreshes. The schedule is one-shot; the repetition comes from refresh calling this
		// again at its end.
		synchronized (this.updateTimerLock) {
			if (this.updateTimer == null) {
				this.updateTimer = new Timer("Update Samples");
				this.updateTimerTask = new TimerTask() {
					@Override
					public void run() {
						refresh();
					} // run()
				};
				// The delay is in milliseconds: the default 60000 is logged as "60 seconds".
				long updateDelay = Settings.getInstance().getLong(EXAMPLE_UPDATE_DELAY_KEY, 60 * 1000);
				this.updateTimer.schedule(this.updateTimerTask, updateDelay);
				logger.debug("Intel oneAPI Sample Browser: Sample index files will be updated every "
						+ (updateDelay / 1000) + " seconds.");
			}
		} // synchronized
	} // scheduleUpdate()

	/**
	 * Nulls both fields after cancelling, so the next scheduleUpdate creates a fresh Timer. A
	 * Timer cannot be reused once it has been cancelled.
	 */
	private void cancelUpdate() {
		synchronized (this.updateTimerLock) {
			if (this.updateTimer != null) {
				this.updateTimer.cancel();
			}
			this.updateTimer = null;
			if (this.updateTimerTask != null) {
				this.updateTimerTask.cancel();
			}
			this.updateTimerTask = null;
		} // synchronized
	} // cancelUpdate()

	/**
	 * Runs refresh on an Eclipse job, so a caller on the UI thread isn't blocked by the network
	 * checks and downloads.
	 */
	public void asyncRefresh() {
		Job refreshJob = new Job("Updating samples...") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				monitor.beginTask("Updating samples...", IProgressMonitor.UNKNOWN);
				refresh();
				monitor.done();
				return Status.OK_STATUS;
			} // run()
		};
		refreshJob.schedule();
	} // asyncRefresh()

	/**
	 * Refresh the list of samples from the cached sample index and download the
	 * sample archives in a background job.
	 */
	public void refresh() {
		// Drops any pending timed refresh first, so a manual refresh and the timer don't both run
		// and each re-arm.
		cancelUpdate();
		try {
			this.updateError.setLength(0);
			// The list and its tree are replaced as one step, so getSamples and getSampleTree stay
			// consistent with each other.
			synchronized (this.samplesLock) {
				this.samples = getCachedSamples();
				this.rootNode = createSampleTree(this.samples);
			} // synchronized
			Job downloadJob = new Job("Downloading samples...") {
				@Override
				protected IStatus run(IProgressMonitor monitor) {
					synchronized (downloadLock) {
						monitor.beginTask("Downloading samples...", IProgressMonitor.UNKNOWN);
						// Reads the samples field when the job runs, not when it is created, so a
						// later refresh that finishes first changes which list gets downloaded.
						for (Sample sample : samples) {
							createCachedSampleArchive(sample);
						} // for
						monitor.done();
						return Status.OK_STATUS;
					} // synchronized
				} // run()
			};
			downloadJob.schedule();
			// Computed before the download job finishes, so archive download results never affect
			// this error.
			this.error = this.updateError.length() != 0 ? this.updateError.toString() : null;
		} catch (Exception e) {
			logger.error("Intel oneAPI Sample Browser: Error while refreshing sample provider: " + e.getMessage());
		}
		// Listeners are notified and the next update armed even when the steps above threw, so
		// periodic refreshing continues after a failure.
		notifyUpdateListeners();
		scheduleUpdate();
	} // refresh()

	public boolean hasUpdateFailed() {
		if (this.error != null)
			return true;
		return false;
	} // hasUpdateFailed()

	public String getUpdateError() {
		return this.error;
	} // getUpdateError

	public List<Sample> getSamples() {
		synchronized (this.samplesLock) {
			// Returns a copy, so callers can change it freely without affecting the shared list.
			return new ArrayList<>(this.samples);
		} // synchronized
	} // getSamples()

	public DefaultMutableTreeNode getSampleTree() {
		synchronized (this.samplesLock) {
			// Returns the live root. Refresh replaces the node rather than changing it, so a
			// caller keeps the old tree after a refresh.
			return this.rootNode;
		} // synchronized
	} // getSampleTree()

	public DefaultMutableTreeNode createSampleTree(List<Sample> samples) {

		DefaultMutableTreeNode newRootNode = new DefaultMutableTreeNode();

		// Builds a new tree without touching shared state. Samples whose OS list contains this OS
		// name, or is empty, are kept, except those with a builder containing "cli".
		String osName = IConstants.OS_NAME.toLowerCase();

		List<Sample> finalList = CollectionsHelper.filter(samples, sample -> {
			if ((sample.getOS().contains(osName) || sample.getOS().isEmpty()) && !sample.getBuilder().contains("cli"))
				return true;
			return false;
		});
		// Sorts on the categories list's string form followed by the name, so samples group by
		// category and then sort alphabetically within each.
		finalList.sort(Comparator.comparing(s -> s.getCategories() + s.getName()));

		for (Sample sample : finalList) {

			List<String> categories = sample.getCategories();
			if (!categories.isEmpty()) {
				for (String category : categories) {
					try {
						// Drops everything up to the first "/". A category with no "/" makes [1]
						// throw; that category is logged and skipped, while the sample's other
						// categories still place it.
						String firstCategory = category.split("/", 2)[1];

						// For example, language "cpp" with category "Toolkit/Graphics/Basics"
						// gives the path "cpp/Graphics/Basics".
						String path = sample.getLanguage() + "/" + firstCategory.replace("\\", "/");
						addTreeNode(newRootNode, path, sample);
					}catch (Exception exception) {
						logger.error("Intel oneAPI Sample Browser: Exception  " + exception.getMessage());
					}

				}
			} else {
				// Samples with no categories list fall back to the single category value, which is
				// used whole, with no prefix dropped.
				String path = sample.getLanguage() + "/" + sample.getCategory().replace("\\", "/");
				addTreeNode(newRootNode, path, sample);
			}
		}

		return newRootNode;
	}

	/**
	 * Walks one path segment per call, reusing or creating a child node named by that segment,
	 * then recurses on the rest. A null path means the sample goes here as a leaf. For example,
	 * "cpp/Graphics/Basics" creates or reuses the nodes cpp, Graphics and Basics, then adds the
	 * sample under Basics.
	 */
	private void addTreeNode(DefaultMutableTreeNode parentNode, String path, Sample sample) {
		if (parentNode == null) {
			return;
		}

		// An empty remainder, as from a path ending in "/", returns before the leaf step, so the
		// sample gets no leaf.
		if (path != null && path.isEmpty()) {
			return;
		}

		if (sample == null) {
			return;
		}

		// Handle leaf nodes
		if (path == null) {
			parentNode.add(new DefaultMutableTreeNode(sample));
			return;
		}

		String nodeValue = path;
		String nextValue = null;

		// Without a "/", the whole path is the last segment and nextValue stays null, which makes
		// the next call add the leaf.
		if (path.contains("/")) {
			nodeValue = path.split("/", 2)[0];
			nextValue = path.split("/", 2)[1];
		}

		DefaultMutableTreeNode childNode = null;

		// Find an existing child node for this path segment
		@SuppressWarnings("rawtypes")
		Enumeration e = parentNode.children();
		while (e.hasMoreElements()) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
			Object value = node.getUserObject();

			// Compares user objects with equals; leaf nodes hold Sample objects, so only category
			// nodes match a segment string.
			if (value.equals(nodeValue)) {
				childNode = node;
				break;
			}
		}

		// No node found, add new one
		if (childNode == null) {
			childNode = new DefaultMutableTreeNode(nodeValue);
			parentNode.add(childNode);
		}

		addTreeNode(childNode, nextValue, sample);
	}

	public List<Sample> getSamplesFromFile(String sampleFilePath, String language) {

		List<Sample> samples = new ArrayList<>();

		// Without a language the file is not read at all, because every sample needs a language to
		// place it in the tree.
		if (language == null || language.isEmpty()) {
			return samples;
		} // if

		samples = this.getSamplesFromFile(sampleFilePath);
		if (!samples.isEmpty()) {
			samples.forEach(s -> s.setLanguage(language));
		} // if

		return samples;

	} // getSamplesFromFile

	/**
	 * This method reads samples from a file. This method does not do any sort of
	 * validation on the file format. DO NOT USE EXTENSIVELY.
	 *
	 * @param sampleFilePath
	 * @return the list of Samples read from the file. if the samples could not be
	 *         read an empty list is returned.
	 */
	public List<Sample> getSamplesFromFile(String sampleFilePath) {

		List<Sample> samples = new ArrayList<>();

		// A missing path, or one that is not a regular file, returns an empty list without
		// logging.
		if (sampleFilePath == null || sampleFilePath.isEmpty() || !new File(sampleFilePath).isFile()) {
			return samples;
		} // if

		try (FileInputStream inputStream = new FileInputStream(sampleFilePath);) {
			samples = this.mapper.readValue(inputStream, new TypeReference<List<Sample>>() {
			}); // read
		} catch (FileNotFoundException e) {
			logger.error("Intel oneAPI Sample Browser: " + "Sample file not found at path " + sampleFilePath);
		} catch (IOException e) {
			logger.error("Intel oneAPI Sample Browser: " + "Error reading samples from file " + sampleFilePath);
		} // catch
		return samples;

	} // getSamplesFromFile()

	public List<Sample> getSamplesFromString(String samplesJson, String language) {

		List<Sample> samples = new ArrayList<>();

		// Both inputs must be non-empty; otherwise an empty list comes back without parsing.
		if (samplesJson == null || samplesJson.isEmpty() || language == null || language.isEmpty()) {
			return samples;
		} // if

		try {
			samples = this.mapper.readValue(samplesJson, new TypeReference<List<Sample>>() {
			}); // read
			if (!samples.isEmpty())
				samples.forEach(s -> s.setLanguage(language));
		} catch (IOException e) {
			logger.error("Intel oneAPI Sample Browser: " + "Error reading samples from String " + samplesJson);
		} // catch
		return samples;

	} // getSamplesFromString()

	/**
	 * If the sample cannot be reached, start an asynchronous refresh of the
	 * samples and report an error.
	 *
	 * @param sample
	 * @param monitor
	 * @throws CoreException
	 */
	public static void checkSampleArchive(Sample sample, IProgressMonitor monitor) throws CoreException {

		// The monitor is closed before the check, so progress ends whether or not the exception
		// below is thrown.
		monitor.done();
		if (!SampleProvider.isReachable(sample)) {
			// The sample wasn't reachable and the cached version couldn't be found.
			// Run an asynchronous refresh of the samples.
			SampleProvider.INSTANCE.asyncRefresh();
			// Thrown after the background refresh has started, so the caller fails now while the
			// cache may be refilled for a later attempt.
			throw new CoreException(new Status(Status.ERROR, "com.intel.samples.core", "Sample could not be reached."));
		} // if

	} // checkSampleArchive()

	/**
	 * Get the list of cached samples.
	 */
	private List<Sample> getCachedSamples() {
		List<Sample> samples = new ArrayList<>();
		// Only the cpp index is loaded, so samples of other languages never appear.
		samples.addAll(getCachedSamplesForLanguage(SAMPLE_LANGUAGE_CPP));
		return samples;
	} // getCachedSamples()

	private List<Sample> getCachedSamplesForLanguage(String language) {
		List<Sample> samples = new ArrayList<>();
		URL sampleIndexFileURL = getSampleIndexFileUrl(language);
		if (sampleIndexFileURL == null) {
			logger.error("Intel oneAPI Sample Browser: " + "Failed to download sample index file. "
					+ "The URL cannot be null.");
			return samples;
		}

		File tempDir = null;
		File cachedSampleIndexFile = new File(new File(IConstants.CACHED_SAMPLES_DIRECTORY, language),
				language + SAMPLE_INDEX_EXTENSION);

		try {
			// The index is downloaded only when a HEAD request succeeds; otherwise the existing
			// cached copy is used as is.
			if (isReachable(sampleIndexFileURL)) {
				// A fresh temporary directory is used, so a partial download never overwrites the
				// cached index; it is copied over only after downloadFile reports success.
				tempDir = Files.createTempDirectory(IConstants.TEMP_FOLDER_PREFIX).toFile();
				File downloadedSampleIndexFile = new File(tempDir, language + SAMPLE_INDEX_EXTENSION);
				if (downloadedSampleIndexFile.exists()) {
					FileUtils.deleteQuietly(downloadedSampleIndexFile);
				} // if

				if (DownloadHelper.downloadFile(sampleIndexFileURL, downloadedSampleIndexFile.getAbsolutePath(), false)
						&& downloadedSampleIndexFile.exists()) {

					FileUtils.copyFile(downloadedSampleIndexFile, cachedSampleIndexFile);
					logger.debug("Intel oneAPI Sample Browser: Updated cached sample index file: "
							+ cachedSampleIndexFile);
				} else {
					logger.warn("Intel oneAPI Sample Browser: Couldn't download the sample index file at "
							+ sampleIndexFileURL.toString());
				} // else
			}
		} catch (IOException e) {
			logger.error("Intel oneAPI Sample Browser: " + "Could not update samples cache: " + e.getMessage());
		} finally {
			// Runs on success and failure alike; deleteQuietly ignores a null tempDir, as when the
			// URL was unreachable.
			FileUtils.deleteQuietly(tempDir);
		}

		// Reads the cache whether or not the download succeeded, so offline use still lists the
		// last downloaded samples.
		if (cachedSampleIndexFile.exists()) {
			samples = getSamplesFromFile(cachedSampleIndexFile.getAbsolutePath(), language);
		} else {
			logger.warn("Intel oneAPI Sample Browser: " + "Could not find cached sample index file at "
					+ cachedSampleIndexFile);
		} // else

		return samples;
	} // getCachedSamplesForLanguage()

	private URL getSampleIndexFileUrl(String language) {
		URL sampleIndexFileURL = null;
		try {
			// Resolves the file name against the base URL. A base ending in "/" keeps all its
			// segments; without it, the last segment is replaced by "cpp.json".
			sampleIndexFileURL = new URL(new URL(IConstants.DEFAULT_SAMPLE_PROVIDER_URL),
					language + SAMPLE_INDEX_EXTENSION);
		} catch (MalformedURLException e) {
			logger.error("Intel oneAPI Sample Browser: Failed to create sample index file URL:\n" + e.getMessage());
		} // catch
		return sampleIndexFileURL;
	} // getSampleIndexFileUrl()

	public static File getCachedSampleArchive(Sample sample) {
		// For example, language "cpp" and path "graphics/basics" give
		// <cache>/cpp/graphics/basics/cpp.tar.gz.
		return Paths.get(IConstants.CACHED_SAMPLES_DIRECTORY, sample.getLanguage(), sample.getPath(),
				sample.getLanguage() + SAMPLE_ARCHIVE_EXTENSION).toFile();
	} // getCachedSampleArchive()

	public static boolean createCachedSampleArchive(Sample sample) {

		File cachedSampleArchive = getCachedSampleArchive(sample);

		// Returns true only for a new download. Installed samples, existing archives, refused
		// paths and failures all return false.
		if (INSTALLED_SAMPLE_TAG.equals(sample.getTag()) || cachedSampleArchive.exists()) {
			return false;
		} // if

		// The path is normalized first, so a sample path whose ".." segments climb above the cache
		// directory is refused before anything is written.
		if (!isInsideCacheDirectory(cachedSampleArchive)) {
			logger.error("Intel oneAPI Sample Browser: " + "Could not update cached sample: "
					+ "Sample path points outside the sample cache directory: " + sample.getPath());
			return false;
		} // if

		File tempDir = null;
		try {
			tempDir = Files.createTempDirectory(IConstants.TEMP_FOLDER_PREFIX).toFile();
			String archiveName = sample.getLanguage() + SAMPLE_ARCHIVE_EXTENSION;
			File downloadedSampleArchive = new File(tempDir, archiveName);
			URL sampleArchiveUrl = getSampleArchiveUrl(sample);

			if (DownloadHelper.downloadFile(sampleArchiveUrl, downloadedSampleArchive.getAbsolutePath(), false)
					&& downloadedSampleArchive.exists()) {
				logger.debug("Intel oneAPI Sample Browser: " + "Successfully cached sample: " + sample.getPath());

				// Copied from the temporary directory only after the download is confirmed, so a
				// failed download leaves no partial archive in the cache.
				FileUtils.copyFile(downloadedSampleArchive, cachedSampleArchive);
				return true;
			} else {
				logger.error("Intel oneAPI Sample Browser: " + "Could not update cached sample: "
						+ "Unable to download " + sampleArchiveUrl);
			} // else
		} catch (IOException e) {
			logger.error("Intel oneAPI Sample Browser: " + "Could not update cached sample: "
					+ "Can't create a temporary directory. Error:\n" + e.getMessage());
			return false;
		} finally {
			FileUtils.deleteQuietly(tempDir);
		} // finally
		return false;
	} // createCachedSampleArchive()

	private static boolean isInsideCacheDirectory(File file) {
		// Both paths are made absolute and normalized before startsWith compares them segment by
		// segment, so "a/../b" is judged as "b".
		Path base = Paths.get(IConstants.CACHED_SAMPLES_DIRECTORY).toAbsolutePath().normalize();
		return file.toPath().toAbsolutePath().normalize().startsWith(base);
	} // isInsideCacheDirectory()

	private static URL getSampleArchiveUrl(Sample sample) {
		URL sampleArchiveUrl = null;
		try {
			String sampleArchiveUrlString = IConstants.DEFAULT_SAMPLE_PROVIDER_URL;
			if (!sampleArchiveUrlString.endsWith("/")) {
				sampleArchiveUrlString += "/";
			} // if
			// Only spaces are percent-encoded; other characters pass into the URL unchanged.
			sampleArchiveUrlString += sample.getPath().replace(" ", "%20");
			if (!sampleArchiveUrlString.endsWith("/")) {
				sampleArchiveUrlString += "/";
			} // if
			// The trailing slashes added above make the archive name resolve below the sample
			// path. For example, path "graphics/basics" gives <base>/graphics/basics/cpp.tar.gz.
			sampleArchiveUrl = new URL(new URL(sampleArchiveUrlString), sample.getLanguage() + SAMPLE_ARCHIVE_EXTENSION);
		} catch (MalformedURLException e) {
			logger.error("Intel oneAPI Sample Browser: Failed to create sample archive URL:\n" + e.getMessage());
		} // catch
		return sampleArchiveUrl;
	} // getSampleArchiveUrl()

	public static boolean isReachable(Sample sample) {
		File cachedSampleArchive = getCachedSampleArchive(sample);
		// A local copy counts as reachable without any network access.
		if (INSTALLED_SAMPLE_TAG.equals(sample.getTag()) || cachedSampleArchive.exists()) {
			return true;
		} else {
			logger.warn("Intel oneAPI Sample Browser: " + "Couldn't find sample archive at " + cachedSampleArchive
					+ ". " + "Attempting to connect to the online sample archive.");
		} // else 

		URL sampleArchiveUrl = getSampleArchiveUrl(sample);
		return isReachable(sampleArchiveUrl);
	} // isReachable()

	private static boolean isReachable(URL url) {

		boolean isReachable = false;
		if (url != null) {
			HttpURLConnection connection = null;
			try {
				// A URL whose connection is not HTTP fails this cast; the exception is caught
				// below and the result is false.
				connection = (HttpURLConnection) url.openConnection();
				int connectionTimeout = Settings.getInstance().getInt(EXAMPLE_CONNECTION_TIMEOUT_KEY,
						URL_CONNECTION_TIMEOUT);
				connection.setConnectTimeout(connectionTimeout);
				connection.setReadTimeout(URL_READ_TIMEOUT);
				// HEAD asks only for the status, so the check does not transfer the archive or
				// index body.
				connection.setRequestMethod("HEAD");
				int rc = connection.getResponseCode();
				// Any 2xx or 3xx status counts as reachable; redirects are accepted without being
				// followed any further here.
				if (rc >= 200 && rc < 400) {
					isReachable = true;
				} // if
			} catch (Exception e) {
				logger.error("Intel oneAPI Sample Browser: " + "Could not connect to URL " + url + ": " + e.getMessage());
			} // catch
		} // if
		return isReachable;
	} // isReachable()

	public static String getLanguageDisplayName(String language) {
		if (languageNames.containsKey(language)) {
			return languageNames.get(language);
		} // if
		return language;
	} // getLanguageDisplayName

	public void modifyWorkspaceEnvironment() {
		// A new helper is created for each call and does all of its work during startup handling.
		WorkspaceEnvironment workspaceEnvironment = new WorkspaceEnvironment();
		workspaceEnvironment.handleEclipseStartup();
	}
} // SampleProvider
