/*
 * Runs the board's best-move search and stores the result. Then, under the game lock, it cancels
 * and clears the timer, clears the running flag, and either wakes waiters if cancelled or runs the
 * completion callback.
 */
package unnamed;

final class MoveThread extends Thread {
	private final Cooldown game;
	private final int index;

	MoveThread(Cooldown game, int index) {
		super();
		this.game = game;
		this.index = index;
	}

	public final void run() {
		try {
			Cooldown.setIndex(game, Cooldown.getBoard(game).findBestMove(index));
			synchronized (Cooldown.getLock(game)) {
				Cooldown.getTimer(game).cancel();
				Cooldown.clearTimer(game);
				Cooldown.clearRunning(game);
				if (Cooldown.isCancelled(game)) {
					Cooldown.getLock(game).notifyAll();
				} else {
					Cooldown.getOnDone(game).run();
				}
			}
		} catch(Throwable failure) {
			MathUtil.logError(failure);
		}
	}
}
