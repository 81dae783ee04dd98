/*
 * Timer task that, under the game's lock, stops the board's move search if it is still running.
 */
package unnamed;

import java.util.TimerTask;

final class AutoMoveTask extends TimerTask {
	private final Cooldown game;

	AutoMoveTask(Cooldown game) {
		super();
		this.game = game;
	}

	public final void run() {
		synchronized (Cooldown.getLock(game)) {
			if (Cooldown.isRunning(game)) {
				Cooldown.getBoard(game).stopSearch();
			}
		}
	}
}
