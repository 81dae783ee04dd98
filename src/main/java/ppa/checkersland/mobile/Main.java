/*
 * MIDlet entry point that builds one checkers canvas and, on each start, either resumes the menu
 * or empties the display stack and goes back to the first screen. On destruction it saves the
 * variant, delay index and mode as one three-byte record. exitGame reaches the single instance
 * through a static field, so it can run that save before notifying the platform.
 */
package ppa.checkersland.mobile;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

import unnamed.CheckersCanvas;
import unnamed.MenuDialog;
import unnamed.MathUtil;

public class Main extends MIDlet {
	private static Main instance = null;
	private CheckersCanvas canvas;

	public Main() {
		instance = this;
		canvas = new CheckersCanvas(Display.getDisplay(this));
	}

	protected void startApp() {
		if (canvas.visible) {
			canvas.visible = false;
			MenuDialog.resume();
		} else {
			canvas.displayStack.setSize(0);
			canvas.back();
		}
	}

	protected void pauseApp() {
		canvas.repaint();
	}

	protected void destroyApp(boolean unconditional) {
		if (canvas != null) {
			try {
				try {
					// Deleting first leaves the new store with exactly one record; a store that
					// does not exist yet is ignored.
					RecordStore.deleteRecordStore("checkersland");
				} catch(RecordStoreNotFoundException e) {
				}
				RecordStore store = RecordStore.openRecordStore("checkersland", true);
				try {
					// Record layout is three bytes: variant, level, mode, each cast to byte.
					byte[] buffer = new byte[3];
					buffer[0] = (byte)canvas.board.getVariant();
					buffer[1] = (byte)canvas.delayIndex;
					buffer[2] = (byte)canvas.mode;
					store.addRecord(buffer, 0, buffer.length);
				} finally {
					store.closeRecordStore();
				}
			} catch(RecordStoreException failure) {
				MathUtil.logError(failure);
			}
		}
		this.canvas = null;
	}

	public static void exitGame() {
		if (instance != null) {
			instance.destroyApp(false);
			instance.notifyDestroyed();
		}
	}
}
