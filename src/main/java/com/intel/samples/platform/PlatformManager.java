package com.intel.samples.platform;

import com.intel.samples.project.IProjectSelectionChangedListener;
import com.intel.samples.project.ProjectManager;
import com.intel.samples.project.ProjectPreferences;
import com.intel.samples.project.ProjectSelectionManager;
import com.intel.samples.project.ProjectType;
import com.intel.samples.utils.ExtensionRegistry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.e4.core.services.log.Logger;
import org.eclipse.ui.PlatformUI;

/**
 * Used to create and initialize the {@link IPlatform} instances and its {@link IPlatformConfiguration}s.
 * 
 * The {@link IPlatform} have to be created by an {@link AbstractPlatformFactory}. This can be
 * done by using the extension point with the id {@value PlatformManager#EXTENSION_FACTORY_ID}.
 */
public class PlatformManager {

    /** ID of the extension that can be used to provide an {@link AbstractPlatformFactory}. */
    public static final String EXTENSION_FACTORY_ID = "com.intel.samples.core.platformFactory";

    /** The singleton instance. */
    public static final PlatformManager INSTANCE = new PlatformManager();

    /** The {@link Logger} of this class. */
    private final Logger logger;

    /** {@link HashMap} of the {@link IPlatform}s using their identifiers as keys. */
    private final HashMap<String, IPlatform> platforms;

    /** {@link HashMap} of the {@link PlatformConfiguration}s. */
    private final HashMap<IProject, IPlatformConfiguration> configurations;

    /** A {@link List} containing all registered {@link IActivePlatformChangedListener}s. */
    private final List<IActivePlatformChangedListener> activePlatformChangedListeners;

    /**
     * {@link IResourceChangeListener} which is used to delete the {@link IPlatformConfiguration}
     * that belongs to the deleted {@link IProject}.
     */
    private class ProjectDeletedListener implements IResourceChangeListener {
        /**
         * Called only for PRE_DELETE events (see the registration in the constructor), so the
         * event resource is the project about to be deleted; dropping its entry keeps the map from
         * holding configurations of projects that no longer exist.
         */
        @Override
        public void resourceChanged(IResourceChangeEvent event) {
            IResource resource = event.getResource();
            // Other resource kinds are ignored; only project deletion invalidates a cached
            // configuration.
            if (resource instanceof IProject) {
                synchronized (configurations) {
                    configurations.remove(resource);
                }
            }
        }
    }

    /** The {@link ProjectDeletedListener} of this class. */
    private final ProjectDeletedListener projectDeletedListener = new ProjectDeletedListener();

    /** The {@link IProjectSelectionChangedListener} of this class. */
    private final IProjectSelectionChangedListener projectSelectionListener = new IProjectSelectionChangedListener() {
        @Override
        public void selectionChanged(IProject oldSelection, IProject newSelection) {
            // A cleared selection produces no notification, so listeners keep the last active
            // configuration.
            if (newSelection == null) {
                return;
            }
            // This may lazily create and cache the configuration of the newly selected project; a
            // null result means the project is inaccessible or its configuration is not valid, and
            // then nobody is notified.
            IPlatformConfiguration config = getPlatformConfiguration(newSelection);
            if (config == null) {
                return;
            }
            notifyActiveChanged(newSelection, config);
        }
    };

