/*
 * Runs the computer's thinking period: start marks it running, begins the board search, schedules
 * an AutoMoveTask after the chosen delay and starts a low-priority MoveThread. The static
 * accessors give those tasks the lock, board, timer, running flag and completion Runnable.
 */
package unnamed;

import java.util.Timer;

public final class Cooldown {
	private final Object lock = new Object();
	private final Board2 board;
	private final Runnable onDone;
	private boolean running;
	private boolean cancelled;
	private Timer timer;
	private int index;

	// Delays in seconds.
	private static final int[] DELAYS = { 2, 3, 4, 5, 10, 20, 30, 60 };

	public Cooldown(Board2 board, Runnable onDone) {
		this.board = board;
		this.onDone = onDone;
	}

	/** Starts the delay selected by the given index and the search thread. */
	public final void start(int index) {
		synchronized (lock) {
			// A second start before clearRunning resets running fails this check.
			MathUtil.require(!running);
			running = true;
			cancelled = false;
			board.startSearch();
			timer = new Timer();
			// E.g. index 1 waits 3 × 1000 = 3000 ms.
			timer.schedule(new AutoMoveTask(this), DELAYS[index] * 1000);
			Thread t = new MoveThread(this, index);
			t.setPriority(Thread.MIN_PRIORITY);
			t.start();
		}
	}

	public final int getIndex() {
		return index;
	}

	static Object getLock(Cooldown cooldown) {
		return cooldown.lock;
	}

	static boolean isRunning(Cooldown cooldown) {
		return cooldown.running;
	}

	static Board2 getBoard(Cooldown cooldown) {
		return cooldown.board;
	}

	static void setIndex(Cooldown cooldown, int index) {
		cooldown.index = index;
	}

	static Timer getTimer(Cooldown cooldown) {
		return cooldown.timer;
	}

	static void clearTimer(Cooldown cooldown) {
		cooldown.timer = null;
	}

	static void clearRunning(Cooldown cooldown) {
		cooldown.running = false;
	}

	static boolean isCancelled(Cooldown cooldown) {
		return false;
	}

	static Runnable getOnDone(Cooldown cooldown) {
		return cooldown.onDone;
	}
}
