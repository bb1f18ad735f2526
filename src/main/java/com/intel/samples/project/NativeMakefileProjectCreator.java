/*
 * Turns a sample into an Eclipse CDT C/C++ project that is built by the sample's own makefile
 * rather than by a generated managed build. The calls are meant to run in order. preCreateProject
 * fills the project directory on disk. createProject then registers the workspace project and
 * gives it one non-managed configuration. configureProject adds the sample's environment variables
 * and rewrites the GCC built-in specs detector command used for indexing, and postConfigureProject
 * opens the first Markdown file found in the project. createProject logs failures and returns null
 * instead of throwing, so its result must be checked before configureProject is called.
 */
package com.intel.samples.project;

import com.intel.samples.core.Sample;
import com.intel.samples.core.SampleProvider;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.core.CCProjectNature;
import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.envvar.IContributedEnvironment;
import org.eclipse.cdt.core.envvar.IEnvironmentVariable;
import org.eclipse.cdt.core.language.settings.providers.ILanguageSettingsProvider;
import org.eclipse.cdt.core.language.settings.providers.ILanguageSettingsProvidersKeeper;
import org.eclipse.cdt.core.language.settings.providers.LanguageSettingsManager;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescriptionManager;
import org.eclipse.cdt.core.settings.model.extension.CConfigurationData;
import org.eclipse.cdt.internal.core.settings.model.ExceptionFactory;
import org.eclipse.cdt.managedbuilder.core.IBuilder;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.internal.core.Configuration;
import org.eclipse.cdt.managedbuilder.internal.core.ManagedProject;
import org.eclipse.cdt.managedbuilder.internal.core.ToolChain;
import org.eclipse.cdt.managedbuilder.language.settings.providers.AbstractBuiltinSpecsDetector;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.e4.core.services.log.Logger;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

/**
 * Creates a makefile based project for oneAPI samples.
 */
public class NativeMakefileProjectCreator implements IProjectCreator {
	/**
	 * Provider whose command template configureProject rewrites; ProjectHelper also appends this
	 * id for samples that use the alternative index.
	 */
	public static final String GCC_PROVIDER_ID = "org.eclipse.cdt.managedbuilder.core.GCCBuiltinSpecsDetector";

    /**
     * Compiler substituted into the detector command when the sample's indexer variables have no
     * COMMAND entry.
     */
    private static final String INDEXER_SYMBOLS_AND_PATHS_TOOL = "dpcpp";
    /**
     * Used both as lookup keys in the sample's indexer variables and to build the ${COMMAND} and
     * ${FLAGS} placeholders replaced in the detector command.
     */
    private static final String INDEXER_COMMAND_KEY = "COMMAND";
    private static final String INDEXER_FLAGS_KEY = "FLAGS";

	private final Logger logger;
	/**
	 * Passed to the Configuration constructor together with a null tool chain, so the
	 * configuration is identified by this id alone.
	 */
	public static final String TOOLCHAIN_ID = "org.eclipse.cdt.build.core.prefbase.toolchain";
	
	
	public NativeMakefileProjectCreator() {
		super();
		IWorkbench workbench = PlatformUI.getWorkbench();
		// The logger comes from the running workbench, so instances can only be created once the
		// workbench exists.
		logger = workbench.getService(Logger.class);
	}
		
	
	@Override
	public void preCreateProject(final Sample sample, final UserProjectOptions options, final IProgressMonitor monitor) throws CoreException {
		SampleProvider.checkSampleArchive(sample, monitor);
		ProjectHelper.createProjectLocation(sample, options, monitor);
	}
	
