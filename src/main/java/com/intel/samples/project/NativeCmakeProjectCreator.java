/*
 * Turns a sample archive into an Eclipse CDT managed project that builds through a CMake
 * script-generating builder. The steps run in order. preCreateProject extracts the archive into a
 * temporary directory, finds the first folder holding CMakeLists.txt and moves it to the project
 * path. createProject then creates the workspace project at that path with C and C++ natures.
 * configureProject clones the toolchain's executable configurations, puts in the CMake builder,
 * names the artifact from add_executable, links the platform configuration and installs language
 * settings providers. postConfigureProject opens the sources and generates the build tree.
 */
package com.intel.samples.project;

import com.intel.cmake2makeBuildTree.BuildTreeManager;
import com.intel.samples.core.IConstants;
import com.intel.samples.core.Sample;
import com.intel.samples.core.SampleProvider;
import com.intel.samples.platform.IPlatform;
import com.intel.samples.platform.IPlatformConfigurationWorkingCopy;
import com.intel.samples.utils.ArchiveHelper;
import com.intel.samples.utils.Check;
import com.intel.samples.utils.CollectionsHelper;
import com.intel.samples.utils.FileHelper;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.eclipse.cdt.core.CCProjectNature;
import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.language.settings.providers.ILanguageSettingsProvider;
import org.eclipse.cdt.core.language.settings.providers.ILanguageSettingsProvidersKeeper;
import org.eclipse.cdt.core.language.settings.providers.LanguageSettingsManager;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.CIncludePathEntry;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICFolderDescription;
import org.eclipse.cdt.core.settings.model.ICLanguageSetting;
import org.eclipse.cdt.core.settings.model.ICLanguageSettingEntry;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescriptionManager;
import org.eclipse.cdt.core.settings.model.ICSettingEntry;
import org.eclipse.cdt.core.settings.model.extension.CConfigurationData;
import org.eclipse.cdt.core.settings.model.util.CDataUtil;
import org.eclipse.cdt.managedbuilder.core.IBuilder;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.internal.core.Configuration;
import org.eclipse.cdt.managedbuilder.internal.core.ManagedProject;
import org.eclipse.cdt.managedbuilder.language.settings.providers.AbstractBuiltinSpecsDetector;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.e4.core.services.log.Logger;
import org.eclipse.ui.PlatformUI;

public class NativeCmakeProjectCreator implements IProjectCreator {
	public static final String PROJECT_TYPE_ID = "com.intel.iss.iot.cdt.cmakeNature";
	public static final String CMAKE_LISTS_FILE = "CMakeLists.txt";

	/**
	 * Fetched from the workbench when the class loads, so the class can only be loaded while a
	 * workbench exists.
	 */
	private final static Logger logger = PlatformUI.getWorkbench().getService(Logger.class);

	/**
	 * Used with the build artifact type key to keep only executable-producing template
	 * configurations of the chosen toolchain.
	 */
	private static final String BUILD_ARTIFACT_ID = "org.eclipse.cdt.build.core.buildArtefactType.exe";
	/**
	 * Fallback toolchain, used when the sample does not ask for the DPCPP toolchain or that
	 * toolchain is not installed.
	 */
	private static final String TOOLCHAIN_ID = "cdt.managedbuild.toolchain.gnu.base";
	public static final String DPCPP_TOOLCHAIN_ID = "com.intel.sycl.compiler.toolChain.base.product";
	/**
	 * Builder put into every cloned configuration; the same id also seeds the generated id of the
	 * new builder.
	 */
	private static final String BUILDER_ID = "de.marw.cdt.cmake.core.genscriptbuilder";

	public NativeCmakeProjectCreator() {

	}

	@Override
	public void preCreateProject(Sample sample, UserProjectOptions options, IProgressMonitor monitor)
			throws CoreException {

		// Delegates to the static handleZip so the same extraction can run without a creator
		// instance.
		handleZip(sample, options, monitor);
	}

