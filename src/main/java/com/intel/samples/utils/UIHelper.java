/*
 * Runs code on the SWT UI thread and finds a Shell for dialogs. exec runs the code at once when
 * called on a UI thread and otherwise posts it asynchronously. asyncExec and syncExec use the
 * given control's display, or else the current display or the default display. getShell tries
 * several sources in turn and finally creates a new Shell, so it does not return null.
 */
package com.intel.samples.utils;

import java.util.Objects;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class UIHelper {
	public static Shell getShell()
	{
        // Off the UI thread Display.getCurrent is null, so this first attempt yields null and the
        // fallbacks below are tried.
        Shell shell = getActiveShellForDisplay(Display.getCurrent());
        
        if (shell == null) {
            final IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();

            if (window != null) {
                shell = window.getShell();
            }
        }
        
        if (shell == null) {
            if (PlatformUI.getWorkbench().getWorkbenchWindowCount() > 0) {
                final IWorkbenchWindow window = PlatformUI.getWorkbench().getWorkbenchWindows()[0];
                if (window != null) {
                    shell = window.getShell();
                }
            }
        }
        
        if (shell == null) {
            shell = getActiveShellForDisplay(Display.getDefault());
        }
        
        if (shell == null) {
            // As a last resort a new Shell is created on the default display.
            shell = new Shell(Display.getDefault());
        }
        
        return shell;
	}
	
	public static void exec(Control control, Runnable runnable) {
		Objects.requireNonNull(runnable);
			
		// Display.getCurrent is non-null only on a UI thread, so there the runnable runs
		// immediately. Elsewhere it is queued and exec returns at once.
		if (Display.getCurrent() != null) {
			runnable.run();
		} else {
			asyncExec(control, runnable);
		}
	}
	
	public static void exec(Runnable runnable) {
		exec(null, runnable);
	}
	
	public static void asyncExec(Control control, Runnable runnable) {
		Objects.requireNonNull(runnable);
		
		Display display = control != null ? control.getDisplay() : getDisplay();
		display.asyncExec(runnable);
	}
	
	public static void asyncExec(Runnable runnable) {
		asyncExec(null, runnable);
	}
	
	public static void syncExec(Control control, Runnable runnable) {
		Objects.requireNonNull(runnable);
	
		Display display = control != null ? control.getDisplay() : getDisplay();
		// syncExec blocks the caller until the runnable has finished on the UI thread.
		display.syncExec(runnable);
	}
	
	public static void  syncExec(Runnable runnable) {
		syncExec(null, runnable);
	}
	
	public static Shell getActiveShellForDisplay(Display display)
	{
	    if (display == null || display.isDisposed()) {
	        return null;
	    }
	    
	    return display.getActiveShell();
	}

	public static Display getDisplay() {
		Display display = Display.getCurrent();
		
		// Threads that are not UI threads fall back to the default display.
		if (display == null) {
			display = Display.getDefault();
		}
		
		return display;		
	}
}
