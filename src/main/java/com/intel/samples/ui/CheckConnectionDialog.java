package com.intel.samples.ui;

import com.intel.samples.core.SampleProvider;
import com.intel.samples.utils.Settings;
import com.intel.samples.utils.UIHelper;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.PreferencesUtil;

/**
 * Dialog that polls a test URL on a background thread and closes itself once the URL can be read.
 * OK opens the network preferences and leaves the dialog open.
 */
public class CheckConnectionDialog extends TrayDialog {
  private static final int CONNECT_TIMEOUT = 5000;
  private static final int RETRY_PAUSE = 1000;
  private static final String CONNECT_TEST_URL = "https://connection-test.example/iss-test.txt";
  /**
   * Milliseconds, passed to URLConnection.setConnectTimeout and setReadTimeout. With the default
   * of 5000, a host that never answers costs up to 5 seconds per attempt.
   */
  private int connectionTimeout = CONNECT_TIMEOUT;
  private String connectionTestUrl = CONNECT_TEST_URL;
  private Composite composite;
  private Label status;
  /**
   * Starts at 1 and the loop runs while it is at most 20, so there are at most 20 attempts before
   * the thread stops quietly and the dialog stays open.
   */
  private int retries = 1;

  /**
   * Constructor for a Check connection dialog
   * 
   * @param shell          - the parent shell
   * @param settings       - the settings to read the timeout and test URL from, may be null
   */
  public CheckConnectionDialog(Shell shell, Settings settings) {
    super(shell);
    // Without settings, the compiled-in timeout and URL stay in effect.
    if (settings != null) {
      connectionTimeout = settings.getInt("IOT_CONNECT_TIMEOUT",
          CONNECT_TIMEOUT);
      connectionTestUrl = settings.getString("IOT_CONNECT_TEST_URL",
          CONNECT_TEST_URL);
    }
  }

  /**
   * Constructor for a Check connection dialog
   * 
   * @param shell   - the parent shell
   * @param timeout - the timeout to use
   * @param url     - the alternate URL to test
   */
  public CheckConnectionDialog(Shell shell, int timeout, String url) {
    super(shell);
    // The values are taken as given. A malformed URL makes every attempt fail inside connect(),
    // and a negative timeout makes setConnectTimeout throw, which also counts as a failure.
    this.connectionTimeout = timeout;
    this.connectionTestUrl = url;
  }

  public boolean isHelpAvailable() {
    return false;
  }

  protected boolean isResizable() {
    return false;
  }

  @Override
  protected void configureShell(Shell newShell) {
    super.configureShell(newShell);
    newShell.setText("Checking internet connection"); //$NON-NLS-1$
  }

  /**
   * The timeout bounds both the connect and the read, so a server that accepts the connection but
   * never sends data ends the attempt too.
   */
  private void connect() throws IOException {
    URL url = new URL(connectionTestUrl);
    URLConnection connection = url.openConnection();
    connection.setConnectTimeout(connectionTimeout);
    connection.setReadTimeout(connectionTimeout);

    try (InputStream in = connection.getInputStream()) {
      // At most one byte is read, and only if one is already buffered. Getting the stream without
      // an exception is what counts as connected.
      if (in.available() > 0)
        in.read();
    }
  }

  /**
   * Any exception, including a malformed URL, counts as a failed attempt rather than an error.
   */
  protected boolean checkConnect() {
    try {
      connect();
      return true;
    } catch (Exception e) {
      // Connection failed
    }
    return false;
  }

  private void startConnectLoop() {
    new Thread(new Runnable() {

      @Override
      public void run() {
        // The loop reads composite from a worker thread. It stops once the dialog area is
        // disposed, so closing or cancelling ends the retries after the attempt in progress.
        while (CheckConnectionDialog.this.composite != null
            && !CheckConnectionDialog.this.composite.isDisposed()
            && CheckConnectionDialog.this.retries <= 20) {
          CheckConnectionDialog.this.retries++;

          if (CheckConnectionDialog.this.checkConnect()) {
            // Returning here stops further attempts. Closing the dialog is posted to the UI
            // thread.
            onConnected();
            return;
          } else {
            // A pause follows each failed attempt, so an immediate failure such as a refused
            // connection does not use up all 20 attempts before the settings can be fixed.
            onConnectionFailed();
            try {
              Thread.sleep(RETRY_PAUSE);
            } catch (InterruptedException e) {
              return;
            }
          }
        }
      }
    }).start();
  }

  private void onConnected() {
    UIHelper.asyncExec(composite, new Runnable() {

      @Override
      public void run() {
        // The dialog may have been cancelled between posting this runnable and running it. The
        // disposed check prevents a refresh and a second close.
        if (!CheckConnectionDialog.this.composite.isDisposed()) {
          SampleProvider.INSTANCE.asyncRefresh();
          close();
        }
      }
    });
  }

  private void onConnectionFailed() {
    setStatus("Connection to internet failed, retrying");
  }

  private void setStatus(String msg) {
    // Posted from the worker thread. The null and disposed checks cover a dialog that closed in
    // the meantime.
    UIHelper.exec(new Runnable() {

      @Override
      public void run() {
        if (status != null && !status.isDisposed()) {
          status.setText(msg);
        }
      }
    });
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    composite = (Composite) super.createDialogArea(parent);
    Composite container = new Composite(composite, SWT.NONE);
    container.setLayout(new GridLayout());

    Label description = new Label(container, SWT.WRAP);
    description.setLayoutData(
        new GridData(SWT.FILL, SWT.FILL, true, true));
    description.setText("An internet connection is required to download the samples.\n"
        + "Please make sure you are connected to the internet and the proxy is correctly configured.\n");

    Group statusGroup = new Group(container, SWT.NONE);
    statusGroup.setLayout(new GridLayout());
    statusGroup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    statusGroup.setText("Status");

    status = new Label(statusGroup, SWT.NONE);
    status.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    status.setText("Attempting to connect...");

    ProgressBar bar = new ProgressBar(statusGroup, SWT.INDETERMINATE);
    bar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

    // Started last, so composite and status already exist when the worker thread first reads them.
    startConnectLoop();
    return composite;
  }

  @Override
  protected void createButtonsForButtonBar(Composite parent) {
    super.createButtonsForButtonBar(parent);
    Button okButton = getButton(IDialogConstants.OK_ID);
    okButton.setText("Change network settings");
    // Set again because the new OK label is longer than the default, and the button size is
    // recomputed from the text.
    setButtonLayoutData(okButton);
    setButtonLayoutData(getButton(IDialogConstants.CANCEL_ID));
  }

  @Override
  protected void okPressed() {
    // Opens the workbench network preference page so the proxy can be fixed. The dialog stays open
    // and keeps retrying until its attempts run out.
    PreferenceDialog pref = PreferencesUtil.createPreferenceDialogOn(getShell(),
        "org.eclipse.ui.net.NetPreferences", null, null);
    if (pref != null) {
      pref.setBlockOnOpen(true);
      pref.open();
    }
  }

  protected boolean isComplete() {
    return true;
  }
}
