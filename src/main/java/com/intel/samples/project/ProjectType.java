package com.intel.samples.project;

import com.intel.samples.platform.IPlatform;
import com.intel.samples.platform.IPlatformConfiguration;
import com.intel.samples.platform.ISupportPlatform;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.internal.core.LaunchConfiguration;
import org.eclipse.jface.viewers.IDecoration;

/**
 * Represents a project type. For example a CMake project
 *
 */
public abstract class ProjectType implements IProjectNature, ISupportPlatform {

	protected IProject project = null;

	public AbstractProjectTypeFactory getFactory() {
		// May return null when no factory is registered for this type id; supports() treats that
		// as "unsupported".
		return ProjectManager.getInstance().getProjectTypeFactory(getProjectTypeId());
	}

	/**
	 * Saves the project description to the preferences.
	 *
	 * @param description The project description to save
	 */
	public void setProjectDescription(String description) {
		if (project != null) {
			new ProjectPreferences(project).setProjectDescription(description);
		}
	}

	/**
	 * Gets the project description for this project. The project description is saved in the preferences file.
	 *
	 * @return The project description of this project
	 */
	public String getProjectDescription() {
		if (project != null) {
			return new ProjectPreferences(project).getProjectDescription();
		}
		return null;
	}

	/**
	 * Stores the project type id and the project name in the project preferences.
	 *
	 * @see IProjectNature#configure()
	 */
	@Override
	public void configure() throws CoreException {
		// The project is set through setProject before configure runs; while it is null, configure
		// does nothing.
		if (project != null) {
			ProjectPreferences preference = new ProjectPreferences(project);
			preference.setDefaultProjectTypeId(getProjectTypeId());
			preference.setProjectName(project.getName());
		}
	}

	/* (non-Javadoc)
	 * @see com.intel.samples.platform.ISupportPlatform#supports(com.intel.samples.platform.IPlatform)
	 */
	@Override
	public boolean supports(IPlatform platform) {
		AbstractProjectTypeFactory factory = getFactory();
		return (factory == null) ? (false) : (factory.supports(platform));
	}

	/**
	 * Returns the project type id (like CDT or CMAKE)
	 *
	 * @return The id of this project type
	 */
	public abstract String getProjectTypeId();

	/**
	 * Returns the project this nature refers to
	 */
	public IProject getProject() {
		return project;
	}

	/**
	 * Used to define the project where this nature operates
	 */
	public void setProject(IProject project) {
		this.project = project;
	}

	/**
	 * Called when a project becomes selected. Can be overridden
	 *
	 * @param before The project that was previously selected
	 * @param current The project that is now selected
	 */
	public void selected(IProject before, IProject current) {
		// empty
	}

	/**
	 * Should be called after a successful check {@link #prePlatformConfigurationChangedCheck(IPlatformConfiguration, IPlatformConfiguration, IProgressMonitor)}.
	 *
	 * @param oldConfiguration The previous platform configuration
	 * @param newConfiguration The new platform configuration to dynamically update
	 * @param monitor A monitor showing progress to the user
	 */
	public abstract void platformConfigurationChanged(IPlatformConfiguration oldConfiguration,
			IPlatformConfiguration newConfiguration, IProgressMonitor monitor) throws CoreException;

	/**
	 * Is called before the platform configuration is changed. Can be overridden to do some checking.
	 *
	 * @param old The old configuration
	 * @param configuration The new configuration
	 * @param monitor A monitor showing progress to the user
	 * @return {@code true} if the check was successful, else {@code false}
	 * @throws CoreException
	 */
	public boolean prePlatformConfigurationChangedCheck(IPlatformConfiguration old, IPlatformConfiguration configuration,
			IProgressMonitor monitor) throws CoreException {
		// The default check always passes and just finishes the monitor so callers see completion.
		if (monitor != null) {
			monitor.done();
		}
		return true;
	}

	/**
	 * Updates launch configurations on project name change
	 *
	 * @param oldName The old project name
	 * @param newName The new project name
	 */
	public void projectRenamed(final String oldName, final String newName) {
		if (project != null) {
			// The preference is updated at once; the launch configurations are updated later in a
			// workspace job.
			new ProjectPreferences(project).setProjectName(newName);
			new WorkspaceJob("Updating launch configurations...") {

				@Override
				public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
					ILaunchConfiguration[] launchConfigurations = getLaunchConfigurations(oldName);
					if (launchConfigurations != null) {
						for (ILaunchConfiguration launchConfiguration : launchConfigurations) {
							ILaunchConfigurationWorkingCopy workingCopy = launchConfiguration.getWorkingCopy();

							Map<String, ? extends Object> newAttributes = getNewLaunchConfigurationAttributes(
									launchConfiguration);
							if (newAttributes != null) {
								// update project name in workingCopy attributes
								workingCopy.setAttributes(newAttributes);
							}

							// update mapped resource paths
							List<String> mapResourceList = workingCopy.getAttribute(
									LaunchConfiguration.ATTR_MAPPED_RESOURCE_PATHS, new ArrayList<String>());
							if (!mapResourceList.isEmpty()) {
								List<String> newValues = new ArrayList<String>();
								Iterator<String> iterator = mapResourceList.iterator();
								while (iterator.hasNext()) {
									String value = iterator.next();
									// Only the first segment, the project, of a path such as
									// "/oldName/src/main.cpp" is renamed.
									if (value.equals("/" + oldName) || value.startsWith("/" + oldName + "/")) {
										iterator.remove();
										value = "/" + newName + value.substring(oldName.length() + 1);
										newValues.add(value);
									}
								}
								// Renamed paths are added after the loop because the list cannot
								// be changed while it is being iterated, except through
								// iterator.remove().
								mapResourceList.addAll(newValues);
								workingCopy.setAttribute(LaunchConfiguration.ATTR_MAPPED_RESOURCE_PATHS,
										mapResourceList);
							}

							String lcName = workingCopy.getName();
							if (lcName != null && lcName.contains(oldName)) {
								lcName = lcName.replace(oldName, newName);
								workingCopy.rename(lcName);
							}
							// Each working copy is saved one at a time; an exception stops the job
							// and leaves the remaining configurations unchanged.
							workingCopy.doSave();
						}
					}
					return Status.OK_STATUS;
				}
			}.schedule();
		}
	}

	protected abstract Map<String, ? extends Object> getNewLaunchConfigurationAttributes(
			ILaunchConfiguration launchConfiguration);

	protected abstract ILaunchConfiguration[] getLaunchConfigurations(String projectName);

	/**
	 * Does the decoration for the project.
	 *
	 * @param decoration The decoration object
	 */
	public void decorate(IDecoration decoration) {
		IProject project = getProject();
		if (project != null) {
			// Only the selected project gets a suffix, e.g. " [selected] [demo]" with description
			// "demo", or " [selected]" without one.
			if (ProjectSelectionManager.getInstance().isSelectedProject(project)) {
				String description = getProjectDescription();
				decoration
						.addSuffix(" [selected]" + ((description != null) ? (" [" + description + "]") : ("")));
			}
		}
	}

}
