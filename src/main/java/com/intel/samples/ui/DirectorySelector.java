package com.intel.samples.ui;

import java.io.File;

import org.eclipse.e4.core.services.log.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * A composite that provides the UI and localized strings for the user to select
 * a directory.
 * <p>
 * The composite looks like:<br>
 * Path [ text path <br>
 * _____________________ ] "Browse..."
 * </p>
 * 
 */
public class DirectorySelector extends Composite {
  /** Pass to use no style to construct the composite */
  public static final int NO_STYLE = 0;
  /** Pass to construct the composite without the "Path:" label */
  public static final int HIDE_LABEL = 1 << 0;
  /**
   * Pass to construct the composite so the path text control is read only.
   */
  public static final int PATH_READ_ONLY = 1 << 1;

  private static final String DEFAULT_LABEL_TEXT = "Path:"; //$NON-NLS-1$
  private static final String BUTTON_BROWSE_TEXT = "Browse..."; //$NON-NLS-1$
  private static final String BUTTON_BROWSE_TOOL_TIP_TEXT = "Click \"Browse...\" to select another..."; //$NON-NLS-1$

  /**
   * Resolved when the class is first loaded, so the workbench must already be running.
   */
  private final static Logger logger = PlatformUI.getWorkbench().getService(Logger.class);

  private final Label label;
  private final Text textPath;
  private final Button buttonBrowse;

  /** The text shown when prompting the user to select a path. */
  private String dialogText = null;
  /**
   * The style passed to the directory dialog used to select the path.
   */
  private int dialogStyle = SWT.NONE;

  private String defaultPath = null;

  /**
   * Handles the operation to allow the user to select another directory.
   */
  protected void browseSelected() {
    DirectoryDialog dialog = new DirectoryDialog(getShell(), getDialogStyle());

    // The default path is offered only when the text does not name an existing directory.
    // Otherwise the dialog starts at the current text.
    if (!exists() && defaultPath != null) {
      dialog.setFilterPath(defaultPath);
    } else {
      dialog.setFilterPath(getSelectedPath());
    }

    if (getText() != null) {
      dialog.setText(getText());
    }

    String path = dialog.open();
    // A cancelled dialog returns null, and the field keeps its previous value.
    if (path != null && !path.isEmpty()) {
      setSelectedPath(path);
    }
  }

  /**
   * Constructor creates the UI to select a folder<br>
   * <br>
   * Path [ text path <br>
   * _____________________ ] "Browse..."
   * 
   * @param parent parent container
   * @param style  from DirectorySelector.HIDE_LABEL
   */
  public DirectorySelector(Composite parent, int style) {
    super(parent, SWT.NONE);
    // Style bits are tested on their own, so HIDE_LABEL | PATH_READ_ONLY combines both.
    boolean hideLabel = (style & HIDE_LABEL) > 0;
    boolean pathReadOnly = (style & PATH_READ_ONLY) > 0;
    // Two columns without the label and three with it, so the text field and the Browse button
    // share one row.
    final GridLayout gridLayout = new GridLayout(hideLabel ? 2 : 3, false);
    gridLayout.marginWidth = 0;
    gridLayout.marginHeight = 0;
    gridLayout.verticalSpacing = 0;
    gridLayout.marginTop = 0;
    setLayout(gridLayout);

    if (!hideLabel) {
      label = new Label(this, SWT.NONE);
      label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
      label.setText(DEFAULT_LABEL_TEXT);
    } else {
      // Assigned in both branches because the field is final. Later code has to handle the null
      // label.
      label = null;
    }

    int textStyle = SWT.BORDER | (pathReadOnly ? SWT.READ_ONLY : 0);
    textPath = new Text(this, textStyle);
    textPath.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

    buttonBrowse = new Button(this, SWT.NONE);
    buttonBrowse.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
    buttonBrowse.setText(BUTTON_BROWSE_TEXT);
    buttonBrowse.setToolTipText(BUTTON_BROWSE_TOOL_TIP_TEXT);
    buttonBrowse.addSelectionListener(new SelectionAdapter() {
      /**
       * @see org.eclipse.swt.events.SelectionListener#widgetSelected
       *      (org.eclipse.swt.events.SelectionEvent)
       */
      @Override
      public void widgetSelected(final SelectionEvent event) {
        browseSelected();
      }
    });
  }

  public void setDefaultPath(String defaultPath) {
    this.defaultPath = defaultPath;
  }

  public void setLabel(String name) {
    // A null name or a missing or disposed label is logged and ignored, not thrown.
    if (label == null || name == null || label.isDisposed()) {
      logger.error("Intel oneAPI Sample Browser: Could not set the lable name");
    } else {
      label.setText(name);
    }
  }

  public void setSelectedPath(String path) {
    if (path == null || textPath.isDisposed()) {
      logger.error("Intel oneAPI Sample Browser: Could not update the selected path.");
    } else {
      textPath.setText(path);
    }
  }

  public String getSelectedPath() {
    if (textPath.isDisposed()) {
      logger.error("Intel oneAPI Sample Browser: Could not return the selected path, element is disposed.");
      // A disposed field reads as empty, which makes getDirectory return null and exists return
      // false.
      return "";
    }
    // The text is trimmed, so a path entered with surrounding spaces still resolves.
    return textPath.getText().trim();
  }

  public File getDirectory() {
    String path = getSelectedPath();
    if (!path.isEmpty()) {
      File file = new File(path);
      // Returns null for an empty path, a path that does not exist, or a path to a regular file.
      if (file.isDirectory()) {
        return file;
      }
    }
    return null;
  }

  /**
   * Set the style of the directory dialog.
   */
  public void setDialogStyle(int dialogStyle) {
    this.dialogStyle = dialogStyle;
  }

  /**
   * Get the style of the directory dialog.
   */
  public int getDialogStyle() {
    return dialogStyle;
  }

  /**
   * Set the dialog text. This is similar to GUI titles.
   * This is the file dialog text, do not confuse this with the Label! 
   */
  public void setText(String text) {
    this.dialogText = text;
  }

  /**
   * Get the dialog text. This is similar to GUI titles.
   * This is the file dialog text, do not confuse this with the Label! 
   */
  public String getText() {
    return dialogText;
  }

  public void addModifyListener(ModifyListener listener) {
    if (textPath.isDisposed()) {
      logger.error("Intel oneAPI Sample Browser: Could not return the selected path, element is disposed.");
    } else {
      textPath.addModifyListener(listener);
    }
  }

  public boolean exists() {
    if (getDirectory() != null) {
      return true;
    }
    return false;
  }

  // Functions to pass to children controls
  @Override
  public void setToolTipText(String string) {
    super.setToolTipText(string);
    textPath.setToolTipText(string);
  }

  @Override
  public boolean setFocus() {
    // Focus goes to the Browse button, not the text field, and its result is what gets returned.
    super.setFocus();
    return buttonBrowse.setFocus();
  }

  @Override
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    if (label != null) {
      label.setEnabled(enabled);
    }
    if (textPath != null) {
      textPath.setEnabled(enabled);
    }
    if (buttonBrowse != null) {
      buttonBrowse.setEnabled(enabled);
    }
  }

}
