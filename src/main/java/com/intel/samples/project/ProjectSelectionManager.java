package com.intel.samples.project;

import com.intel.samples.core.Activator;
import com.intel.samples.utils.PerspectiveSwitcher;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.e4.core.services.log.Logger;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IDecoratorManager;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ISetSelectionTarget;

/**
 * Manages the currently selected project/sample. Offers functionality to change and get the selected project.
 *
 */
public class ProjectSelectionManager implements ISelectionListener {

	private static final String PROJECT_SELECTION_PREFERENCE_KEY = "com.intel.samples.project.selection";
	private static final String PACKAGE_EXPLORER_VIEW_ID = "org.eclipse.jdt.ui.PackageExplorer";
	private static final String PROJECT_EXPLORER_VIEW_ID = "org.eclipse.ui.navigator.ProjectExplorer";
	private static final String C_PERSPECTIVE_ID = "org.eclipse.cdt.ui.CPerspective";

	private Logger logger = PlatformUI.getWorkbench().getService(Logger.class);
	private static ProjectSelectionManager instance = null;
	private final Object selectedProjectLock = new Object();
	private boolean selectionOngoing = false;
	private IProject lastSelectedProject = null;
	private IProject selectedProject = null;
	private IFile selectedFile = null;
	private List<IProjectSelectionChangedListener> listeners = new ArrayList<IProjectSelectionChangedListener>();

	/**
	 * Registers all listeners and restores the selected project (last selected or first supported one).
	 */
	private ProjectSelectionManager() {
		// Registration and restore run later on the UI thread, so getInstance() never touches
		// workbench windows or views itself and returns before any selection exists.
		Display.getDefault().asyncExec(new Runnable() {

			@Override
			public void run() {
				registerListeners();
				restoreSelection();
			}

		});
	}

	/**
	 * Tries to find the last selected project in the preferences and sets it as
	 * current, else it takes the first project which it finds in the workspace
	 * and sets it as current.
	 */
	public void restoreSelection() {
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		// restore last selection
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		if (store != null) {
			String selectedProjectName = store.getString(PROJECT_SELECTION_PREFERENCE_KEY);
			if ((selectedProjectName != null) && (!selectedProjectName.isEmpty())) {
				try {
					IProject project = root.getProject(selectedProjectName);
					// A stored name that is closed, inaccessible or no longer a supported project
					// falls through to the scan of all workspace projects below.
					if ((project != null) && (project.isAccessible()) && (setSelectedProject(project))) {
						return;
					}
				} catch (Exception e) {
					logger.warn("Intel oneAPI Sample Browser: Could not find project with name " + selectedProjectName
							+ ".");
				}
			}
		}

		// find any project with supported project type and select it
		for (IProject project : root.getProjects()) {
			if (setSelectedProject(project)) {
				return;
			}
		}
	}

	/**
	 * Lazy singleton; synchronized so two callers cannot each construct one and register the
	 * listeners twice.
	 */
	public static synchronized ProjectSelectionManager getInstance() {
		if (instance == null) {
			instance = new ProjectSelectionManager();
		}
		return instance;
	}

	/**
	 * Checks if the given project is the selected project
	 *
	 * @param project The project to check
	 * @return The check result
	 */
	public boolean isSelectedProject(IProject project) {
		synchronized (selectedProjectLock) {
			if (project == null) {
				return false;
			}
			return project.equals(selectedProject);
		}
	}

	/**
	 * Returns the selected project
	 *
	 * @return The selected project
	 */
	public IProject getSelectedProject() {
		synchronized (selectedProjectLock) {
			return selectedProject;
		}
	}

	/**
	 * Adds a project selection changed listener
	 *
	 * @param listener The listener to add
	 */
	public void addSelectionChangedListener(IProjectSelectionChangedListener listener) {
		// The list is not synchronized; notification iterates over an array copy, so listeners may
		// add or remove themselves from inside selectionChanged.
		listeners.add(listener);
	}

	/**
	 * Removes a project selection changed listener
	 *
	 * @param listener The listener to remove
	 */
	public void removeSelectionChangedListener(IProjectSelectionChangedListener listener) {
		listeners.remove(listener);
	}

