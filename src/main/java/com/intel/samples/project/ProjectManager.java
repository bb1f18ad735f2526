package com.intel.samples.project;

import com.intel.samples.platform.IPlatform;
import com.intel.samples.utils.ExtensionRegistry;
import com.intel.samples.utils.ISupport;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.e4.core.services.log.Logger;
import org.eclipse.ui.PlatformUI;

/**
 * The IDE project manager. Manages projects and associated project types.
 */
@SuppressWarnings("restriction")
public class ProjectManager implements IProjectSelectionChangedListener {
	/**
	 * The extension ID of the external extension point for project type factories.
	 */
	public static final String PROJECT_TYPE_FACTORY_EXTENSION_ID = "com.intel.samples.project.projectTypeFactory";
	
	/**
	 * The singleton instance of the project manager.
	 */
	private static ProjectManager instance = null;
	
	/**
	 * Cached logger instance. 
	 */
	private final Logger logger;
	
	/**
	 * Map of registered project type factories. Maps from project type id to a factory instance that creates the project type wrapper for projects.
	 */
	private final Map<String, AbstractProjectTypeFactory> projectTypeFactories = new HashMap<String, AbstractProjectTypeFactory>();
	
	/**
	 * Workspace resource listener to restore the defined project name on workspace load
	 * and when a project is copied from another workspace (project name and folder name are
	 * not always identical).
	 * 
	 */
	private IResourceChangeListener projectCopyAndRenameListener = new IResourceChangeListener() {
		@Override
		public void resourceChanged(IResourceChangeEvent event) {
		    // Only POST_CHANGE deltas are handled; the listener is also registered for just that
		    // event type, so this check mirrors the registration.
		    if(event.getType() == IResourceChangeEvent.POST_CHANGE) {
		        IResourceDelta rootDelta = event.getDelta();
		        IResourceDelta[] deltas = rootDelta.getAffectedChildren();
				
		        String oldName = null;
		        String newName = null;
		        
				// A rename shows up as two sibling deltas under the root, one flagged MOVED_FROM
				// and one MOVED_TO. Scanning all children collects both ends; if several moves
				// happen in one event, the last one seen wins.
				for(IResourceDelta delta : deltas) {
		            if((delta.getFlags() & IResourceDelta.MOVED_FROM) != 0) {
		            	oldName = delta.getMovedFromPath().toString();
		            }
		            
		            if((delta.getFlags() & IResourceDelta.MOVED_TO) != 0) {
		                newName = delta.getMovedToPath().toString();
		            }
		            
		        }
				
		        // If we still don't have names try to detect this another way (workspace change
		        // events don't always give MOVED_FROM and MOVED_TO)
		        if(newName == null || oldName == null) {
					// Fallback for a project opened or added with a folder name that differs from
					// the name stored in its preferences, such as on workspace load or after
					// copying from another workspace. The stored name is taken as the old name and
					// the current name as the new one.
					for(IResourceDelta delta : deltas) {
			            int flags = delta.getFlags();
			            int kind = delta.getKind();
			            
			            // Project is opened or added
						if((flags & IResourceDelta.OPEN) != 0 && (kind & IResourceDelta.ADDED) != 0) {
							IResource res = delta.getResource();
							if(res instanceof IProject) {
								IProject project = (IProject) res;
								ProjectPreferences preference = new ProjectPreferences(project);
								String actualName = project.getName();
								String registeredName = preference.getProjectName();
								
								// No stored name means nothing to restore. An equal name means the
								// project kept its identity and needs no rename notice.
								if(registeredName != null && !registeredName.equals(actualName)) {
									// Project still contains old name so we can restore this
									oldName = registeredName;
									newName = actualName;
								}
							}
						}
					}					
		        }
		        
		        // Stop when either end is still unknown, or when both names match, so project
		        // types never get a rename from a name to itself.
		        if(newName == null || oldName == null || newName.equals(oldName)) {
		        	// Not found or nothing to restore
		        	return;
		        }
		        
				// The project folder might have a parent folder so just remove that
				oldName = oldName.replaceFirst(".*/", "");
				// Keep only the last path segment: "/parent/MyProject" becomes "MyProject". A name
				// without a slash is left as it is.
				newName = newName.replaceFirst(".*/", "");
				
				// Last make sure both are set
				if(newName == null || oldName == null) {
					// replaceFirst never returns null, so this check always passes once the
					// earlier check has passed.
					return;
				}
		        
				// Check if project exists
				IWorkspace ws = ResourcesPlugin.getWorkspace();
				// getProject only builds a handle and does not check that the project exists.
				// isAccessible is what proves the project is present and open.
				IProject project = ws.getRoot().getProject(newName);
				if(project == null || !project.isAccessible()) {
					return;
				}
				
				// Notify all project types of the project about the rename
				for(ProjectType projectType : getProjectTypesForProject(project)) {
					// Each project type resolved for the new name is told the old and new names,
					// so it can update state keyed by the name.
					projectType.projectRenamed(oldName, newName);
				}
				
				// Also finally send a project selection changed event, to trigger project buttons, menus description etc.
				ProjectSelectionManager selectionManager = ProjectSelectionManager.getInstance();
		        // Re-selecting the renamed project fires the selection listeners, this manager
		        // included. That refreshes buttons, menus and the description shown.
		        selectionManager.setSelectedProject(project);
				
		    }
		}
	};
	
