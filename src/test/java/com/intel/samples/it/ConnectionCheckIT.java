/*
 * Integration tests of the connection check dialog against two endpoints: the default test URL
 * from the settings, which the dialog reads and then closes itself while telling the sample
 * provider to refresh; and a local port where nothing listens at first. In the second case the
 * dialog must keep retrying and stay open, its button must open the preferences on the Network
 * Connections page, and once a local HTTP server answers on that port it must close on its own.
 * Both tests open the dialog without blocking and poll the UI for each state change.
 */
package com.intel.samples.it;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.intel.samples.core.ISampleUpdateListener;
import com.intel.samples.core.SampleProvider;
import com.intel.samples.ui.CheckConnectionDialog;
import com.intel.samples.utils.Settings;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

/**
 * Job 4: the connection check the sample wizard opens.
 */
public class ConnectionCheckIT {

	/**
	 * The active workbench window's shell serves as the dialog's parent.
	 */
	static Shell shell() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
	}

	@Test
	public void closesItselfOnceTheTestUrlIsReadAndRefreshesTheSamples() {
		AtomicBoolean refreshed = new AtomicBoolean();
		ISampleUpdateListener listener = () -> refreshed.set(true);
		// The sample provider is one shared instance, so the listener is removed in finally to
		// keep it from firing in later tests.
		SampleProvider.INSTANCE.addUpdateListener(listener);
		try {
			CheckConnectionDialog dialog = new CheckConnectionDialog(shell(), Settings.getInstance());
			// Opening without blocking returns at once, so the test can poll the UI while the
			// dialog checks the connection.
			dialog.setBlockOnOpen(false);
			dialog.open();
			// A null shell means the dialog has closed itself.
			Workbench.waitFor("the dialog to close itself", () -> dialog.getShell() == null);
			Workbench.waitFor("the samples to be refreshed", refreshed::get);
		} finally {
			SampleProvider.INSTANCE.removeUpdateListener(listener);
		}
	}

	@Test
	public void staysOpenWhileTheTestUrlCannotBeReadAndClosesOnceItCan() throws Exception {
		int port;
		// Binding to port 0 gets a free port from the system; closing the socket at once leaves
		// nothing listening there, so each attempt fails until the server below starts.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		CheckConnectionDialog dialog = new CheckConnectionDialog(shell(), 200, "http://127.0.0.1:" + port + "/test.txt");
		dialog.setBlockOnOpen(false);
		dialog.open();
		try {
			Workbench.waitFor("a failed attempt", () -> SampleWizardIT.find(dialog.getShell(), Label.class).stream()
					.anyMatch(l -> l.getText().equals("Connection to internet failed, retrying")));
			// Waiting a further second after the first failure shows the dialog keeps retrying
			// instead of closing or giving up.
			long end = System.currentTimeMillis() + 1000;
			Workbench.waitFor("a second", () -> System.currentTimeMillis() > end);
			assertNotNull(dialog.getShell(), "still open");

			// "Change network settings" opens the preferences on Network Connections, and blocks until they close
			AtomicReference<String> shownPage = new AtomicReference<>();
			Display display = Display.getCurrent();
			// The timer is set before the button is pressed because the preferences dialog blocks
			// in its own event loop, which still runs this timer. It checks every 100 ms for a
			// shell holding a PreferenceDialog, records the id of its selected page and closes it,
			// which lets the button press return.
			display.timerExec(100, new Runnable() {
				@Override
				public void run() {
					for (Shell open : display.getShells()) {
						if (open.getData() instanceof PreferenceDialog preferences) {
							shownPage.set(((IPreferenceNode) preferences.getTreeViewer().getStructuredSelection().getFirstElement()).getId());
							preferences.close();
							return;
						}
					}
					display.timerExec(100, this);
				}
			});
			SampleWizardIT.find(dialog.getShell(), Button.class).stream().filter(b -> b.getText().equals("Change network settings"))
					.findFirst().get().notifyListeners(SWT.Selection, null);
			assertEquals("org.eclipse.ui.net.NetPreferences", shownPage.get());

			// the network is fixed while the dialog still retries
			HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			// Every path gets a 200 status with length -1, which sends no body; reading the URL
			// only needs it to answer.
			server.createContext("/", exchange -> {
				exchange.sendResponseHeaders(200, -1);
				exchange.close();
			});
			server.start();
			try {
				Workbench.waitFor("the dialog to close itself", () -> dialog.getShell() == null);
			} finally {
				// Stopped with no delay so the port is freed even when the wait fails.
				server.stop(0);
			}
		} finally {
			// Closed in finally so a failed wait leaves no dialog open for later tests.
			dialog.close();
		}
	}
}