    /** The {@link PlatformConfiguration.IPlatformListener} of this class. */
    private final PlatformConfiguration.IPlatformListener platformListener = new PlatformConfiguration.IPlatformListener() {
        @Override
        public boolean canApply(IPlatformConfiguration oldConfig, IPlatformConfiguration newConfig,
                IProgressMonitor monitor) throws CoreException {
            // Closed or missing projects have no project types to consult, so the change is
            // allowed without any checks.
            IProject newSelection = newConfig.getProject();
            if (newSelection == null || !newSelection.isAccessible()) {
                return true;
            }
            ProjectType[] projectTypes = ProjectManager.getInstance().getProjectTypesForProject(newSelection);
            // Twice the number of project types is allocated, but each check below consumes only
            // one unit, so the monitor never reaches full progress through this loop alone.
            SubMonitor subMonitor = SubMonitor.convert(monitor,
                    "Setting platform configuration for " + newSelection.getName() + "...", 2 * projectTypes.length);
            // The first project type that vetoes stops the loop, and the remaining types are not
            // asked at all.
            for (ProjectType projectType : projectTypes) {
                boolean canApply = projectType.prePlatformConfigurationChangedCheck(oldConfig, newConfig,
                        subMonitor.newChild(1, 8));
                if (!canApply) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public void applied(IPlatformConfiguration oldConfig, IPlatformConfiguration newConfig, IProgressMonitor monitor)
                throws CoreException {
            // Mirrors the guard in canApply: inaccessible projects are neither told about the
            // change nor announced as active.
            IProject newSelection = newConfig.getProject();
            if (newSelection == null || !newSelection.isAccessible()) {
                return;
            }
            ProjectType[] projectTypes = ProjectManager.getInstance().getProjectTypesForProject(newSelection);
            for (ProjectType projectType : projectTypes) {
                projectType.platformConfigurationChanged(oldConfig, newConfig, monitor);
            }
            // Listeners are notified only after every project type has processed the change; an
            // exception thrown by a project type propagates and skips this notification.
            notifyActiveChanged(newSelection, newConfig);
        }
    };


    /**
     * Creates a new {@link PlatformManager}, adds the {@link IPlatform}s provided by the registered
     * {@link AbstractPlatformFactory}s and registers its listeners.
     */
    private PlatformManager() {

        // Requires a running workbench; the singleton is built on first access to this class, so
        // that access must happen after the workbench has started.
        logger = PlatformUI.getWorkbench().getService(Logger.class);

        // Initialize the Hash Maps.
        platforms = new HashMap<String, IPlatform>();
        // Accessed only in blocks synchronized on the map.
        configurations = new HashMap<IProject, IPlatformConfiguration>();
        activePlatformChangedListeners = new ArrayList<IActivePlatformChangedListener>();

        // Platforms must be registered before the listeners are, because the listeners resolve
        // platforms through this map.
        createPlatforms();

        // Add listener that is called if the selected project changes. In this case, the configuration has to be
        // updated.
        ProjectSelectionManager.getInstance().addSelectionChangedListener(projectSelectionListener);

        // If a project is deleted the platform configuration object has to be deleted too.
        IWorkspace workspace = ResourcesPlugin.getWorkspace();
        // PRE_DELETE delivers the project before it disappears, so it can still serve as the map
        // key.
        workspace.addResourceChangeListener(projectDeletedListener, IResourceChangeEvent.PRE_DELETE);
    }


    /**
     * Notifies all {@link #activePlatformChangedListeners} that the active {@link IPlatform} has
     * changed.
     *
     * @param newSelection
     *            The new selected {@link IProject}.
     * @param newConfig
     *            The new selected {@link IPlatformConfiguration}.
     */
    private void notifyActiveChanged(IProject newSelection, IPlatformConfiguration newConfig) {
        // Iterates over a snapshot, so a listener may add or remove listeners during the callback
        // without causing a ConcurrentModificationException.
        for (IActivePlatformChangedListener listener : activePlatformChangedListeners
                .toArray(new IActivePlatformChangedListener[0])) {
            try {
                // A failing listener is logged and does not stop the remaining listeners from
                // being notified.
                listener.activePlatformConfigurationChanged(newSelection, newConfig);
            } catch (Exception e) {
                logger.error(
                        "Intel oneAPI Sample Browser: Error while notifing for platform change. Message: " + e.getMessage() + ".");
            }
        }
    }


    /**
     * Adds a new {@link IActivePlatformChangedListener} which is notified if the
     * {@link IPlatformConfiguration} of the {@link PlatformManager#getActivePlatformConfiguration()} changes.
     *
     * @param listener
     *            The new {@link IActivePlatformChangedListener} which should be added.
     */
    public void addActivePlatformChangedListener(IActivePlatformChangedListener listener) {
        // Null is silently ignored; duplicates are not filtered, so a listener added twice is
        // notified twice.
        if (listener != null) {
            activePlatformChangedListeners.add(listener);
        }
    }


    /**
     * Removes the given {@link IActivePlatformChangedListener} from {@link #activePlatformChangedListeners}.
     *
     * @param listener
     *            {@link IActivePlatformChangedListener} which should be removed.
     */
    public void removeActiveChangedPlatformListener(IActivePlatformChangedListener listener) {
        if (listener != null) {
            activePlatformChangedListeners.remove(listener);
        }
    }


    /**
     * Checks if the given {@link IPlatform} is selected on the given {@link IProject}.
     *
     * @param platform
     *            {@link IPlatform} which should be checked if it is selected.
     * @param project
     *            {@link IProject} which should be checked for the selected {@link IPlatform}.
     * @return True if the {@link IPlatform} is the selected {@link IPlatform} of the {@link IProject}.
     */
    public boolean isSelectedPlatform(IPlatform platform, IProject project) {
        // An inaccessible project has no readable preferences, so no platform counts as selected.
        if (project == null || !project.isAccessible()) {
            return false;
        }
        IPlatform selectedPlatform = getSelectedPlatform(project);
        // A null platform argument is never reported as selected.
        if (selectedPlatform != null && selectedPlatform.equals(platform)) {
            return true;
        }
        return false;
    }


    /**
     * Checks if the given {@link IPlatform} is supported by the given {@link ISupportPlatform}.
     *
     * @param platform
     *            {@link IPlatform} which is checked if it supported by the requesting
     *            {@link ISupportPlatform}.
     * @param requesting
     *            {@link ISupportPlatform} which is requested if it supports the given
     *            {@link IPlatform}.
     * @return Return true if the given {@link IPlatform} is supported by the requesting
     *         {@link ISupportPlatform}.
     */
    public boolean isSupportedPlatform(IPlatform platform, ISupportPlatform requesting) {
        // A null requester is logged and treated as not supported instead of throwing.
        if (requesting == null) {
            logger.error("Intel oneAPI Sample Browser: Could not check for support, requesting is null.");
            return false;
        }
        return requesting.supports(platform);
    }


    /**
     * Getter of {@link #platforms}.
     *
     * @return {@link #platforms}.
     */
    public IPlatform[] getPlatforms() {
        // Returns a copy, so callers may modify the array; its order follows HashMap iteration and
        // is not stable.
        return platforms.values().toArray(new IPlatform[0]);
    }


    /**
     * Getter of {@link #platforms}.
     *
     * @return {@link #platforms}.
     */
    public Collection<IPlatform> getPlatformsCollection() {
        // This is a live view of the map, so later addPlatform calls show up in it, and removing
        // from it removes platforms from the manager.
        return platforms.values();
    }

    /**
     * Gets the {@link IPlatform}s that ar supported by a given {@link ISupportPlatform}.
     *
     * @param requesting
     *            {@link ISupportPlatform} which should be checked for supported {@link IPlatform}s.
     * @return Array of the {@link IPlatform}s that are supported by the requesting
     *         {@link ISupportPlatform}.
     */
    public IPlatform[] getSupportedPlatforms(ISupportPlatform requesting) {
        List<IPlatform> supportedPlatforms = new ArrayList<IPlatform>();
        if (requesting != null) {
            for (IPlatform platform : getPlatforms()) {
                if (isSupportedPlatform(platform, requesting)) {
                    supportedPlatforms.add(platform);
                }
            }
        }
        return supportedPlatforms.toArray(new IPlatform[0]);
    }


    /**
     * Gets the {@link IPlatform} from {@link #platforms} that belongs to a given identifier.
     *
     * @param platformId
     *            Identifier of the {@link IPlatform} which should be get.
     * @return {@link IPlatform} or null if there is no {@link IPlatform} with the given identifier
     *         in {@link #platforms}.
     */
    public IPlatform getPlatformById(String platformId) {
        // A null or unknown id yields null.
        return platforms.get(platformId);
    }


    /**
     * Gets the {@link IPlatformConfiguration} of the given {@link IProject}.
     *
     * @param project
     *            {@link IProject} a {@link IPlatformConfiguration} is returned for.
     */
    public IPlatformConfiguration getPlatformConfiguration(IProject project) {
        // Configurations are created lazily on first request and only cached when they are valid,
        // so an invalid one is rebuilt and rechecked on every call.
        if (project != null && project.isAccessible()) {
            synchronized (configurations) {
                if (!configurations.containsKey(project)) {
                    PlatformConfiguration config = new PlatformConfiguration(platformListener, project);
                    if (config.isValid()) {
                        configurations.put(project, config);
                    }
                }
            }
        }
        // For a null or inaccessible project it returns whatever is cached (normally null) rather
        // than building anything.
        synchronized (configurations) {
            return configurations.get(project);
        }
    }


    /**
     * Gets the {@link IPlatformConfiguration} which belongs to the selected {@link IProject} of the
     * {@link ProjectSelectionManager}.
     *
     * @return {@link IPlatformConfiguration} or null if there is no selection or no configuration.
     */
    public IPlatformConfiguration getActivePlatformConfiguration() {
        return getPlatformConfiguration(ProjectSelectionManager.getInstance().getSelectedProject());
    }


    /**
     * Gets the selected {@link IPlatform} from the project preferences.
     *
     * @param project
     *            {@link IProject} the selected {@link IPlatform} should be get of.
     * @return Selected {@link IPlatform} or null when no valid {@link IPlatform} could be found or
     *         the project was invalid or null.
     */
    public IPlatform getSelectedPlatform(IProject project) {
        if (project != null && project.isAccessible()) {
            // The stored id may refer to a platform that is not registered; in that case null is
            // returned.
            String platformId = new ProjectPreferences(project).getSelectedPlatformtId();
            return getPlatformById(platformId);
        }
        return null;
    }


    /**
     * Gets created provider objects for the extension with the ID
     * {@value #EXTENSION_FACTORY_ID}.
     */
    private void createPlatforms() {
        Set<Object> classObjects = ExtensionRegistry.getExtensionsOf(EXTENSION_FACTORY_ID);
        Iterator<Object> classObjectIter = classObjects.iterator();
        while (classObjectIter.hasNext()) {
            Object classObject = classObjectIter.next();
            // Extensions of other types are skipped without any log message.
            if (classObject instanceof AbstractPlatformFactory) {
                AbstractPlatformFactory platformFactory = (AbstractPlatformFactory) classObject;
                IPlatform[] currentPlatforms = platformFactory.getPlatforms();
                if (currentPlatforms != null) {
                    for (IPlatform currentPlatform : currentPlatforms) {
                        // Platforms sharing an id overwrite each other, so the last factory
                        // iterated wins, and that order depends on the returned Set.
                        platforms.put(currentPlatform.getId(), currentPlatform);
                    }
                }
            }
        }
    }


    /**
     * Adds a new {@link IPlatform} which should be used by this {@link PlatformManager}.
     * 
     * @param platform
     *            {@link IPlatform} which should be added.
     */
    public void addPlatform(IPlatform platform) {
        // Replaces any platform already registered under the same id; a null platform throws a
        // NullPointerException.
        platforms.put(platform.getId(), platform);
    }


    // Package-private:

    /**
     * Creates and adds a new {@link IPlatformConfiguration} to {@link #configurations} based on
     * the given {@link IProject}, {@link IPlatform} and configuration {@link Map}.
     * 
     * @param project
     *            {@link IProject} the {@link IPlatformConfiguration} is created for.
     * @param platform
     *            {@link IPlatform} the {@link IPlatformConfiguration} is configured with.
     * @param configuration
     *            Configutation of the {@link IPlatform}.
     * @return The existing {@link IPlatformConfiguration} of the {@link IProject} if there is already one,
     *         otherwise the new one or null if it is not valid.
     */
    IPlatformConfiguration createPlatformConfiguration(IProject project, IPlatform platform,
            Map<String, String> configuration) {
        // Unlike getPlatformConfiguration, null arguments fail fast here.
        Objects.requireNonNull(project);
        Objects.requireNonNull(platform);
        Objects.requireNonNull(configuration);

        synchronized (configurations) {
            // An existing configuration wins and the supplied platform and configuration are
            // ignored; callers get the cached instance back.
            if (!configurations.containsKey(project)) {
                PlatformConfiguration config = new PlatformConfiguration(platformListener, project, platform,
                        configuration);
                if (config.isValid()) {
                    configurations.put(project, config);
                }
            }
            return configurations.get(project);
        }
    }

}