	/**
	 * Creates the project manager.
	 */
	private ProjectManager() {
		// The logger is set first because the registration loop below uses it for every rejected
		// factory.
		logger = PlatformUI.getWorkbench().getService(Logger.class);
		
		Set<Object> classObjects = ExtensionRegistry.getExtensionsOf(PROJECT_TYPE_FACTORY_EXTENSION_ID);
		// Bad contributions are logged and skipped, so one broken extension does not stop the
		// others from registering. On a duplicate id, the first factory registered keeps the id.
		for (Object classObject : classObjects) {
			if (!(classObject instanceof AbstractProjectTypeFactory)) {
				logger.error("Intel oneAPI Sample Browser: Could not register project type factory. "
						+ "Registered class is not instance of an abstract project type factory."
						+ "Class: " + classObject + ".");
			}
			else {
				AbstractProjectTypeFactory projectTypeFactory = (AbstractProjectTypeFactory) classObject;
				
				String projectTypeId = projectTypeFactory.getProjectTypeId();
				if (projectTypeId != null && !projectTypeId.isEmpty()) {
					if (projectTypeFactories.containsKey(projectTypeId)) {
						logger.error("Intel oneAPI Sample Browser: Could not register project type factory. "
								+ "ID: " + projectTypeId + "is already registered. "
								+ "Class: " + classObject + ".");
					}
					else {
						projectTypeFactories.put(projectTypeId, projectTypeFactory);
					}
				}
				else {
					logger.error("Intel oneAPI Sample Browser: Could not register project type factory. "
							+ "ID is not specified. "
							+ "Class: " + classObject + ".");
				}
			}
		}
		
		// Listeners are attached only after all factories are registered. Without this order, an
		// early event could look up project types against an incomplete factory map.
		ProjectSelectionManager.getInstance().addSelectionChangedListener(this);
		ResourcesPlugin.getWorkspace().addResourceChangeListener(projectCopyAndRenameListener, IResourceChangeEvent.POST_CHANGE);
	}
	
	/**
	 * Returns all project type factories.
	 * @return Project type factories.
	 */
	public AbstractProjectTypeFactory[] getProjectTypeFactories() {
		// This returns a fresh array, so callers cannot change the registry through it. The order
		// follows the HashMap and is not fixed.
		return projectTypeFactories.values().toArray(new AbstractProjectTypeFactory[] {});
	}
	
	/**
	 * Returns the project type factory for the given ID.
	 * @param id - the project type ID
	 * @return project type factory
	 */
	public AbstractProjectTypeFactory getProjectTypeFactory(String id) {
		return projectTypeFactories.get(id);
	}
	
	/**
	 * Return the supported factories implementing the support check.
	 * @param supportCheck - the support check, null accepts every enabled factory
	 * @return supported factories
	 */
	public AbstractProjectTypeFactory[] getSupportedFactories(ISupport<AbstractProjectTypeFactory> supportCheck) {
		List<AbstractProjectTypeFactory> supported = new ArrayList<AbstractProjectTypeFactory>();
		for (AbstractProjectTypeFactory factory : getProjectTypeFactories()) {
			// A factory must be enabled before the check applies. A null supportCheck accepts
			// every enabled factory.
			if (factory.isSupportEnabled() && (supportCheck == null || supportCheck.supports(factory))) {
				supported.add(factory);
			}
		}
		return supported.toArray(new AbstractProjectTypeFactory[] {});
	}

