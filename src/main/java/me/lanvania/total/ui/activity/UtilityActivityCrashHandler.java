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

	UtilityActivityCrashHandler(UtilityActivity activity) {
		this.activity = activity;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable me) {
		me.printStackTrace();
		File f = new File(activity.getExternalFilesDir(null) + "/totalplayer.log");
		// Deleting first means the file holds only the latest crash trace.
		if (f.exists()) {
			f.delete();
		}
		PrintWriter out;
		try {
			out = new PrintWriter(new FileOutputStream(f));
			me.printStackTrace(out);
			out.flush();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}
}
