package com.intel.samples.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.e4.core.services.log.Logger;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * Helper class to manage the creation of message box dialogs.
 * 
 *
 */
public class MessageBoxHelper {

	public static final String[] YES_NO_LABELS = { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL };
	public static final String CONTINUE_LABEL = "Continue";

	private static class ScrollableMessageDialog extends MessageDialog {

		public ScrollableMessageDialog(Shell parentShell, String dialogTitle, Image dialogTitleImage,
				String dialogMessage, int dialogImageType, int defaultIndex, String... dialogButtonLabels) {
			super(parentShell, dialogTitle, dialogTitleImage, dialogMessage, dialogImageType, defaultIndex,
					dialogButtonLabels);
		}

		public ScrollableMessageDialog(Shell parentShell, String dialogTitle, Image dialogTitleImage,
				String dialogMessage, int dialogImageType, String[] dialogButtonLabels, int defaultIndex) {
			super(parentShell, dialogTitle, dialogTitleImage, dialogMessage, dialogImageType, dialogButtonLabels,
					defaultIndex);
		}

		@Override
		protected Control createMessageArea(Composite composite) {
			// The parent message label, built only for a message, is disposed, so the message is
			// shown only in the scrollable read-only text.
			super.createMessageArea(composite);
			if (messageLabel != null)
				messageLabel.dispose();

			final ScrolledComposite scrolledComposite = new ScrolledComposite(composite, SWT.V_SCROLL);
			scrolledComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
			scrolledComposite.setExpandHorizontal(true);
			scrolledComposite.setExpandVertical(true);

			final Composite customLabelArea = new Composite(scrolledComposite, SWT.NONE);
			GridLayout layoutArea = new GridLayout();
			layoutArea.marginWidth = 0;
			layoutArea.marginHeight = 0;
			layoutArea.makeColumnsEqualWidth = false;
			customLabelArea.setLayout(layoutArea);

			Text text = new Text(customLabelArea, SWT.WRAP);
			text.setBackground(customLabelArea.getBackground());
			text.setText(message == null ? "" : message);
			GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
			// A fixed 800 pixel width lets long messages wrap, and scrolling handles the height.
			data.widthHint = 800;
			text.setLayoutData(data);
			text.setEditable(false);

			scrolledComposite.setContent(customLabelArea);
			// The minimum size is measured after the content is set, so the scrollbar spans the
			// whole message.
			scrolledComposite.setMinSize(customLabelArea.computeSize(SWT.DEFAULT, SWT.DEFAULT));

			return composite;
		}
	}
	
	/**
	 * <p>
	 * This method does just what its name refers for any thread.
	 * 
	 * <p>
	 * The title and message of the message box will be what is passed in. The
	 * image of the message box is given as a MessageDialog image type.
	 * 
	 * @param title
	 * @param message
	 * @param eclipseShell
	 * @param dialogImageType the MessageDialog image type
	 * @param buttonLabels
	 * @return label of the button clicked, or null.
	 */
	public static String createDialogBox(String title, String message, Shell eclipseShell, int dialogImageType,
			String... buttonLabels) {

		Logger logger = PlatformUI.getWorkbench().getService(Logger.class);

		// With no title and no message, no dialog is shown and null is returned, the same as a
		// closed dialog.
		if ((title == null || title.isEmpty()) && (message == null || message.isEmpty())) {
			logger.debug("Intel oneAPI Sample Browser: Skipping message box due to null/empty title and message");
			return null;
		}

		logger.debug("Intel oneAPI Sample Browser: Opening message box with title " + title + " and message:\n"
				+ message);

		String returnCode = null;

		if (buttonLabels == null || buttonLabels.length == 0) {
			buttonLabels = new String[] { IDialogConstants.OK_LABEL };
		}

		MessageDialog messageBox = new ScrollableMessageDialog(eclipseShell, title, null, // accept the default window
																					// icon
				message, dialogImageType, buttonLabels, 0); // first button is the default

		messageBox.setBlockOnOpen(true);
		int returnValue = messageBox.open();

		// open returns -1 or an index outside the labels when the dialog is closed without a
		// button, so this maps those cases to null.
		if (returnValue != -1 && returnValue >= 0 && returnValue < buttonLabels.length) {
			returnCode = buttonLabels[returnValue];
		}

		return returnCode;
	}

