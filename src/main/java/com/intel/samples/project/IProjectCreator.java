package com.intel.samples.project;

import com.intel.samples.core.Sample;
import com.intel.samples.utils.Check;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * This interface is used to create an eclipse project from a sample. In most cases there is no need to use
 * the {@link #preCreateProject(Sample, UserProjectOptions, IProgressMonitor)} or
 * {@link #postConfigureProject(IProject, Sample, IProgressMonitor)} method thus there is a default
 * implementation in {@link #create(Sample, UserProjectOptions, IProgressMonitor)} that only calls all
 * four methods. The {@link #preCreateProject(Sample, UserProjectOptions, IProgressMonitor)} method can be used
 * to perform operations before the {@link #createProject(Sample, UserProjectOptions, IProgressMonitor)}
 * method is called eg. check some values or change the {@link UserProjectOptions}. The
 * {@link #createProject(Sample, UserProjectOptions, IProgressMonitor)} does the job of creating the eclipse
 * project and should not be empty. The configuration of the project that takes place after the project is
 * created can be done in the
 * {@link #configureProject(IProject, Sample, UserProjectOptions, IProgressMonitor)} method. At last there
 * is the {@link #postConfigureProject(IProject, Sample, IProgressMonitor)} method that can be used to
 * perform operations like opening or closing an editor.
 * 
 * @see UserProjectOptions
 */
public interface IProjectCreator {

    /**
     * <p>
     * Method that can be used to create any needed resources or modify the {@link UserProjectOptions}parameter.
     * </p>
     * <p>
     * If you do not need this method just overwrite it with an empty method.
     * </p>
     *
     * @param sample
     *            {@link Sample} the projects should be created from.
     * @param options
     *            {@link UserProjectOptions} that hold any user defined properties.
     * @param monitor
     *            {@link IProgressMonitor} to show the progress or null.
     * @throws CoreException
     */
    public void preCreateProject(final Sample sample,
                                 final UserProjectOptions options,
                                 final IProgressMonitor monitor) throws CoreException;


    /**
     * <p>
     * Creates the {@link IProject}s that are part of a {@link Sample}.
     * </p>
     *
     * @param sample
     *            {@link Sample} the {@link IProject} should be created from.
     * @param options
     *            {@link UserProjectOptions} that holds user defined properties.
     * @param monitor
     *            {@link IProgressMonitor} to show the progress or null.
     * @return The created project or null.
     * @throws CoreException
     */
    public IProject createProject(final Sample sample,
            final UserProjectOptions options,
            final IProgressMonitor monitor) throws CoreException;


    /**
     * <p>
     * Configures the {@link IProject}. This can be used to change any resources that belong to the project.
     * </p>
     * <p>
     * If you do not need this method just overwrite it with an empty method.
     * </p>
     *
     * @param project
     *            {@link IProject} that was created and should be configured.
     * @param sample
     *            {@link Sample} the projects should be created from.
     * @param options
     *            {@link UserProjectOptions} that hold any user defined properties.
     * @param monitor
     *            {@link IProgressMonitor} to show the progress or null.
     * @throws CoreException
     */
    public void configureProject(final IProject project,
                                 final Sample sample,
                                 final UserProjectOptions options,
                                 final IProgressMonitor monitor) throws CoreException;


    /**
     * <p>
     * Method that can be used to open or close a part of the project after it was created.
     * </p>
     * <p>
     * If you do not need this method just overwrite it with an empty method.
     * </p>
     *
     * @param project
     *            The current project being created.
     * @param sample
     *            {@link Sample} the projects should be created from.
     * @param monitor
     *            {@link IProgressMonitor} to show the progress or null.
     */
    public void postConfigureProject(final IProject project,
            final Sample sample, final IProgressMonitor monitor);


    /**
     * Creates the {@link IProject} by calling the {@link #preCreateProject(Sample, UserProjectOptions, IProgressMonitor)}
     * , {@link #createProject(Sample, UserProjectOptions, IProgressMonitor)},
     * {@link #configureProject(IProject, Sample, UserProjectOptions, IProgressMonitor)} and
     * {@link #postConfigureProject(IProject, Sample, IProgressMonitor)} methods in the listed order. At
     * first, the parameters are checked and if any is null or the project name or path is empty an
     * {@link IllegalArgumentException} is thrown.
     * 
     * @param sample
     *            {@link Sample} the projects should be created from.
     * @param options
     *            {@link UserProjectOptions} that hold any user defined properties.
     * @param monitor
     *            {@link IProgressMonitor} to show the progress or null.
     * @return The created {@link IProject}.
     * @throws CoreException
     */
    public default IProject create(final Sample sample,
                                   final UserProjectOptions options,
                                   final IProgressMonitor monitor) throws CoreException {

        /*
         * Check if the parameters of this method are empty.
         */
        Check.notNull(sample, "Sample cannot be null.", new IllegalArgumentException());
        // Options are checked before their fields are read, so a null options object fails with
        // this message and not with a NullPointerException.
        Check.notNull(options, "Project creation options cannot be null.", new IllegalArgumentException());
        Check.notNull(options.getProjectName(), "Project name cannot be null.", new IllegalArgumentException());
        // Name and path are each checked for null before their emptiness checks, so each failure
        // gets its own message.
        Check.notEmpty(options.getProjectName(), "Project name cannot be empty.", new IllegalArgumentException());
        Check.notNull(options.getProjectPath(), "Project path cannot be null.", new IllegalArgumentException());
        Check.notEmpty(options.getProjectPath(), "Project path cannot be empty.", new IllegalArgumentException());

        /*
         * Do the project creation by calling the methods that are part of this method and do the job.
         */
        preCreateProject(sample, options, monitor);

        // The interface allows a null result, and that null is still passed to the two following
        // steps, so implementations of them must handle it.
        IProject project = createProject(sample, options, monitor);

        // Each step runs only if the previous one did not throw; nothing created by an earlier
        // step is undone on failure.
        configureProject(project, sample, options, monitor);

        // Receives no options, so anything it needs from them must already be stored on the
        // project.
        postConfigureProject(project, sample, monitor);

        return project;
    }

}