	@Override
	public IProject createProject(final Sample sample, final UserProjectOptions options, final IProgressMonitor monitor) {
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IWorkspaceRoot workspaceRoot = workspace.getRoot();
		// The monitor has a budget of five units; CDT project creation, the C/C++ nature step and
		// the description step each take one.
		SubMonitor subMonitor = SubMonitor.convert(monitor, 5);

		try {
			IProject project = workspaceRoot.getProject(options.getProjectName());
			IProjectDescription description = workspace.newProjectDescription(project.getName());
			IPath location = new Path(options.getProjectPath());
			// With the workspace at /ws and the name "demo" this is /ws/demo; if the user picked
			// exactly that path, no location is set and Eclipse keeps the project in its default
			// place.
			IPath defaultLocation = workspaceRoot.getLocation().append(options.getProjectName());
			// If the location chosen by the user is the same as the default location,
			// leave location blank,
			// else, assign location to the path the user selected.
			if (!defaultLocation.equals(location)) {
				description.setLocation(location);
			}

			// Creates the project with the C nature only; the C++ nature is added separately below
			// for C and C++ samples.
			CCorePlugin.getDefault().createCDTProject(description, project, subMonitor.split(1));

			//Only C and C++ samples get the CC nature
			if (sample.getLanguage().equals(SampleProvider.SAMPLE_LANGUAGE_C) || sample.getLanguage().equals(SampleProvider.SAMPLE_LANGUAGE_CPP)) {
				CCProjectNature.addCCNature(project, subMonitor.split(1));
			}
			else {
				// Skipped samples still consume their unit so the progress total stays the same
				// for every language.
				subMonitor.worked(1);
			}

			ICProjectDescriptionManager projectDescriptionManager = CoreModel.getDefault().getProjectDescriptionManager();
			// Passing false builds a fresh description instead of loading any settings that may
			// already exist for the project.
			ICProjectDescription projectDescription = projectDescriptionManager.createProjectDescription(project, false);
			ManagedProject managedProject = new ManagedProject(projectDescription);

			subMonitor.worked(1);

			//Create Configuration for target project
			//Depending on the SDK, the Configuration constructor takes either a ToolChain
			// or an IToolChain, so see which constructor is available
			Constructor<?> con = null;
			Class<?> cl = Class.forName("org.eclipse.cdt.managedbuilder.internal.core.Configuration");
			try {
				//Constructor taking a ToolChain
				con = cl.getConstructor(ManagedProject.class, ToolChain.class, java.lang.String.class, java.lang.String.class);
				}
			catch (Exception e) {}
			try {
				//Constructor taking an IToolChain
				if (con == null){
					con = cl.getConstructor(ManagedProject.class, IToolChain.class, java.lang.String.class, java.lang.String.class);
					}
				}
			catch (Exception e) {}
			// Each lookup above swallows its failure so the other constructor shape can be tried;
			// only when neither exists does creation stop, and the resulting CoreException is
			// logged by the catch below.
			if (con == null){
				throw ExceptionFactory.createCoreException("NativeMakefileProjectCreator.createProject Configuration constructor selection failed.");
				}
			//Call the appropriate constructor of Configuration
			Configuration configuration = (org.eclipse.cdt.managedbuilder.internal.core.Configuration)con.newInstance(managedProject, null, TOOLCHAIN_ID, "Default");

            //Configure builder settings
			IBuilder debugBuilder = configuration.getEditableBuilder();
			// With managed build off, CDT runs the sample's own makefile instead of generating
			// one.
			debugBuilder.setManagedBuildOn(false);
			String buildTarget = "";
			Map<String, String> makeVariables = sample.getMakeVariables();
			if (!makeVariables.isEmpty()) {
				// Each entry becomes "key=value " in the map's iteration order; for {A=1, B=2} the
				// string is "A=1 B=2 ", and it is trimmed before use.
				for (String key: makeVariables.keySet()) {
					buildTarget += key + "=" + makeVariables.get(key) + " ";
				}
			}
			if (!buildTarget.equals("")) {
				// Stored as the incremental build target, so the make invocation receives these
				// variable assignments.
				debugBuilder.setBuildAttribute("org.eclipse.cdt.make.core.build.target.inc", buildTarget.trim());
			}

			CConfigurationData data = configuration.getConfigurationData();
			// The configuration data is registered with the managed build data provider and only
			// takes effect once the description is saved on the next line.
			projectDescription.createConfiguration("org.eclipse.cdt.managedbuilder.core.configurationDataProvider", data);
			projectDescriptionManager.setProjectDescription(project, projectDescription);
			
			return project;
		}
		catch (OperationCanceledException | CoreException | InvocationTargetException | ClassNotFoundException | IllegalAccessException | InstantiationException e) {
			// Any of these failures, including a cancel, ends with a log entry and a null project
			// rather than an exception.
			logger.error("Intel oneAPI Sample Browser: Import project has failed. Message: " + e.getMessage());
		}
		
		return null;
	}
	
