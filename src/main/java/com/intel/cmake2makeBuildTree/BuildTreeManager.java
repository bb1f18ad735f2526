/*
 * Regenerates the managed-build makefiles of a CDT project and reads the CMake target directories
 * listed in build/<configuration>/CMakeFiles/TargetDirectories.txt. It registers one make target
 * per listed directory, plus a fixed set of default targets, in the project's
 * build/<configuration> folder. GenerateMakefilesAndUpdateBuildTree runs the steps in order:
 * regenerate the makefiles, enumerate the targets, and add them through the CDT make target
 * manager. It then expands the Project Explorer tree down to the configuration folder on the UI
 * thread and brings the build console forward. The project comes from the caller, or else from the
 * current selection or the active editor. One shared instance holds the workbench it captured when
 * it was built.
 */
package com.intel.cmake2makeBuildTree;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.model.IBinaryContainer;
import org.eclipse.cdt.core.model.ICContainer;
import org.eclipse.cdt.core.model.IParent;
import org.eclipse.cdt.make.core.IMakeTarget;
import org.eclipse.cdt.make.core.IMakeTargetManager;
import org.eclipse.cdt.make.core.MakeCorePlugin;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.makegen.IManagedBuilderMakefileGenerator;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleManager;

public class BuildTreeManager implements IBuildTreeManager {

	/**
	 * Created eagerly when the class loads; GetInstance recreates it only if it is null, and
	 * checks under the lock on key.
	 */
	private static IBuildTreeManager instance = new BuildTreeManager();
	private static Object key = new Object();

	/**
	 * Synchronizing on key makes the null check and the creation one step, so two threads never
	 * build separate managers.
	 */
	public static IBuildTreeManager GetInstance() {		
		synchronized (key) {
			if (instance == null) {
				instance = new BuildTreeManager();
			}
			return instance;
		}
	}

	/**
	 * Path prefix of the CMake build tree, relative to the project; each configuration has its own
	 * subfolder, so a configuration named Debug maps to build/Debug/.
	 */
	private final String TARGETS_FOLDER = "build/";

	private IWorkbench workbench = null;
	/**
	 * Appended after the targets found on disk, so a successful enumeration ends with these five
	 * names in this order.
	 */
	private String[] defaultTargets = { "all", "clean", "help", "depend", "rebuild_cache" };
	
	/**
	 * Private so that instances come only through GetInstance; construction needs a running
	 * workbench because Initialize reads it.
	 */
	private BuildTreeManager() {
		Initialize();
	}

	private void Initialize() {
		workbench = PlatformUI.getWorkbench();
	}

	@Override
	public IProject GetCurrentProject() {
		IWorkbenchWindow workbenchwindow = workbench.getActiveWorkbenchWindow();
		IWorkbenchPage workbenchpage = workbenchwindow.getActivePage();
		IProject project = null;

		IStructuredSelection selection = (IStructuredSelection) workbenchwindow.getSelectionService()
				.getSelection("org.eclipse.ui.navigator.ProjectExplorer");
		Object firstElement = selection != null ? selection.getFirstElement() : null;
		if (firstElement instanceof IResource) {
			project = ((IResource) firstElement).getProject();
		} else if (firstElement instanceof ICContainer) {
			project = ((ICContainer) firstElement).getUnderlyingResource().getProject();
		} else if (firstElement instanceof IBinaryContainer) {
			project = ((IBinaryContainer) firstElement).getParent().getUnderlyingResource().getProject();
		} else if (firstElement instanceof IMakeTarget) {
			project = ((IMakeTarget) firstElement).getProject();
		} else if (firstElement instanceof IContainer) {
			project = ((IContainer) firstElement).getProject();
		}

		// The editor is consulted only when the selection gave no project; editor inputs that are
		// not workspace files also leave the result null.
		if (project == null) {
			IEditorPart editorpart = workbenchpage.getActiveEditor();
			// Fall back to the file open in the active editor, if any
			if (editorpart != null) {
				IEditorInput editorinput = editorpart.getEditorInput();
				if (editorinput instanceof IFileEditorInput) {
					IResource file = ((IFileEditorInput) editorinput).getFile();
					project = file.getProject();
				}
			}
		}
		return project;
	}
	
