package com.intel.samples.platform;

import com.intel.samples.project.ProjectPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.e4.core.services.log.Logger;
import org.eclipse.ui.PlatformUI;

/**
 * A PlatformConfiguration is the platform configuration of one project,
 * stored in the project preferences. To change a configuration, a
 * working copy of this configuration can be requested (see
 * PlatformConfigurationWorkingCopy). Such a copy can be used to apply the
 * changed data back to the original configuration. Before changes are applied,
 * the tracking listener is asked whether they can be applied and may prevent
 * them. After applying, the registered change listeners are notified.
 */
class PlatformConfiguration extends AbstractPlatformConfiguration {
	private static final Logger logger = PlatformUI.getWorkbench().getService(Logger.class);

	/**
	 * Consulted before every apply and able to veto it; it is also told once an apply has gone
	 * through.
	 */
	private final IPlatformListener trackListener;
	private final List<IChangedListener> listeners = new ArrayList<>();
	private final ProjectPreferences preferences;

	PlatformConfiguration( IPlatformListener trackListener, IProject project, IPlatform platform, Map<String, String> configuration ) {

		Objects.requireNonNull( trackListener );
		Objects.requireNonNull( project );
		Objects.requireNonNull( platform );
		Objects.requireNonNull( configuration );

		this.trackListener = trackListener;

		this.project = project;
		this.platform = platform;
		// The map is copied so the caller's map and this configuration never share changes.
		this.configuration = new HashMap<>();
		this.configuration.putAll( configuration );

		this.preferences = new ProjectPreferences( project );
		// Creating a configuration writes it straight into the project preferences.
		this.preferences.setPlatformConfiguration( platform.getId(), configuration );

		logger.info( "Intel oneAPI Sample Browser: Created new platform configuration, project: " + project + ", configuration: " + configuration + "." );
	}

	PlatformConfiguration( IPlatformListener trackListener, IProject project ) {

		Objects.requireNonNull( trackListener );
		Objects.requireNonNull( project );

		this.trackListener = trackListener;

		this.project = project;
		this.preferences = new ProjectPreferences( project );

		final String platformId = this.preferences.getSelectedPlatformtId();
		// Intialize platform, if available
		if( platformId != null && !platformId.isEmpty() ) {
			// The lookup result may be null if that platform is no longer registered; isValid then
			// reports false.
			this.platform = PlatformManager.INSTANCE.getPlatformById( platformId );
		}
		this.configuration = this.preferences.getPlatformConfiguration();

		logger.info( "Intel oneAPI Sample Browser: Initialized existing platform configuration, project: " + project + ", configuration: " + this.configuration + "." );
	}

	boolean isValid() {
		if( this.project == null || this.preferences == null || this.platform == null || this.configuration == null ) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		// Combines the same three fields that equals compares.
		return Arrays.hashCode( new Object[] { project, platform, this.configuration } );
	}

	@Override
	public void addChangedListener( IChangedListener listener ) {

		if( listener != null ) {
			this.listeners.add( listener );
		}
	}

	@Override
	public void removeChangedListener( IChangedListener listener ) {

		if( listener != null ) {
			this.listeners.remove( listener );
		}
	}

	synchronized void apply( IPlatformConfigurationWorkingCopy workingCopy, IProgressMonitor monitor ) throws CoreException {

		// A working copy belonging to another project is rejected.
		if( !this.project.equals( workingCopy.getProject() ) ) {

			logger.warn( "Intel oneAPI Sample Browser: Tried to apply a configuration for another project." );
			return;
		} else if( this.equals( workingCopy ) ) {
			// Nothing changed
			return;
		} else if( !this.trackListener.canApply( this, workingCopy, monitor ) ) {
			return;
		}

		// The old state is captured as a copy before any field changes, so the tracking listener
		// can compare it with the new state.
		IPlatformConfiguration old = this.getWorkingCopy();
		this.platform = workingCopy.getPlatform();
		this.configuration.clear();
		this.configuration.putAll( workingCopy.getConfiguration() );
		this.trackListener.applied( old, this, monitor );
		// Notify all listeners that this configuration has been changed; a copy is iterated, so a
		// listener may remove itself in its callback
		for( IChangedListener listener : new ArrayList<>( this.listeners ) ) {

			try {
				listener.changed( this );
			} catch( Exception exception ) {
				logger.warn( "Intel oneAPI Sample Browser: Error while notifying listener, message: " + exception.getMessage() + "." );
			}
		}

		// Preferences are saved only after all listeners have run; an exception thrown by applied
		// aborts the apply before this point.
		this.preferences.setPlatformConfiguration( this.platform.getId(), this.configuration );
	}

	interface IPlatformListener {
		boolean canApply( IPlatformConfiguration old, IPlatformConfiguration now, IProgressMonitor monitor ) throws CoreException;

		void applied( IPlatformConfiguration old, IPlatformConfiguration now, IProgressMonitor monitor ) throws CoreException;
	}
}