	/**
	 *
	 * Sets the selected project. Offers the possibility to also set the selectedFile,
	 * which must belong to the given project.
	 *
	 * @param project The project to select
	 * @param file The file to select
	 *
	 * @return Success of the selection
	 */
	public boolean setSelectedProject(IProject project, IFile file) {
		// check project
		if (project != null) {
			if (!project.isAccessible()) {
				return false;
			}
			if (!ProjectManager.getInstance().isSupportedProject(project)) {
				return false;
			}
			if (file != null) {
				// check if the IFile is contained in the project
				// the file does not have to exist, that is why we use IFile.getProject() instead of IResource.getProject()
				if (!file.getProject().equals(project)) {
					return false;
				}
			}
		}
		// set
		synchronized (selectedProjectLock) {
			// Re-selecting the current project returns true without notifying or updating the
			// file, even if a different file was passed.
			if (isSelectedProject(project)) {
				return true;
			}
			lastSelectedProject = selectedProject;
			selectedProject = project;
			// The file is kept only alongside a project; clearing the project also clears the
			// file.
			selectedFile = (project != null) ? file : null;
			logger.info("Intel oneAPI Sample Browser: Project selection changed: "
					+ ((project == null) ? ("No project selected.") : (project.getName() + " was selected.")));
			// notify listeners
			for (IProjectSelectionChangedListener listener : listeners.toArray(new IProjectSelectionChangedListener[0])) {
				// One failing listener is logged and skipped so the others are still notified and
				// the preference is still saved.
				try {
					listener.selectionChanged(lastSelectedProject, project);
				} catch (Exception e) {
					logger.warn("Intel oneAPI Sample Browser: Notify registered listener failed, Message: "
							+ e.getMessage() + ".");
				}
			}
			// save selection in preferences
			IPreferenceStore store = com.intel.samples.core.Activator.getDefault().getPreferenceStore();
			if (store != null) {
				// An empty string means "no selection"; restoreSelection treats an empty value as
				// absent.
				store.setValue(PROJECT_SELECTION_PREFERENCE_KEY, (project == null) ? ("") : (project.getName()));
			}
		}
		// Runs outside the lock because updateUi only queues work on the UI thread.
		updateUi();
		return true;
	}

	/**
	 * Sets the selected project.
	 *
	 * @see #setSelectedProject(IProject, IFile)
	 *
	 * @param project The project to select
	 *
	 * @return The success of the selection
	 */
	public boolean setSelectedProject(IProject project) {
		return setSelectedProject(project, null);
	}

	/**
	 * Registers the selection listener and the resource change listener to update the selection according to the active views.
	 */
	private void registerListeners() {
		IWorkbenchWindow activeWorkbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (activeWorkbenchWindow == null) {
			logger.error("Intel oneAPI Sample Browser: Could not get active workbench window");
			return;
		}
		// register selection listener
		activeWorkbenchWindow.getSelectionService().addSelectionListener(PROJECT_EXPLORER_VIEW_ID, this);
		// register resource listener
		ResourcesPlugin.getWorkspace().addResourceChangeListener(new IResourceChangeListener() {

			@Override
			public void resourceChanged(IResourceChangeEvent event) {
				// The selected project closing or being deleted clears the selection.
				if ((((event.getType() & IResourceChangeEvent.PRE_CLOSE) > 0)
						|| ((event.getType() & IResourceChangeEvent.PRE_DELETE) > 0))
						&& (event.getResource() instanceof IProject) && isSelectedProject((IProject) event.getResource())) {
					logger.info("Intel oneAPI Sample Browser: Project closed or removed " + event.getSource().getClass()
							+ " : " + event.getResource());
					setSelectedProject(null);
				}
			}
		}, (IResourceChangeEvent.PRE_CLOSE | IResourceChangeEvent.PRE_DELETE));
	}

