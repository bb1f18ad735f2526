package com.intel.samples.platform;

/**
 * This abstract class represent the base for all platform factories.<br><br>
 *
 * The Intel® System Studio Sample Browser uses the factory method pattern to create platform specific OS (see {@link AbstractOSFactory}). In other words, the client can
 * create its own "AbstractPlatformFactory" to create custom platforms and to include custom platform and project specific logic.
 *
 * @see IPlatform
 * @see AbstractOSFactory
 * @see PlatformManager
 */
public abstract class AbstractPlatformFactory {

	// this const defines the extension for platform files
	protected static final String PLATFORM_FILE_EXTENSION = "platform";

	/**
	 * Returned platforms are expected to carry unique ids, as IPlatform requires.
	 */
	public abstract IPlatform[] getPlatforms();
}
