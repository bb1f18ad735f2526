/*
 * Integration tests of sample project creation, both through the wizard UI and through
 * ProjectStrategy directly. UI tests open the wizard without blocking, search its widget tree with
 * find for the sample tree, project name field and buttons, select a sample and press Finish, then
 * check the CDT settings of the new project. Other tests build a configuration map or
 * UserProjectOptions and call createProject, covering installed samples, missing and broken
 * archives, existing project names and unmovable sources, plus one archive extraction check.
 * Several static helpers here, such as find, providerIds and createThroughWizard, are also used by
 * the other integration tests.
 */
package com.intel.samples.it;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.intel.samples.core.Sample;
import com.intel.samples.core.SampleProvider;
import com.intel.samples.platform.PlatformConfigurationWorkingCopy;
import com.intel.samples.project.NativeCdtProjectCreator;
import com.intel.samples.project.NativeCmakeProjectCreator;
import com.intel.samples.project.NativeMakefileProjectCreator;
import com.intel.samples.project.ProjectSelectionManager;
import com.intel.samples.project.ProjectStrategy;
import com.intel.samples.project.UserProjectOptions;
import com.intel.samples.ui.CPPNewSampleWizard;
import com.intel.samples.ui.SampleSelector;
import com.intel.samples.utils.ArchiveHelper;
import com.intel.samples.utils.TreeHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.GZIPOutputStream;

import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.envvar.IEnvironmentVariable;
import org.eclipse.cdt.core.language.settings.providers.ILanguageSettingsProvider;
import org.eclipse.cdt.core.language.settings.providers.ILanguageSettingsProvidersKeeper;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.language.settings.providers.AbstractBuiltinSpecsDetector;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.FormText;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Job 3: File > New > the sample wizard, a sample picked in its tree, Finish.
 */
public class SampleWizardIT {

	@BeforeAll
	static void startup() {
		Workbench.waitForStartup();
	}

	/** The sample wizard in a WizardDialog, as the workbench opens it, after its connection check. */
	static WizardDialog openWizard() {
		// init with an empty selection, as when the wizard starts with nothing selected in the
		// workbench.
		CPPNewSampleWizard wizard = new CPPNewSampleWizard();
		wizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
		WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
		// Non-blocking, so the helper returns while the dialog stays open for the caller to drive.
		dialog.setBlockOnOpen(false);
		dialog.open();
		// runs the posted connection check, which closes itself once the server answers
		while (Display.getCurrent().readAndDispatch()) {
		}
		return dialog;
	}

	/**
	 * Depth-first and pre-order, the control itself before its children, so get(0) on the result
	 * is the first match in that order; an empty list means none was found.
	 */
	static <T extends Control> List<T> find(Control control, Class<T> type) {
		List<T> found = new ArrayList<>();
		if (type.isInstance(control)) {
			found.add(type.cast(control));
		}
		if (control instanceof Composite composite) {
			for (Control child : composite.getChildren()) {
				found.addAll(find(child, type));
			}
		}
		return found;
	}

	static void select(WizardDialog dialog, String sampleName) {
		for (SampleSelector selector : find(dialog.getShell(), SampleSelector.class)) {
			TreeViewer viewer = selector.getTreeViewer();
			// The tree's input is the root tree node; a node matches when its user object is a
			// Sample with exactly the given name.
			DefaultMutableTreeNode node = TreeHelper.findNode((DefaultMutableTreeNode) viewer.getInput(),
					v -> v instanceof Sample s && s.getName().equals(sampleName));
			if (node != null) {
				// true also reveals the node, and the selection notifies the wizard page as a
				// user's click would.
				viewer.setSelection(new StructuredSelection(node), true);
				return;
			}
		}
		// Thrown when no selector's tree holds the sample, so the test fails naming it.
		throw new AssertionError(sampleName + " is not in the wizard's tree");
	}

	static Button button(WizardDialog dialog, String label) {
		// Labels compare exactly, mnemonic "&" included; get throws when no button has the label.
		return find(dialog.getShell(), Button.class).stream().filter(b -> label.equals(b.getText())).findFirst().get();
	}

	/** Picks the sample in the wizard, presses Finish and returns the new project. */
	static IProject createThroughWizard(String sampleName) {
		WizardDialog dialog = openWizard();
		select(dialog, sampleName);
		Button finish = button(dialog, "&Finish");
		assertTrue(finish.isEnabled());
		// Read before Finish, because the dialog's widgets are disposed once it closes.
		String projectName = find(dialog.getShell(), Text.class).get(0).getText();
		// The selection event runs Finish synchronously, so the dialog must already be closed when
		// the next line runs.
		finish.notifyListeners(SWT.Selection, null);
		assertTrue(dialog.getShell() == null, "the wizard closed");
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
		assertTrue(project.isOpen());
		return project;
	}

