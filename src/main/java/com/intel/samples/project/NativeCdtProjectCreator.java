/*
 * Creates an Eclipse CDT managed-build project for a sample and switches every build configuration
 * to the DPC++ toolchain. preCreateProject checks the sample archive and prepares the project
 * location. createProject then makes the workspace project, builds managed-build info from the
 * toolchain's executable configurations and makes Debug active. configureProject reapplies the
 * toolchain to each configuration through the toolchain modification manager, adds any extra
 * language settings providers and saves. Failures in createProject and configureProject are logged
 * rather than thrown, and configureProject accepts the null project that a failed createProject
 * returns.
 */
package com.intel.samples.project;

import com.intel.samples.core.Sample;
import com.intel.samples.core.SampleProvider;
import com.intel.samples.utils.Check;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.cdt.core.CCProjectNature;
import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescriptionManager;
import org.eclipse.cdt.core.settings.model.extension.CConfigurationData;
import org.eclipse.cdt.managedbuilder.core.IBuilder;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IFolderInfo;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.internal.core.Configuration;
import org.eclipse.cdt.managedbuilder.internal.core.ManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.internal.core.ManagedProject;
import org.eclipse.cdt.managedbuilder.tcmodification.IFolderInfoModification;
import org.eclipse.cdt.managedbuilder.tcmodification.IToolChainModificationManager;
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
import org.eclipse.ui.PlatformUI;

public class NativeCdtProjectCreator implements IProjectCreator
{
  /**
   * Used as the value of the buildArtefactType filter in createProject, so only executable
   * configurations of the toolchain are copied.
   */
  public static final String BUILD_ARTIFACT_ID = "org.eclipse.cdt.build.core.buildArtefactType.exe";

  /**
   * Looked up through getToolchainFromId by both createProject and configureProject.
   */
  public static final String DPCPP_TOOLCHAIN_ID = "com.intel.sycl.compiler.toolChain.base.product";
  
  /**
   * Resolved from the workbench when the class is loaded, so the workbench must be running before
   * this class is first used.
   */
  private static Logger logger = PlatformUI.getWorkbench().getService(Logger.class);

  @Override
  public void preCreateProject(final Sample sample, final UserProjectOptions userProjectOptions, final IProgressMonitor progressMonitor) throws CoreException
  {
    // The archive is checked before the location is created; both steps report to the same
    // monitor.
    SampleProvider.checkSampleArchive(sample, progressMonitor);
    ProjectHelper.createProjectLocation(sample, userProjectOptions, progressMonitor);
  }

