package com.intel.samples.platform;

/**
 * This abstract class represent the base for all OS factories. Clients can extend this class to provide their own factory and extend the extension point "com.intel.samples.platform.osFactory".<br><br>
 *
 *  The Intel® System Studio Sample Browser uses the factory method pattern to create platform specific OS. In other words, the client can
 * create its own "AbstractOSFactory" to create custom OSs.
 *
 * @see IOS
 * @see AbstractPlatformFactory
 * @see OSManager
 */
public abstract class AbstractOSFactory {

	// The notifier
	private OSManager.IChangeListener listener;

	/**
	 * This method is being called from the OS Manager to inject the notifier into subclasses.
	 * @param listener The notifier, the OSs returned by getOS() are added through it.
	 */
	void initialize(OSManager.IChangeListener listener) {

		// The listener must be stored before getOS() runs, since addOS drops every OS while the
		// listener is still null.
		this.listener = listener;

		IOS[] inital = this.getOS();

		// A factory may return null from getOS() to publish nothing at the start.
		if(inital != null) {

			for(IOS os : inital) {
				this.addOS(os);
			}

		}

	}

	/**
	 * After a new os is instantiated, the method can be called to add it into the Manager.
	 * @param os The new created IOS.
	 */
	protected void addOS(IOS os) {

		// Before initialize has run there is no listener, so adds and removes are silently
		// dropped; null OSs are ignored too.
		if(listener != null && os != null) {
			this.listener.added(os);
		}

	}

	/**
	 * After a os is removed, the method can be called to remove it from the the Manager.
	 * @param os The IOS to remove from the Manager.
	 */
	protected void removeOS(IOS os) {

		if(listener != null && os != null) {
			this.listener.removed(os);
		}

	}

	/**
	 * Returns all OSs created and added by this factory.
	 * @return All IOSs created and added by this factory.
	 */
	protected abstract IOS[] getOS();
}