	static ICProjectDescription cdt(IProject project) {
		// false asks for a read-only description.
		return CoreModel.getDefault().getProjectDescription(project, false);
	}

	static Set<String> providerIds(ICConfigurationDescription configuration) {
		return ((ILanguageSettingsProvidersKeeper) configuration).getLanguageSettingProviders().stream()
				.map(ILanguageSettingsProvider::getId).collect(Collectors.toSet());
	}

	static void assertSelectedWithReadmeOpen(IProject project) {
		assertEquals(project, ProjectSelectionManager.getInstance().getSelectedProject());
		// The README opens in an editor after creation returns, so this polls instead of checking
		// once.
		Workbench.waitFor("the README in an editor", () -> {
			IEditorPart editor = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
			return editor != null && project.getFile("README.md").equals(editor.getEditorInput().getAdapter(IFile.class));
		});
	}

	@Test
	public void makefileSampleBecomesAMakefileProject() throws Exception {
		IProject project = createThroughWizard("Hello Makefile");

		// The README must open from the project root, and the sample's src folder must stay src
		// rather than be nested inside another src.
		assertTrue(project.getFile("Makefile").exists() && project.getFile("src/hello.cpp").exists(),
				"the archive's src folder kept its place");
		assertTrue(project.hasNature("org.eclipse.cdt.core.cnature") && project.hasNature("org.eclipse.cdt.core.ccnature"));

		ICConfigurationDescription configuration = cdt(project).getActiveConfiguration();
		assertEquals(1, cdt(project).getConfigurations().length);
		IConfiguration buildConfiguration = ManagedBuildManager.getConfigurationForDescription(configuration);
		assertEquals("Default", buildConfiguration.getName());
		assertFalse(buildConfiguration.getEditableBuilder().isManagedBuildOn(), "the sample's Makefile builds");
		// Split on spaces and compared as a set, so the two make variables may appear in any
		// order.
		assertEquals(Set.of("CXX=g++", "CXXFLAGS=-O2"), Set.of(buildConfiguration.getEditableBuilder()
				.getBuildAttribute("org.eclipse.cdt.make.core.build.target.inc").split(" ")));

		IEnvironmentVariable greeting = CCorePlugin.getDefault().getBuildEnvironmentManager().getContributedEnvironment()
				.getVariable("SAMPLE_GREETING", configuration);
		assertEquals("hello", greeting.getValue());
		// The sample's environment variable must be contributed with the append operation.
		assertEquals(IEnvironmentVariable.ENVVAR_APPEND, greeting.getOperation());

		AbstractBuiltinSpecsDetector detector = (AbstractBuiltinSpecsDetector) ((ILanguageSettingsProvidersKeeper) configuration)
				.getLanguageSettingProviders().stream().filter(p -> p.getId().equals(NativeMakefileProjectCreator.GCC_PROVIDER_ID))
				.findFirst().get();
		// The exact command the GCC built-in detector must run for a make sample.
		assertEquals("g++ -std=c++17 -E -P -v -dD \"${INPUTS}\"", detector.getCommand());

		assertSelectedWithReadmeOpen(project);
	}

	@Test
	public void managedBuildSampleGetsTheOneApiToolchain() throws Exception {
		IProject project = createThroughWizard("Vector Add");

		assertTrue(project.getFile("src/vector_add.cpp").exists());
		assertTrue(project.hasNature("org.eclipse.cdt.core.ccnature"));
		assertEquals("Debug", cdt(project).getActiveConfiguration().getName());
		// The managed build sample gets two configurations, Debug being the active one.
		assertEquals(Set.of("Debug", "Release"), Stream.of(cdt(project).getConfigurations())
				.map(ICConfigurationDescription::getName).collect(Collectors.toSet()));
		for (ICConfigurationDescription configuration : cdt(project).getConfigurations()) {
			IConfiguration buildConfiguration = ManagedBuildManager.getConfigurationForDescription(configuration);
			assertEquals("com.intel.sycl.compiler.toolChain.base.product", buildConfiguration.getToolChain().getId());
			assertTrue(buildConfiguration.getEditableBuilder().isManagedBuildOn());
			assertFalse(buildConfiguration.getEditableBuilder().getId().startsWith("de.marw.cdt.cmake"), "not the CMake builder");
			assertEquals("${ProjName}", buildConfiguration.getArtifactName());
			assertTrue(providerIds(configuration).contains("com.intel.dpcpp.compiler.cdt.managedbuilder.DPCPPBuiltinProvider"));
		}
		assertNotNull(ManagedBuildManager.getBuildInfo(project));
		assertSelectedWithReadmeOpen(project);
	}