	@Override
	public void GenerateBuildTargets(IProject project) {
		IProgressMonitor monitor = new NullProgressMonitor();
		IManagedBuildInfo buildInfo = ManagedBuildManager.getBuildInfo(project);
		IConfiguration config = buildInfo.getDefaultConfiguration();
		IManagedBuilderMakefileGenerator gen = ManagedBuildManager.getBuildfileGenerator(config);
		gen.initialize(project, buildInfo, monitor);
		try {
			// Generates the makefiles; the build targets are added to the build tree separately
			gen.regenerateMakefiles();
		} catch (CoreException e2) {
			e2.printStackTrace();
		}
	}

	@Override
	public List<IMakeTargetInfo> EnumerateBuildTargets(IProject project) {
		FileInputStream fileInputStream = null;
		InputStreamReader inputStreamReader = null;
		BufferedReader reader = null;
		
		// The configuration name selects which subfolder under build/ is read.
		String configuration = ManagedBuildManager.getBuildInfo(project).getConfigurationName();
		String makeTargetName = null;
		List<IMakeTargetInfo> makeTargets = new ArrayList<IMakeTargetInfo>();
				
		final IFile targetDirectoriesFile = project.getFile(TARGETS_FOLDER + configuration + "/" + "CMakeFiles/TargetDirectories.txt");
		try {
			File targDir = null;
			String line = null;
			
			// Opened by its filesystem location and read straight from disk, bypassing the
			// workspace resource layer.
			fileInputStream = new FileInputStream(targetDirectoriesFile.getLocationURI().getPath());			
			inputStreamReader = new InputStreamReader(fileInputStream, StandardCharsets.UTF_8);
			reader = new BufferedReader(inputStreamReader);
			{
				while((line = reader.readLine()) != null) {
					line = line.trim();
					targDir = new File(line);
					// Blank lines, and lines naming a missing path or a plain file, are skipped.
					if(targDir.isDirectory() && (targDir.exists() == true)) {
						String name = targDir.getName();
						// Removes the ".dir" suffix only, so a target named for example "a.dirs" keeps
						// its name.
						makeTargetName = name.replaceFirst("\\.dir$", "");
						
						IMakeTargetInfo mti = CreateMakeTargetInfo(makeTargetName);
						makeTargets.add(mti);
					}
				}
				
				// Reached only after the whole file was read; if opening or reading throws, this
				// call is skipped and the list keeps only the targets gathered up to that point.
				CreateDefaultMakeTargetsInfo(makeTargets, defaultTargets);
			}		
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Each close is tried on its own, so a failure closing one stream still lets the
			// others be closed. Closing the reader already closes the streams it wraps, and
			// closing them again has no effect.
			try {
				if(reader != null) {
					reader.close();
				}
			} catch (IOException e) {
				System.err.println("Failed to close BufferedReader: " + e.getMessage());
			}
			
			try {
				if(inputStreamReader != null) {
					inputStreamReader.close();
				}
			} catch (IOException e) {
				System.err.println("Failed to close InputStreamReader: " + e.getMessage());
			}
			
			try {
				if(fileInputStream != null) {
					fileInputStream.close();
				}	
			} catch (IOException e) {
				System.err.println("Failed to close FileInputStream: " + e.getMessage());
			}
		}
		
		// Empty when the file could not be opened.
		return makeTargets;
	}
	
