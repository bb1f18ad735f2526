package com.intel.samples.project;

import com.intel.samples.core.IConstants;
import com.intel.samples.core.Sample;
import com.intel.samples.core.SampleProvider;
import com.intel.samples.utils.ArchiveHelper;
import com.intel.samples.utils.FileHelper;
import com.intel.samples.utils.UIHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.e4.core.services.log.Logger;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.ISetSelectionTarget;

/**
 * Drivers for project creation and building.
 */
public final class ProjectHelper {
	
	protected static Logger logger;
	public static final String DPCPP_LANGUAGE_PROVIDER = "com.intel.dpcpp.compiler.cdt.managedbuilder.DPCPPBuiltinProvider";
	public static final String DPCPP_IDENTIFIER = "dpcpp";
	
	private ProjectHelper() {
		throw new UnsupportedOperationException();
	}
	
	static {
		IWorkbench workbench = PlatformUI.getWorkbench();
		logger = workbench.getService(Logger.class);
	}
	
	/**
	 * <p>Copy sample content to filesystem location provided in <code>UserProjectOptions</code>.</p>
	 * 
	 * @param sample Selected sample
	 * @param options User input for new project
	 * @param monitor A progress monitor which allows to cancel the operation
	 * 
	 * @throws CoreException
	 */

	public static void createProjectLocation(final Sample sample, final UserProjectOptions options, final IProgressMonitor monitor) throws CoreException {
		ProjectHelper.createProjectLocation(sample, options, monitor, true);
	}

	/**
	 * <p>Copy sample content to filesystem location provided in <code>UserProjectOptions</code>.</p>
	 *
	 * @param sample Selected sample
	 * @param options User input for new project
	 * @param monitor A progress monitor which allows to cancel the operation
	 * @param clean A flag indicating whether additional files will be removed from the target location
	 *
	 * @throws CoreException
	 */

	public static void createProjectLocation(final Sample sample, final UserProjectOptions options, final IProgressMonitor monitor, boolean clean) throws CoreException {
		SubMonitor subMonitor = SubMonitor.convert(monitor, "Extracting sample " + sample.getName() + "...", 100);
		File destination = new File(options.getProjectPath());

		// Installed samples are copied from the install directory; if the path is missing, nothing
		// is copied and no error is raised.
		if (SampleProvider.INSTALLED_SAMPLE_TAG.equals(sample.getTag())) {
			File installLocation = new File(IConstants.INSTALL_DIR, "samples_2019");
			File samplePath = new File(installLocation, sample.getPath());
			if (samplePath.exists()) {
				destination.mkdirs();
				try {
					FileHelper.copyContentToDestination(samplePath, destination, monitor);
				}
				catch (IOException e) {
					// IOException is rethrown as an unchecked Error, so it is not caught by
					// handlers written for CoreException.
					throw new UnknownError("Could not create sample location, error: " + e.getMessage() + ".");
				}
			}
		}
		else {
			SampleProvider.createCachedSampleArchive(sample);
			// The progress steps are 10, 45 and 45, which together fill the 100 units.
			subMonitor.worked(10);

			File sampleArchive = SampleProvider.getCachedSampleArchive(sample);
			if (sampleArchive.exists()) {
				try {
					destination.mkdirs();
					//Extract sample archive to temporary directory
					File tmp = ArchiveHelper.extractToTmp(sampleArchive, subMonitor.split(45));

					//If the archive already contains a "src" folder, or the sample has the "system" tag,
					//  move the content directly to the destination; otherwise move it into a "src" folder.
					File target;
					// Archives that already have a src folder, and samples tagged "system", keep
					// their layout; other samples are placed under src.
					if ((new File (tmp, "src").isDirectory() == true) || (SampleProvider.SYSTEM_SAMPLE_TAG.equals(sample.getTag())) ) {
						target = destination;
					}
					else {
						target = new File (destination, "src");
					}
					FileHelper.moveFiles(tmp, target, subMonitor.split(45));
				}
				catch (OperationCanceledException e) {
					// A cancel stays a cancel.
					throw e;
				}
				catch (Exception e) {
					throw new UnknownError("Could not create sample location, error: " + e.getMessage() + ".");
				}
			}
		}

		// Cleaning runs after the copy, so project metadata that came with the sample is removed
		// before Eclipse writes its own.
		if (clean && destination.exists()) {
			ProjectHelper.cleanExistingProject(destination);
		}
	}

