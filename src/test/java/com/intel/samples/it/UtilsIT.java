package com.intel.samples.it;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.intel.samples.utils.CollectionsHelper;
import com.intel.samples.utils.Commands;
import com.intel.samples.utils.ExtensionRegistry;
import com.intel.samples.utils.MessageBoxHelper;

import java.time.Duration;
import java.util.Arrays;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.Test;

/**
 * The utilities the jobs share: collections, commands, extension files and message boxes.
 */
public class UtilsIT {

	/** Once the dialog titled so runs its event loop, presses its button labelled so. */
	static void pressWhenOpen(String title, String label) {
		// Must run on the UI thread, since Display.getCurrent is null elsewhere. The press is
		// queued before the dialog opens because opening blocks until it closes; if no button
		// matches, the dialog stays open.
		Display display = Display.getCurrent();
		display.asyncExec(() -> Arrays.stream(display.getShells()).filter(s -> title.equals(s.getText()))
				.flatMap(s -> SampleWizardIT.find(s, Button.class).stream()).filter(b -> label.equals(b.getText()))
				.findFirst().ifPresent(b -> b.notifyListeners(SWT.Selection, null)));
	}

	@Test
	public void findAnyReturnsAMatchThatIsNull() {
		// The null element is the match, so null here must not mean that no match was found.
		assertNull(CollectionsHelper.findAny(Arrays.asList(null, "a"), s -> s == null || s.equals("a")));
	}

	@Test
	public void outputLargerThanAPipeBufferIsGrabbedWhole() {
		// seq 30000 prints far more than a pipe buffer holds; unless output is read while waiting,
		// the process blocks, and the timeout turns that hang into a failure.
		Commands.Result result = assertTimeoutPreemptively(Duration.ofSeconds(30),
				() -> Commands.runProcessSyncAndGrabOutput(new String[] { "seq", "30000" }));
		assertTrue(result.stdOutput.endsWith("\n29999\n30000\n"));
	}

	@Test
	public void runProcessSyncEndsWhenTheCommandPrintsMuch() {
		assertTimeoutPreemptively(Duration.ofSeconds(30), () -> Commands.runProcessSync(new String[] { "seq", "30000" }));
	}

	@Test
	public void filesOfAnAttributeNamingNoEntryAreSkipped() {
		assertEquals(0, ExtensionRegistry.getFilesOf("com.intel.samples.core.builderChoice", "class").length);
	}

	@Test
	public void legacyMessageBoxReturnsTheSwtCodeOfTheButtonPressed() {
		pressWhenOpen("Go on", IDialogConstants.NO_LABEL);
		assertEquals(SWT.NO, MessageBoxHelper.createMessageBox("Go on", "Continue?", ConnectionCheckIT.shell(), SWT.ICON_QUESTION | SWT.YES | SWT.NO));
	}

	@Test
	public void dialogBoxWithATitleAndNoMessageOpens() {
		pressWhenOpen("Title only", IDialogConstants.OK_LABEL);
		assertEquals(IDialogConstants.OK_LABEL, MessageBoxHelper.createDialogBox("Title only", null, ConnectionCheckIT.shell(), MessageDialog.INFORMATION));
	}
}
