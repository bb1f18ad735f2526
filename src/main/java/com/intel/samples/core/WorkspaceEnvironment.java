/*
 * Adjusts the CDT build environment when Eclipse starts, based on a cache kept for the workspace
 * location. Variables recorded in that cache are removed from the contributed environment first.
 * If the system environment already sets the variable, it is saved and the cache deleted;
 * otherwise stored variables are appended to the build environment.
 */
package com.intel.samples.core;

import java.util.Map;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.envvar.IContributedEnvironment;
import org.eclipse.cdt.core.envvar.IEnvironmentVariable;
import org.eclipse.core.resources.ResourcesPlugin;

public class WorkspaceEnvironment {

	public void handleEclipseStartup() {
		EnvironmentManager envManager = new EnvironmentManager();
		String path = ResourcesPlugin.getWorkspace().getRoot().getLocation().toString();
		
		if(envManager.isCachePresent(path)) {
			Map<String, String> cache = envManager.getEnvironmentFromCache(path);
			// Runs before either branch, so values added at an earlier startup don't remain
			// alongside new ones.
			deleteEnvironmentVaribles(cache);
		}
		
		if(envManager.isVarSetInSystemEnvironment()) {
			envManager.saveSystemEnvironment(path);
			envManager.deleteEnvironmentCache(path);
		} else {
			Map<String, String> env = envManager.getEnvironmentVariables(path);
			addEnvironmentVaribles(env);
		}
	}
	
	private void addEnvironmentVaribles(Map<String, String> env) {
		IContributedEnvironment contributedEnvironment = CCorePlugin.getDefault().getBuildEnvironmentManager()
				.getContributedEnvironment();
		for(Map.Entry<String, String> me : env.entrySet()) {
			String var = me.getKey();
			String val = me.getValue();
			// ENVVAR_APPEND adds the value after any existing value instead of replacing it; no
			// configuration description is given.
			contributedEnvironment.addVariable(var, val, IEnvironmentVariable.ENVVAR_APPEND, null, null);
		}
	}
	
	private void deleteEnvironmentVaribles(Map<String, String> env) {
		IContributedEnvironment contributedEnvironment = CCorePlugin.getDefault().getBuildEnvironmentManager()
				.getContributedEnvironment();
		for(String var: env.keySet()) {
			contributedEnvironment.removeVariable(var, null);
		}
	}
	
}
