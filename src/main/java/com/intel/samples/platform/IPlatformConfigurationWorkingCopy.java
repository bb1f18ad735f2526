package com.intel.samples.platform;

import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * An extension to {@link IPlatformConfiguration} to provide write support for
 * the contained data.
 * 
 * @see IPlatformConfiguration
 */
public interface IPlatformConfigurationWorkingCopy
		extends IPlatformConfiguration {

	/**
	 * @return The configuration for this working copy. Changes to the original
	 *         configuration are not reflected within the working copy. Changes
	 *         can be loaded using {@code refresh}.
	 * @see restore
	 * @see refresh
	 */
	public IPlatformConfiguration getOriginal();

	/**
	 * @param project
	 *            The new project that is associated with this configuration
	 *            copy. If changing the project is not allowed, this value is
	 *            ignored.
	 */
	public void setProject( IProject project );

	/**
	 * @param platform
	 *            The new platform that is selected within this configuration
	 *            copy. If the platform is not allowed, this value is ignored.
	 */
	public void setPlatform( IPlatform platform );

	/**
	 * Sets a new configuration entry within this configuration copy. If the key
	 * is not allowed the value is ignored. If the value is {@code null}, the
	 * current value is removed.
	 * 
	 * @param key
	 *            The key to set the value for.
	 * @param value
	 *            The value to set or null to remove the current entry.
	 */
	public void set( String key, String value );

	/**
	 * Set the OS to this configuration. Same as calling setConfiguration with
	 * the appropriate key and the id of the OS.
	 * 
	 * @param os
	 *            The OS to set. See getId for the id used.
	 */
	public void setOS( IOS os );

	/**
	 * Sets a new configuration map. Optionally, every entry that is not allowed
	 * within this configuration copy can be rejected.
	 * 
	 * @param configuration
	 */
	public void setConfiguration( Map<String, String> configuration );

	/**
	 * Refreshes the current configuration copy to reflect changes within the
	 * original configuration.
	 */
	public void refresh();

	/**
	 * Restores the configuration to the last received state from the original.
	 * This is similar to {@link refresh} but it will not keep any upstream from
	 * {@link set}. To reflect changes within the original, {@link refresh} must
	 * be called.
	 * 
	 * @see refresh
	 */
	public void restore();

	/**
	 * @return True if this configuration copy has unsaved changes or false if
	 *         it is in sync with the original.
	 */
	public boolean isDirty();

	/**
	 * Applies the contents of this configuration copy, eg. changes platform and
	 * OS.
	 * 
	 * @param monitor
	 *            The monitor to report progress to.
	 * @throws CoreException
	 *             If the configuration could not be applied.
	 */
	public void apply( IProgressMonitor monitor ) throws CoreException;
}
