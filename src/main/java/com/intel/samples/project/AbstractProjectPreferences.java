package com.intel.samples.project;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.e4.core.services.log.Logger;
import org.eclipse.ui.PlatformUI;
import org.osgi.service.prefs.BackingStoreException;

/**
 * Abstract base class that handles access to the {@link IEclipsePreferences} of {@link IProject}s.
 */
public abstract class AbstractProjectPreferences {

    /**
     * {@link IProject} an instance of this class is valid for.
     */
    protected final IProject project;

    /**
     * {@link IEclipsePreferences} of {@link #project}.
     */
    protected final IEclipsePreferences preferences;

    /** The {@link Logger} of this class. */
    protected final Logger logger;

    /**
     * Creates a new {@link AbstractProjectPreferences} of the given {@link IProject} for the node
     * with the given id.
     * 
     * @param project
     *            {@link IProject} whose {@link IEclipsePreferences} the {@link AbstractProjectPreferences} is for.
     * @param id
     *            ID used to access the {@link IEclipsePreferences} node.
     */
    public AbstractProjectPreferences(IProject project, String id) {
        // Needs the workbench to be running when a preferences object is created.
        logger = PlatformUI.getWorkbench().getService(Logger.class);
        this.project = project;
        // A null project makes ProjectScope throw, so callers must pass a real project.
        ProjectScope projectScope = new ProjectScope(project);
        preferences = projectScope.getNode(id);
    }


    /**
     * Saves any changes made to this {@link #project}'s {@link #preferences} node.
     */
    protected void save() {
        if (preferences != null) {
            // Saving runs asynchronously, so put returns before the data is on disk, and every put
            // schedules its own job.
            WorkspaceJob workspaceJob = new WorkspaceJob("Save project preferences") {
                @Override
                public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
                    try {
                        // flush writes pending changes to the backing store, and sync then reloads
                        // them, so later reads see the stored state.
                        preferences.flush();
                        preferences.sync();
                    } catch (BackingStoreException e) {
                        logger.error("Intel oneAPI Sample Browser: Could not save project preferences, message: " + e.getMessage() + ".");
                    }
                    // Failures are only logged; the job always reports success.
                    return Status.OK_STATUS;
                }
            };
            // Scheduling on the project rule serializes the save with other workspace operations
            // on the same project.
            workspaceJob.setRule(project);
            workspaceJob.schedule();
        }
    }


    /**
     * Saves a value to the {@link #preferences} node.
     * 
     * @param key
     *            Identifier of the place of the {@link IEclipsePreferences} where the value is put.
     * @param value
     *            Value which should be saved in the {@link IEclipsePreferences} node.
     */
    protected void put(String key, String value) {
        if (preferences != null && key != null) {
            // A null value deletes the key, so reading it back with getString returns null.
            if (value != null) {
                preferences.put(key, value);
            } else {
                preferences.remove(key);
            }
            save();
        }
    }


    /**
     * Reads a {@link String} from the {@link #preferences} node.
     * 
     * @param key
     *            Identifier of the place of the {@link IEclipsePreferences} where the {@link String} is read.
     * @return {@link String} that was read out of the {@link IEclipsePreferences} or null if there
     *         was nothing at the given key.
     */
    protected String getString(String key) {
        if (preferences != null && key != null) {
            return preferences.get(key, null);
        }
        return null;
    }


    /**
     * Gets all keys that are available in this {@link #preferences} node.
     * 
     * @return All keys that are available in {@link #preferences}.
     */
    protected String[] getKeys() {
        if (preferences != null) {
            try {
                // Any failure is logged and reported as an empty array, so callers cannot tell an
                // error from a node with no keys.
                return preferences.keys();
            } catch (BackingStoreException e) {
                logger.error("Intel oneAPI Sample Browser: Could not get the keys from the project preferences:\n" + e.getMessage() + ".");
            }
        }

        return new String[0];
    }

}