	/**
	 * Takes the archive from the options, or else the cached sample archive. Extraction and moving
	 * run only when a monitor is given, because subMonitor stays null otherwise. The temporary
	 * directory is removed on every exit path after it is created.
	 */
	public static void handleZip(Sample sample, UserProjectOptions options, IProgressMonitor monitor)
			throws CoreException {
		SubMonitor subMonitor = null;
		if (monitor != null) {
			// Budget of 100 units, of which this method reports 1 + 1 + 49.
			subMonitor = SubMonitor.convert(monitor, "Copying source files " + sample.getName() + "...", 100);
		}
		File pathToArchive = options.getImportedArchive();
		// The cached archive is consulted only when the user did not import one and a monitor
		// exists; the archive is then checked with that monitor.
		if (sample != null && pathToArchive == null && monitor != null) {
			pathToArchive = SampleProvider.getCachedSampleArchive(sample);
			SampleProvider.checkSampleArchive(sample, monitor);
		}

		if (pathToArchive != null && !pathToArchive.exists()) {
		}

		File source;
		File tempDir = null;
		try {
			// Each call gets its own uniquely named directory under the system temp location, so
			// concurrent imports do not share files; it is deleted once the sources are moved, or
			// when the extraction fails.
			source = Files.createTempDirectory("iss_unzip_proj_").toFile();
			tempDir = source;
			if (subMonitor != null) {
				ArchiveHelper.extract(pathToArchive, source, subMonitor);
			}
			// If no CMakeLists.txt is found at any depth, source stays the temporary root, so the
			// whole extracted tree is moved.
			File cmakeSource = findCmakeDirectory(source);
			if (cmakeSource != null) {
				source = cmakeSource;
			}
			Check.notNull(source);
		} catch (IOException e) {
			// The partial extraction is removed before the IOException is wrapped into a
			// CoreException for the caller.
			FileUtils.deleteQuietly(tempDir);
			throw new CoreException(new Status(IStatus.ERROR, "com.intel.samples.core", "Could not extract the sample archive " + pathToArchive + ": " + e.getMessage(), e));
		}

		try {
			// Short-circuits, so setWritable is not tried when setReadable fails; either failure
			// only logs a warning and the import goes on.
			if (!source.setReadable(true) || !source.setWritable(true)) {
				logger.warn("Intel oneAPI Sample Browser: User does not have permission for " + source.getPath());
			}
		} catch (SecurityException ex) {
			logger.warn("Intel oneAPI Sample Browser: SecurityException thrown setting permissions for " + source.getPath(), ex);
		}

		try {
			// Remove the extracted 'build' directory, with its contents, before moving the sources
			// into the project
			File buildDir = new File(source, "build");
			// deleteQuietly neither throws nor complains when the sample ships no build directory.
			FileUtils.deleteQuietly(buildDir);

			if (monitor != null && subMonitor != null) {
				subMonitor.worked(1);
			}

			File destination = new File(options.getProjectPath());
			// The mkdirs result is ignored; an existing destination directory is acceptable.
			destination.mkdirs();

			if (monitor != null && subMonitor != null) {
				subMonitor.worked(1);
			}
			if (subMonitor != null) {
				// split(49) gives the move its share of the 100 units.
				FileHelper.moveFiles(source, destination, subMonitor.split(49));
			}

		}
		catch (IOException ex) {
			throw new CoreException(new Status(IStatus.ERROR, "com.intel.samples.core", "Could not move the sources into " + options.getProjectPath() + ": " + ex.getMessage(), ex));
		}
		finally {
			// Deletes the temporary root even when source pointed at a nested CMake folder, so
			// files outside that folder are removed too.
			FileUtils.deleteQuietly(tempDir);
		}
	}

