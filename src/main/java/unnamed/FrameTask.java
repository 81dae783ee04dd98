/*
 * Timer task that stores its value as the canvas's pending state under the canvas lock, then
 * requests a repaint.
 */
package unnamed;

import java.util.TimerTask;

final class FrameTask extends TimerTask {
	private final CheckersCanvas canvas;
	private final int value;

	public FrameTask(CheckersCanvas canvas, int value) {
		super();
		this.canvas = canvas;
		this.value = value;
	}

	public final void run() {
		synchronized (canvas.lock) {
			canvas.pendingState = this.value;
		}
		this.canvas.repaint();
	}
}
