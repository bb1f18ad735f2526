/*
 * Command handler that puts the workbench intro page into standby and then runs the standard Show
 * View handler with the same execution event. The standby request is handed to UIHelper.asyncExec,
 * separate from the view command.
 */
package com.intel.samples.ui;

import com.intel.samples.utils.UIHelper;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.e4.core.services.log.Logger;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.ShowViewHandler;
import org.eclipse.ui.intro.IIntroManager;
import org.eclipse.ui.intro.IIntroPart;

public class HideIntroShowViewHandler extends AbstractHandler {

  private final static Logger logger = PlatformUI.getWorkbench().getService(Logger.class);

  /**
   * Puts the intro into standby instead of closing it. When there is no intro part nothing
   * happens, and any exception is logged as a warning and not rethrown.
   */
  public static void hideIntroPage() {
    UIHelper.asyncExec(new Runnable() {

      @Override
      public void run() {
        try {
          IIntroManager introManager = PlatformUI.getWorkbench().getIntroManager();
          IIntroPart part = introManager.getIntro();
          if (part != null) {
            introManager.setIntroStandby(part, true);
          }
        } catch (Exception e) {
          logger.warn("Intel oneAPI Sample Browser: Setting the intro page to standby failed, message: " + e.getMessage()
              + ".");
        }
      }
    });
  }

  @Override
  public Object execute(ExecutionEvent event) throws ExecutionException {
    hideIntroPage();

    // now execute the command.
    ShowViewHandler handler = new ShowViewHandler();
    // The Show View handler's result is returned as is, and its ExecutionException propagates to
    // the caller.
    return handler.execute(event);
  }
}
