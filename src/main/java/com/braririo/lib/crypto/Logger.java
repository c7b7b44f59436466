/*
 * Routes static log calls to one BaseLogger held in a volatile field, and skips the call when that
 * field is null. The default LogcatLogger writes to Android Log. It tags each message with the
 * caller's simple class name unless a tag is given, and when showLocation is set it prefixes the
 * method, file and line. callerElement finds that caller by walking the stack past the Logger
 * frames. BaseLogger supplies no-op methods, so a subclass overrides only the levels it needs.
 */
package com.braririo.lib.crypto;

import android.util.Log;

public final class Logger {
  private static volatile BaseLogger delegate = new LogcatLogger();

  private Logger() {

  }

  public static void verbose(String msg) {
    if (delegate != null) {
      delegate.verbose(msg);
    }
  }

  public static void verboseWithTag(String tag, String msg) {
    if (delegate != null) {
      delegate.verboseWithTag(tag, msg);
    }
  }

  public static void info(String msg) {
    if (delegate != null) {
      delegate.info(msg);
    }
  }

  public static void debug(String msg) {
    if (delegate != null) {
      delegate.debug(msg);
    }
  }

  public static void debugWithTag(String tag, String msg) {
    if (delegate != null) {
      delegate.debugWithTag(tag, msg);
    }
  }

  public static void warn(String msg) {
    if (delegate != null) {
      delegate.warn(msg);
    }
  }

  public static void warnWithThrowable(String msg, Throwable throwable) {
    if (delegate != null) {
      delegate.warnWithThrowable(msg, throwable);
    }
  }

  public static void error(String msg) {
    if (delegate != null) {
      delegate.error(msg);
    }
  }

  public static void errorWithThrowable(String msg, Throwable throwable) {
    if (delegate != null) {
      delegate.errorWithThrowable(msg, throwable);
    }
  }

  // Priorities here rank info (3) below debug (4).
  private static class LogcatLogger extends BaseLogger {

    @Override
    public void verbose(String msg) {
      log(Log.VERBOSE, null, msg, null);
    }

    @Override
    public void verboseWithTag(String tag, String msg) {
      log(Log.VERBOSE, tag, msg, null);
    }

    @Override
    public void info(String msg) {
      log(3, null, msg, null);
    }

    @Override
    public void debug(String msg) {
      log(4, null, msg, null);
    }

    @Override
    public void debugWithTag(String tag, String msg) {
      log(4, tag, msg, null);
    }

    @Override
    public void warn(String msg) {
      log(Log.WARN, null, msg, null);
    }

    @Override
    public void warnWithThrowable(String msg, Throwable throwable) {
      log(Log.WARN, null, msg, throwable);
    }

    @Override
    public void error(String msg) {
      log(Log.ERROR, null, msg, null);
    }

    @Override
    public void errorWithThrowable(String msg, Throwable throwable) {
      log(Log.ERROR, null, msg, throwable);
    }

    /**
     * Messages under 4000 chars go out in one call; longer ones are split on newlines, so a single
     * line over that size is still printed whole. For a null tr the stack-trace text is empty,
     * which leaves a trailing newline.
     */
    private void log(int priority, String tag, String msg, Throwable tr) {
      if (isLoggable(priority)) {
        StackTraceElement caller = callerElement();
        String tagStr = tag;
        if (tagStr == null) {
          tagStr = simpleClassName(caller);
        }
        String msgStr = showLocation ? (caller.getMethodName()
          + "(" + caller.getFileName() + ":" + caller.getLineNumber() + ") ") : "";
        msgStr = msgStr + msg + "\n" + Log.getStackTraceString(tr);
        if (msgStr.length() < 4000) {
          printLog(priority, tagStr, msgStr);
        } else {
          // Leftover is too long for one shot. Let's do it line by line instead.
          String[] lines = msgStr.split("\n");
          for (String line : lines) {
            printLog(priority, tagStr, line);
          }
        }
      }
    }

    private static void printLog(int priority, String tag, String msg) {
      switch (priority) {
        case Log.VERBOSE:
          Log.v(tag, msg);
          break;
        // These literal priorities pair 3 with Log.i and 4 with Log.d. Any value not listed, such
        // as one above Log.ERROR, is logged through Log.wtf.
        case 3:
          Log.i(tag, msg);
          break;
        case 4:
          Log.d(tag, msg);
          break;
        case Log.WARN:
          Log.w(tag, msg);
          break;
        case Log.ERROR:
          Log.e(tag, msg);
          break;
        default:
          Log.wtf(tag, msg);
          break;
      }
    }
  }


  public abstract static class BaseLogger {
    /**
     * Defaults to Log.VERBOSE (2), the lowest priority used here, so every level passes
     * isLoggable.
     */
    protected int minLevel = Log.VERBOSE;
    protected boolean showLocation = true;

    /**
     * Returns the first frame that follows a frame of Logger itself. Nested classes such as
     * LogcatLogger have their own $ names, so they do not count as self. For Logger.debug called
     * from Foo.bar, the frames run callerElement, log, nested debug, Logger.debug, Foo.bar, and
     * Foo.bar is returned. Returns null when no Logger frame is on the stack.
     */
    static StackTraceElement callerElement() {
      StackTraceElement[] elements = Thread.currentThread().getStackTrace();
      boolean seenSelf = false;
      for (StackTraceElement element : elements) {
        boolean self = element.getClassName().equals(Logger.class.getName());
        if (seenSelf && !self) {
          return element;
        }
        seenSelf = self;
      }
      return null;
    }

    /**
     * Keeps the text after the last dot, so "a.b.Foo$Inner" gives "Foo$Inner". With no dot,
     * lastIndexOf returns -1 and the whole name is kept.
     */
    static String simpleClassName(StackTraceElement element) {
      String className = element.getClassName();
      int lastDotIndex = className.lastIndexOf(".");
      return className.substring(lastDotIndex + 1);
    }

    protected boolean isLoggable(int priority) {
      return priority >= minLevel;
    }

    public void verbose(String msg) {

    }

    public void verboseWithTag(String tag, String msg) {

    }

    public void info(String msg) {

    }

    public void debug(String msg) {

    }

    public void debugWithTag(String tag, String msg) {

    }

    public void warn(String msg) {

    }

    public void warnWithThrowable(String msg, Throwable throwable) {

    }

    public void error(String msg) {

    }

    public void errorWithThrowable(String msg, Throwable throwable) {

    }
  }
}