	@Test
	public void finishWaitsForASampleAndKeepsNamesApart() throws Exception {
		WizardDialog dialog = openWizard();
		try {
			assertFalse(button(dialog, "&Finish").isEnabled(), "no sample selected yet");
			// A project named Two_Targets is created so that the name the wizard proposes is
			// taken.
			IFile taken = ResourcesPlugin.getWorkspace().getRoot().getProject("Two_Targets").getFile("x");
			taken.getProject().create(null);
			select(dialog, "Two Targets");
			assertTrue(button(dialog, "&Finish").isEnabled());
			Text name = find(dialog.getShell(), Text.class).get(0);
			// The wizard turns "Two Targets" into Two_Targets and, that name being in use, adds
			// the suffix _01.
			assertEquals("Two_Targets_01", name.getText());
			name.setText("1st");
			// Only the current page's error message is checked here, not the Finish button.
			assertEquals("Project name cannot start with a number.", dialog.getCurrentPage().getErrorMessage());
			taken.getProject().delete(true, null);
		} finally {
			dialog.close();
		}
	}

	@Test
	public void sampleWithAMissingDependencyShowsTheCliMessage() throws Exception {
		WizardDialog dialog = openWizard();
		try {
			select(dialog, "Math Library");
			// FormText keeps its parsed text in its model, which has no public getter
			FormText description = find(dialog.getShell(), FormText.class).get(0);
			// The model is read through reflection, and getAccessibleText is looked up on its
			// runtime class, as neither is reachable through FormText's public methods.
			Field model = FormText.class.getDeclaredField("model");
			model.setAccessible(true);
			Object text = model.get(description).getClass().getMethod("getAccessibleText").invoke(model.get(description));
			// The description of a sample that lists a dependency not present must contain the
			// missing one by name.
			assertTrue(text.toString().contains("Missing dependencies: mkl"), text.toString());
		} finally {
			dialog.close();
		}
	}

	/** The configuration the wizard's page collects, for the builder given. */
	static Map<String, Object> config(Sample sample, String builder) {
		// The keys builder, sample, location and platformConfiguration are the values
		// createProject reads from the wizard page's map.
		Map<String, Object> config = new HashMap<>();
		config.put("builder", builder);
		config.put("sample", sample);
		config.put("location", Workbench.workspaceDir());
		config.put("platformConfiguration", new PlatformConfigurationWorkingCopy());
		return config;
	}

	static Sample sample(String name, String path, String tag) {
		// The arguments go into the JSON text unescaped, so they must not contain quotes or
		// backslashes; each sample builds with make.
		return SampleProvider.INSTANCE.getSamplesFromString("[{\"name\": \"" + name + "\", \"path\": \"" + path
				+ "\", \"tag\": \"" + tag + "\", \"builder\": [\"make\"]}]", "cpp").get(0);
	}

	@Test
	public void installedSampleIsCopiedFromTheInstallDirectory() throws Exception {
		// INSTALL_DIR is not set, so the install directory is the workspace root.
		File installed = new File(Workbench.workspaceDir(), "samples_2019/installed_hello");
		installed.mkdirs();
		Files.writeString(new File(installed, "README.md").toPath(), "# Installed Hello");
		Files.writeString(new File(installed, "Makefile").toPath(), "all:");

		IProject project = ProjectStrategy.createProject(sample("Installed Hello", "installed_hello", "installed"), null,
				config(sample("Installed Hello", "installed_hello", "installed"), "make"));

		assertTrue(project.getFile("README.md").exists() && project.getFile("Makefile").exists());
		// The sample cache must hold no archive for it, since the installed copy was used.
		assertFalse(SampleProvider.getCachedSampleArchive(sample("Installed Hello", "installed_hello", "installed")).exists(),
				"nothing downloaded");
	}

	@Test
	public void missingArchiveOnTheServerEndsInTheCodesError() {
		// An empty tag makes the sample one that is downloaded from the sample server, which has
		// no archive for this path.
		Sample missing = sample("Missing", "missing_sample", "");
		CoreException error = assertThrows(CoreException.class, () -> ProjectStrategy.createProject(missing, null, config(missing, "make")));
		assertEquals("Sample could not be reached.", error.getMessage());
		// The failed creation must leave no project named after the sample.
		assertFalse(ResourcesPlugin.getWorkspace().getRoot().getProject("Missing").exists());
	}