	@Override
	public IProject createProject(Sample sample, UserProjectOptions options, IProgressMonitor monitor)
			throws CoreException {
		// Made absolute so createManagedProject can compare it with the workspace's default
		// location.
		return createManagedProject(new Path(new File(options.getProjectPath()).getAbsolutePath()), sample,
				options.getProjectName(), monitor);
	}

	@Override
	public void configureProject(IProject project, Sample sample, UserProjectOptions options,
			IProgressMonitor monitor) throws CoreException {
		Check.notNull(project);

		// Work is split as 5 for setup, 45 for configurations, 20 for the platform and 2 plus 2
		// for the two saves.
		SubMonitor subMonitor = SubMonitor.convert(monitor, "Configure project...", 100);

		IPlatformConfigurationWorkingCopy platformConfiguration = Check.notNull(options.getPlatformConfiguration());
		IPlatform platform = Check.notNull(platformConfiguration.getPlatform(), "The platform is not supported");

		// Chosen before any description exists, so a missing toolchain fails before the project is
		// changed.
		IToolChain toolchain = getBestToolchainForSample(sample);

		// create CDT project, managed-class

		final ICProjectDescriptionManager pdMgr = CoreModel.getDefault().getProjectDescriptionManager();
		// false asks for a new description rather than loading one saved with the project.
		ICProjectDescription projDesc = pdMgr.createProjectDescription(project, false);

		final IManagedBuildInfo info = ManagedBuildManager.createBuildInfo(project);

		final ManagedProject mProj = new ManagedProject(projDesc);
		info.setManagedProject(mProj);
		subMonitor.worked(5);

		final String errStr = "Cmake builder not found";
		// Fails with a CoreException carrying errStr when no registered builder has BUILDER_ID.
		IBuilder cmakeBuilder = Check.notNull(getBuilder(BUILDER_ID), errStr, error(errStr));

		ICConfigurationDescription currentConfiurationDesc = null;

		// Template configurations of the chosen toolchain whose artifact type is executable.
		IConfiguration[] list = ManagedBuildManager.getExtensionConfigurations(toolchain,
				"org.eclipse.cdt.build.core.buildArtefactType", BUILD_ARTIFACT_ID);

		// loopCount counts down on every pass, skipped ones too, so the remaining work stays
		// right; with 3 templates it goes 2, 1, 0.
		SubMonitor loopMonitor = SubMonitor.convert(subMonitor.split(45), list.length);
		int loopCount = list.length;

		// The name of the CMake file's executable, else the default artifact name below.
		String artifactName = NativeCmakeProjectCreator.getCmakeArtifactName(project);
		// An empty name is treated like a missing one and replaced by the managed project's
		// default.
		if (artifactName == null || artifactName.isEmpty()) {
			logger.warn("Intel oneAPI Sample Browser: NativeCmakeProjectCreator.configureProject: unable to get ExecutableName; reverting to default for project "
					+ project.getName());
			artifactName = mProj.getDefaultArtifactName();
		}

		for (IConfiguration oldConfig : list) {
			loopCount -= 1;
			loopMonitor.setWorkRemaining(loopCount);

			// instanceof already rejects null; only Configuration objects can serve as clone
			// sources.
			if (oldConfig != null && oldConfig instanceof Configuration) {
				Configuration legacyConfiguration = (Configuration) oldConfig;

				// System and unsupported templates are skipped, so they never reach the
				// description.
				if (!oldConfig.isSystemObject() && oldConfig.isSupported()) {

					// Gives each clone its own child id derived from the toolchain id.
					String configurationId = ManagedBuildManager.calculateChildId(toolchain.getId(), null);

					Configuration config = new Configuration(mProj, legacyConfiguration, configurationId, true, false);
					config.changeBuilder(cmakeBuilder, CDataUtil.genId(BUILDER_ID), null);

					IBuilder bld = config.getEditableBuilder();
					// Managed build follows the isManagedBuild hook, and auto build is off so
					// saving resources does not start builds.
					bld.setManagedBuildOn(isManagedBuild());
					bld.setAutoBuildEnable(false);

					CConfigurationData data = config.getConfigurationData();
					ICConfigurationDescription cfgDes = projDesc.createConfiguration(
							"org.eclipse.cdt.managedbuilder.core.configurationDataProvider", data);

					// Every configuration gets the same artifact name, then exports it to the
					// build system.
					config.setArtifactName(artifactName);
					config.exportArtifactInfo();

					// The Debug clone becomes active; with no Debug template the description keeps
					// its default active configuration.
					if (oldConfig.getName().equals("Debug"))
						currentConfiurationDesc = cfgDes;

					loopMonitor.worked(1);
				}
			}
		}

		if (currentConfiurationDesc != null) {
			projDesc.setActiveConfiguration(currentConfiurationDesc);
		}

		// Link the platform configuration to the project
		platformConfiguration.setProject(project);
		platformConfiguration.apply(subMonitor.split(20, 8));

		// save project description
		ProjectPreferences projectPreferences = new ProjectPreferences(project);
		// Stores the platform's short name as the project's description preference.
		projectPreferences.setProjectDescription(platform.getShortName());

		// Saved before the providers are set, because setLanguageSettingsProviders reloads the
		// description from the manager and must see these configurations.
		pdMgr.setProjectDescription(project, projDesc, false, subMonitor.split(2));

		List<String> languageSettingsProviderIds = new ArrayList<>();
		// The compile-commands parser is the base list; ProjectHelper may add providers for this
		// sample.
		languageSettingsProviderIds.add("de.marw.cmake.cdt.language.settings.providers.CompileCommandsJsonParser");
		languageSettingsProviderIds = ProjectHelper.amendAdditionalLanguageProvidersForSample(sample, languageSettingsProviderIds);
		setLanguageSettingsProviders(sample, project, languageSettingsProviderIds, subMonitor.split(2));
		projDesc = pdMgr.getProjectDescription(project);

	}

