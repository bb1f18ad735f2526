package com.intel.samples.it;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.intel.samples.core.ISampleUpdateListener;
import com.intel.samples.core.SampleProvider;
import com.intel.samples.ui.CheckConnectionDialog;
import com.intel.samples.utils.Settings;

import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

/**
 * Job 4: the connection check the sample wizard opens.
 */
public class ConnectionCheckIT {

	private static Shell shell() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
	}

	@Test
	public void closesItselfOnceTheTestUrlIsReadAndRefreshesTheSamples() {
		AtomicBoolean refreshed = new AtomicBoolean();
		ISampleUpdateListener listener = () -> refreshed.set(true);
		SampleProvider.INSTANCE.addUpdateListener(listener);
		try {
			CheckConnectionDialog dialog = new CheckConnectionDialog(shell(), Settings.getInstance());
			dialog.setBlockOnOpen(false);
			dialog.open();
			Workbench.waitFor("the dialog to close itself", () -> dialog.getShell() == null);
			Workbench.waitFor("the samples to be refreshed", refreshed::get);
		} finally {
			SampleProvider.INSTANCE.removeUpdateListener(listener);
		}
	}

	@Test
	public void staysOpenWhileTheTestUrlCannotBeRead() {
		CheckConnectionDialog dialog = new CheckConnectionDialog(shell(), 200, "http://127.0.0.1:1/unreachable");
		dialog.setBlockOnOpen(false);
		dialog.open();
		try {
			Workbench.waitFor("a failed attempt", () -> SampleWizardIT.find(dialog.getShell(), Label.class).stream()
					.anyMatch(l -> l.getText().equals("Connection to internet failed, retrying")));
			long end = System.currentTimeMillis() + 1000;
			Workbench.waitFor("a second", () -> System.currentTimeMillis() > end);
			assertNotNull(dialog.getShell(), "still open");
		} finally {
			dialog.close();
		}
	}
}