	/**
	 * <p>
	 * This method is simply a wrapper around createDialogBox(), but allows one
	 * thread context to make it look/act like it's from the UI thread.
	 * 
	 * @param title
	 * @param message
	 * @param dialogImageType the MessageDialog image type
	 * @return label of the button clicked, or null.
	 */
	public static String createDialogBoxFromNonUiThread(final String title, final String message,
			final int dialogImageType, final String... buttonLabels) {

		final AtomicReference<String> result = new AtomicReference<>();
		final Display display = UIHelper.getDisplay();
		// syncExec blocks the caller until the user closes the dialog on the UI thread, and the
		// result is read only after that.
		display.syncExec(new Runnable() {

			@Override
			public void run() {
				result.set(createDialogBox(title, message, UIHelper.getShell(), dialogImageType, buttonLabels));
			}
		});
		
		return result.get();
	}

	/**
	 * <p>
	 * This method acts much like the create message box, except that it allows
	 * adding of a terminal field to stream the stack trace information following
	 * failures. This field will not be editable.
	 * 
	 * @param title
	 * @param message
	 * @param terminalText
	 * @param eclipseShell
	 * @param dialogImageType
	 */
	public static void createMessageBoxWithTerminalTextField(String title, String message, String terminalText,
			Shell eclipseShell, int dialogImageType) {
		final MessageBoxWithTerminalTextField dialog = new MessageBoxWithTerminalTextField(eclipseShell, title, message,
				terminalText, dialogImageType);
		dialog.open();
	}

	/**
	 * <p>
	 * This method is simply a wrapper around createMessageBoxWithTerminalTextField,
	 * but allows one thread context to make it look/act like it's from the UI
	 * thread.
	 * 
	 * @param title
	 * @param message
	 * @param terminalText
	 * @param dialogImageType
	 */
	public static void createMessageBoxFromNonUiThreadWithTerminalTextField(final String title, final String message,
			final String terminalText, final int dialogImageType) {
		final Display display = UIHelper.getDisplay();
		display.syncExec(new Runnable() {

			@Override
			public void run() {
				createMessageBoxWithTerminalTextField(title, message, terminalText, UIHelper.getShell(),
						dialogImageType);
			}
		});
	}

	/**
	 * <p>
	 * This class is used to encapsulate the pieces needed to create and present a
	 * message box. Provides a temrinal output area, for example, to provide details
	 * for any exceptions caught.
	 * 
	 *
	 */
	public static class MessageBoxWithTerminalTextField extends ScrollableMessageDialog {

		protected static final Point MAXIMUM_INIT_SIZE = new Point(600, 400);
		protected final String terminalText;
		protected StyledText text;

		public MessageBoxWithTerminalTextField(final Shell shell, final String title, final String message,
				final String terminalText, int dialogImageType) {
			super(shell, title, null, // accept the default window icon
					message, dialogImageType, new String[] { IDialogConstants.OK_LABEL }, 0); // just allow OK button
			this.terminalText = terminalText;
		}

		@Override
		protected Point getInitialSize() {
			Point init = super.getInitialSize();

			// Caps the first size at 600x400 so long terminal text does not open an oversized
			// window.
			return new Point(Math.min(MAXIMUM_INIT_SIZE.x, init.x), Math.min(MAXIMUM_INIT_SIZE.y, init.y));
		}

		@Override
		protected boolean isResizable() {
			return true;
		}

		@Override
		protected Control createCustomArea(final Composite parent) {
			Group group = new Group(parent, SWT.NONE);
			group.setText("Details");
			GridLayout gridLayout = new GridLayout();
			group.setLayout(gridLayout);
			GridData gd = new GridData(GridData.FILL_BOTH);
			gd.grabExcessHorizontalSpace = true;
			gd.grabExcessVerticalSpace = true;
			gd.widthHint = 250;
			gd.minimumHeight = 100;
			group.setLayoutData(gd);

			text = new StyledText(group,
					SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.H_SCROLL | SWT.READ_ONLY | SWT.BORDER);
			text.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WHITE));
			text.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			text.setAlwaysShowScrollBars(false);
			text.setFont(JFaceResources.getFont(JFaceResources.TEXT_FONT));

