/*
 * Editable copy of one project's platform configuration: edits change only this object until apply
 * hands them back. The original is not cached; each call looks it up by project through
 * PlatformManager, so setProject must come first, or getOriginal, the listener methods, refresh,
 * restore and apply do nothing and isDirty reports true. apply either creates a new stored
 * configuration, when none exists for the project, or passes this copy to the existing
 * PlatformConfiguration, which may still refuse it.
 */
package com.intel.samples.platform;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.e4.core.services.log.Logger;
import org.eclipse.ui.PlatformUI;

/**
 * A working copy of a IPlatformConfiguration to track changed changes to a
 * configuration. All changes can be reverted or changed based upon the
 * underlying configuration.
 * 
 */
public final class PlatformConfigurationWorkingCopy extends AbstractPlatformConfiguration implements IPlatformConfigurationWorkingCopy {

	public PlatformConfigurationWorkingCopy() {
		// The map is created once and never replaced; setConfiguration, refresh and restore change
		// it in place, so the map from getConfiguration stays live.
		this.configuration = new HashMap<>();
	}

	private static final Logger logger = PlatformUI.getWorkbench().getService(Logger.class);

	@Override
	public IPlatformConfiguration getOriginal() {

		if( this.project == null ) {
			logger.error( "Intel oneAPI Sample Browser: This working copy does not contain a related project" );
			return null;
		}

		return PlatformManager.INSTANCE.getPlatformConfiguration( this.project );
	}

	@Override
	public void addChangedListener(IChangedListener listener) {

		final IPlatformConfiguration orginal = this.getOriginal();

		if(orginal != null) {
			// Listeners go onto the original, so they hear of applied changes, not edits to this
			// copy; without an original the listener is dropped.
			orginal.addChangedListener(listener);
		}

	}

	@Override
	public void removeChangedListener(IChangedListener listener) {

		final IPlatformConfiguration orginal = this.getOriginal();

		if(orginal != null) {
			orginal.removeChangedListener(listener);
		}

	}

	@Override
	public void setProject( IProject project ) {

		// The project can be set only once; the first non-null value wins.
		if( project == null ) {

			logger.warn( "Intel oneAPI Sample Browser: Could not set the project, the project is null." );
			return;
		} else if( this.project != null ) {

			logger.warn( "Intel oneAPI Sample Browser: Could not set the project, changing projects is not allowed." );
			return;
		}

		this.project = project;
	}

	@Override
	public void setPlatform( IPlatform platform ) {

		// Null is ignored, so once set the platform cannot be cleared.
		if( platform != null ) {
			this.platform = platform;
		}
	}

	@Override
	public void set( String key, String value ) {

		if( key != null ) {
			// A null value removes the key, e.g. set(KEY_OS_ID, null) drops the OS choice.
			if( value == null ) {
				this.configuration.remove( key );
			} else {
				this.configuration.put( key, value );
			}
		}
	}

	@Override
	public void setOS( IOS os ) {

		if( os != null ) {
			// Stores the id under the "os" key that getOS reads back.
			this.set( IPlatformConfiguration.KEY_OS_ID, os.getId() );
		}
	}

	/**
	 * @return The complete configuration copy. Modifying the returned map has
	 *         the same effect as using {@link set(String, String)}.
	 */
	@Override
	public Map<String, String> getConfiguration() {
		// Unlike the base class, returns the live map itself, not a read-only view.
		return this.configuration;
	}

	@Override
	public void setConfiguration( Map<String, String> configuration ) {

		if( configuration != null ) {

			this.configuration.clear();
			this.configuration.putAll( configuration );
		}
	}

	@Override
	public void refresh() {

		IPlatformConfiguration orginal = this.getOriginal();

		if( orginal != null ) {

			this.platform = orginal.getPlatform();
			// putAll merges: the original's keys overwrite, keys set only here survive, e.g. copy
			// {os=a, x=1} and original {os=b} give {os=b, x=1}.
			this.configuration.putAll( orginal.getConfiguration() );
		}
	}

	@Override
	public void restore() {

		IPlatformConfiguration orginal = this.getOriginal();

		if( orginal != null ) {

			// Clearing first drops keys set only here, so the copy then matches the original
			// exactly.
			this.configuration.clear();
			this.refresh();
		}
	}

	@Override
	public boolean isDirty() {

		IPlatformConfiguration orginal = this.getOriginal();

		if(orginal != null) {
			if(!Objects.equals(this.platform, orginal.getPlatform()) || !this.configuration.equals(orginal.getConfiguration())) {
				return true;
			}
		} else {
			// With no original there is nothing to be in sync with, so the copy counts as dirty.
			return true;
		}

		return false;
	}

	@Override
	public void apply(IProgressMonitor monitor) throws CoreException {

		IPlatformConfiguration orignal = this.getOriginal();

		if(orignal == null) {

			if(this.project != null && this.platform != null && this.configuration != null) {
				// No stored configuration exists yet, so a complete copy creates one through
				// PlatformManager.
				orignal = PlatformManager.INSTANCE.createPlatformConfiguration(this.project, this.platform, this.configuration);
			} else {
				logger.warn("Intel oneAPI Sample Browser: Could not apply the changes, the copy is not complete.");
			}

		} else {

			if(orignal instanceof PlatformConfiguration) {
				PlatformConfiguration configuration = (PlatformConfiguration)orignal;
				// The original ignores a copy for another project, one equal to itself, or one its
				// tracking listener rejects.
				configuration.apply(this, monitor);
			} else {
				logger.warn("Intel oneAPI Sample Browser: Could not apply the changes, the orignal is not a platform configuration.");
			}

		}

	}

}
