/*
 * Logs an uncaught exception to logcat and to totalplayer.log in the activity's external files
 * directory. It then passes the exception to the handler that was installed before any
 * UtilityActivityCrashHandler, or kills the process if there was none.
 */
package me.lanvania.total.ui.activity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintWriter;

/**
 * Uncaught exception handler
 */
class UtilityActivityCrashHandler implements Thread.UncaughtExceptionHandler {
	final UtilityActivity activity;
	/**
	 * The handler this one delegates to; the unwrapping in the constructor keeps it from being
	 * another UtilityActivityCrashHandler.
	 */
	private final Thread.UncaughtExceptionHandler defaultHandler;

	UtilityActivityCrashHandler(UtilityActivity activity) {
		this.activity = activity;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// Each screen's onCreate installs a new handler; chain to the system's, not to an earlier screen's.
		this.defaultHandler = current instanceof UtilityActivityCrashHandler ? ((UtilityActivityCrashHandler) current).defaultHandler : current;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable me) {
		me.printStackTrace();
		File f = new File(activity.getExternalFilesDir(null) + "/totalplayer.log");
		// Removing the old log means the file holds only the most recent crash trace.
		if (f.exists()) {
			f.delete();
		}
		PrintWriter out;
		try {
			out = new PrintWriter(new FileOutputStream(f));
			me.printStackTrace(out);
			out.flush();
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, me);
		} else {
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}
}