	/**
	 * <p>Customizes the list of language providers required for each sample.  For samples using the dpcpp toolchain,
	 * appends the CDT GCC provider if the sample uses the alternative index, otherwise the DPC++ provider.<p>
	 *
	 * @param sample Selected sample
	 * @param langProviders List of language providers loaded from the entry point
	 */

	public static List<String> amendAdditionalLanguageProvidersForSample(final Sample sample, final List<String> langProviders) {
		// The list passed in is changed in place and also returned.
		if (sample.getToolchains().contains(DPCPP_IDENTIFIER)) {
			if (sample.getAltIndex()) {
				// If the non-default/builtin provider isn't in the list
				// Add it
				if (!langProviders.contains(NativeMakefileProjectCreator.GCC_PROVIDER_ID)) {
					langProviders.add(NativeMakefileProjectCreator.GCC_PROVIDER_ID);
				}
			}
			else {
				langProviders.add(DPCPP_LANGUAGE_PROVIDER);
			}
		}
		return langProviders;
	}

	/**
	 * <p>Remove files that are not part of the original content of the sample.</p>
	 *
	 * @param projectDirectory Directory where the sample has been copied
	 */
	public static void cleanExistingProject(final File projectDirectory) {
		if (projectDirectory == null) {
			logger.warn("Intel oneAPI Sample Browser: Project directory not cleaned, directory is null.");
			return;
		}

		// deleteQuietly ignores files that are absent, so cleaning a fresh directory is harmless.
		FileUtils.deleteQuietly(new File(projectDirectory, ".settings"));
		FileUtils.deleteQuietly(new File(projectDirectory, ".project"));
		FileUtils.deleteQuietly(new File(projectDirectory, ".cproject"));

		// Launch configurations copied from the sample are removed as well.
		FileHelper.removeFiles(projectDirectory, ".launch");
	}
	
	public static void openProjectSource(final IProject project, final Sample sample) {
		ProjectSelectionManager.getInstance().setSelectedProject(project);
		
		// Opens the first .md file found in the project.
		final String extension = "md";
		findAndOpenProjectFile(project, extension, true);
	}
	
	public static void buildProject(final IProject project, final IProgressMonitor monitor) {
		SubMonitor subMonitor = SubMonitor.convert(monitor, "Build project", 5);
		
		try {
			// Only one of the five progress units is used.
			project.build(IncrementalProjectBuilder.FULL_BUILD, subMonitor.newChild(1, SubMonitor.SUPPRESS_ALL_LABELS));
		}
		catch (CoreException e) {
			// Build, indexing and refresh failures are only logged, so each later step still runs.
			logger.warn("Intel oneAPI Sample Browser: Cleaning project failed, Message: " + e.getMessage() + ".");
		}
		
		ICProject cProject = CoreModel.getDefault().getCModel().getCProject(project.getName());
		if (cProject != null) {
			try {
				// The 129 flag value is passed to the index manager as is.
				CCorePlugin.getIndexManager().update(new ICProject[] { cProject }, 129);
			}
			catch (CoreException e) {
				logger.warn("Intel oneAPI Sample Browser: Resolving new project dependencies failed, Message: " + e.getMessage() + ".");
			}
		}
		
		try {
			project.refreshLocal(IResource.DEPTH_INFINITE, null);
		} catch (CoreException e) {
			logger.warn("Intel oneAPI Sample Browser: Refresh project location failed, Message: " + e.getMessage());
		}
	}
	