  @Override
  public IProject createProject(final Sample sample, final UserProjectOptions userProjectOptions, final IProgressMonitor progressMonitor)
  {
    // The lookup returns null when no real toolchain has this id, and that is checked before any
    // workspace change is made.
    IToolChain toolchain = NativeCdtProjectCreator.getToolchainFromId(NativeCdtProjectCreator.DPCPP_TOOLCHAIN_ID);
    Check.notNull(toolchain, "No toolchain was specified.");

    String projectName = userProjectOptions.getProjectName();
    IPath projectPathUser = new Path(userProjectOptions.getProjectPath());
    IWorkspace ws = ResourcesPlugin.getWorkspace();
    IWorkspaceRoot wsRoot = ws.getRoot();

    // Each stage below reports one unit, through split or worked, whichever branch runs.
    final SubMonitor subMonitor = SubMonitor.convert(progressMonitor, 5);

    try 
    {
      IProject newProject = wsRoot.getProject(projectName);
      
      IProjectDescription projectDescription = ws.newProjectDescription(projectName);
      // A location is set only when the user path differs from the default; for example, with
      // workspace /ws and name demo, a user path of /ws/demo keeps the default location.
      IPath projectPathWs = wsRoot.getLocation().append(projectName);
      if (!projectPathWs.equals(projectPathUser)) 
      {
        projectDescription.setLocation(projectPathUser);
      }
            
      CCorePlugin.getDefault().createCDTProject(projectDescription, newProject, subMonitor.split(1));
      
      // The C++ nature is added only for C or C++ samples; the other branch still reports its unit
      // so progress stays in step.
      if (sample.getLanguage().equals(SampleProvider.SAMPLE_LANGUAGE_C) || sample.getLanguage().equals(SampleProvider.SAMPLE_LANGUAGE_CPP))
      { // Add the C/C++ NATURE
        CCProjectNature.addCCNature(newProject, subMonitor.split(1));
      }
      else
      {
        subMonitor.worked(1);
      }

      ICProjectDescriptionManager mngr = CoreModel.getDefault().getProjectDescriptionManager();
      // The fresh description, the build info and the ManagedProject are linked here; each
      // configuration created below attaches to both mProj and des.
      ICProjectDescription des = mngr.createProjectDescription(newProject, false);
      ManagedBuildInfo info = ManagedBuildManager.createBuildInfo(newProject);
      ManagedProject mProj = new ManagedProject(des);
      info.setManagedProject(mProj);
      subMonitor.worked(1);
    
      ICConfigurationDescription willDefaultConfiguration = null;
      // Create new configurations
      for (IConfiguration configuration : ManagedBuildManager.getExtensionConfigurations(toolchain, "org.eclipse.cdt.build.core.buildArtefactType", BUILD_ARTIFACT_ID))
      {
        // Skips entries that cannot be cast to Configuration (as needed further down), system
        // objects and unsupported configurations.
        if (!(configuration instanceof Configuration) || configuration.isSystemObject() || !configuration.isSupported()) 
        {
          continue;
        }
        else 
        {
          // Hook new configuration to CDT Model
          String id = ManagedBuildManager.calculateChildId(configuration.getId(), null);
          // The child id is derived from the extension configuration id, so each project
          // configuration is a separate copy of its template.
          Configuration config = new Configuration(mProj, (Configuration) configuration, id, false, true);
          IBuilder builder = config.getEditableBuilder();
          builder.setManagedBuildOn(true);
          CConfigurationData data = config.getConfigurationData();
          // Registers the configuration data with the project description under the managed
          // builder's data provider id.
          ICConfigurationDescription cfgDes = des.createConfiguration("org.eclipse.cdt.managedbuilder.core.configurationDataProvider", data);
          config.setArtifactName(mProj.getDefaultArtifactName());
          config.exportArtifactInfo();
          
          // The configuration named Debug becomes active; if none has that name, the active
          // configuration is not set here.
          if (configuration.getName().equals("Debug")) 
          {
            willDefaultConfiguration = cfgDes;
          }
        }
      }
      
      if (willDefaultConfiguration != null) 
      {
        // Setup default configuration
        des.setActiveConfiguration(willDefaultConfiguration);
      }
      
      subMonitor.worked(1);
      // The description is stored only after all configurations have been added to it.
      mngr.setProjectDescription(newProject, des);
      return newProject;
    } 
    catch (OperationCanceledException | CoreException ex) 
    {
      // On cancellation or a CoreException, null is returned; nothing is deleted, so a project
      // that createCDTProject already made stays in the workspace.
      logger.error("Intel oneAPI Sample Browser: Import project has failed. Message: " + ex.getMessage());
      return null;
    }
  }