	/**
	 * Returns the supported factories for this project manager.
	 * @return supported factories
	 */
	public AbstractProjectTypeFactory[] getSupportedFactories() {
		return getSupportedFactories(new ISupport<AbstractProjectTypeFactory>() {
			@Override
			public boolean supports(AbstractProjectTypeFactory factory) { return true; }
		});
	}
	
	/**
	 * Return the supported factories for this project manager and the given platform.
	 * @param platform - the platform to check
	 * @return supported factories
	 */
	public AbstractProjectTypeFactory[] getSupportedFactories(final IPlatform platform) {
		return getSupportedFactories(new ISupport<AbstractProjectTypeFactory>() {
			@Override
			public boolean supports(AbstractProjectTypeFactory factory) { return factory.supports(platform); }
		});
	}
	
	/**
	 * Returns the supported factories that support importing from the given directory.
	 * @param directory to check import.
	 * @return	the supported factories that support importing from the given directory.
	 */
	public AbstractProjectTypeFactory[] getSupportedFactories(final File directory) {
		return getSupportedFactories(new ISupport<AbstractProjectTypeFactory>() {
			@Override
			public boolean supports(AbstractProjectTypeFactory factory) { return factory.supportsDirectoryImport(directory); }
		});
	}
	
	/***
	 * Returns all supported projects (all projects that has at least one of the natures defined by the *supported* project natures).
	 * @return supported projects
	 */
	public IProject[] getSupportedProjects() {
		// With no factories registered, there are no nature ids to look for, so an empty result
		// comes back without walking the workspace.
		if(projectTypeFactories.size() == 0) {
			return new IProject[] {};
		}
		
		// Factory ids double as project nature ids. A supported project is one that carries the
		// nature of at least one registered factory.
		return getProjectsWithNature(projectTypeFactories.keySet().toArray(new String[] {}));
	}
	
	/**
	 * The singleton instance of the project manager.
	 * @return The single instance of the project manager.
	 */
	public synchronized static ProjectManager getInstance() {
		// Lazy creation inside a synchronized method. Concurrent first calls still build only one
		// manager, so the listeners are registered only once.
		if (instance == null) {
			instance = new ProjectManager();
		}
		
		return instance;
	}

	/**
	 * Returns only projects with the nature defined by *projectNatureId*.
	 * @param projectNatureId - Expects to find the project *natures* from the *project descriptor (.project)*.
	 * @return all projects with this nature.
	 */
	public IProject[] getProjectsWithNature(String projectNatureId) {
		// Use set to make sure no duplicates get added to the list
		Set<IProject> projectsWithNature = new HashSet<IProject>();
		IWorkspaceRoot workSpaceRoot = ResourcesPlugin.getWorkspace().getRoot();
		for (IProject project : workSpaceRoot.getProjects()) {
			// Closed projects are skipped because nature checks need an open project. Checking
			// here also avoids the error that hasProjectType logs for inaccessible projects.
			if(project.isAccessible() == false) {
				continue;
			}

			if (hasProjectType(project, projectNatureId)) {
				// The project has the type
				projectsWithNature.add(project);
			}
		}
		
		return projectsWithNature.toArray(new IProject[] {});
	}
	
	/**
	 * Returns all projects with at least one of the natures defined by *projectNatureId(s)*.
	 * @param projectNatureIds A complete list of project type/nature IDs to look for
	 * @return Returns all projects with at least one of the natures defined by *projectNatureId(s)*.
	 */
	public IProject[] getProjectsWithNature(String[] projectNatureIds) {
		Set<IProject> projectsWithNature = new HashSet<IProject>();
		
		for(String projectNatureId : projectNatureIds) {
			for (IProject iproject : getProjectsWithNature(projectNatureId)) {
				// The HashSet already drops duplicates, so a project matching several natures
				// appears once even without the contains check.
				if(!projectsWithNature.contains(iproject)) {
					projectsWithNature.add(iproject);
				}
			}
		}
		
		return projectsWithNature.toArray(new IProject[] {});		
	}
	
