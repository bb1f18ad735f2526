/*
 * Switches the workbench to a perspective given by id, and reports whether the Debug perspective
 * is the one shown. A switch first checks that the id is in the perspective registry and is not
 * already the current perspective. getCurrentPerspectiveId walks from the window to its active
 * page to the page's perspective, and returns null at any missing step. The window comes from
 * getWorkbenchWindow, which reads the active window on the UI thread and falls back to the first
 * open window. The switch itself is posted to the UI thread, and failures are logged rather than
 * thrown.
 */
package com.intel.samples.utils;

import org.eclipse.e4.core.services.log.Logger;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class PerspectiveSwitcher {
	private static final Logger logger = PlatformUI.getWorkbench()
            .getService(Logger.class);

	private static boolean isPerspectiveExisting(String perspectiveId) {
		IPerspectiveDescriptor p	= null;
		
		if (perspectiveId != null && !perspectiveId.isEmpty()) {
			p = PlatformUI.getWorkbench().getPerspectiveRegistry().
					findPerspectiveWithId(perspectiveId);
		}
		else
		{
			logger.error("Intel oneAPI Sample Browser: Could not switch perspective, " + 
					"the perspective id is null or empty");
		}
		
		// Returns false for a null or empty id as well as for an id the registry does not know.
		return (p != null);
	}
	
	public static void switchToPerspective(String perspectiveId) {
  		final IWorkbenchWindow window = getWorkbenchWindow();
  		
		if (!isPerspectiveExisting(perspectiveId)) {
			logger.error("Intel oneAPI Sample Browser: Perspective with id " + perspectiveId + " does not exist. " +
							"Failed to switch perspective.");
			return;
		}

		// The existence check passes only for a non-empty id, so perspectiveId is not null here.
		if (perspectiveId.equals(getCurrentPerspectiveId())) {
			return;
		}
  		
  		if (window == null) {
			logger.error("Intel oneAPI Sample Browser: Could not switch to perspective with id " + perspectiveId + ": " +
						 "Failed to get the workbench window.");
  			return;
  		}

		// The switch is posted asynchronously, so switchToPerspective returns before the
		// perspective has changed.
		UIHelper.asyncExec(new Runnable() {
			@Override
			public void run() {
				try {
		  			PlatformUI.getWorkbench().showPerspective(perspectiveId, window);
				} catch (Exception e) { 
					logger.error("Intel oneAPI Sample Browser: Could not switch to perspective " + perspectiveId + ":\n" + e.getMessage());
				}
			}
		});		
	}

	public static boolean isDebugPerspectiveShown() {
		return "org.eclipse.debug.ui.DebugPerspective".equals(getCurrentPerspectiveId());
	}
	
	private static IWorkbenchWindow getWorkbenchWindow() {
	    // A one-element array lets the Runnable passed to syncExec hand its result back to this
	    // method.
	    final IWorkbenchWindow[] workbenchWindow = new IWorkbenchWindow[1];
	    Display display = Display.getCurrent();
	    // Off the UI thread, getCurrent is null, so the active window is read through syncExec on
	    // the default display. If that display is missing or disposed, the result stays null.
	    if (display == null) {
	        display = Display.getDefault();
	        if (display != null && !display.isDisposed()) {
		        display.syncExec(new Runnable() {
		        	@Override public void run() {
		        		workbenchWindow[0] = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		    	    }
		        });
	        }
	    } else {
	    	workbenchWindow[0] = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
	    }

	    // When there is no active window or its shell is disposed, the first open window is used
	    // instead. If that window's shell is also disposed, the method returns null.
	    if ((workbenchWindow[0] == null || workbenchWindow[0].getShell().isDisposed()) &&
	    	PlatformUI.getWorkbench().getWorkbenchWindowCount() > 0) {
	    	workbenchWindow[0] = PlatformUI.getWorkbench().getWorkbenchWindows()[0];
			if (workbenchWindow[0].getShell().isDisposed())
				return null;
	    }
	 
	    return workbenchWindow[0];
	}
	
	private static String getCurrentPerspectiveId() {
  		final IWorkbenchWindow window = getWorkbenchWindow();
	    
  		if (window == null) {
  			return null;
  		}
  		
      	IWorkbenchPage page = window.getActivePage();
      	
    	if (page == null) {
    		return null;
    	}

    	IPerspectiveDescriptor perspective = page.getPerspective();
    	
    	if (perspective == null) {
    		return null;
    	}
    	
    	return perspective.getId();
	}
}
