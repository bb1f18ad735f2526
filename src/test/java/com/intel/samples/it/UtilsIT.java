package com.intel.samples.it;

import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.intel.samples.utils.Commands;

import java.time.Duration;

import org.junit.jupiter.api.Test;

/**
 * The utilities the jobs share: collections, commands, extension files and message boxes.
 */
public class UtilsIT {

	@Test
	public void outputLargerThanAPipeBufferIsGrabbedWhole() {
		Commands.Result result = assertTimeoutPreemptively(Duration.ofSeconds(30),
				() -> Commands.runProcessSyncAndGrabOutput(new String[] { "seq", "30000" }));
		assertTrue(result.stdOutput.endsWith("\n29999\n30000\n"));
	}

	@Test
	public void runProcessSyncEndsWhenTheCommandPrintsMuch() {
		assertTimeoutPreemptively(Duration.ofSeconds(30), () -> Commands.runProcessSync(new String[] { "seq", "30000" }));
	}
}
