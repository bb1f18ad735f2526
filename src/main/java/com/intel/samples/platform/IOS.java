package com.intel.samples.platform;

import com.intel.samples.project.AbstractProjectTypeFactory;

import java.io.File;

/**
 * This interface represent a platform specific OS.
 * For more information, have a look at the description in {@link AbstractOSFactory}.
 * @see AbstractOSFactory
 */
public interface IOS extends Comparable<IOS> {

	/**
	 * @return The unique identifier of an OS. This id must be unique for every instance.
	 */
	public String getId();

	/**
	 * @return The full name of an OS. For example "Yocto Linux 18.12"
	 * This name should only be used when there is enough space to be displayed or if it is absolutely requiered to be read.
	 * To display an OS in a graphical component, use the short name instead.
	 */
	public String getName();

	/**
	 * @return A short name for an OS.
	 * For example id="yocto_linux_18_12", name="Yocto Linux 18.12" and shortName="yocto". The short name is usually most likely to appear in a graphical component.
	 * To reduce the complexity of instantiate a os, an id, name and shortName can belong to only one os instance.
	 */
	public String getShortName();

	/**
	 * @return A short description of the OS.
	 */
	public String getDescription();

	/**
	 * @return The docker image name or null, if no docker image name is preset
	 */
	public String getDockerImageName();

	/**
	 * @return The docker image tag or null, if no docker image tag is preset
	 */
	public String getDockerImageTag();

	/**
	 * @param platform
	 *            The platform to use
	 * @return The root folder for this OS and the specified platform
	 */
	public File getFolder(IPlatform platform);

	/**
	 * @return The root folder for this OS
	 */
	public File getFolder();

	/**
	 * @return True if this is a valid instance, false if not.
	 *  If false, the OS is not added to the OSManager.
	 */
	public boolean isValid();

	/**
	 * @return True if the passed project type factory is supported by this OS 
	 */
	public boolean supports(AbstractProjectTypeFactory projectTypeFactory);
}