			return text;
		}

		@Override
		protected void initializeBounds() {
			super.initializeBounds();

			// The dialog is measured before the text is filled in, so a long trace does not
			// enlarge the minimum size.
			getShell().setMinimumSize(getShell().getSize());
			text.setText(this.terminalText);
		}
	}

	/**
	 * @param title     title of the dialog that will be show at the top of the
	 *                  window.
	 * @param exception instance of throwable that needs to be shown to the user.
	 */
	public static void showExceptionDialog(final String title, final Throwable exception) {

		// Runs asynchronously, so the caller returns before the dialog shows. This makes it usable
		// from any thread.
		UIHelper.asyncExec(new Runnable() {

			@Override
			public void run() {
				String message = exception.getMessage();
				String details = null;

				if (exception instanceof CoreException) {
					final CoreException e = (CoreException) exception;

					final IStatus status = e.getStatus();
					message = status.getMessage();
					// Splits a CoreException message at "Error: " or, failing that, "Message: ".
					// For example, "Build failed Error: x" becomes the message "Build failed "
					// with the details "Error: x". Otherwise it splits at the first newline.
					final int errorPos = message.contains("Error: ") ? message.indexOf("Error: ")
							: message.contains("Message: ") ? message.indexOf("Message: ") : -1;

					if (errorPos != -1) {
						details = message.substring(errorPos);
						message = message.substring(0, errorPos);
					} else if (message.contains("\n")) {
						final int msgLength = message.indexOf("\n");
						details = message.substring(msgLength + 1);
						message = message.substring(0, msgLength);
					}
				}

				// With no usable message, the stack trace becomes the details, so the dialog is
				// never empty.
				if (message == null || message.isEmpty()) {

					final ByteArrayOutputStream s = new ByteArrayOutputStream();
					exception.printStackTrace(new PrintStream(s));

					details = s.toString();

					message = "Unknown error occurred.\n\nPlease forward the information below when reporting the issue.";

					try {
						s.close();
					} catch (IOException e) {
						// ignore
					}
				}

				details = details != null ? details.trim() : details;

				if (details != null && !details.isEmpty()) {
					MessageBoxHelper.createMessageBoxWithTerminalTextField(title, message, details, UIHelper.getShell(),
							MessageDialog.ERROR);
				} else {
					MessageBoxHelper.createMessageBox(title, message, UIHelper.getShell(), SWT.ICON_ERROR);
				}
			}
		});
	}
	
	/** 
	 * Legacy method for old definition of message boxes.
	 */
	@Deprecated
	public static int createMessageBox(String title, String message, Shell eclipseShell, int style) {
		int dialogImageType = MessageDialog.INFORMATION;
		
		// based on the style, also provide symbol for message box
		if ((style & SWT.ICON_ERROR) > 0) {
			dialogImageType = MessageDialog.ERROR;
		} else if ((style & SWT.ICON_QUESTION) > 0) {
			dialogImageType = MessageDialog.QUESTION;
		} else if ((style & SWT.ICON_WARNING) > 0) {
			dialogImageType = MessageDialog.WARNING;
		} else if ((style & SWT.ICON_WORKING) > 0) {
			dialogImageType = MessageDialog.INFORMATION;
		}
		
		// Buttons are added in the fixed order OK, YES, NO, CANCEL, ABORT, whatever order the
		// style bits were given in.
		List<Integer> returnCodeMap = new ArrayList<>();
		List<String> tagsList = new ArrayList<>();

		if ((style & SWT.OK) > 0) {
			returnCodeMap.add(new Integer(SWT.OK));
			tagsList.add(IDialogConstants.OK_LABEL);
		}
		if ((style & SWT.YES) > 0) {
			returnCodeMap.add(new Integer(SWT.YES));
			tagsList.add(IDialogConstants.YES_LABEL);
		}
		if ((style & SWT.NO) > 0) {
			returnCodeMap.add(new Integer(SWT.NO));
			tagsList.add(IDialogConstants.NO_LABEL);
		}
		if ((style & SWT.CANCEL) > 0) {
			returnCodeMap.add(new Integer(SWT.CANCEL));
			tagsList.add(IDialogConstants.CANCEL_LABEL);
		}
		if ((style & SWT.ABORT) > 0) {
			returnCodeMap.add(new Integer(SWT.ABORT));
			tagsList.add(IDialogConstants.ABORT_LABEL);
		}

		String result = createDialogBox(title, message, eclipseShell, dialogImageType, tagsList.toArray(new String[0]));
		if (result != null && !result.isEmpty()) {
			for (int i = 0; i < tagsList.size(); i++) {
				if (result.equals(tagsList.get(i))) {
					// Returns the button's SWT constant, and -1 when nothing was chosen.
					return returnCodeMap.get(i);
				}
			}
			// "Unrecognized return code, something went wrong."
			return -1;
		} else {
			// "Could not open dialog."
			return -1;
		}
	}
	
	/**
	 * Alternate way of passing in info for old method.
	 */
	@Deprecated
	public static int createErrorMessageBox(String title, String message, Shell eclipseShell) {
		return createMessageBox(title, message, eclipseShell, SWT.ICON_ERROR | SWT.OK);
	}
	
	/**
	 * Alias to the old method.
	 */
	@Deprecated
	public static int createMessageBoxFromNonUiThread(final String title, final String message, final int style) {
		// work around the fact that an inner class cannot return a variable outside its scope
		final int[] result = new int[1];
		final Display display = UIHelper.getDisplay();
		display.syncExec(new Runnable() {

			@Override
			public void run() {
				result[0] = createMessageBox(title, message, UIHelper.getShell(), style);
			}
		});
		
		return result[0];
	}
}
