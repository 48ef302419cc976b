package com.ixravex.app.util;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

/**
 * Callbacks run on the Looper of the thread that constructs the timer, through the no-argument
 * Handler.
 */
public abstract class IntervalTimer {
	/**
	 * Duration in millis from start until the countdown is done.
	 */
	private final long millisInFuture;

	/**
	 * The interval in millis that the user receives callbacks
	 */
	private final long intervalMillis;

	private long finishTime;

	private boolean cancelled = false;

	/**
	 * @param millisInFuture
	 *            The number of millis in the future from the call to
	 *            {@link #start()} until the countdown is done and
	 *            {@link #onFinish()} is called.
	 * @param countDownInterval
	 *            The interval along the way to receive {@link #onTick(long)}
	 *            callbacks.
	 */
	public IntervalTimer(long millisInFuture, long countDownInterval) {

		this.millisInFuture = millisInFuture;
		this.intervalMillis = countDownInterval;
	}

	/**
	 * Cancel the countdown.
	 */
	public final void cancel() {
		synchronized (lock) {
			cancelled = true;
			// Message 1 is the only message the handler uses.
			handler.removeMessages(1);
		}
	}

	public abstract void onFinish();

	public abstract void onTick(long millisUntilFinished);

	/**
	 * Start the countdown.
	 * Call it again to re-use the timer after it finishes.
	 */
	public synchronized final IntervalTimer start() {

		// A non-positive duration calls onFinish synchronously, with no ticks.
		if (this.millisInFuture <= 0) {
			onFinish();
			return this;
		}

		this.finishTime = SystemClock.elapsedRealtime() + millisInFuture;
		synchronized (lock) {
			cancelled = false;
		}
		handler.sendMessage(handler.obtainMessage(1));
		return this;
	}

	private Object lock = new Object();

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// Locks the same monitor as start(). cancel() uses the separate lock.
			synchronized (IntervalTimer.this) {
				final long millisRemaining = finishTime - SystemClock.elapsedRealtime();

				if (millisRemaining <= 0) {
					onFinish();
				} else if (millisRemaining < intervalMillis) {
					synchronized (lock) {
						if (!cancelled) {
							sendMessageDelayed(obtainMessage(1),
									millisRemaining);
						}
					}
				} else {

					// The delay is measured from before onTick, so onTick's run time counts
					// against the interval.
					final long lastTickStart = SystemClock.elapsedRealtime();
					onTick(millisRemaining);

					long delay;
					synchronized (lock) {
						if (!cancelled) {
							delay = lastTickStart + intervalMillis
									- SystemClock.elapsedRealtime();

							// intervalMillis must be positive or this loop never ends. Overrun
							// intervals are skipped: with interval 1000 and a 2500 ms onTick,
							// -1500 becomes 500.
							while (delay < 0) {
								delay += intervalMillis;
							}

							sendMessageDelayed(obtainMessage(1), delay);
						}
					}

				}
			}
		}
	};

}
