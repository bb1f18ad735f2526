// Stand-in for the cmake4eclipse CMake builder (not served by any registry here): runs cmake into build/<configuration> and shows its output in the build console.
package stub.cmake.builder;

import java.io.IOException;

import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.makegen.IManagedBuilderMakefileGenerator;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleManager;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.console.MessageConsoleStream;

public class CMakeMakefileGenerator implements IManagedBuilderMakefileGenerator {
	private static final String PLUGIN_ID = "stub.cmake.builder";

	private IProject project;
	private String configurationName;
	private IProgressMonitor monitor;

	@Override
	public void initialize(IProject project, IManagedBuildInfo info, IProgressMonitor monitor) {
		this.project = project;
		this.configurationName = info.getConfigurationName();
		this.monitor = monitor;
	}

	/** Runs cmake -S <project> -B <project>/build/<configuration>, then refreshes the project. */
	@Override
	public MultiStatus regenerateMakefiles() throws CoreException {
		String location = project.getLocation().toOSString();
		ProcessBuilder cmake = new ProcessBuilder("cmake", "-S", location, "-B", location + "/build/" + configurationName).redirectErrorStream(true);
		IStatus result;
		try (MessageConsoleStream out = console("CDT Build Console [" + project.getName() + "]").newMessageStream()) {
			Process process = cmake.start();
			process.getInputStream().transferTo(out);
			int exitCode = process.waitFor();
			result = exitCode == 0 ? Status.OK_STATUS : Status.error("cmake exited with code " + exitCode);
		} catch (IOException e) {
			result = Status.error("cmake could not be run: " + e.getMessage(), e);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			result = Status.error("cmake was interrupted", e);
		}
		project.refreshLocal(IResource.DEPTH_INFINITE, monitor);
		MultiStatus status = new MultiStatus(PLUGIN_ID, result.getSeverity(), new IStatus[] { result }, String.join(" ", cmake.command()), null);
		if (!status.isOK()) {
			throw new CoreException(status);
		}
		return status;
	}

	private static MessageConsole console(String name) {
		IConsoleManager manager = ConsolePlugin.getDefault().getConsoleManager();
		for (IConsole console : manager.getConsoles()) {
			if (console.getName().equals(name) && console instanceof MessageConsole messageConsole) {
				return messageConsole;
			}
		}
		MessageConsole console = new MessageConsole(name, null);
		manager.addConsoles(new IConsole[] { console });
		return console;
	}
}
