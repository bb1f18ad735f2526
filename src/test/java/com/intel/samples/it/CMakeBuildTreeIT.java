/*
 * Integration tests that build one CMake sample project through the sample wizard before any test
 * runs, then check it from several sides: its CDT configurations, builder and language settings
 * providers, its platform preferences, and the make targets made from the CMake build tree. The
 * build-tree command is driven as a user drives it, by selecting the project in the Project
 * Explorer or opening one of its files in an editor, then running the command by id through the
 * handler service. All tests share the static project, so a setting one test changes, such as its
 * language providers or platform values, stays on it for the tests that follow.
 */
package com.intel.samples.it;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.intel.cmake2makeBuildTree.BuildTreeTargetsHandler;
import com.intel.samples.core.Sample;
import com.intel.samples.core.SampleProvider;
import com.intel.samples.platform.IPlatformConfiguration;
import com.intel.samples.platform.IPlatformConfigurationWorkingCopy;
import com.intel.samples.platform.PlatformManager;
import com.intel.samples.project.NativeCmakeProjectCreator;
import com.intel.samples.project.NativeMakefileProjectCreator;
import com.intel.samples.project.ProjectHelper;
import com.intel.samples.project.ProjectPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.cdt.core.language.settings.providers.ILanguageSettingsProvidersKeeper;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICLanguageSetting;
import org.eclipse.cdt.core.settings.model.ICLanguageSettingEntry;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.core.settings.model.ICSettingEntry;
import org.eclipse.cdt.make.core.IMakeTarget;
import org.eclipse.cdt.make.core.MakeCorePlugin;
import org.eclipse.cdt.managedbuilder.core.IBuilder;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.language.settings.providers.AbstractBuiltinSpecsDetector;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsoleConstants;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.ISetSelectionTarget;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Jobs 3 (builder cmake), 6 and 8: a CMake sample through the wizard, its platform configuration,
 * and the CMake build tree turned into make targets.
 */
public class CMakeBuildTreeIT {

	/**
	 * Id of the language settings provider that reads CMake's compile commands; each configuration
	 * must list it among both its active and its default providers.
	 */
	private static final String PARSER = "de.marw.cmake.cdt.language.settings.providers.CompileCommandsJsonParser";

	/**
	 * Made once by the wizard and never recreated, so the build folder deletion, close and reopen,
	 * and provider changes of one test all stay on it.
	 */
	private static IProject project;

	@BeforeAll
	static void createCMakeProject() {
		// The wizard and its views need a running workbench window before anything is opened.
		Workbench.waitForStartup();
		project = SampleWizardIT.createThroughWizard("Two Targets");
	}

	/**
	 * showView opens the Project Explorer if it is closed, which lets the editor test hide it and
	 * restore it here. The selection it sets is what the build-tree handler's enablement and its
	 * choice of project read.
	 */
	static void selectInProjectExplorer(IProject selected) throws Exception {
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		((ISetSelectionTarget) page.showView("org.eclipse.ui.navigator.ProjectExplorer"))
				.selectReveal(new StructuredSelection(selected));
	}

	static List<String> targets(IProject project) {
		// Only targets registered on the build/Debug folder are listed, in the order the target
		// manager returns them, so the expected lists below also fix their order.
		return Stream.of(MakeCorePlugin.getDefault().getTargetManager().getTargets(project.getFolder("build/Debug")))
				.map(IMakeTarget::getName).toList();
	}

