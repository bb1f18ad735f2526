package com.intel.samples.utils;

import com.intel.samples.ui.HideIntroShowViewHandler;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.e4.core.services.log.Logger;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.ui.PlatformUI;

public class NewProjectUIHelpers {

	protected static final Logger logger = PlatformUI.getWorkbench().getService(Logger.class);

	public static final String UNABLE_TO_CREATE_PROJECT_TITLE = "Unable to Create Project";

	/**
	 * <p>
	 * Create a generic error popup window.
	 * 
	 * @param e
	 */
	public static void informUserOfErrorCreatingProject(Throwable e) {
		MessageBoxHelper.showExceptionDialog(UNABLE_TO_CREATE_PROJECT_TITLE, e);
	}

	/**
	 * <p>
	 * Wraps operations done by the wizard to create the target project item. This
	 * reduces... well, nothing really, just hides some boiler plate code that's
	 * always added for these operations.
	 * 
	 * @param wizard
	 * @param result        in case of failure, the referenced boolean is set to
	 *                      false.
	 * @param errHandler    the error that occurred is passed to the handler.
	 * @param createHandler create the target project item.
	 */
	public static void runCreationOperation(final IWizard wizard, final AtomicBoolean result,
			final ICreateLambda createHandler, final ISimpleLambda<Throwable> errHandler) {

		// Reset before running, so any failure path below can clear it to false.
		result.set(true);

		// Create the IRunnableWithProgress implementation.
		final IRunnableWithProgress operation = new IRunnableWithProgress() {

			@Override
			public void run(IProgressMonitor monitor) {
				// this is where actual work is done
				try {
					// The intro page is hidden only when creation completes without an exception.
					createHandler.lambda(monitor);
					HideIntroShowViewHandler.hideIntroPage();
				} catch (OperationCanceledException e) {
					logger.info("Intel oneAPI Sample Browser: createHandler operation canceled by user: " + e.toString());
					result.set(false);
				} catch (Exception e) {
					errHandler.lambda(e);
					result.set(false);
				}
			}
		};

		// Forked but not cancelable, so a cancel can come only from the handler itself.
		try {
			// forkOperation, cancelable, runnableWithProgress
			wizard.getContainer().run(true, false, operation);
		} catch (InterruptedException e) {
			logger.info("Intel oneAPI Sample Browser: runCreationOperation operation interrupted: " + e.toString());
			result.set(false);
		} catch (OperationCanceledException e) {
			result.set(false);
		} catch (InvocationTargetException e) {
			// Only failures that escape run arrive here; the handler has already caught ordinary
			// exceptions.
			logger.error("Intel oneAPI Sample Browser: runCreationOperation operation did something bad: " + e.getCause());
			errHandler.lambda(e.getCause());
			result.set(false);
		}
	}

	// used as a parameter type for runCreationOperation
	public interface ICreateLambda {
		public void lambda(IProgressMonitor monitor) throws CoreException, IOException;
	}
}
