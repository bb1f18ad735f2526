package com.intel.samples.core;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import org.eclipse.e4.core.services.log.Logger;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Finds the environment that sourcing setvars.sh produces and caches only the variables it adds or
 * changes.
 */
public class EnvironmentManager {

    private static Logger logger = PlatformUI.getWorkbench().getService(Logger.class);

    /**
     * The "~" fallback is a literal name; java.io.File does not expand it, so the paths built from
     * it are relative.
     */
    private static String HOME = System.getenv("HOME") != null ? System.getenv("HOME") : "~";;

    // Search paths in order of priority
    private static String[] searchPaths = {System.getenv(IConstants.ONEAPI_ROOT_ENV_VAR), IConstants.ONEAPI_LOCATION, HOME+IConstants.ONEAPI_INTEL_LOCATION, HOME};

    private static final String SCRIPT_NAME = "setvars.sh";
    private static final String ENVIRONMENT_OUTPUT = "setvars.out";
    private static final String SETVARS_CACHE = "cache.out";
    private static final String SETVARS_COMPLETED = "SETVARS_COMPLETED";
    private static final String SETVARS_CONFIG = "SETVARS_CONFIG";

    /**
     * Only a found path is kept, so a failed search is repeated on every call.
     */
    private String scriptPath = null;

    public Map<String, String> getEnvironmentVariables(String dir) {

        // Search for the the script if it was not already found
        if (scriptPath == null) {
            scriptPath = getScriptPath();
        }

        // If we do not have the system path to the setvars.sh script
        // at this point we are going to need to return an empty list
        // and log this error
        if (scriptPath == null) {
            showScriptNotFound();
            logger.error("Intel oneAPI Sample Browser: setvars.sh not found.");
            return new HashMap<String, String>();
        }

        String configFile = System.getenv(SETVARS_CONFIG);
        // An empty SETVARS_CONFIG is treated as unset.
        if ("".equals(configFile))
            configFile = null;

        if (configFile != null && !new File(configFile).exists()) {
            showConfigFileWarning(configFile);
            logger.error("Intel oneAPI Sample Browser: Config file not found: "+configFile);
            configFile = null;
        }
        // Source the script and print the resulting environment
        String commandLine = ". " + quote(scriptPath) + (configFile != null ? (" --config=" + quote(configFile)) : "") + "; " + "env";

        String outputFile = dir + "/" + ENVIRONMENT_OUTPUT;

        // Returns false on a nonzero exit, an IOException or an interruption.
        if (!runCommand(commandLine, outputFile)) {
            logger.error("Intel oneAPI Sample Browser: Failed to run " + SCRIPT_NAME + ".");
            return new HashMap<String, String>();
        }
        Map<String, String> env = getEnvironmentFromFile(outputFile);

        // Remove unnecessary environment variables from the list.
        // Variables that have the same values before and after the setting
        // will not affect the build process and are not used.
        Map<String, String> original = System.getenv();
        // A variable that the script removes does not appear in the diff at all.
        Map<String, String> diff = getEnviornmentDiff(env, original);
        // The cache holds only the diff, so getEnvironmentFromCache returns the same reduced map.
        saveEnvironmentToFile(diff, dir + "/" + SETVARS_CACHE);

        return diff;
    }

    private void showMessageToUser(String message) {
        // The dialog runs later on the UI thread, so callers on other threads are not blocked.
        Display.getDefault().asyncExec(() -> {
            IWorkbench workbench = PlatformUI.getWorkbench();
            IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
            MessageDialog.openWarning(window.getShell(), "Warning", message);
        });
    }

    private void showConfigFileWarning(String configFile) {
        String message = "Config file \"" + 
                        configFile +
                        "\" was not found as specified by the " +
                        SETVARS_CONFIG +
                        " environment variable. " +
                        "Proceeding with default environment configuration using the setvars.sh script.";

        showMessageToUser(message);
    }

    private void showScriptNotFound() {
        String message = "The \"setvars.sh\" script was not found in default location. If product is installed in custom location, source script manually before launching Eclipse to configure oneAPI environment";

        showMessageToUser(message);
    }

    /**
     * Search for the script setvars.sh on the preferred paths.
     * 
     * If no file is found null is returned.
     * 
     * @return the canonical path of the script, or null
     */
    private String getScriptPath() {
        // Paths are searched in searchPaths order and each one recursively, and the first match
        // wins.
        FileFinder finder = new FileFinder();

        // Don't include null values in the list of paths searched
        for (String path:searchPaths) {
            // ONEAPI_ROOT is null when it is unset.
            if (path != null)
                finder.addSearchPath(path);
        }

        // Attempt to get the canonical absolute path
        return finder.getPath(SCRIPT_NAME);
    }