	@Test
	public void cmakeSampleBecomesACMakeProjectWithMakeTargets() throws Exception {
		// The wizard must have unpacked the sample's CMake file and given the project the C++
		// nature.
		assertTrue(project.getFile("CMakeLists.txt").exists());
		assertTrue(project.hasNature("org.eclipse.cdt.core.ccnature"));

		ICProjectDescription description = CoreModel.getDefault().getProjectDescription(project, false);
		assertEquals("Debug", description.getActiveConfiguration().getName());
		for (ICConfigurationDescription configuration : description.getConfigurations()) {
			IConfiguration buildConfiguration = ManagedBuildManager.getConfigurationForDescription(configuration);
			// Every configuration, not just the active Debug one, must use the GNU base toolchain
			// with the CMake script generating builder, managed build on and build on save off.
			assertEquals("cdt.managedbuild.toolchain.gnu.base", buildConfiguration.getToolChain().getId());
			IBuilder builder = buildConfiguration.getEditableBuilder();
			assertTrue(builder.getId().startsWith("de.marw.cdt.cmake.core.genscriptbuilder."));
			assertTrue(builder.isManagedBuildOn());
			assertFalse(builder.isAutoBuildEnable());
			assertTrue(SampleWizardIT.providerIds(configuration)
					.contains(PARSER));
			assertTrue(List.of(((ILanguageSettingsProvidersKeeper) configuration).getDefaultLanguageSettingsProvidersIds())
					.contains(PARSER));
		}

		ProjectPreferences preferences = new ProjectPreferences(project);
		// The platform id and project description come from the preferences the wizard stored for
		// the project.
		assertEquals("com.intel.samples.core.generic_platform", preferences.getSelectedPlatformtId());
		assertEquals("dpcpp", preferences.getProjectDescription());

		// the real CMake run: one make target per CMake target, then the standard ones
		assertTrue(project.getFile("build/Debug/CMakeFiles/TargetDirectories.txt").exists());
		// A list compare, so a missing, extra or reordered target fails: first the two targets of
		// the sample's CMake file, then the standard targets CMake's make output offers.
		assertEquals(List.of("greeting", "greet", "all", "clean", "help", "depend", "rebuild_cache"), targets(project));
	}

	@Test
	public void buildTreeCommandNeedsACMakeProjectSelected() throws Exception {
		// A plain project with no CDT or CMake nature, so the handler must stay disabled while it
		// is the selection.
		IProject plain = ResourcesPlugin.getWorkspace().getRoot().getProject("NoCMake");
		plain.create(null);
		plain.open(null);
		try {
			selectInProjectExplorer(plain);
			// isEnabled is read on a new handler after each selection change, so it reflects the
			// selection of that moment.
			assertFalse(new BuildTreeTargetsHandler().isEnabled());
			selectInProjectExplorer(project);
			assertTrue(new BuildTreeTargetsHandler().isEnabled());
		} finally {
			// Deleted even when an assertion fails, so no NoCMake project is left for later tests.
			plain.delete(true, null);
		}
	}

	@Test
	public void buildTreeCommandRunsCMakeAgainAfterTheProjectIsReopenedWithoutDuplicateTargets() throws Exception {
		// Deleting the build folder makes TargetDirectories.txt absent, so finding it again below
		// proves the command ran CMake rather than reusing an old tree.
		project.getFolder("build").delete(true, null);
		// what a restart does to the project: its CDT settings are read back from its .cproject
		project.close(null);
		project.open(null);
		selectInProjectExplorer(project);

		// A null event makes the handler find its project from the current workbench selection.
		PlatformUI.getWorkbench().getService(IHandlerService.class)
				.executeCommand("com.intel.cmake2makeBuildTree.buildTreeTargets", null);

		assertTrue(project.getFile("build/Debug/CMakeFiles/TargetDirectories.txt").exists(), "CMake ran again");
		// An exact list equal to the first run's, so targets added a second time after the reopen
		// would make it longer and fail.
		assertEquals(List.of("greeting", "greet", "all", "clean", "help", "depend", "rebuild_cache"), targets(project));
		// The command's output must go to the CDT build console named after the project.
		assertTrue(Stream.of(ConsolePlugin.getDefault().getConsoleManager().getConsoles())
				.anyMatch(c -> c.getName().equals("CDT Build Console [" + project.getName() + "]")));
	}

	@Test
	public void buildTreeCommandRunsFromAnEditorWhileTheProjectExplorerIsClosed() throws Exception {
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		// With both the Project Explorer and the console hidden, the command can take its project
		// only from the active editor, and must open the console itself.
		page.hideView(page.findView("org.eclipse.ui.navigator.ProjectExplorer"));
		page.hideView(page.findView(IConsoleConstants.ID_CONSOLE_VIEW));
		try {
			IDE.openEditor(page, project.getFile("CMakeLists.txt"));
			PlatformUI.getWorkbench().getService(IHandlerService.class)
					.executeCommand("com.intel.cmake2makeBuildTree.buildTreeTargets", null);
			// The console is opened asynchronously, so the test polls for it instead of checking
			// once.
			Workbench.waitFor("the console view", () -> page.findView(IConsoleConstants.ID_CONSOLE_VIEW) != null);
		} finally {
			// Editors are closed unsaved and the Project Explorer is shown again, so later tests
			// find the layout they expect.
			page.closeAllEditors(false);
			selectInProjectExplorer(project);
		}
	}

