/*
 * Integration tests that run inside the workbench after the plug-in's startup has finished. They
 * check the sample cache under the workspace (the cpp.json index and one archive per sample) and
 * the sample tree built from it. They also check the oneAPI variables added at workspace level to
 * CDT's contributed build environment, and the cache.out and setvars.out files written next to
 * them. All tests share the SampleProvider singleton, the workspace files and that environment.
 * Tests that change the server directory or the process environment restore them in finally blocks
 * and then rerun refresh or handleEclipseStartup.
 */
package com.intel.samples.it;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.intel.samples.core.EnvironmentManager;
import com.intel.samples.core.Sample;
import com.intel.samples.core.SampleProvider;
import com.intel.samples.core.WorkspaceEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.tree.DefaultMutableTreeNode;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.envvar.IContributedEnvironment;
import org.eclipse.cdt.core.envvar.IEnvironmentVariable;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Jobs 1 and 2: the startup's sample refresh from the sample server stand-in, and the oneAPI
 * environment from the oneAPI stand-in's setvars.sh.
 */
public class StartupIT {

	/**
	 * Six archive paths, matching the six samples in the index, including two that are left out of
	 * the tree. So an archive is expected for every indexed sample, not only the shown ones.
	 */
	private static final String[] ARCHIVES = { "hello_make", "two_targets", "vector_add", "windows_only", "cli_only", "with_deps" };

	@BeforeAll
	static void startup() {
		// Blocks until setvars.out exists in the workspace root. waitFor keeps dispatching UI
		// events meanwhile, so startup work that needs the UI thread can still run.
		Workbench.waitForStartup();
	}

	private static File cacheDir() {
		return new File(Workbench.workspaceDir(), ".intel/samples/cpp");
	}

	private static IContributedEnvironment buildEnvironment() {
		// A null configuration is passed in every call below, so all lookups use the
		// workspace-level environment.
		return CCorePlugin.getDefault().getBuildEnvironmentManager().getContributedEnvironment();
	}

	@Test
	public void startupCachesTheIndexAndArchivesOfTheServer() throws IOException {
		File index = new File(cacheDir(), "cpp.json");
		assertTrue(index.isFile());
		// The local server's URL in the index shows it was fetched during this startup.
		assertTrue(Files.readString(index.toPath()).contains("http://127.0.0.1:"), "the index of the local server");
		assertEquals(6, SampleProvider.INSTANCE.getSamples().size());
		for (Sample sample : SampleProvider.INSTANCE.getSamples()) {
			assertEquals("cpp", sample.getLanguage());
		}

		// Other OS and "cli" left out; the first category segment dropped; one leaf per category.
		Set<String> leaves = new TreeSet<>();
		// For each sample leaf, the loop prepends each ancestor but stops before the root. Vector
		// Add under Managed Build, Compiler and cpp gives "cpp/Compiler/Managed Build/Vector Add".
		Enumeration<?> nodes = SampleProvider.INSTANCE.getSampleTree().depthFirstEnumeration();
		while (nodes.hasMoreElements()) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes.nextElement();
			if (node.getUserObject() instanceof Sample sample) {
				StringBuilder path = new StringBuilder(sample.getName());
				for (DefaultMutableTreeNode n = (DefaultMutableTreeNode) node.getParent(); n.getParent() != null; n = (DefaultMutableTreeNode) n.getParent()) {
					path.insert(0, n.getUserObject() + "/");
				}
				leaves.add(path.toString());
			}
		}
		// Four shown samples give five leaves, because Two Targets sits under two categories.
		assertEquals(Set.of("cpp/Base/CMake/Two Targets", "cpp/Base/Libraries/Math Library", "cpp/Base/Makefile/Hello Makefile",
				"cpp/Build/CMake/Two Targets", "cpp/Compiler/Managed Build/Vector Add"), leaves);

