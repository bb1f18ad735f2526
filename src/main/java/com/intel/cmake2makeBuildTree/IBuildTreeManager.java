package com.intel.cmake2makeBuildTree;

import java.util.List;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.ui.IViewPart;

/**
 * Operations for generating makefiles and exposing CMake targets as CDT make targets.
 * Implementations touch the workbench and expect UI-thread callers.
 */
public interface IBuildTreeManager {
	/**
	 * Gets the current project selected in the Project Explorer, or else the project of the file in the active editor.
	 * @return The current project or null if none could be determined.
	 */
	IProject GetCurrentProject();
	
	/**
	 * Updates the build tree of the given project with build targets.
	 * @param project The IProject to update the build tree.
	 * @param targets The build targets to add.
	 */
	void UpdateBuildTreeTargets(IProject project, List<IMakeTargetInfo> targets);
	
	/**
	 * Generates the Makefiles for the default configuration of the given project.
	 * @param project The IProject to generate the Makefiles on.
	 */
	void GenerateBuildTargets(IProject project);

	/**
	 * Expands (shows) the tree nodes for the configuration of the given project.
	 * @param view The IViewPart of the Project Explorer.
	 * @param folder The IFolder in the build tree of the configuration.
	 * @param project The IProject to show the build tree of.
	 */
	void ShowBuildTargets(IViewPart view, IFolder folder, IProject project);
	
	/**
	 * Enumerates the build targets from the CMake target directories of the given project, followed by the default targets.
	 * @param project The IProject to enumerate the build targets for.
	 * @return An List of IMakeTargetInfo containing the build target information of the given project.
	 */ 
	List<IMakeTargetInfo> EnumerateBuildTargets(IProject project);

	/**
	 * Generates the Makefile build targets and updates the build tree of the given project, then displays the build targets
	 * in the Project Explorer and build console.
	 * @param project The IProject to generate the build targets for.
	 */
	void GenerateMakefilesAndUpdateBuildTree(IProject project);
	
	/**
	 * Generates the Makefile build targets and updates the build tree of the current IProject, then displays the build targets
	 * in the Project Explorer and build console.
	 */
	void GenerateMakefilesAndUpdateBuildTree();
}
