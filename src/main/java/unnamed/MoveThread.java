package unnamed;

final class MoveThread extends Thread {
	private final Cooldown game;
	private final int index;

	MoveThread(Cooldown game, int index) {
		super();
		this.game = game;
		this.index = index;
	}

	/**
	 * Computes the move outside the lock, then stops the timer and either wakes waiters on cancel
	 * or runs the completion callback.
	 */
	public final void run() {
		try {
			game.setIndex(game.getBoard().computeMove(index));
			Cooldown game = this.game;
			synchronized (game.getLock()) {
				game.getTimer().cancel();
				game.clearTimer(null);
				game.setRunning(false);
				if (game.isCancelled()) {
					game.getLock().notifyAll();
				} else {
					game.getOnDone().run();
				}
			}
		} catch(Throwable failure) {
			MathUtil.logError(failure);
		}
	}
}