	/**
	 * Returns the first IResource from the given selection
	 *
	 * @param selection The selection from which the IResource will be extracted
	 * @return The extracted IResource
	 */
	private IResource getResource(ISelection selection) {
		if (selection instanceof ITreeSelection) {
			ITreeSelection treeSelection = (ITreeSelection) selection;
			Object object = treeSelection.getFirstElement();
			if (object instanceof IResource) {
				return (IResource) object;
			}
			// Non-resource elements are adapted from the last segment of the first tree path:
			// IFile first, then IProject.
			TreePath[] treePaths = treeSelection.getPaths();
			if (treePaths.length != 0) {
				TreePath treePath = treePaths[0];
				Object treeSegment = treePath.getLastSegment();
				if (treeSegment instanceof IAdaptable) {
					IResource resource = ((IAdaptable) treeSegment).getAdapter(IFile.class);
					if (resource == null) {
						resource = ((IAdaptable) treeSegment).getAdapter(IProject.class);
					}
					return resource;
				}
			}
		}
		return null;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.ISelectionListener#selectionChanged(org.eclipse.ui.IWorkbenchPart, org.eclipse.jface.viewers.ISelection)
	 */
	@Override
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		// Set while updateUi pushes the selection back into the views, so the resulting selection
		// events do not feed back into setSelectedProject.
		if (selectionOngoing) {
			return;
		}
		IResource resource = getResource(selection);
		if (resource != null) {
			setSelectedProject(resource.getProject(), (resource instanceof IFile) ? ((IFile) resource) : (null));
		}
	}

	/**
	 * Updates the project decoration of all projects.
	 */
	public void updateProjectDecoration() {
		IDecoratorManager decoratorManager = PlatformUI.getWorkbench().getDecoratorManager();
		decoratorManager.update("com.intel.samples.project.decorator");
	}

	/**
	 * Synchronizes the given view to the selectedProject/selectedFile.
	 * This has the effect that the view shows the selectedProject/selectedFile and it is selected in the view.
	 *
	 * @param id The id of the view to update
	 */
	private void updateSelectionView(String id) {
		// Called from the UI runnable in updateUi; without an active workbench window no view is
		// updated.
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		IWorkbenchPage page = (window != null) ? window.getActivePage() : null;
		if (page == null) {
			return;
		}
		IViewPart view = page.findView(id);
		if (view instanceof ISetSelectionTarget) {
			// set selection
			if (selectedProject != null) {
				// reveal the selected file if there is one, otherwise the project
				((ISetSelectionTarget) view)
						.selectReveal(new StructuredSelection((selectedFile != null) ? (selectedFile) : (selectedProject)));
			} else {
				((ISetSelectionTarget) view).selectReveal(new StructuredSelection());
			}
		}
	}

	/**
	 * Switches to the C perspective for C/C++ projects, unless the debug perspective is shown.
	 *
	 * @param project The project for which the perspective should be switched
	 * @return Always {@code null}
	 */
	private String switchPerspective(IProject project) {
		if (!PerspectiveSwitcher.isDebugPerspectiveShown()) {
			try {
				if (project.hasNature("org.eclipse.cdt.core.cnature")
						|| project.hasNature("org.eclipse.cdt.core.ccnature")) {
					PerspectiveSwitcher.switchToPerspective(C_PERSPECTIVE_ID);
				}
			} catch (Exception e) {
				logger.error("Intel oneAPI Sample Browser: Could not set perspective: " + e.getMessage());
			}
		}
		return null;
	}

	/**
	 * Updates the complete UI asynchronously. Updates all necessary views, perspectives, decorations...
	 *
	 * @see #updateProjectDecoration()
	 * @see #updateSelectionView(String)
	 */
	private void updateUi() {
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				// selectionOngoing is reset only if every step returns normally; an exception here
				// leaves later view selections ignored.
				selectionOngoing = true;
				if (selectedProject != null) {
					switchPerspective(selectedProject);
				}
				updateSelectionView(PACKAGE_EXPLORER_VIEW_ID);
				updateSelectionView(PROJECT_EXPLORER_VIEW_ID);
				updateProjectDecoration();
				selectionOngoing = false;
			}
		});
	}
}