	@Override
	public void postConfigureProject(IProject project, Sample sample, IProgressMonitor monitor) {
		// Sources are opened first; then makefiles are generated and the build tree is refreshed
		// for the project.
		ProjectHelper.openProjectSource(project, sample);
		BuildTreeManager.GetInstance().GenerateMakefilesAndUpdateBuildTree(project);
	}

	/**
	 * Returns after logging when project or ids is null. Otherwise it loads a writable
	 * description, applies the ids to each configuration and saves it; a failed save is only
	 * logged.
	 */
	public static void setLanguageSettingsProviders(Sample sample, IProject project,
			List<String> languageSettingsProviderIds, IProgressMonitor monitor) {
		if (project == null) {
			logger.error(
					"Intel oneAPI Sample Browser: Could not set language settings provider. The project cannot be null.");
			return;
		}
		if (languageSettingsProviderIds == null) {
			logger.error(
					"Intel oneAPI Sample Browser: Could not set language settings provider. The language settings provider array cannot be null.");
			return;
		}

		ICProjectDescriptionManager cProjectDescriptionManager = CoreModel.getDefault()
				.getProjectDescriptionManager();
		ICProjectDescription cProjectDescription = cProjectDescriptionManager.getProjectDescription(project, true);
		String[] langProvidersArr = new String[languageSettingsProviderIds.size()];
		languageSettingsProviderIds.toArray(langProvidersArr);
		setLanguageSettingsProviders(sample, cProjectDescription, langProvidersArr);
		try {
			cProjectDescriptionManager.setProjectDescription(project, cProjectDescription, false, monitor);
		} catch (CoreException e) {
			logger.error(e, "Intel oneAPI Sample Browser: Failed to add language settings provider with id "
					+ languageSettingsProviderIds + " to project " + project.getName() + ".");
		}
	}

