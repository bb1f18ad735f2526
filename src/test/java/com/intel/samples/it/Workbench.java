package com.intel.samples.it;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.swt.widgets.Display;

/**
 * Waits inside the running workbench while the UI thread keeps dispatching events.
 */
final class Workbench {

	private Workbench() {
	}

	static File workspaceDir() {
		return ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile();
	}

	static void waitFor(String what, BooleanSupplier condition) {
		Display display = Display.getCurrent();
		// Ninety seconds at most, then the assertion fails naming what was awaited.
		long end = System.currentTimeMillis() + 90_000;
		while (!condition.getAsBoolean()) {
			assertTrue(System.currentTimeMillis() < end, "timed out waiting for " + what);
			// Dispatching keeps UI-thread work moving while waiting; off the UI thread, or with no
			// event pending, it sleeps 20 ms instead.
			if (display == null || !display.readAndDispatch()) {
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					throw new IllegalStateException(e);
				}
			}
		}
	}

	/** Sets (or with null removes) a variable of this JVM's environment, as System.getenv sees it. */
	@SuppressWarnings("unchecked")
	static void setEnv(String name, String value) throws ReflectiveOperationException {
		Map<String, String> env = System.getenv();
		// The unmodifiable map that System.getenv returns keeps its backing map in field m;
		// changing that map changes what getenv returns.
		Field field = env.getClass().getDeclaredField("m");
		field.setAccessible(true);
		Map<String, String> modifiable = (Map<String, String>) field.get(env);
		if (value == null) {
			modifiable.remove(name);
		} else {
			modifiable.put(name, value);
		}
	}

	/** The plug-in's startup ends by writing the oneAPI environment into the workspace root. */
	static void waitForStartup() {
		waitFor("the plug-in's startup", () -> new File(workspaceDir(), "setvars.out").isFile());
	}
}
