/*
 * Locates oneAPI directories from the root path named by an environment variable, resolves
 * component paths beneath that root, and reads the samples version tag from the dev utilities
 * component. When the variable is unset or empty, the path lookups return null and the version
 * lookup returns "latest".
 */
package com.intel.samples.utils;

import com.intel.samples.core.IConstants;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

public class OneApiFinder {

	/**
	 * Unset and empty variables both yield null, so callers need to test only for null.
	 */
	protected static Path getPathFromEnvironmentVariable(String envVarKey) {
		String envVarValue = System.getenv(envVarKey);
		if (envVarValue != null && !envVarValue.isEmpty()) {
			Path path = Paths.get(envVarValue);
			Check.notNull(path, "The path of environment variable is invalid");
			return path;
		} else {
			return null;
		}
	}

	public static Path getOneApiComponentPath(String componentName) {
		Path oneApiRootPath = getOneApiRootPath();
		// Without a root, the null root is returned unchanged.
		return oneApiRootPath != null ? oneApiRootPath.resolve(componentName) : oneApiRootPath;
	}

	public static String getDevUtilitiesVersion() {
		// fall back to latest if the version file cannot be read
		String version = "latest";

		try {
			final Path devUtilitiesPath = OneApiFinder.getOneApiComponentPath(IConstants.DEV_UTILS_NAME);
			final Path versionFilePath = devUtilitiesPath != null ? 
					devUtilitiesPath.resolve(IConstants.LATEST).resolve("etc").resolve("samples-version-tag.txt") : 
					null;

			if (versionFilePath != null) {
				// this file is supposed to contain a single line, so read all lines since short
				final List<String> allLines = Files.readAllLines(versionFilePath);
				if (!allLines.isEmpty()) {
					// take the first line
					final String fileText = allLines.get(0);
					// Whitespace only decides whether the line counts as blank; the untrimmed line
					// is what gets returned.
					if (fileText != null && !fileText.trim().isEmpty()) {
						version = fileText;
					}
				}
			}
		} catch (IOException e) {
			// The stack trace is printed and the method returns whatever version was set before
			// the failure.
			e.printStackTrace();
		}

		return version;
	}

	public static Path getOneApiRootPath() {
		return getPathFromEnvironmentVariable(IConstants.ONEAPI_ROOT_ENV_VAR);
	}

}
