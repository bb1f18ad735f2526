/*
 * Derives platform flags, install and workspace locations, the sample cache folder and the sample
 * server URL as interface constants, each computed once when the interface initialises. Static
 * fields initialise in declaration order, so each helper may only read constants declared above
 * it. When no workspace is available, the workspace-based values become null or stay unset.
 */
package com.intel.samples.core;

import com.intel.samples.utils.Commands;
import com.intel.samples.utils.OneApiFinder;
import com.intel.samples.utils.Settings;

import java.io.File;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.e4.core.services.log.Logger;
import org.eclipse.ui.PlatformUI;

public interface IConstants {
    /**
     * A missing os.name becomes an empty string, so all three flags below are then false.
     */
    static final String OS_NAME = System.getProperty("os.name") != null ? System.getProperty("os.name") : "";
    static final boolean OS_IS_WINDOWS = OS_NAME.toLowerCase().contains("win");
    static final boolean OS_IS_MAC = OS_NAME.toLowerCase().contains("mac");
    static final boolean OS_IS_LINUX = OS_NAME.toLowerCase().contains("linux");

    /**
     * Comes from the INSTALL_DIR path, or else the workspace root's OS path; it is null or empty
     * only when neither is available.
     */
    static final String INSTALL_DIR = _getInstallDirectory();

    static final String ONEAPI_ROOT_ENV_VAR = "ONEAPI_ROOT";

    static final String DEV_UTILS_NAME = "dev-utilities";
    static final String LATEST = "latest";

    static final String ONEAPI_LOCATION = "/opt/intel/oneapi";
    static final String ONEAPI_INTEL_LOCATION = "/intel/oneapi";

    static File _getWorkspaceDirectory() {
        try {
            IWorkspace w = ResourcesPlugin.getWorkspace();
            // For a workspace rooted at /home/u/ws this gives /home/u/ws/.intel; nothing is
            // created on disk here.
            return new File(w.getRoot().getLocation().toFile(), ".intel");
        }
        catch (IllegalStateException ex) {
            // ResourcesPlugin throws this when no workspace exists, so users of the result must
            // allow null.
            return null;
        }
    }

    /**
     * Must stay above CACHED_SAMPLES_DIRECTORY, whose initialiser reads it; if it were declared
     * later, it would still be null at that point.
     */
    static final File INTEL_WORKSPACE_DIRECTORY = _getWorkspaceDirectory();

    static String _getCachedSamplesDirectory() {
        if (INTEL_WORKSPACE_DIRECTORY != null) {
            // For /home/u/ws/.intel this yields /home/u/ws/.intel/samples.
            return INTEL_WORKSPACE_DIRECTORY.getAbsolutePath() + File.separatorChar + "samples";
        }
        return null;
    }

    static final String CACHED_SAMPLES_DIRECTORY = _getCachedSamplesDirectory();

    static final String TEMP_FOLDER_PREFIX = "samples";

    static String _getInstallDirectory() {
        String installDir = Commands.getEnvPath("INSTALL_DIR");
        if (installDir == null || installDir.isEmpty()) {
            Logger logger = PlatformUI.getWorkbench().getService(Logger.class);
            logger.warn("Intel oneAPI Sample Browser: INSTALL_DIR not set, using workspace directory instead.");
            try {
                IWorkspace w = ResourcesPlugin.getWorkspace();
                installDir = w.getRoot().getLocation().toOSString();
            }
            catch (IllegalStateException e) { }
        }
        return installDir;
    }

    static final String SAMPLE_SERVER_URL_KEY = "CORE_EXAMPLE_SERVER_URL";

    static String _getSampleProviderUrl() {
        // The URL ends with the dev-utilities version and a trailing slash, and it is computed
        // once when the interface initialises. The setting replaces the server part.
        return Settings.getInstance().getString(SAMPLE_SERVER_URL_KEY, "https://iotdk.intel.com/samples-iss/")
                + OneApiFinder.getDevUtilitiesVersion() + "/";
    }

    static final String DEFAULT_SAMPLE_PROVIDER_URL = _getSampleProviderUrl();

    /**
     * createNewFile succeeds only when the marker is absent, so this returns true on the first
     * call for a workspace and false afterwards; any exception also yields false.
     */
    static boolean _isFirstLaunch() {
        Logger logger = PlatformUI.getWorkbench().getService(Logger.class);
        File firstLaunchMarker = new File(INTEL_WORKSPACE_DIRECTORY, "firstlaunch.marker");
        try {
            firstLaunchMarker.getParentFile().mkdirs();
            boolean ret = firstLaunchMarker.createNewFile();
            if (ret) {
                logger.debug("Intel oneAPI Sample Browser: Creating First Launch Marker file: " + firstLaunchMarker);
            }
            else {
                logger.debug("Intel oneAPI Sample Browser: First Launch Marker already exists: " + firstLaunchMarker);
            }
            return ret;
        }
        catch (Exception e) {
            logger.warn("Intel oneAPI Sample Browser: Unable to create Intel first launch marker", e);
        }
        return false;
    }
}
