package com.intel.samples.core;

import com.intel.samples.platform.OSManager;
import com.intel.samples.platform.PlatformManager;
import com.intel.samples.project.ProjectManager;
import com.intel.samples.project.ProjectSelectionManager;

import org.eclipse.ui.IStartup;

public class StartupManager implements IStartup {

	@Override
	public void earlyStartup() {

		// Initialize OS Manager here
		OSManager osManager = OSManager.getInstance();

		// Initialize Platform Manager
		PlatformManager platformManager = PlatformManager.INSTANCE;

		// Initialize Project Manager here
		ProjectManager projectManager = ProjectManager.getInstance();

		// Initialize Project Selection Manager here
		ProjectSelectionManager selectionManager = ProjectSelectionManager.getInstance();
		
		// Initialize sample provider and refresh list
		SampleProvider sampleProvider = SampleProvider.INSTANCE;
		// Refresh runs on the startup thread, so the index download and any reachability waits
		// happen here. Archive downloads then go to a background job.
		sampleProvider.refresh();
		sampleProvider.modifyWorkspaceEnvironment();
	}
}
