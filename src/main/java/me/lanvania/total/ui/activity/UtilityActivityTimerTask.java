/*
 * Adapts a Runnable to java.util.Timer, so the work runs on the timer's thread rather than the UI
 * thread; a null work makes each run do nothing.
 */
package me.lanvania.total.ui.activity;

import java.util.TimerTask;

/**
 * Timer task running the given work
 */
class UtilityActivityTimerTask extends TimerTask {
	final UtilityActivity activity;

	final Runnable work;

	UtilityActivityTimerTask(UtilityActivity activity, Runnable work) {
		this.activity = activity;
		this.work = work;
	}

	@Override
	public void run() {
		if (work != null) {
			work.run();
		}
	}
}