	@Test
	public void archiveWithoutASrcFolderIsUnpackedIntoSrc() throws Exception {
		// A sample taken from the served index whose archive holds only a README.
		Sample readmeOnly = SampleProvider.INSTANCE.getSamples().stream().filter(s -> s.getName().equals("Windows Only")).findFirst().get();
		IProject project = ProjectStrategy.createProject(readmeOnly, null, config(readmeOnly, "make"));
		// Without a src folder in the archive, its contents go into src, so the README is not at
		// the project root.
		assertTrue(project.getFile("src/README.md").exists());
		assertFalse(project.getFile("README.md").exists());
	}

	@Test
	public void archiveEntriesCannotLeaveTheDestination() throws Exception {
		File dir = Files.createTempDirectory("archive").toFile();
		File archive = new File(dir, "evil.tar.gz");
		try (TarArchiveOutputStream tar = new TarArchiveOutputStream(new GZIPOutputStream(new FileOutputStream(archive)))) {
			// The entry's "../" prefix points one level above the extraction folder.
			TarArchiveEntry entry = new TarArchiveEntry("../escaped.txt");
			entry.setSize(1);
			tar.putArchiveEntry(entry);
			tar.write('x');
			tar.closeArchiveEntry();
		}
		File destination = new File(dir, "out");
		// Extraction must refuse the entry with an IOException and write nothing beside the
		// archive.
		assertThrows(IOException.class, () -> ArchiveHelper.extract(archive, destination, new NullProgressMonitor()));
		assertFalse(new File(dir, "escaped.txt").exists());
	}

	static Sample served(String name) {
		// get throws when the served index has no sample of that name.
		return SampleProvider.INSTANCE.getSamples().stream().filter(s -> s.getName().equals(name)).findFirst().get();
	}

	static UserProjectOptions options(String name) throws IOException {
		UserProjectOptions options = new UserProjectOptions();
		options.setProjectName(name);
		// A fresh temporary folder plus the name, so the project location does not exist yet.
		options.setProjectPath(new File(Files.createTempDirectory("project").toFile(), name).getPath());
		options.setPlatformConfiguration(new PlatformConfigurationWorkingCopy());
		return options;
	}

	@Test
	public void defaultConfigurationCreatesTheProject() throws Exception {
		// The overload without a configuration must still create the project using default
		// settings.
		IProject project = ProjectStrategy.createProject(served("Hello Makefile"), null);
		assertTrue(project.getFile("Makefile").exists());
	}

	@Test
	public void failedManagedBuildProjectIsLoggedAndReturnsNull() throws Exception {
		IProject taken = ResourcesPlugin.getWorkspace().getRoot().getProject("Taken");
		taken.create(null);
		try {
			// The existing Taken project makes the managed build creation fail; the failure is
			// logged and null returned rather than thrown.
			assertNull(ProjectStrategy.createProject(served("Vector Add"), null, options("Taken"), new NativeCdtProjectCreator()));
		} finally {
			taken.delete(true, null);
		}
	}

	@Test
	public void brokenCMakeArchiveEndsInACoreExceptionWithItsCause() throws Exception {
		UserProjectOptions options = options("Broken");
		// A text file named like a tar.gz, so unpacking it fails.
		options.setImportedArchive(Files.writeString(Files.createTempFile("broken", ".tar.gz"), "no archive").toFile());
		CoreException error = assertThrows(CoreException.class,
				() -> ProjectStrategy.createProject(served("Two Targets"), null, options, new NativeCmakeProjectCreator()));
		// The CoreException's status must carry the IOException from the failed unpack as its
		// cause.
		assertInstanceOf(IOException.class, error.getStatus().getException());
	}

	@Test
	public void cmakeSourcesThatCannotBeMovedFailTheCreation() throws Exception {
		UserProjectOptions options = options("Unmoved");
		// The project path lies under a regular file, so no folder can be made there and moving
		// the sources fails.
		options.setProjectPath(Files.createTempFile("a", "file").resolve("Unmoved").toString());
		CoreException error = assertThrows(CoreException.class,
				() -> ProjectStrategy.createProject(served("Two Targets"), null, options, new NativeCmakeProjectCreator()));
		assertTrue(error.getMessage().startsWith("Could not move the sources"), error.getMessage());
	}
}