	/**
	 * Check if a project has a specific nature.
	 * @param project - IProject in question
	 * @param projectTypeId The type/nature ID to check for
	 * @return Returns if the project has that type ID/project nature set
	 */
	public boolean hasProjectType(IProject project, String projectTypeId) {
		// Null, missing or closed projects are reported as lacking the type rather than raising an
		// error.
		if(project == null || !project.isAccessible()) {
			logger.error("Intel oneAPI Sample Browser: Could not check if the project has the project type, "
					+ "project " + project + " is not valid.");
			return false;
		}

		try {
			// hasNature throws CoreException for inaccessible projects, and may throw for other
			// failures. A failure is treated as "does not have the type".
			return project.hasNature(projectTypeId);
		} catch(CoreException e) {
			logger.error("Intel oneAPI Sample Browser: Failed to get the project nature from project " + e.getMessage() + ":\n");
		}
		
		return false;
	}
	
	/**
	 * It returns a list of specific *project type instances* for the passed in project. We can call 
	 * it for a project that has more than one *project type wrapper* associated with it e.g DPCPP cmake 
	 * and normal DPCPP.
	 * 
	 * @param project Any IProject
	 * @return All currently registered project types for the selected project
	 */
	public ProjectType[] getProjectTypesForProject(IProject project) {
		// A project can have more than on project nature added to it. So we always check if any project nature defines is registered to a
		// project type and if so we get the managed project type and adds to the list of project types the project has. This allow users
		// to define additional project natures e.g. supporting a different sub type of the SYCL project (cmake project for Intel oneAPI).
		if(project == null || !project.isAccessible()) {
			logger.error("Intel oneAPI Sample Browser: Could not get project types for project, "
					+ "project " + project + " is not valid.");
			return new ProjectType[] {};
		}
		
		List<ProjectType> projectTypes = new ArrayList<ProjectType>();
		// Every registered factory whose nature the project carries adds one wrapper. A project
		// with two matching natures yields two project types. The order follows the HashMap.
		for(String projectTypeId : projectTypeFactories.keySet()) {
			if(hasProjectType(project, projectTypeId)) {
				// The project is supported so we add the project type wrapper to the list of supported project types.
				AbstractProjectTypeFactory projectTypeFactory = projectTypeFactories.get(projectTypeId);
				if(projectTypeFactory != null) {
					ProjectType currentProjectType = projectTypeFactory.getProjectTypeFor(project);
					// A factory may return no wrapper for a project; such entries are left out
					// instead of adding nulls.
					if(currentProjectType != null) {
						projectTypes.add(currentProjectType);
					}
				}
			}
		}
		
		return projectTypes.toArray(new ProjectType[] {});
	}

	/**
	 * Returns the default project type stored for the project.
	 * @param project - IProject to be checked
	 * @return default project type for project
	 */
	public ProjectType getDefaultProjectTypeForProject(IProject project) {
		// Get the default project type for the currently registered project.
		if(project == null || !project.isAccessible()) {
			logger.warn("Intel oneAPI Sample Browser: Could not get default project type for project, "
					+ "project " + project + " is not valid.");
			return null;
		}
		
		ProjectPreferences prefs = new ProjectPreferences(project);
		String defaultProjectTypeId = prefs.getDefaultProjectTypeId();
		// The stored default id must still be a nature on the project. A stale id left after the
		// nature was removed yields null instead of a wrapper.
		if(defaultProjectTypeId == null || !hasProjectType(project, defaultProjectTypeId)) {
			logger.warn("Intel oneAPI Sample Browser: Project does not support its default project type ID: " + defaultProjectTypeId + ".");
			return null;
		}
		
		AbstractProjectTypeFactory projectTypeFactory = projectTypeFactories.get(defaultProjectTypeId);
		// The project can carry the nature even when no factory for that id is registered, so this
		// lookup can still fail.
		if(projectTypeFactory == null) {
			logger.error("Intel oneAPI Sample Browser: No project type factory registerd for ID: " + defaultProjectTypeId + ".");
			return null;
		}
		
		return projectTypeFactory.getProjectTypeFor(project);
	}

