package com.intel.samples.core;

import java.util.Dictionary;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.cdtvariables.CdtVariableException;
import org.eclipse.cdt.core.cdtvariables.ICdtVariable;
import org.eclipse.cdt.core.cdtvariables.IStorableCdtVariables;
import org.eclipse.cdt.core.cdtvariables.IUserVarSupplier;
import org.eclipse.cdt.internal.core.cdtvariables.StorableCdtVariables;
import org.eclipse.cdt.internal.core.cdtvariables.UserDefinedVariableSupplier;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.e4.core.services.log.Logger;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

public class Activator extends AbstractUIPlugin {
	// The plug-in ID
	public static final String PLUGIN_ID = "com.intel.iss.core.commons";

	/**
	 * The logger is looked up while the class loads, so this class can only load once the
	 * workbench is running.
	 */
	private static Logger logger = PlatformUI.getWorkbench().getService(Logger.class);
	// The shared instance
	private static Activator plugin;

	/**
	 * The constructor
	 */
	public Activator() {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.plugin.AbstractUIPlugin#start(org.osgi.framework.BundleContext
	 * )
	 */
	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// This must be set before getDefault() is called on the next lines, which would otherwise
		// return null.
		plugin = this;

	    Bundle currentPlugin = getDefault().getBundle();
	    Dictionary<String, String> headers = currentPlugin.getHeaders();
	    String version = headers.get("Bundle-Version");

        logger.info("Intel oneAPI Sample Browser: Bundle-Version Number: " + version);
	}
	
	/**
	 * Create and add workspace variables
	 * 
	 * @param key The variable key
	 * @param value The variable value associated to key
	 */
	public static void setWorkspaceVariable(String key, String value) {
        IUserVarSupplier fUserSup;
		fUserSup = CCorePlugin.getUserVarSupplier();
	    IStorableCdtVariables prefvars = fUserSup.getWorkspaceVariablesCopy();
	    ICdtVariable variable = prefvars.getMacro(key);

	    try {
	        // A new value is written only when the variable is missing or empty, so an existing
	        // non-empty value is kept and the passed value is ignored.
	        if (variable == null || variable.getStringValue().isEmpty()) {
				prefvars.createMacro(
						key,
						ICdtVariable.VALUE_TEXT,
						value);
	         }
	        
	     } catch (CdtVariableException e1) {
            logger.error("Intel oneAPI Sample Browser: Could not set the workspace variable "+key+":\n"+e1.getMessage());
	     }
	    
         // update the user supplied variable list
         UserDefinedVariableSupplier userDefinedSupplier = UserDefinedVariableSupplier.getInstance();
         try {
             // The cast requires the copy from getWorkspaceVariablesCopy() to be a
             // StorableCdtVariables.
             userDefinedSupplier.setWorkspaceVariables((StorableCdtVariables)prefvars);
         } catch (CoreException e) {
             logger.error("Intel oneAPI Sample Browser: Could not set the workspace variable "+key+":\n"+e.getMessage());
         }
         // This store runs even if the update above threw and was only logged.
         userDefinedSupplier.storeWorkspaceVariables(true);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.plugin.AbstractUIPlugin#stop(org.osgi.framework.BundleContext
	 * )
	 */
	@Override
	public void stop(BundleContext context) throws Exception {
		// Cleared before super.stop() so that getDefault() returns null while the bundle shuts
		// down.
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 * 
	 * @return the shared instance
	 */
	public static Activator getDefault() {
		return plugin;
	}

	/**
	 * Returns an image descriptor for the image file at the given plug-in relative
	 * path
	 * 
	 * @param path the path
	 * @return the image descriptor
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		return imageDescriptorFromPlugin(PLUGIN_ID, path);
	}

}