  @Override
  public void configureProject(IProject project, Sample sample, UserProjectOptions userProjectOptions, IProgressMonitor progressMonitor) throws CoreException
  {
    // Three units are allotted; only the language-provider step takes any of them (two).
    SubMonitor subMonitor = SubMonitor.convert(progressMonitor, "Configure project...", 3);

    // Requests a writable description; the toolchain changes below only take effect when it is
    // saved in the try block. A project that createProject failed to create (null) has none.
    ICProjectDescription projectDescription = (project != null) ? CoreModel.getDefault().getProjectDescription(project, true) : null;
    if (projectDescription == null)
    {
      logger.error("Intel oneAPI Sample Browser: Configure project failed. Project does not contain a CDT configuration");
      return;
    }

    // If this is null, setToolchain logs and returns false for each configuration, and the loop
    // goes on.
    IToolChain toolChain = NativeCdtProjectCreator.getToolchainFromId(NativeCdtProjectCreator.DPCPP_TOOLCHAIN_ID);

    // Always set the Intel oneAPI DPC++/C++ Compiler with all possible build configurations
    for (ICConfigurationDescription configDescription : projectDescription.getConfigurations())
    {
      NativeCdtProjectCreator.setToolchain(configDescription, toolChain);
    }
    
    List<String> addProviders = new ArrayList<String>();
    // The helper's return value replaces the empty list, so the providers it adds are taken from
    // what it returns.
    addProviders = ProjectHelper.amendAdditionalLanguageProvidersForSample(sample, addProviders);
    
    if (addProviders.size() > 0) 
    {
      // Runs only when at least one provider is requested, using the same routine as the CMake
      // project creator.
      NativeCmakeProjectCreator.setLanguageSettingsProviders(sample, project, addProviders, subMonitor.split(2));
    }

    try 
    {
      // Saves the description first, then the managed build info; any failure is logged and the
      // method still returns normally.
      CoreModel.getDefault().setProjectDescription(project, projectDescription);
      ManagedBuildManager.saveBuildInfo(project, true);
    } 
    catch (Exception ex) 
    {
      logger.error("Intel oneAPI Sample Browser: Could not save toolchain configuration. Error: " + ex.getMessage() + ".");
    }
  }

  @Override
  public void postConfigureProject(IProject project, Sample sample, IProgressMonitor progressMonitor)
  {
    // Opens the sample's source in the new project.
    ProjectHelper.openProjectSource(project, sample);
  }
  
  
  /**
   * Get a {@link IToolChain} specified by the given ID
   * @param id ID of the toolchain
   * @return IToolChain or {@code null} if no such toolchain exists
   */
  public static IToolChain getToolchainFromId(String id)
  {
    // Linear search over the real toolchains; the first exact id match wins, and null means no
    // match.
    IToolChain ret = null;
    for (IToolChain toolChain : ManagedBuildManager.getRealToolChains())
    {
      if (toolChain.getId().equals(id))
      {
        ret = toolChain;
        break;
      }
    }

    return ret;
  }
  
  /**
   * Reports failure by logging and returning false at the first step that fails, and returns true
   * only after the modification is applied; configureProject ignores the result.
   */
  private static boolean setToolchain(ICConfigurationDescription description, IToolChain toolChain)
  {
    if ((description == null) || (toolChain == null))
    {
      logger.error("Intel oneAPI Sample Browser: Could not change toolchain for configuration, invalid" 
        + "arguments: " + Arrays.toString(new Object[] { description, toolChain }) + ".");

      return false;
    }

    IConfiguration conf = ManagedBuildManager.getConfigurationForDescription(description);
    if (conf == null)
    {
      logger.error("Intel oneAPI Sample Browser: Failed to change toolchain, could not get build configuration.");
      return false;
    }

    IFolderInfo folderCfg = conf.getRootFolderInfo();
    if (folderCfg == null)
    {
      logger.error("Intel oneAPI Sample Browser: Failed to change toolchain, could not get build configuration information.");
      return false;
    }

    IToolChainModificationManager mngr = ManagedBuildManager.getToolChainModificationManager();
    // The modification is made on the root folder info, so the new toolchain covers the whole
    // configuration rather than a subfolder.
    IFolderInfoModification modification = mngr.createModification(folderCfg);
    if (modification == null)
    {
      logger.error("Intel oneAPI Sample Browser: Failed to change toolchain, could not create new modification.");
      return false;
    }

    modification.setToolChain(toolChain);
    try
    {
      // Applying changes the configuration behind the writable description; it is persisted only
      // when configureProject saves that description.
      modification.apply();
    } 
    catch (CoreException ex)
    {
      logger.error("Intel oneAPI Sample Browser: Failed to change toolchain, could not apply the modification. Error: " + ex.getMessage() + ".");
      return false;
    }

    return true;
  }
}
