package com.intel.samples.project;

import org.eclipse.core.resources.IProject;

/**
 * Listens for changes in the applications selected {@link IProject}.
 */
public interface IProjectSelectionChangedListener {

    /**
     * Called when the selection of an {@link IProject} changes.
     *
     * @param oldSelection
     *            The previously selected {@link IProject}.
     * @param newSelection
     *            The newly selected {@link IProject} or null.
     */
    void selectionChanged(IProject oldSelection, IProject newSelection);

}
