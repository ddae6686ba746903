package unnamed;

/**
 * This is not reset on start. elapsedTime keeps the last measured value until it is recomputed.
 */
public final class Stopwatch {

	private long elapsedTime;
	private long startTime;
	private long stopTime;

	private boolean running;

	/**
	 * Stop the timer. Take the difference between start
	 * and stop times, and return that.
	 * 
	 * @return Time in milliseconds
	 */

	public final synchronized long stop() {
		stopTime = System.currentTimeMillis();
		// Calling stop without start measures from 0, the epoch.
		elapsedTime = stopTime - startTime;
		running = false;
		return elapsedTime;
	}

	/**
	 * Start the timer. The running boolean is then set to true,
	 * to reflect that action.
	 */

	public final synchronized void start() {
		startTime = System.currentTimeMillis();
		running = true;
	}

	/**
	 * Returns the elapsed time in milliseconds; while running, measured up
	 * to now.
	 */

	public final synchronized long getElapsedTime() {

		if (running) {
			// While running, each read overwrites elapsedTime with the live value.
			elapsedTime = System.currentTimeMillis() - startTime;
		}

		return elapsedTime;
	}

	/**
	 * Show the time as computed by getElapsedTime().
	 */

	public final String toString() {
		return String.valueOf(getElapsedTime());
	}

}
