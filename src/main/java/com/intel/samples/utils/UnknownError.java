/*
 * A runtime exception that logs itself when it is constructed. Every constructor passes through
 * the four-argument one. That constructor logs the message with the stack trace of the cause, or
 * with the trace of this exception when there is no cause.
 */
package com.intel.samples.utils;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.eclipse.e4.core.services.log.Logger;
import org.eclipse.ui.PlatformUI;

public class UnknownError extends RuntimeException {
	private static final long serialVersionUID = 1L;
  	private static Logger logger = PlatformUI.getWorkbench()
            .getService(org.eclipse.e4.core.services.log.Logger.class);

  public UnknownError(String message) {
      // Suppression is turned off here; the stack trace is writable, so this exception records
      // where it arose.
      this(message, null, false, true);
  }
  
  public UnknownError(Throwable throwable) {
      // The message is taken from the cause, so a null throwable throws NullPointerException here.
      // The call stack of this exception is not recorded, so the logged trace is the cause's.
      this(throwable.getMessage(), throwable, false, false);
  }

  public UnknownError(String message, Throwable throwable) {
      this(message, throwable, false, false);
  }
  
  public UnknownError(String message, Throwable throwable, boolean enableSuppression, boolean writeableCallStack) {
      super(message, throwable, enableSuppression, writeableCallStack);

      String stackTrace = "No stack trace available.";
      
      if (throwable != null) {
          stackTrace = ExceptionUtils.getStackTrace(throwable);
      } else {
          // With no cause, the exception's own trace is logged. That trace is empty when
          // writeableCallStack is false, for example when the two-argument constructor gets a null
          // throwable.
          stackTrace = ExceptionUtils.getStackTrace(this);
      }

      // Nothing is logged when both the message and the cause's message are null.
      if (message != null) {
          logger.error("Intel oneAPI Sample Browser: " + message + ":\n" + stackTrace + ".");
      } else if (throwable != null && throwable.getMessage() != null) {
          logger.error("Intel oneAPI Sample Browser: " + throwable.getMessage() + ":\n" + stackTrace + ".");
      }
  }
}