	/**
	 * Pairs the name with the CDT make-target builder id; a null or empty name yields null instead
	 * of an entry.
	 */
	private IMakeTargetInfo CreateMakeTargetInfo(String name) {
		if((name != null) && (name.isEmpty() == false)) {
			MakeTargetInfo mti = new MakeTargetInfo();
			mti.SetName(name);
			mti.SetBuilderID("org.eclipse.cdt.build.MakeTargetBuilder");

			return mti;
		}
		
		return null;
	}
	
	/**
	 * Appends one entry per name to the caller's list, in array order.
	 */
	private void CreateDefaultMakeTargetsInfo(List<IMakeTargetInfo> makeTargets, String[] defaultTargets) {
		for(String name : defaultTargets) {
			IMakeTargetInfo mti = CreateMakeTargetInfo(name);
			makeTargets.add(mti);
		}
	}

	// Adds the given targets to the build tree
	@Override
	public void UpdateBuildTreeTargets(final IProject project, final List<IMakeTargetInfo> targets) {
		IMakeTarget t;
		// Targets go into build/<configuration>, the folder whose TargetDirectories.txt was read.
		final String configuration = ManagedBuildManager.getBuildInfo(project).getConfigurationName();
		
		final IMakeTargetManager m = MakeCorePlugin.getDefault().getTargetManager();
		final IFolder folder = project.getFolder(TARGETS_FOLDER + configuration);
		
		try {
			for (IMakeTargetInfo targetInfo : targets) {
				// createTarget only builds the target object. It is attached to the folder below
				// only when no equal target is already registered, so repeated runs do not add
				// duplicates.
				t = m.createTarget(project, targetInfo.GetName(), targetInfo.GetBuilderID());
				// The goal passed to make is the target's own name.
				t.setBuildAttribute(IMakeTarget.BUILD_TARGET, targetInfo.GetName());
				if (!m.targetExists(t)) {
					try {
						// A failure adding one target is printed and the loop moves on to the
						// next; a CoreException anywhere else in the loop ends it.
						m.addTarget(folder, t);
					} catch (CoreException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (CoreException e1) {
			e1.printStackTrace();
		}
	}

	@Override
	public void ShowBuildTargets(final IViewPart view, final IFolder folder, final IProject project) {
		String configuration = ManagedBuildManager.getBuildInfo(project).getConfigurationName();
		// Assumes the view's selection provider is a TreeViewer.
		final TreeViewer tviewer = (TreeViewer)view.getSite().getSelectionProvider();
		
		final Tree tree = tviewer.getTree();

		// SWT widgets may only be touched on the UI thread, so the expansion is queued there and
		// runs after this method has returned.
		Display.getDefault().asyncExec(new Runnable() {			
			@Override
			public void run() {
				try {
					// Redraw is disabled during expansion; finally turns it back on, also after an
					// early return below.
					tree.setRedraw(false);

					// Get the project from the tree control to use in expanding and collapsing the tree
					TreeItem projectTreeItem = GetProjectTreeItem(tree, project);
										
					// Check if we found the project tree item in the tree control
					if (projectTreeItem == null) {						
						return;
					}
					
					projectTreeItem.setExpanded(true);

					// Get the children of the project container in the tree control
					ITreeContentProvider tcp = (ITreeContentProvider)tviewer.getContentProvider();
					// The content provider returns the model elements behind the items, not
					// TreeItems, and ExpandTreeNode matches against those.
					Object[] children = tcp.getChildren(projectTreeItem.getData());
					final String buildFolder = "build";
					final int buildLevel = 1;					
					// Opens the build node one level and collapses every sibling container under
					// the project.
					IParent build = ExpandTreeNode(children, tviewer, buildFolder, buildLevel);

					// Check if we found the build folder in the tree
					if(build == null) {						
						return;
					}

					// Get the children of the build directory node in the tree control
					children = tcp.getChildren(build);
					int configLevel = 2;
					// Level 2 opens the configuration folder and its children one level further;
					// the collapse below then closes those children again.
					IParent config = ExpandTreeNode(children, tviewer, configuration, configLevel);

					if(config == null) {						
						return;
					}

					// Get the children of the configuration node and collapse them
					children = tcp.getChildren(config);

					CollapseAllNodes(children, tviewer);
				} catch (Exception e) {
				} finally {
					tree.setRedraw(true);
				}
			}
		});
	}
	
	@Override
	public void GenerateMakefilesAndUpdateBuildTree(IProject project) {
		if(project == null) {
			return;
		}
		
		GenerateBuildTargets(project);

		List<IMakeTargetInfo> targetInfo = EnumerateBuildTargets(project);
		UpdateBuildTreeTargets(project, targetInfo);
		
		String configuration = ManagedBuildManager.getBuildInfo(project).getConfigurationName();				
		final IFolder folder = project.getFolder(TARGETS_FOLDER + configuration);
		
		// Uses the first window and page only; when none exists, or the Project Explorer is not
		// open there, the tree is not expanded.
		if(workbench.getWorkbenchWindows().length > 0) {
			if(workbench.getWorkbenchWindows()[0].getPages().length > 0) {
				final IViewPart projectExplorer = ( workbench.getWorkbenchWindows()[0].getPages()[0].findView("org.eclipse.ui.navigator.ProjectExplorer") );
				if(projectExplorer != null) {
					// The CMakeFiles subfolder of the configuration folder is the folder handed
					// on.
					ShowBuildTargets(projectExplorer, folder.getFolder("CMakeFiles"), project);
				}
			}
		}		

		// Brings forward the first console whose name starts with this text.
		ShowConsole("CDT Build Console");
	}
	
	@Override
	public void GenerateMakefilesAndUpdateBuildTree() {
		IProject project = GetCurrentProject();
		
		GenerateMakefilesAndUpdateBuildTree(project);
	}

	/**
	 * Uses a prefix match, so longer console names that begin with the given text also match; the
	 * first match in the manager's console order wins.
	 */
	private void ShowConsole(String consoleName) {
		IConsoleManager manager = ConsolePlugin.getDefault().getConsoleManager();
		IConsole[] consoles = manager.getConsoles();
		IConsole buildConsole = null;
		
		for(IConsole console : consoles) {
			String name = console.getName();
			if(name.startsWith(consoleName)) {
				buildConsole = console;
				break;
			}
		}
		
		manager.showConsoleView(buildConsole);
	}
	
	/**
	 * Compares only the top-level items, by display text equal to the project name; the first
	 * match wins, and null is returned when none matches.
	 */
	private TreeItem GetProjectTreeItem(Tree tree, IProject project) {
		TreeItem projectTreeItem = null;
		
		TreeItem items[] = tree.getItems();
		
		for(TreeItem proj : items) {
			String projName = proj.getText();
			if(projName.equals(project.getName())) {
				projectTreeItem = proj;
				break;
			}
		}
		
		return projectTreeItem;
	}
	
	/**
	 * Compares each container's toString() with nodeName; the match is expanded to the given
	 * level, and every other container is collapsed to one level. Elements that are not containers
	 * are left alone. If several match, the last one is returned.
	 */
	private IParent ExpandTreeNode(Object[] treeNodes, TreeViewer tviewer, String nodeName, int level) {
		IParent node = null;
		
		for(Object member : treeNodes) {
			if(member instanceof IParent) {
				String name = member.toString();
				if(name.equals(nodeName)) {
					node = (IParent)member;
					tviewer.expandToLevel(node, level);
				} else {
					tviewer.collapseToLevel(member, 1);
				}
			}
		}
		
		return node;
	}
	
	/**
	 * Only containers are collapsed; leaf elements have nothing to close.
	 */
	private void CollapseAllNodes(Object[] treeNodes, TreeViewer tviewer) {
		for(Object o : treeNodes) {
			if(o instanceof IParent) {
				tviewer.collapseToLevel(o, 1);
			}
		}
	}

}