	/**
	 * For each configuration it keeps the current default ids except those with the tested prefix,
	 * then appends each requested id not already present. With defaults [A, P.x], where P is that
	 * prefix, and requested [P.y, A], the result is [A, P.y].
	 */
	private static void setLanguageSettingsProviders(Sample sample, ICProjectDescription cProjectDescription,
			String[] languageSettingsProviderIds) {
		if (cProjectDescription == null) {
			logger.error(
					"Intel oneAPI Sample Browser: Could not set language settings provider. The C project description cannot be null.");
			return;
		}
		if (languageSettingsProviderIds == null) {
			logger.error(
					"Intel oneAPI Sample Browser: Could not set language settings provider. The language settings provider array cannot be null.");
			return;
		}

		ICConfigurationDescription[] configDescriptions = cProjectDescription.getConfigurations();

		for (ICConfigurationDescription configDescription : configDescriptions) {
			// Configurations that cannot hold providers are left unchanged.
			if (configDescription instanceof ILanguageSettingsProvidersKeeper) {
				ILanguageSettingsProvidersKeeper languageSettingsProviderKeeper = (ILanguageSettingsProvidersKeeper) configDescription;
				List<String> oldDefaultLanguageSettingsProviderIds = new LinkedList<>(
						Arrays.asList(languageSettingsProviderKeeper.getDefaultLanguageSettingsProvidersIds()));
				LinkedList<String> defaultLanguageSettingsProviderIds = new LinkedList<>();
				for (String currentLanguageSettingsProviderId : oldDefaultLanguageSettingsProviderIds) {
					if (!currentLanguageSettingsProviderId.startsWith("com.intel.")) {
						defaultLanguageSettingsProviderIds.add(currentLanguageSettingsProviderId);
					}
				}
				for (String languageSettingsProviderId : languageSettingsProviderIds) {
					if (!defaultLanguageSettingsProviderIds.contains(languageSettingsProviderId)) {
						defaultLanguageSettingsProviderIds.add(languageSettingsProviderId);
					}
				}

				List<ILanguageSettingsProvider> languageSettingsProviders = LanguageSettingsManager
						.createLanguageSettingsProviders(defaultLanguageSettingsProviderIds.toArray(new String[0]));

				// Only for samples whose alternate index flag is set: the GCC built-in specs
				// detector runs g++ in place of the command placeholder, and extra include paths
				// are added.
				if(sample.getAltIndex()) {
				ILanguageSettingsProvider matchingProvider = CollectionsHelper.findAny(languageSettingsProviders,
						p -> p.getId().equals(NativeMakefileProjectCreator.GCC_PROVIDER_ID));
				// Use g++ in place of ${COMMAND} for the GCC built-in specs detector
				AbstractBuiltinSpecsDetector detector = (AbstractBuiltinSpecsDetector) matchingProvider;
				String detectorCommand = detector.getCommand();
				detectorCommand = detectorCommand.replace("${COMMAND}", "g++");
				detector.setCommand(detectorCommand);
				AddAltIndexerIncludes(configDescription);
				}

				// The provider instances and the default id list are set together so they name the
				// same providers.
				languageSettingsProviderKeeper.setLanguageSettingProviders(languageSettingsProviders);
				languageSettingsProviderKeeper
						.setDefaultLanguageSettingsProvidersIds(defaultLanguageSettingsProviderIds.toArray(new String[0]));
			}
		}
	}