	@Override
	public void configureProject(final IProject project, final Sample sample, final UserProjectOptions options, final IProgressMonitor monitor) throws CoreException {
		// A writable description is requested because it is changed below and saved at the end.
		ICProjectDescription projectDescription = CoreModel.getDefault().getProjectDescription(project, true);
		ICConfigurationDescription configuration = projectDescription.getActiveConfiguration();

		// Add environment variables
		Map<String, String> environmentVariables = sample.getEnvironmentVariables();
		if (!environmentVariables.isEmpty()) {
			IContributedEnvironment environment = CCorePlugin.getDefault().getBuildEnvironmentManager()
					.getContributedEnvironment();
			for (String key: environmentVariables.keySet()) {
				// Each value is appended to any existing value of the same variable in the active
				// configuration, using the default delimiter.
				environment.addVariable(key,       // name
						environmentVariables.get(key),       // value
						IEnvironmentVariable.ENVVAR_APPEND,
						null,                      // delimiter, use default, for PATH would be ':'
						configuration);       // configuration description or null to remove contribution.
			}
		}

		// Change indexer options
		String command = INDEXER_SYMBOLS_AND_PATHS_TOOL;
		// An empty default means the ${FLAGS} placeholder is simply removed.
		String flags = "";

		Map<String, String> indexerVariables = sample.getIndexerVariables();
		// Only the keys present override the defaults; for {FLAGS=-g}, command stays "dpcpp" and
		// flags becomes "-g".
		if (!indexerVariables.isEmpty()) {
			if (indexerVariables.keySet().contains(INDEXER_COMMAND_KEY))
				command = indexerVariables.get(INDEXER_COMMAND_KEY);

			if (indexerVariables.keySet().contains(INDEXER_FLAGS_KEY))
				flags = indexerVariables.get(INDEXER_FLAGS_KEY);
		}

		// The active configuration must implement this interface or the cast throws
		// ClassCastException.
		ILanguageSettingsProvidersKeeper providerManager = (ILanguageSettingsProvidersKeeper) configuration;
        // Copied into a LinkedList because Arrays.asList is fixed-size and the add below would
        // otherwise throw UnsupportedOperationException.
        List<String> providerIds = new LinkedList<>(Arrays.asList(providerManager.getDefaultLanguageSettingsProvidersIds()));

        // If the non-default/builtin provider isn't in the list
        // Add it
		if (!providerIds.contains(GCC_PROVIDER_ID)) {
            providerIds.add(GCC_PROVIDER_ID);
        }

        // Create that provider and then use it to create a new list of providers
		List<ILanguageSettingsProvider> providers = LanguageSettingsManager
		        .createLanguageSettingsProviders(providerIds.toArray(new String[0]));

		// Get the provider and it's command
		AbstractBuiltinSpecsDetector detector = (AbstractBuiltinSpecsDetector) providers.stream()
                .filter(provider -> provider.getId()
                .equals(GCC_PROVIDER_ID)).findFirst().get();

		// The lookup above throws NoSuchElementException if no created provider has the GCC id,
		// and the cast requires that provider to be a builtin specs detector.
		String detectorCommand = detector.getCommand();
		// Replace the command and flags in the command string with the user's inputs
		detectorCommand = detectorCommand.replace("${" + INDEXER_COMMAND_KEY + "}", command);
		// For a template such as "${COMMAND} ${FLAGS} -E", the defaults yield "dpcpp  -E".
		detectorCommand = detectorCommand.replace("${" + INDEXER_FLAGS_KEY + "}", flags);
		// Set the new string
		detector.setCommand(detectorCommand);

		// Apply the changes
		providerManager.setLanguageSettingProviders(providers);
		// The extended id list is also saved as the default list, so the GCC detector stays among
		// the configuration's defaults.
		providerManager.setDefaultLanguageSettingsProvidersIds(providerIds.toArray(new String[0]));

		// Nothing changed above is persisted until the description is written back here.
		CoreModel.getDefault().setProjectDescription(project, projectDescription);
	}
	
	@Override
	public void postConfigureProject(final IProject project, final Sample sample, final IProgressMonitor monitor) {
		// Marks the project as selected, then opens the first accessible .md file found, searching
		// the project root first and then its folders depth-first.
		ProjectHelper.openProjectSource(project, sample);
	}
}
