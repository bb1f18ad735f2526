// Stand-in for Eclipse CDT (not served by any registry here): a language settings provider that runs a compiler command to detect built-in settings.
package org.eclipse.cdt.managedbuilder.language.settings.providers;

import org.eclipse.cdt.core.language.settings.providers.ILanguageSettingsProvider;

public abstract class AbstractBuiltinSpecsDetector implements ILanguageSettingsProvider {
	private final String id;
	private String command;

	protected AbstractBuiltinSpecsDetector(String id, String command) {
		this.id = id;
		this.command = command;
	}

	@Override
	public String getId() {
		return id;
	}

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}
}
