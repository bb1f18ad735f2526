package com.intel.samples.project;

import com.intel.samples.platform.ISupportPlatform;

import java.io.File;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.e4.core.services.log.Logger;
import org.eclipse.ui.PlatformUI;

/**
 * Abstract base class for factories that are used to check if a directory or an {@link IProject} is supported by a
 * {@link ProjectType}.
 * 
 * @see ProjectType
 */
public abstract class AbstractProjectTypeFactory implements ISupportPlatform, Comparable<AbstractProjectTypeFactory> {

    /** The {@link Logger} of this class. */
    private final Logger logger;

    /**
     * If this method returns {@code true} the {@link ProjectType}s associated with this
     * {@link AbstractProjectTypeFactory} are created and added to the {@link ProjectManager}.
     * 
     * @return True if a {@link ProjectType} should be created and added to the {@link ProjectManager} form
     *         this factory or false if not.
     */
    public abstract boolean isSupportEnabled();


    /**
     * Gets the {@link ProjectType} ID of the {@link ProjectType}s that are associated with this
     * {@link AbstractProjectTypeFactory}.
     * 
     * @return ID of the {@link ProjectType}s this {@link AbstractProjectTypeFactory} is for.
     */
    public abstract String getProjectTypeId();


    /**
     * Gets the name of the {@link ProjectType}s that are associated with this
     * {@link AbstractProjectTypeFactory}.
     * 
     * @return Name of the {@link ProjectType}s this {@link AbstractProjectTypeFactory} is for.
     */
    public abstract String getProjectTypeName();


    /**
     * Gets a short description of the {@link ProjectType}s that are associated with this
     * {@link AbstractProjectTypeFactory}.
     * 
     * @return Description of the {@link ProjectType}s this {@link AbstractProjectTypeFactory} is
     *         for.
     */
    public abstract String getProjectTypeDescription();


    /**
     * Gets the ID of the preferred perspective of the {@link ProjectType}s that are associated
     * with this {@link AbstractProjectTypeFactory}.
     * 
     * @return The ID of the preferred perspective of the {@link ProjectType}s associated with this
     *         {@link AbstractProjectTypeFactory}. This can be null if there is no preference.
     */
    public abstract String getPreferredPerspectiveId();

    /**
     * Checks if the given directory can be imported as a project by the {@link ProjectType}s that are
     * associated with this {@link AbstractProjectTypeFactory}.
     *
     * @param directory
     *            The directory that should be checked.
     * @return True if the directory can be imported as a project or false if not.
     */
    public abstract boolean supportsDirectoryImport(final File directory);


    /**
     * Creates a new {@link AbstractProjectTypeFactory}.
     */
    public AbstractProjectTypeFactory() {
        // Subclasses are built through this constructor, so creating a factory needs a running
        // workbench.
        logger = PlatformUI.getWorkbench().getService(Logger.class);
    }


    /**
     * Gets the {@link ProjectType} associated with this {@link AbstractProjectTypeFactory} from an
     * {@link IProject}.
     * 
     * @param project
     *            {@link IProject} the {@link ProjectType} should be get from.
     * @return The {@link ProjectType} associated with this {@link AbstractProjectTypeFactory} of
     *         the given {@link IProject} or null if there is no {@link ProjectType}.
     */
    public ProjectType getProjectTypeFor(IProject project) {
        if (project == null) {
            // Fails fast because the nature lookup below cannot work without a project.
            throw new NullPointerException("Project is not allowed to be null.");
        }
        ProjectManager projectManager = ProjectManager.getInstance();
        // The ProjectManager check comes first, so the nature is fetched only for projects that
        // already carry this type's id.
        if (projectManager.hasProjectType(project, getProjectTypeId())) {
            try {
                // The project type id doubles as the nature id, and the nature instance is
                // expected to be the ProjectType itself.
                IProjectNature nature = project.getNature(getProjectTypeId());
                if (nature instanceof ProjectType) {
                    return (ProjectType) nature;
                }
            } catch (CoreException e) {
                // The log message does not contain the project's name, only the exception message.
                logger.error("Intel oneAPI Sample Browser: Failed to get project nature with id " + getProjectTypeId() + " from " +
                        "project " + e.getMessage());
            }
        }
        return null;
    }


    /**
     * Compares this {@link AbstractProjectTypeFactory} with the given
     * {@link AbstractProjectTypeFactory} by comparing the {@link #getProjectTypeName()} of them. 
     */
    @Override
    public int compareTo(AbstractProjectTypeFactory o) {
        // A null name on either side makes the two factories compare as equal, which can break the
        // transitivity that sorting expects.
        if (o.getProjectTypeName() == null || this.getProjectTypeName() == null) {
            return 0;
        }
        return this.getProjectTypeName().compareTo(o.getProjectTypeName());
    }

}
