/*
 * Command handler that runs the manager's full regenerate-and-update sequence for the current
 * project. It enables the command only when that project has a CMakeLists.txt at its root.
 */
package com.intel.cmake2makeBuildTree;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.IHandlerListener;
import org.eclipse.core.resources.IProject;

public class BuildTreeTargetsHandler implements IHandler {

	@Override
	public void addHandlerListener(IHandlerListener handlerListener) {

	}

	@Override
	public void dispose() {

	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// The project is resolved again inside the manager, from the current selection or editor.
		IBuildTreeManager manager = BuildTreeManager.GetInstance();
		manager.GenerateMakefilesAndUpdateBuildTree();
		
		// The command produces no result value.
		return null;
	}

	@Override
	public boolean isEnabled() {
		
		// Evaluated fresh from the current selection or editor each time the enabled state is
		// asked.
		IProject project = BuildTreeManager.GetInstance().GetCurrentProject();
		
		if(project == null) {
			return false;
		}
		
		return project.getFile("CMakeLists.txt").exists();
	}

	@Override
	public boolean isHandled() {
		return true;
	}

	@Override
	public void removeHandlerListener(IHandlerListener handlerListener) {

	}

}