	/** 
	 * Checks if the selected project is a supported project, i.e. if it has a C or C++ project nature.
	 * @param project The selected project
	 * @return Returns if the selected project is a supported project
	 */
	public boolean isSupportedProject(IProject project) {
		// We will put a generic check here to see if the selected project *has a C or C++ project nature*. This will allow users to 
		// define new types of projects e.g. based on Makefile which IDE can build using default behavior and demos can be edited and 
		// debugged.
		if(project == null || !project.isAccessible()) {
			logger.info("Intel oneAPI Sample Browser: Could not check if project type is supported, "
					+ "project " + project + " is not valid.");
			return false;
		}
		
		// The project counts as supported if it has either the C nature or the C++ nature.
		if(!hasProjectType(project, "org.eclipse.cdt.core.cnature") && !hasProjectType(project, "org.eclipse.cdt.core.ccnature")) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * Adds the project type to the defined IProject.
	 * @param projectTypeId Any project-type id
	 * @param project - the project to add the project type to
	 * @return true if the project has the project type afterwards
	 */
	public boolean addProjectTypeToProject(String projectTypeId, IProject project) {
		// Now we add the passed-in project nature e.g. DPCPP Makefile to the selected project.
		if(projectTypeId == null || project == null || !project.isAccessible()) {
			logger.error("Intel oneAPI Sample Browser: Could not set the project nature. The project type id or"
					+ "project cannot be null");
			return false;
		}

		try {
			// Adding an existing nature again would duplicate it in the description. It is
			// reported as success, since the project ends up with the type.
			if(project.hasNature(projectTypeId)) {
				logger.warn("Intel oneAPI Sample Browser: Project type " + projectTypeId + " has already been set for project " + project.getName() + ".");
				return true;
			}
			
			IProjectDescription description = project.getDescription();
			String[] natures = description.getNatureIds();
			// The array is one longer than the current natures, with the new id placed last.
			// Example: {a, b} becomes {a, b, id}.
			String[] newNatures = new String[natures.length + 1];
			
			// Keep the existing natures and append the new one.
			System.arraycopy(natures, 0, newNatures, 0, natures.length);
			newNatures[natures.length] = projectTypeId;
			description.setNatureIds(newNatures);
			// setDescription validates nature rules and can fail with a CoreException. That
			// failure is reported as false and nothing is changed.
			project.setDescription(description, null);			
			
		} catch (CoreException e) {
			logger.error("Intel oneAPI Sample Browser: Could not set the project nature:\n" + e.getMessage());
			return false;
		}
		
		return true;
	}
	
	/**
	 * Removes the project type from the defined IProject.
	 * @param projectTypeId Any project type ID. When a project type isn't present in a project, but is called for removal, 
	 * the request is ignored, but it's marked as completed.
	 * @param project - the project to remove the project type from
	 * @return true if the project does not have the project type afterwards
	 */
	public boolean removeProjectTypeFromProject(String projectTypeId, IProject project) {
		// Now we remove the passed-in project nature from the selected project.
		if(projectTypeId == null || project == null || !project.isAccessible()) {
			logger.error("Intel oneAPI Sample Browser: Could not remove the project nature. The project type id or "
					+ "project cannot be null");
			return false;
		}

		try {
			// Removing an absent nature still counts as success, since the project ends without
			// the type as the contract promises.
			if(!project.hasNature(projectTypeId)) {
				// Already removed or not project type with the specified nature id available
				// on the project.
				logger.warn("Intel oneAPI Sample Browser: Could not remove project type, the project type "
						+ projectTypeId + " " + "is not set for project " + project.getName() + ".");
				return true;
			}
			
			IProjectDescription description = project.getDescription();

			// Arrays.asList has a fixed size, so it is copied into a LinkedList before the remove
			// call. remove drops only the first match.
			List<String> natures = new LinkedList<String>(Arrays.asList(description.getNatureIds()));
			natures.remove(projectTypeId);
			description.setNatureIds(natures.toArray(new String[] {}));
			project.setDescription(description, null);			
			
		} catch (CoreException e) {
			logger.error("Intel oneAPI Sample Browser: Could not remove the project nature:\n" + e.getMessage());
			return false;
		}
		
		return true;
	}
	
	/**
	 * Callback for project selection changes. Notify all project types.
	 * @param previous - the previously selected project
	 * @param currentProject - the newly selected project
	 */
	@Override
	public void selectionChanged(IProject previous, IProject currentProject) {
		// A selection cleared to no project sends no notice to project types.
		if(currentProject == null) {
			// No project selected so nothing happens
			return;
		}

		// Notify project types about the project selection change
		for (ProjectType projectType : getProjectTypesForProject(currentProject)) {
			projectType.selected(previous, currentProject);
		}	
	}
}
