package com.intel.samples.project;

import com.intel.samples.platform.IPlatformConfigurationWorkingCopy;

import java.io.File;

/**
 * Configuration options for project creation: project name, project location (directory),
 * toolchain id, platform configuration and an optional archive to import.
 *
 */
public class UserProjectOptions {

	private String projectName;
	private String projectPath;
	private String toolchainId;
	/**
	 * Holds a working copy, so changes made by the creator affect the same object the caller
	 * passed in through the config map.
	 */
	private IPlatformConfigurationWorkingCopy platformConfiguration;
	/**
	 * Stays null unless a caller sets it; ProjectStrategy never sets it.
	 */
	private File importedArchive;

	/**
	 * Gets the name of the new project.
	 *
	 * @return The name of the new project
	 */
	public String getProjectName() {
		return projectName;
	}

	/**
	 * Sets the name of the new project.
	 *
	 * @param name The name of the new project
	 */
	public void setProjectName(String name) {
		this.projectName = name;
	}

	/**
	 * Gets the location (directory) of the project.
	 *
	 * @return The location (directory) of the project
	 */
	public String getProjectPath() {
		return projectPath;
	}

	/**
	 * Sets the location (directory) of the project.
	 *
	 * @param path The location (directory) of the project
	 */
	public void setProjectPath(String path) {
		this.projectPath = path;
	}

	/**
	 * Gets the toolchain id for the new project.
	 *
	 * @return The toolchain id for the new project
	 */
	public String getToolchainId() {
		return toolchainId;
	}

	/**
	 * Sets the toolchain id for the project.
	 *
	 * @param toolchainId The id of the toolchain to be used for the project
	 */
	public void setToolchainId(String toolchainId) {
		this.toolchainId = toolchainId;
	}

	/**
	 * Gets a working copy of the platform configuration for the new project.
	 *
	 * @return A working copy of the platform configuration for the new project
	 */
	public IPlatformConfigurationWorkingCopy getPlatformConfiguration() {
		return platformConfiguration;
	}

	/**
	 * Sets the new platform configuration.
	 *
	 * @param platformConfiguration The new platform configuration working copy
	 */
	public void setPlatformConfiguration(IPlatformConfigurationWorkingCopy platformConfiguration) {
		this.platformConfiguration = platformConfiguration;
	}

	/**
	 * Gets a {@link File} for an archive to import into the new project
	 *
	 * @return A {@link File} for an archive to import into the new project
	 */
	public File getImportedArchive() {
		return importedArchive;
	}

	/**
	 * Sets a {@link File} for an archive to import into the new project
	 *
	 * @param archiveFile The {@link File} for an archive to import into the new project
	 */
	public void setImportedArchive(File archiveFile) {
		this.importedArchive = archiveFile;
	}

}