	/**
	 * Appends two include paths, fixed subpaths under the directory in the environment variable
	 * named by IConstants, to every language setting of the configuration's root folder.
	 */
	protected static void AddAltIndexerIncludes(ICConfigurationDescription configDescription)
	{
		String oneApiVal = System.getenv(IConstants.ONEAPI_ROOT_ENV_VAR);

		// Don't add the oneAPI includes if ONEAPI_ROOT isn't set
		if(oneApiVal == null)
		{
			return;
		}

		IPath oneAPIRoot = new Path( oneApiVal );
		IPath clangIncludes = oneAPIRoot.append("compiler/latest/linux/lib/clang/10.0.0/include");
		IPath dpstdIncludes = oneAPIRoot.append("compiler/latest/linux/include/dpstd");

		ICFolderDescription projectRoot = configDescription.getRootFolderDescription();
		ICLanguageSetting[] settings = projectRoot.getLanguageSettings();

		for (ICLanguageSetting setting : settings) {
			List<ICLanguageSettingEntry> includes = new ArrayList<>();
			// Existing include entries come first, so the new paths are searched after them.
			includes.addAll(setting.getSettingEntriesList( ICSettingEntry.INCLUDE_PATH ));
			includes.add(new CIncludePathEntry(clangIncludes, ICSettingEntry.LOCAL));
			includes.add(new CIncludePathEntry(dpstdIncludes, ICSettingEntry.LOCAL));
			setting.setSettingEntries( ICSettingEntry.INCLUDE_PATH, includes);
		}
	}

	/**
	 * Builds a CoreException with ERROR severity and this plugin's id without throwing it; callers
	 * throw it or hand it to Check.
	 */
	protected static CoreException error(String msg) {
		return new CoreException(new Status(IStatus.ERROR, "com.intel.samples.core", msg));
	}

	/**
	 * Linear search over real toolchains; returns null when none has the given id.
	 */
	public static IToolChain getToolchainFromId(String id) {
		IToolChain toolchain = null;
		for (IToolChain tc : ManagedBuildManager.getRealToolChains()) {
			if (tc.getId().equals(id)) {
				toolchain = tc;
				break;
			}
		}
		return toolchain;
	}

	protected IToolChain getBestToolchainForSample(Sample sample) {
		List<String> desiredToolchains = sample.getToolchains();
		IToolChain toolchain = null;
		// The DPCPP toolchain is tried only when the sample lists the DPCPP identifier; a null
		// result falls through to the GNU base toolchain.
		if (desiredToolchains.contains(ProjectHelper.DPCPP_IDENTIFIER))
			toolchain = getToolchainFromId(DPCPP_TOOLCHAIN_ID);
		if (toolchain == null)
			toolchain = Check.notNull(getToolchainFromId(TOOLCHAIN_ID), "The toolchain is not installed.");
		return toolchain;
	}

	/**
	 * Hook read for each cloned builder; true here keeps managed build on.
	 */
	protected boolean isManagedBuild() {
		return true;
	}

	/**
	 * Registers the CMake project type for the project and stores it as the default project type
	 * preference.
	 */
	public static void setNatureId(IProject project) {
		Check.notNull(project);
		ProjectManager.getInstance().addProjectTypeToProject(PROJECT_TYPE_ID , project);
		new ProjectPreferences(project).setDefaultProjectTypeId(PROJECT_TYPE_ID);
	}

	/**
	 * Creates the CDT project at location, with 80 units for creation and 20 for the C++ nature.
	 */
	protected IProject createManagedProject(IPath location, Sample sample, String projectName,
			IProgressMonitor monitor) throws CoreException {
		SubMonitor subMonitor = SubMonitor.convert(monitor, "Creating project...", 100);

		/* Check default workspace */
		IWorkspace ws = ResourcesPlugin.getWorkspace();
		IWorkspaceRoot wsRoot = ws.getRoot();

		IProject project = wsRoot.getProject(projectName);
		// getProject returns a handle, which may name a project that does not exist yet.
		if (project == null)
			throw error("Could not create project " + projectName + ".\nAn unknown error occurred.");

		IProjectDescription description = ws.newProjectDescription(projectName);
		IPath defaultLocation = wsRoot.getLocation().append(projectName);

		// An explicit location is set only when it differs from workspace/projectName, so projects
		// in the default place keep the implicit location.
		if (!(defaultLocation.equals(location))) {
			description.setLocation(location);
		}
		CCorePlugin.getDefault().createCDTProject(description, project,
				SubMonitor.convert(subMonitor, 80));

		// Refreshes so the workspace sees files that handleZip moved directly on disk.
		project.refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
		CCProjectNature.addCCNature(project, SubMonitor.convert(subMonitor, 20));

		return project;
	}