	@Test
	public void altIndexSampleIndexesWithGccAndTheOneApiIncludes() {
		// A one-sample index parsed from a string, with altIndex true and the dpcpp toolchain, as
		// the "cpp" language index would give it.
		Sample altIndex = SampleProvider.INSTANCE.getSamplesFromString(
				"[{\"name\": \"Alt\", \"path\": \"alt\", \"toolchains\": [\"dpcpp\"], \"altIndex\": true}]", "cpp").get(0);
		// Starting from a list that holds only the CMake parser, the GCC built-in provider must be
		// appended after it, giving exactly two ids.
		List<String> ids = ProjectHelper.amendAdditionalLanguageProvidersForSample(altIndex, new ArrayList<>(List.of(PARSER)));
		assertEquals(List.of(PARSER, NativeMakefileProjectCreator.GCC_PROVIDER_ID), ids);

		// Applied to the shared wizard project, so its configurations keep the GCC provider after
		// this test.
		NativeCmakeProjectCreator.setLanguageSettingsProviders(altIndex, project, ids, new NullProgressMonitor());

		// The expected include paths are built from the ONEAPI_ROOT environment variable of the
		// test run.
		String oneApi = System.getenv("ONEAPI_ROOT");
		for (ICConfigurationDescription configuration : CoreModel.getDefault().getProjectDescription(project, false).getConfigurations()) {
			AbstractBuiltinSpecsDetector detector = (AbstractBuiltinSpecsDetector) ((ILanguageSettingsProvidersKeeper) configuration)
					.getLanguageSettingProviders().stream().filter(p -> p.getId().equals(NativeMakefileProjectCreator.GCC_PROVIDER_ID))
					.findFirst().get();
			// Each configuration's GCC detector must run g++; the command text after that is not
			// checked.
			assertTrue(detector.getCommand().startsWith("g++ "));
			for (ICLanguageSetting setting : configuration.getRootFolderDescription().getLanguageSettings()) {
				List<String> includes = setting.getSettingEntriesList(ICSettingEntry.INCLUDE_PATH).stream()
						.map(ICLanguageSettingEntry::getName).toList();
				// containsAll lets other include paths be present; on failure the message prints
				// the whole include list of that language setting.
				assertTrue(includes.containsAll(List.of(oneApi + "/compiler/latest/linux/lib/clang/10.0.0/include",
						oneApi + "/compiler/latest/linux/include/dpstd")), includes.toString());
			}
		}
	}

	@Test
	public void configurationsTakeTheExecutableNameOfTheCMakeFile() {
		for (ICConfigurationDescription configuration : CoreModel.getDefault().getProjectDescription(project, false).getConfigurations()) {
			// Every configuration must take the greet executable named in the sample's CMake file
			// as its artifact name.
			assertEquals("greet", ManagedBuildManager.getConfigurationForDescription(configuration).getArtifactName());
		}
	}

	@Test
	public void listenerThatRemovesItselfDoesNotStopTheApply() throws Exception {
		IPlatformConfiguration configuration = PlatformManager.INSTANCE.getPlatformConfiguration(project);
		// The listener removes itself while the configuration is notifying its listeners, the case
		// that must not stop the apply.
		configuration.addChangedListener(new IPlatformConfiguration.IChangedListener() {
			@Override
			public void changed(IPlatformConfiguration changed) {
				configuration.removeChangedListener(this);
			}
		});
		IPlatformConfigurationWorkingCopy copy = configuration.getWorkingCopy();
		copy.set("note", "kept");
		copy.apply(new NullProgressMonitor());
		// Read back through ProjectPreferences, so the value must have reached the project's
		// stored preferences, not just the working copy.
		assertEquals("kept", new ProjectPreferences(project).getPlatformConfiguration().get("note"));
	}

	@Test
	public void keyWithoutAValueIsStoredEmpty() throws Exception {
		IPlatformConfigurationWorkingCopy copy = PlatformManager.INSTANCE.getPlatformConfiguration(project).getWorkingCopy();
		Map<String, String> values = new HashMap<>(copy.getConfiguration());
		// A key mapped to null, which HashMap allows, is passed in through setConfiguration.
		values.put("unset", null);
		copy.setConfiguration(values);
		copy.apply(new NullProgressMonitor());
		// The key survives the apply with an empty string as its value.
		assertEquals("", new ProjectPreferences(project).getPlatformConfiguration().get("unset"));
	}
}
