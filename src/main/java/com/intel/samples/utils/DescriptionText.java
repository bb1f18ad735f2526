/*
 * A composite that shows form-text markup in a scrolled area filling the widget, opening activated
 * links in the workbench's external browser. The constructor builds the scrolled container,
 * creates the inner form text through createFormText, registers a red color and wires the link
 * listener. setText wraps markup in form tags and hands it to setBody, which parses it and reflows
 * the scroller. A link that cannot be opened shows an error dialog, while a body that cannot be
 * applied is only logged.
 */
package com.intel.samples.utils;

import java.net.URL;

import org.eclipse.e4.core.services.log.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.FormText;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledFormText;

public class DescriptionText extends Composite {
	
	FormText text;
	public ScrolledFormText sformtext;
	private static final Logger logger = PlatformUI.getWorkbench().getService(Logger.class);
	
	public DescriptionText(Composite parent) {
		this(parent, SWT.NONE);
	}

	public DescriptionText(Composite parent, int flag) {
		super(parent, flag);
		setLayout(new FillLayout());
		setFont(parent.getFont());
		sformtext = new ScrolledFormText(this, false);
		sformtext.setFont(parent.getFont());
		text = createFormText(sformtext, false);
		text.setFont(parent.getFont());
		sformtext.setFormText(text);
		final Color red = getShell().getDisplay().getSystemColor(SWT.COLOR_RED);
		// Markup refers to this system color by the key "red".
		text.setColor("red", red);
		// The background is taken from the parent's parent, so the given parent must itself have a
		// parent.
		text.setBackground(parent.getParent().getBackground());
		text.addHyperlinkListener(new HyperlinkAdapter() {
			@Override
			public void linkActivated(HyperlinkEvent event) {
				Object href = event.getHref();
				// Links without an href are ignored.
				if (href == null) {
					return;
				}
				final String link = href.toString();
				try {
					IWebBrowser browser = PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser();
					URL url = new URL(link);
					browser.openURL(url);
				} catch (Exception e) {
					MessageBoxHelper.createDialogBox("Can not open link", "Could not open the pressed link: " + link + ".\nError: " + e.getMessage(), getShell(), SWT.ICON_ERROR);
				}
			}
		});
	}
	
	protected FormText createFormText(Composite parent, boolean trackFocus) {
		// A new toolkit is created on every call and is disposed with the parent.
		FormToolkit toolkit = new FormToolkit(UIHelper.getDisplay());
		parent.addDisposeListener(e -> toolkit.dispose());
		return toolkit.createFormText(parent, trackFocus);
    }
	
	public void setText(String str)	{
		setBody("<form>" + str + "</form>");
	}
	
	public void setBody(String content){
		try {
			// Tags are parsed and plain URLs are turned into links, so the content must be
			// well-formed form markup.
			text.setText(content, true, true);
			// Reflowing recomputes the size so the scrollbars fit the new content.
			sformtext.reflow(true);
		} catch (Exception e) {
			logger.error("Intel oneAPI Sample Browser: Could not apply new body to form text. Error: " + e.getMessage() + ".");
		}
	}
}