	/**
	 * Returns the first real builder whose id equals builderId, with null ids allowed by
	 * Objects.equals, or null when none matches.
	 */
	public static IBuilder getBuilder(String builderId) {
		for (IBuilder builder : ManagedBuildManager.getRealBuilders()) {
			if (Objects.equals(builder.getId(), builderId))
				return builder;
		}
		return null;
	}

	/**
	 * Depth-first search: returns the directory itself if it directly holds CMakeLists.txt, else
	 * the first hit among its subdirectories. For root/a/CMakeLists.txt and
	 * root/a/b/CMakeLists.txt it returns root/a. Sibling order follows listFiles, which is
	 * unspecified. Only directories are recursed into, so the argument check holds below the top
	 * call.
	 */
	public static File findCmakeDirectory(File source) {
		if (!source.isDirectory()) {
			throw new IllegalArgumentException("findCmakeDirectory: " + source + " is not a directory");
		}

		File[] res = source.listFiles(new FileFilter() {
			@Override
			public boolean accept(File file) {
				return file.getName().equals(CMAKE_LISTS_FILE);
			}
		});

		// listFiles returns null on an I/O error; that case falls through to the subdirectory
		// scan.
		if (res != null && res.length != 0)
			return source;

		res = source.listFiles(new FileFilter() {
			@Override
			public boolean accept(File file) {
				return file.isDirectory();
			}
		});

		if (res == null)
			return null;

		for (File file : res) {
			File src2 = findCmakeDirectory(file);
			if (src2 != null)
				return src2;
		}
		return null;
	}

	/**
	 * Returns null when the location, directory, CMake folder or CMakeLists.txt is missing, and
	 * also when no line matches.
	 */
	public static String getCmakeArtifactName(IProject project) {
		// Takes the name from the last line of the form ^\s*add_executable\s*\(\s*([^\s]+)\s+.*\)
		// like this: add_executable(MyExecutableName main.cpp)
		IPath projectPath = project.getLocation();
		if (projectPath == null) {
			logger.warn("Intel oneAPI Sample Browser: Unable to Cmake project's executable name: project location is null! Project: "
					+ project.getName());
			return null;
		}

		if (!projectPath.toFile().exists()) {
			logger.warn("Intel oneAPI Sample Browser: Unable to Cmake project's executable name: project directory does not exist! Project: "
					+ project.getName());
			return null;
		}

		File src = findCmakeDirectory(projectPath.toFile());
		if (src == null) {
			logger.warn("Intel oneAPI Sample Browser: Unable to Cmake project's executable name: Cmake directory not found (Is this a Cmake project?). Project: "
					+ project.getName());
			return null;
		}

		// get the CMakeLists.txt
		File manifest = new File(src, CMAKE_LISTS_FILE);
		String executableName = null;
		// matches() needs the whole line, the name followed by whitespace, and a closing
		// parenthesis on the same line. "  add_executable(vector-add main.cpp)" gives vector-add,
		// but add_executable(app) with no sources and multi-line calls give nothing.
		Pattern re = Pattern.compile("^\\s*add_executable\\s*\\(\\s*([^\\s]+)\\s+.*\\)");
		try (Scanner scanner = new Scanner(manifest)) {
			while (scanner.hasNextLine()) {
				String line = scanner.nextLine();
				Matcher m = re.matcher(line);
				if (m.matches()) {
					// Overwritten on every match, so the last add_executable in the file wins.
					executableName = m.group(1);
				}
			}
		} catch (FileNotFoundException e) {
			logger.warn("Intel oneAPI Sample Browser: Unable to Cmake project's executable name: CmakeLists.txt"
					+ " file not found (2). Project: " + project.getName());
			return null;
		}

		return executableName;
	}

}