		for (String path : ARCHIVES) {
			File archive = new File(cacheDir(), path + "/cpp.tar.gz");
			// Archives arrive after the index, so each one is waited for (up to 90 s) rather than
			// asserted at once.
			Workbench.waitFor("the cached archive " + archive, archive::isFile);
		}
	}

	@Test
	public void unreachableServerKeepsTheCachedIndex() throws IOException {
		File index = new File(cacheDir(), "cpp.json");
		String cached = "[{\"name\": \"Only Cached\", \"path\": \"only_cached\"}]";
		// Replaces the cached index with a one-entry index so the test can tell whether refresh
		// overwrote it.
		Files.writeString(index.toPath(), cached);
		File served = new File(System.getProperty("sample.server.dir"), "2025.1");
		File hidden = new File(served.getPath() + ".off");
		// Renaming the served 2025.1 directory makes the server unable to deliver the index.
		assertTrue(served.renameTo(hidden));
		try {
			SampleProvider.INSTANCE.refresh();
			// The failed refresh must leave the file byte-for-byte unchanged and load the samples
			// from it.
			assertEquals(cached, Files.readString(index.toPath()));
			assertEquals("Only Cached", SampleProvider.INSTANCE.getSamples().get(0).getName());
		} finally {
			// Restores the directory and refreshes, so later tests see the six served samples
			// again; this is checked after the finally block.
			assertTrue(hidden.renameTo(served));
			SampleProvider.INSTANCE.refresh();
		}
		assertEquals(6, SampleProvider.INSTANCE.getSamples().size());
	}

	@Test
	public void startupAddsTheOneApiVariablesToTheBuildEnvironment() throws IOException {
		// Canonical form, because the values below are compared as text against paths built from
		// this root.
		String root = new File(System.getenv("ONEAPI_ROOT")).getCanonicalPath();
		IEnvironmentVariable compiler = buildEnvironment().getVariable("CMPLR_ROOT", null);
		assertEquals(root + "/compiler/latest", compiler.getValue());
		assertEquals(IEnvironmentVariable.ENVVAR_APPEND, compiler.getOperation());
		// A changed variable holds the whole new value.
		assertTrue(buildEnvironment().getVariable("PATH", null).getValue().startsWith(root + "/compiler/latest/linux/bin:"));
		// Unchanged variables are not taken.
		assertNull(buildEnvironment().getVariable("HOME", null));
		// cache.out holds the added variables as NAME=value lines; HOME must be missing because it
		// was not changed.
		String cache = Files.readString(new File(Workbench.workspaceDir(), "cache.out").toPath());
		assertTrue(cache.contains("CMPLR_ROOT=" + root + "/compiler/latest"));
		assertFalse(cache.contains("HOME="));
	}

	@Test
	public void nextStartupRemovesThePreviousVariablesFirst() throws IOException {
		File cache = new File(Workbench.workspaceDir(), "cache.out");
		// Simulates a variable left by an earlier session, recorded both in cache.out and in the
		// build environment.
		Files.writeString(cache.toPath(), "LEFT_BY_LAST_SESSION=1\n", java.nio.file.StandardOpenOption.APPEND);
		buildEnvironment().addVariable("LEFT_BY_LAST_SESSION", "1", IEnvironmentVariable.ENVVAR_APPEND, null, null);

		// Rerunning startup must drop the old variable from both places while adding the oneAPI
		// ones again.
		new WorkspaceEnvironment().handleEclipseStartup();

		assertNull(buildEnvironment().getVariable("LEFT_BY_LAST_SESSION", null));
		assertNotNull(buildEnvironment().getVariable("CMPLR_ROOT", null));
		assertFalse(Files.readString(cache.toPath()).contains("LEFT_BY_LAST_SESSION"));
	}

	@Test
	public void completedSetvarsOnlySavesTheSystemEnvironment() throws Exception {
		// Changes this JVM's own environment map, so handleEclipseStartup sees SETVARS_COMPLETED
		// set.
		Workbench.setEnv("SETVARS_COMPLETED", "1");
		try {
			// In this case startup removes the earlier variables, writes no cache.out and saves
			// the current process environment to setvars.out.
			new WorkspaceEnvironment().handleEclipseStartup();
			assertNull(buildEnvironment().getVariable("CMPLR_ROOT", null), "the previous variables are removed");
			assertFalse(new File(Workbench.workspaceDir(), "cache.out").exists());
			String saved = Files.readString(new File(Workbench.workspaceDir(), "setvars.out").toPath());
			assertTrue(saved.contains("SETVARS_COMPLETED=1") && saved.contains("HOME=" + System.getenv("HOME")));
		} finally {
			Workbench.setEnv("SETVARS_COMPLETED", null);
			// Clears the variable and reruns startup, so CMPLR_ROOT is back for later tests.
			new WorkspaceEnvironment().handleEclipseStartup();
		}
		assertNotNull(buildEnvironment().getVariable("CMPLR_ROOT", null));
	}

	@Test
	public void samplePathsStayInsideTheCache() {
		// Three ".." segments would resolve outside the cache directory. Creating the archive must
		// fail, and nothing may exist at the computed archive file.
		Sample escaping = SampleProvider.INSTANCE.getSamplesFromString(
				"[{\"name\": \"Escaping\", \"path\": \"../../../escaped\"}]", "cpp").get(0);
		assertFalse(SampleProvider.createCachedSampleArchive(escaping));
		assertFalse(SampleProvider.getCachedSampleArchive(escaping).exists());
	}

	@Test
	public void cachedVariablesSplitAtTheFirstEqualsSign() throws IOException {
		File dir = Files.createTempDirectory("env").toFile();
		// "OPTS=-DA=1" splits at its first '=' and keeps "-DA=1". "EMPTY=" (empty value) and
		// "NO_EQUALS" are both dropped, leaving one entry.
		Files.writeString(new File(dir, "cache.out").toPath(), "OPTS=-DA=1\nEMPTY=\nNO_EQUALS\n");
		assertEquals(Map.of("OPTS", "-DA=1"), new EnvironmentManager().getEnvironmentFromCache(dir.getPath()));
	}

	@Test
	public void environmentIsSavedInADirectoryWithASpace() throws IOException {
		// A directory name containing a space; the environment must still be produced and
		// setvars.out written there.
		File dir = Files.createTempDirectory("with space").toFile();
		assertTrue(new EnvironmentManager().getEnvironmentVariables(dir.getPath()).containsKey("CMPLR_ROOT"));
		assertTrue(new File(dir, "setvars.out").isFile());
	}
}
