// Stand-in for Eclipse CDT (not served by any registry here): layout of the C/C++ perspective.
package org.eclipse.cdt.internal.ui;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class CPerspectiveFactory implements IPerspectiveFactory {
	@Override
	public void createInitialLayout(IPageLayout layout) {
		// Places only two views, unlike CDT, which also adds outline and problems views.
		layout.addView(IPageLayout.ID_PROJECT_EXPLORER, IPageLayout.LEFT, 0.25f, layout.getEditorArea());
		layout.addView("org.eclipse.ui.console.ConsoleView", IPageLayout.BOTTOM, 0.7f, layout.getEditorArea());
	}
}
