/*
 * Checks, once the workbench has started, that the samples core bundle is active, the sample
 * wizard is registered, both the intro command and the build-tree command are defined and have
 * handlers, and the builder choices are exactly cmake, cdt and make.
 */
package com.intel.samples.it;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.intel.samples.project.ProjectStrategy;
import com.intel.samples.ui.IBuilderChoice;

import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.commands.Command;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.wizards.IWizardDescriptor;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;

public class PluginStartIT {

	@Test
	public void pluginStartsAndRegistersItsParts() {
		Workbench.waitForStartup();
		assertEquals(Bundle.ACTIVE, Platform.getBundle("com.intel.samples.core").getState());

		IWizardDescriptor wizard = PlatformUI.getWorkbench().getNewWizardRegistry()
				.findWizard("com.intel.samples.ui.CPPNewSampleWizard");
		assertNotNull(wizard, "the sample wizard is registered");

		ICommandService commands = PlatformUI.getWorkbench().getService(ICommandService.class);
		for (String id : new String[] { "com.intel.samples.ui.hideIntroShowView",
				"com.intel.cmake2makeBuildTree.buildTreeTargets" }) {
			Command command = commands.getCommand(id);
			// The id is given as the message, so a failure names the command that is missing or
			// has no handler.
			assertTrue(command.isDefined() && command.isHandled(), id);
		}

		// Compared as a set, so the order of the choices does not matter and a missing or extra
		// value does.
		assertEquals(Set.of("cmake", "cdt", "make"), ProjectStrategy.enumerateBuilderChoices().stream()
				.map(IBuilderChoice::getConfigValue).collect(Collectors.toSet()));
	}
}
