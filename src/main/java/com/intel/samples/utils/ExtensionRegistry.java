package com.intel.samples.utils;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.e4.core.services.log.Logger;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.Bundle;

/**
 * Helpers for reading Eclipse extension-point contributions and the files contributed by their
 * bundles.
 */
public class ExtensionRegistry {

	protected static final Logger logger = PlatformUI.getWorkbench().getService(Logger.class);
	
	public static IConfigurationElement getFirstChild(IConfigurationElement mainElem, String firstChildName) {
		if ((mainElem == null) || (firstChildName == null) || firstChildName.isEmpty() ) {
			logger.error("Intel oneAPI Sample Browser: Could not return fist child. Invalid Arguments: " + mainElem + " " + firstChildName + ".");
			return null;
		}
		
		// IConfigurationElement.getChildren returns an empty array when there are no matches,
		// never null, so only length is checked.
		IConfigurationElement childList[] = mainElem.getChildren(firstChildName);
		if (childList.length == 0) {
			return null;
		}
		return childList[0];
	}
	
	/**
	 * Get a configuration elements File attribute.
	 * You can use this function only if the underlying sample code is packaged as
	 * a plugin and the extension point contains a valid file URL (e.g. platform:/plugin/...) 
	 * @param config The configuration element to read attribute of
	 * @param attributeName The name of the attribute to extract, e.g. "configuration", "workspace", ...
	 * @return A file object to the destination of the attribute or null when the file does not exist
	 * or could not be found.
	 */
	public static File getFile(IConfigurationElement config, String attributeName) {
		if ((config == null) || (attributeName == null) || attributeName.isEmpty()) {
			logger.error("Intel oneAPI Sample Browser: Could not return fist child. Invalid Arguments: " + config + " " + attributeName + ".");
			return null;
		}
		
		// Files are looked up in the contributing bundle, so paths are relative to that plug-in
		// and not to this one.
		final String pluginName = config.getContributor().getName();
		
		Bundle bundle = Platform.getBundle(pluginName);
		
		String filePath = config.getAttribute(attributeName);
		
		if ((bundle == null) || (filePath == null) || filePath.isEmpty()) {
			logger.error("Intel oneAPI Sample Browser: Could not get file. Extension bundle: " + bundle
				+ "or " + "path: " + filePath + " is not valid. ");
			
			return null;
		}
		
		// getEntry returns null if the bundle has no such entry, and that entry is skipped.
		URL url = bundle.getEntry(filePath);
		if (url == null) {
			logger.error("Intel oneAPI Sample Browser: Could not get file: " + filePath + ". File does not exist.");
			return null;
		}
		File file = null;
		try {
			// toURI only works when the resolved URL is a plain file: URL. A bundle packaged as a
			// jar resolves to a jar: URL, and the File constructor then rejects the URI.
			file = new File(FileLocator.resolve(url).toURI());
			if (file.exists()) {
				return file;
			} else {
				logger.error("Intel oneAPI Sample Browser: Could not get file: " + url + ". File does not exist.");
			}
		} catch (URISyntaxException | IOException e) {
			logger.error("Intel oneAPI Sample Browser: Could not get file: " + url + ". Error: " + e.getMessage() + ".");
		}
		return null;
	}


    /**
     * Get a list of configuration elements of a certain extension ID.
     * @param extensionId The extension ID.
     * @return List of {@code IConfigurationElement} entries which is queried from
     * the given extension ID. <br>
     * If no Extension registry is available, an empty array is returned and an error is logged.
     */
	public static IConfigurationElement[] getConfigurationElementsFor(String extensionId) {
	    IExtensionRegistry registry = RegistryFactory.getRegistry();
	    if (registry != null) {
	        return registry.getConfigurationElementsFor(extensionId);
	    }
	    logger.error("Intel oneAPI Sample Browser: Could not get Extension registry.");
	    // The empty array lets callers loop over the result without a null check.
	    return new IConfigurationElement[0];
	}

	/**
	 * Get a set of all objects registered to an extension ID, created from
	 * the "class" attribute of each configuration element.
	 * @param extensionId The extension point id.
	 * @return The set of object which are contributing plugins for the given ID.
	 */
	public static Set<Object> getExtensionsOf(String extensionId) {
		// A set of instances: each element is instantiated separately, so two contributions of the
		// same class give two distinct objects unless that class overrides equals.
		final Set<Object> classObjects = new HashSet<>();
		for (IConfigurationElement el : getConfigurationElementsFor(extensionId)) {
			try {
				// Instantiates the class named in the "class" attribute. A failing contribution is
				// logged and skipped, and the rest are still loaded.
				classObjects.add(el.createExecutableExtension("class"));
			} catch (CoreException e) {
				logger.error("Intel oneAPI Sample Browser: Could not parse extension point:\n" + e.getMessage());
			}
		}
		return classObjects;
	}

	/**
	 * Get list of files added to extension list identified by identifier.
	 * @param identifier extension ID.
	 * @param attribute extension attribute probably "file".
	 * @return File[] list of element matching identifier, can be empty.
	 */
	public static File[] getFilesOf(String identifier, String attribute) {
		final List<File> files = new ArrayList<>();
		for (IConfigurationElement el: getConfigurationElementsFor(identifier)) {
			final File f = getFile(el, attribute);
			if (f != null) {
				files.add(f);
			}
		}
		// Entries that did not resolve to an existing file are left out, so the array can be
		// shorter than the number of contributions.
		return files.toArray(new File[0]);
	}
}