	@SuppressWarnings("deprecation")
	private static IWorkbenchPage getWorkbenchWindowPage() {
		IWorkbench workbench = PlatformUI.getWorkbench();
		
		if (workbench == null)
			return null;
		
		IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
		
		// When there is no active window, for example when called off the UI thread, the first
		// open window is used instead.
		if (window == null && workbench.getWorkbenchWindowCount() > 0)
			window = PlatformUI.getWorkbench().getWorkbenchWindows()[0];
		
		if (window == null)
			return null;
		
		IWorkbenchPage page = window.getActivePage();
		
		if (page == null) {
			IWorkbenchPage[] pages = window.getPages();
			
			if (pages != null && pages.length > 0)
				page = pages[0];
		}
		
		return page;
	}
	
	private static boolean openProjectFile(final IFile file) {
		if (file == null || !file.isAccessible()) {
			return false;
		}
		
		final IWorkbenchPage page = getWorkbenchWindowPage();
		
		if (page == null) {
			return false;
		}
		
		// The editor is opened later on the UI thread, so true only means the attempt was
		// scheduled, not that the file opened.
		UIHelper.asyncExec(new Runnable() {
			@Override
			public void run() {
				IViewPart view = page.findView("org.eclipse.ui.navigator.ProjectExplorer");
				if (view instanceof ISetSelectionTarget) {
					((ISetSelectionTarget)view).selectReveal(new StructuredSelection(file));
				}

				try {
					IDE.openEditor(page, file, "org.eclipse.ui.DefaultTextEditor");
				}
				catch (PartInitException e) {
					logger.info("Intel oneAPI Sample Browser: Could not open file, message: " + e.getMessage() + ".");
				}
			}
		});
		
		return true;
	}
	
	private static IFile[] getFiles(final IContainer folder, final String regex) {
		// A null or empty pattern matches nothing.
		if (regex == null || regex.isEmpty()) {
			return new IFile[0];
		}
		
		if (folder == null || !folder.isAccessible()) {
			return new IFile[0];
		}
		
		List<IFile> files = new ArrayList<IFile>();
		
		try {
			IResource[] children = folder.members();
			
			if (children != null) {
				for (IResource child : children) {
					if (child instanceof IFile && child.isAccessible()) {
						String extension = child.getFileExtension();
						// The pattern must match the whole extension, so "md" does not match
						// "mdx".
						if (extension != null && extension.matches(regex)) {
							files.add((IFile)child);
						}
					}
				}
			}
		}
		catch (CoreException e) {
			logger.info("Intel oneAPI Sample Browser: Could not get folder members, message: " + e.getMessage() + ".");
		}
		
		return files.toArray(new IFile[0]);
	}
	
	private static IFolder[] getFolders(final IContainer folder) {
		if (folder == null || !folder.isAccessible()) {
			return new IFolder[0];
		}
		
		List<IFolder> folders = new ArrayList<IFolder>();
		
		try {
			IResource[] children = folder.members();
			
			if (children != null) {
				for (IResource child : children) {
					if (child instanceof IFolder && child.isAccessible()) {
						folders.add((IFolder)child);
					}
				}
			}
		}
		catch (CoreException e) {
			logger.info("Intel oneAPI Sample Browser: Could not get folder members, message: " + e.getMessage() + ".");
		}
		
		return folders.toArray(new IFolder[0]);
	}
	
	/**
	 * Files in a folder are tried before its subfolders, depth first; the search stops at the
	 * first file that is scheduled to open.
	 */
	private static boolean findAndOpenProjectFile(final IContainer folder, final String regex, final boolean recursive) {
		for (IFile child : getFiles(folder, regex)) {
			if (openProjectFile(child)) {
				return true;
			}
		}
		
		if (recursive) {
			for (IFolder child : getFolders(folder)) {
				if (findAndOpenProjectFile(child, regex, recursive)) {
					return true;
				}
			}
		}
		
		return false;
	}
}
