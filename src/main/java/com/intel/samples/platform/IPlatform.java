package com.intel.samples.platform;

/**
 * This interface represent a platform.<br><br>
 * If an IPlatform is invalid, certain features will be disabled.
 *
 * @see IOS
 */
public interface IPlatform extends Comparable<IPlatform>{

	/**
	 * @return True if this is a valid instance, false if not.
	 */
	public boolean isValid();

	/**
	 * @return The unique identifier of a platform. This id must be unique for every instance.
	 */
	public String getId();

	/**
	 * @return The full name of a platform.
	 * This name should only be used when there is enough space to be displayed or if it is absolutely requiered to be read.
	 * To display a platform in a graphical component, use the short name instead.
	 */
	public String getName();

	/**
	 * @return A short name for a platform. The short name is usually most likely to appear in a graphical component.
	 */
	public String getShortName();

	/**
	 * @return A short description of the platform.
	 */
	public String getDescription();

	/**
	 * @return True if the platform supports switching between multiple oss or false if not. If false, the oss are not being displayed on the platform presentation.
	 */
	public boolean supportSwitchingOs();

	/**
	 * @return An OS specific string, displayed on sample, for which the user has no switching permissions. 
	 * To display the synonym, supportSwitchingOs must be false. NULL indicates that no synonym is currently set.
	 */
	public String getOsSynonym();

}
