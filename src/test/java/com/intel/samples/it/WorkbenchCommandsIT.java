/*
 * UI tests of two plug-in jobs. The first runs the hideIntroShowView command with a view id
 * parameter and checks that the console view opens. The second creates a project with the C nature
 * and selects it in the Project Explorer. It then checks that the selection manager and the
 * preference store record it and that the C/C++ perspective becomes active. The project is deleted
 * afterwards, so the test can run again.
 */
package com.intel.samples.it;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.intel.samples.core.Activator;
import com.intel.samples.project.ProjectSelectionManager;

import java.util.Map;

import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.jupiter.api.Test;

/**
 * Jobs 5 and 7: the show-view command, and following the selected project.
 */
public class WorkbenchCommandsIT {

	private static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	@Test
	public void showViewCommandOpensTheViewOfItsParameter() throws Exception {
		String console = "org.eclipse.ui.console.ConsoleView";
		// Hides the console first, so the final assertion proves the command opened it.
		if (page().findView(console) != null) {
			page().hideView(page().findView(console));
		}
		assertNull(page().findView(console));
		// The parameter uses the show-view command's viewId key; its value names the view to open.
		ParameterizedCommand command = ParameterizedCommand.generateCommand(
				PlatformUI.getWorkbench().getService(ICommandService.class).getCommand("com.intel.samples.ui.hideIntroShowView"),
				Map.of("org.eclipse.ui.views.showView.viewId", console));
		PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand(command, null);
		assertNotNull(page().findView(console));
	}

	@Test
	public void selectingACProjectRecordsItAndSwitchesToTheCPerspective() throws Exception {
		// Waits for the plug-in's startup before relying on its selection tracking.
		Workbench.waitForStartup();
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("SelectedC");
		IProjectDescription description = ResourcesPlugin.getWorkspace().newProjectDescription("SelectedC");
		// The C nature is what makes this an open C project.
		description.setNatureIds(new String[] { "org.eclipse.cdt.core.cnature" });
		project.create(description, null);
		project.open(null);
		try {
			// Clearing the selection and starting from the Resource perspective ensures both the
			// record and the switch come from the selection below.
			ProjectSelectionManager.getInstance().setSelectedProject(null);
			PlatformUI.getWorkbench().showPerspective("org.eclipse.ui.resourcePerspective",
					PlatformUI.getWorkbench().getActiveWorkbenchWindow());

			CMakeBuildTreeIT.selectInProjectExplorer(project);

			assertEquals(project, ProjectSelectionManager.getInstance().getSelectedProject());
			assertEquals("SelectedC", Activator.getDefault().getPreferenceStore().getString("com.intel.samples.project.selection"));
			// The perspective switch is not awaited by the selection call, so the test waits while
			// dispatching events.
			Workbench.waitFor("the C/C++ perspective",
					() -> "org.eclipse.cdt.ui.CPerspective".equals(page().getPerspective().getId()));
		} finally {
			// Forced delete also removes the project's contents, so the name is free for the next
			// run.
			project.delete(true, null);
		}
	}
}
