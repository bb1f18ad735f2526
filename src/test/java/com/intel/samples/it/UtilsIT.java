package com.intel.samples.it;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.intel.samples.utils.CollectionsHelper;
import com.intel.samples.utils.Commands;
import com.intel.samples.utils.ExtensionRegistry;

import java.time.Duration;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * The utilities the jobs share: collections, commands, extension files and message boxes.
 */
public class UtilsIT {

	@Test
	public void findAnyReturnsAMatchThatIsNull() {
		assertNull(CollectionsHelper.findAny(Arrays.asList(null, "a"), s -> s == null || s.equals("a")));
	}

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

	@Test
	public void filesOfAnAttributeNamingNoEntryAreSkipped() {
		assertEquals(0, ExtensionRegistry.getFilesOf("com.intel.samples.core.builderChoice", "class").length);
	}
}
