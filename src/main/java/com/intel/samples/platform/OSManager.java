package com.intel.samples.platform;

import com.intel.samples.utils.ExtensionRegistry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.e4.core.services.log.Logger;
import org.eclipse.ui.PlatformUI;

/**
 * This manger class handles all available OSs and the AbstractOSFactory extensions.<br><br>
 * For more information about a OS factory look at the {@link AbstractOSFactory} class.
 *
 * @see AbstractOSFactory
 */
public class OSManager {

	private static final String EXTENSION_FACTORY_ID = "com.intel.samples.platform.osFactory";	// The extension point, where to create the factories from.
	/**
	 * Resolved during class loading, so the workbench must already be running before OSManager is
	 * first touched.
	 */
	private static final Logger logger = PlatformUI.getWorkbench().getService(Logger.class);	// The logger of the manager.
	private static OSManager instance = null;													//The manager instance

	private final List<AbstractOSFactory> factoriesList = new ArrayList<>();					// Contains all created OS Factory classes.
	protected final HashMap<String, IOS> osMap = new HashMap<>();								// contains all created OS from the OSFactories
	/**
	 * The single path into osMap: both factories and addAnOsAndNotify go through it, so validation
	 * and the duplicate check always apply.
	 */
	private final IChangeListener factoryListener = new IChangeListener() {
		/*
		 * Removes a OS from the map.
		 */
		@Override
		public void removed(IOS os) {

			if(os != null) {

				// Removal is by id, so any OS with the same id is removed, even a different
				// instance.
				IOS temp = OSManager.this.osMap.remove(os.getId());

				// Listeners are only notified when something was actually removed.
				if(temp != null) {
					OSManager.this.notifyListenerRemoved(os);	//notify the listener
				}

			}

		}

		/*
         * Adds a OS to the map.
		 */
		@Override
		public void added(IOS os) {

			if(os != null) {

				if(!os.isValid()) {
					logger.warn("Intel oneAPI Sample Browser: Could not add the passed OS, the os is invalid, OS: " + os + ".");
					return;
				}

				// The first OS added for an id wins; later ones with the same id are rejected
				// rather than replacing it.
				if(OSManager.this.osMap.containsKey(os.getId())) {
					logger.warn("Intel oneAPI Sample Browser: Could not add the passed OS, the ID already exists, OS: " + os + ".");
					return;
				}

				// Save the OS and call all observers.
				OSManager.this.osMap.put(os.getId(), os);
				OSManager.this.notifyListenerAdded(os);

			}

		}

	};

	private final Set<IChangeListener> listeners = new LinkedHashSet<>();						//A list of change listeners.


	/**
	 * @return The OS manager instance.
	 */
	public static synchronized OSManager getInstance() {
		// Lazy creation is guarded by synchronized; the factories therefore run only once, inside
		// the first call.
		if(instance == null) {
			instance = new OSManager();
		}
		return instance;
	}

	/**
	 * Only Constructor.
	 */
	private OSManager() {

		//create and initialize all factories.
		this.createFactories();

	}

	/**
	 * Creates the factories from the extension point.
	 */
	private void createFactories() {

		// Create all factories from the extension.
		final Set<Object> classObjects = ExtensionRegistry.getExtensionsOf( EXTENSION_FACTORY_ID );

		// Iterate over all OS factory extensions
		for( final Object classObject : classObjects ) {

			// Extensions that are not AbstractOSFactory instances are skipped without a log entry.
			if( classObject instanceof AbstractOSFactory ) {

				final AbstractOSFactory osFactory = (AbstractOSFactory) classObject;
				this.factoriesList.add( osFactory );
				// Each factory is added to the list before it is initialized, and its initial OSs
				// are added in that same step.
				osFactory.initialize(this.factoryListener);
			}
		}

	}

	/**
	 * @param id The id of the suited OS, in case it already exists in the manager.
	 * @return The matching OS for the passed id. If no OS for the passed id exists, null is returned.
	 */
	public IOS getOSById(String id) {
		return osMap.get(id);
	}

	/**
	 * Will first try to find an os id matching with {@code getOSById} and
	 * otherwise checks whether {@code id} is contained in any
	 * other id within the available os.
	 * 
	 * @param id
	 *            The id to match
	 * @return The matching os or null if no os matches.
	 */
	public IOS getOSByPartialId(String id) {
		if(id == null) {
			return null;
		}
		IOS exactOS = osMap.get(id);
		if(exactOS != null) {
			return exactOS;
		}
		// If we found none perform a partial match
		for(IOS os : osMap.values()) {
			if(os == null || os.getId() == null) {
				continue;
			}
			// Substring match over a HashMap, so when several ids contain the text, which one is
			// returned is not defined. For example "linux" could match both "yocto_linux" and
			// "ubuntu_linux".
			if(os.getId().contains(id)) {
				return os;
			}
		}
		return null;
	}

	/**
	 * @return All OSs available in the Manager.
	 */
	public IOS[] getOSs() {
		//return all OS instances
		return osMap.values().toArray(new IOS[osMap.values().size()]);
	}

	/**
	 * @return All factories that are maintained by this manager.
	 */
	public AbstractOSFactory[] getFactories() {
		return this.factoriesList.toArray(new AbstractOSFactory[this.factoriesList.size()]);
	}

	/**
	 * Attach a new listener to the manager.
	 * @param listener The listener to register.
	 */
	public void addChangedListener(IChangeListener listener) {

		if(listener != null) {
			this.listeners.add(listener);
		}

	}

	/**
	 * Remove a listener from the manager.
	 * @param listener The listener to unregister from the manager.
	 */
	public void removeChangedListener(IChangeListener listener) {

		if(listener != null) {
			this.listeners.remove(listener);
		}

	}

	/**
	 * Will notify all observers that a removed event is thrown.
	 * @param os The removed OS.
	 */
	public void notifyListenerRemoved(IOS os) {

		for(IChangeListener listener : this.listeners) {

			// One failing listener is logged and skipped, so the others still get the event.
			try {
				listener.removed(os);
			} catch(Exception e) {
				logger.warn("Intel oneAPI Sample Browser: Error while notifying the registered listeners, message: " + e.getMessage() + ".");
			}

		}

	}

	/**
	 * Will notify all observers that an added event is thrown.
	 * @param os The added OS.
	 */
	public void notifyListenerAdded(IOS os) {

		for(IChangeListener listener : this.listeners) {

			try {
				listener.added(os);
			} catch(Exception e) {
				logger.warn("Intel oneAPI Sample Browser: Error while notifying the registered listeners, message: " + e.getMessage() + ".");
			}

		}

	}
	
	/*
	 * Adds an OS to the manager and notifies the registered listeners.
	 */
	public void addAnOsAndNotify(IOS os) {
		this.factoryListener.added(os);
	}

	/*
	 * Removes an OS from the manager and notifies the registered listeners.
	 */
	public void removeAnOsAndNotify(IOS os) {
		this.factoryListener.removed(os);
	}

	/**
	 * The change listener class, to attach to the OSManager if in sync with the changes in the maintained OS.
	 */
	public interface IChangeListener {
		public void added(IOS os);
		public void removed(IOS os);
	}

}