    // Run the command from within the shell
    private boolean runCommand(String commandLine, String outputFile) {

        // The redirect applies only to env, and the exit value is that of the final env command,
        // not of setvars.sh.
        ProcessBuilder pb = new ProcessBuilder("/bin/bash", "-c", commandLine + " > " + quote(outputFile));
        // Stays -1 if an exception is thrown, so those cases report failure.
        int exitValue = -1;

        // Run from the current working directory
        pb.directory(new File(System.getProperty("user.dir")));
        try {
            // Start the process
            Process p = pb.start();

            // Wait for the process to finish
            exitValue = p.waitFor();

        } catch (IOException e) {
            logger.error("Intel oneAPI Sample Browser: " + e);
        } catch (InterruptedException ie) {
            logger.error("Intel oneAPI Sample Browser: " + ie);
        }
        if (exitValue == 0)
            return true;
        else
            return false;
    }

    // Quotes a path for the shell, so that it is neither split nor interpreted
    private static String quote(String path) {
        return "'" + path.replace("'", "'\\''") + "'";
    }

    // Collects the environment variables that change 
    // before and after the sourcing of the script 
    private Map<String, String>
            getEnviornmentDiff(Map<String, String> newEnv, Map<String, String> oldEnv) {
        Map<String, String> diff = new HashMap<String, String>();
        for (String key : newEnv.keySet()) {
            // A key that exists before and after with an equal value is dropped; new keys and
            // changed values are kept.
            if (oldEnv.containsKey(key) && newEnv.get(key).equals(oldEnv.get(key))) {
                // equal maps
            } else {
                // Unequal maps
                diff.put(key, newEnv.get(key));
            }
        }
        return diff;
    }

    // Checks if the shell setvar script was executed ahead of time
    public boolean isVarSetInSystemEnvironment() {
        String setvarCompleted = System.getenv(SETVARS_COMPLETED);
        // Only the exact value "1" counts as completed.
        if (setvarCompleted != null && setvarCompleted.equals("1"))
            return true;
        else
            return false;
    }

    // Collects and saves the system environment variables to the specified file
    public void saveSystemEnvironment(String dir) {
        // Writes to the same setvars.out that getEnvironmentVariables overwrites.
        saveEnvironmentToFile(System.getenv(), dir + "/" + ENVIRONMENT_OUTPUT);
    }

    public boolean isCachePresent(String dir) {
        File cache = new File(dir + "/" + SETVARS_CACHE);
        return cache.exists();
    }

    public Map<String, String> getEnvironmentFromCache(String dir) {
        return getEnvironmentFromFile(dir + "/" + SETVARS_CACHE);
    }

    public boolean deleteEnvironmentCache(String dir) {
        File cache = new File(dir + "/" + SETVARS_CACHE);
        try {
            // Also returns false when the cache file does not exist.
            return cache.delete();
        } catch (SecurityException e) {
            logger.error("Intel oneAPI Sample Browser: " + e);
        }
        return false;
    }

    private Map<String, String> getEnvironmentFromFile(String envFile) {
        Map<String, String> map = new HashMap<String, String>();

        if (envFile == null)
            return map;

        try {
        Scanner scanner = new Scanner(new File(envFile));
        while (scanner.hasNextLine()) {
            String line = scanner.nextLine();

            // Environment variables should have 
            // key=value format
            int index = line.indexOf("=");
            // Splits at the first '=', so "A=b=c" gives key A and value "b=c". A line with nothing
            // after '=', such as "A=", is skipped.
            if (index != -1 && index < line.length() - 1) {
                String key = line.substring(0, index);
                String value = line.substring(index + 1, line.length());

                // Add the environment variable to the map
                map.put(key, value);
            }
        }
        scanner.close();
        } catch (FileNotFoundException e) {
            // If the file is not present return empty map
            return map;
        }
        return map;
    }

    private boolean saveEnvironmentToFile(Map<String, String> env, String fileName) {
        try {
            PrintStream out = new PrintStream(fileName);
            for (Map.Entry<String, String> me : env.entrySet()) {
                String var = me.getKey();
                String val = me.getValue();

                // A value that contains a newline is read back as several lines.
                out.println(var + "=" + val);
            }
            out.close();
            return true;
        } catch (FileNotFoundException e) {
            logger.error("Intel oneAPI Sample Browser: " + e);
            return false;
        }
    }
}
