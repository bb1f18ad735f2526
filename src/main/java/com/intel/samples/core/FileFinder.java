package com.intel.samples.core;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.e4.core.services.log.Logger;
import org.eclipse.ui.PlatformUI;

/**
 * A file finder for file discovery
 */
public class FileFinder {

    private static Logger logger = PlatformUI.getWorkbench().getService(Logger.class);

    private List<String> paths;

    public FileFinder() {
        paths = new LinkedList<String>();
    }

    /**
     * Add a search path
     * 
     * @param path The search path to add
     */
    public void addSearchPath(String path) {
        // The order of calls sets the search priority.
        paths.add(path);

    }

    /**
     * Search for the supplied file name
     * 
     * @param fileName the name of the file to find
     * @return the canonical path of the file, or null if not found
     */
    public String getPath(String fileName) {
        File file = findFileInPathList(fileName);

        if (file != null) {
            try {
                // The canonical path resolves symbolic links and "." or ".." parts.
                return file.getCanonicalPath();
            } catch (IOException e) {
                logger.error("Intel oneAPI Sample Browser: " + e);
            }
        }
        return null;
    }

    // Search through the path list for the file
    private File findFileInPathList(String fileName) {

        File file = null;

        // Go through all the directory paths until the file is found
        for (String path : paths) {
            File directory = new File(path);

            // Missing paths and plain files are skipped.
            if (!directory.isDirectory())
                continue;

            file = findFileInDirectory(directory, fileName);

            if (file != null)
                break;

        }
        return file;
    }

    // Check if file exists in directory or its sub-directories
    private File findFileInDirectory(File directory, String fileName) {
        // Files in a directory are checked before any of its subdirectories are searched, in the
        // order listFiles returns them.
        File[] files = directory.listFiles();

        // Unreadable directories cannot be listed
        if (files == null)
            return null;

        // Look for the file in the current directory
        for (File file : files) {
            if (file.isFile()) {
                if (file.getName().equals(fileName))
                    return file;
            }
        }
        // Search all sub directories
        for (File file : files) {
            if (file.isDirectory()) {
                file = findFileInDirectory(file, fileName);
                if (file != null)
                    return file;
            }
        }
        return null;
    }
}
