/*
 * Runs the real MIDlet inside MicroEmulator's headless host and checks the canvas, menus and saved
 * settings through the same entry points the host uses. Each test gets a fresh start from
 * startMidlet and waits until the canvas is the current screen. Input goes in through key, action
 * and tap, which call the canvas handlers and then settle until the event thread has caught up.
 * Screens are switched with choose and back, and waitFor polls for the expected change. After each
 * test the game exits and its record store is deleted, so the next start finds no saved settings.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

import ppa.checkersland.mobile.Main;

/**
 * The screen jobs, through the real MIDlet in MicroEmulator's headless host: the canvas's own key
 * and pointer handlers and the lists' command listener, as the host calls them.
 */
public class CanvasTest {
	// The default device's canvas is 176 x 176: the 20-pixel sprite set, the 8 x 8 board 8 pixels in.
	private static final int CELL = 20, ORIGIN = 8;

	private CheckersCanvas canvas;

	@Before
	public void start() throws Exception {
		canvas = startMidlet();
	}

	@After
	public void exit() throws Exception {
		// The exit runs first so that the settings record is already written when the store is
		// deleted; the not-found case covers runs where nothing was saved.
		Main.exitGame();
		try {
			RecordStore.deleteRecordStore("checkersland");
		} catch (RecordStoreNotFoundException e) {
		}
	}

	private static CheckersCanvas startMidlet() throws Exception {
		// Cleared so that the read below gets the canvas made by this start, not the one left over
		// from an earlier test.
		CheckersCanvas.instance = null;
		// The first start sets the host up; later ones start the MIDlet again in the same host,
		// with the same record stores.
		if (MIDletBridge.getMicroEmulator() == null)
			Headless.main(new String[] { "--appclassloader", "system", "--rms", "memory",
				"ppa.checkersland.mobile.Main" });
		else
			((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		final CheckersCanvas canvas = CheckersCanvas.instance;
		waitFor("the canvas is current", new Condition() {
			boolean holds() {
				return current() == canvas;
			}
		});
		return canvas;
	}

	abstract static class Condition {
		abstract boolean holds();
	}

	private static void waitFor(String what, Condition condition) throws Exception {
		// Polls every 20 ms and fails with the message once 15 seconds pass, then settles so that
		// the paints triggered by the change are done too.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.holds()) {
			assertTrue(what, System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
		settle();
	}

	/** Waits until the host's event thread has served the paints queued so far. */
	private static void settle() throws Exception {
		final CountDownLatch done = new CountDownLatch(1);
		// callSerially runs the latch after the events already queued, so reaching zero means they
		// have been served; a 10-second wait that runs out fails the test.
		access().getDisplay().callSerially(new Runnable() {
			public void run() {
				done.countDown();
			}
		});
		assertTrue(done.await(10, TimeUnit.SECONDS));
	}

	private static DisplayAccess access() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	private static Displayable current() {
		return access().getCurrent();
	}

	private void key(int keyCode) throws Exception {
		// Calls the handler on the test thread, as the host would, instead of going through the
		// host's key queue.
		canvas.keyPressed(keyCode);
		settle();
	}

	private void action(int gameAction) throws Exception {
		// Uses the canvas's own mapping, so the test follows whatever key the device assigns to
		// the action.
		key(canvas.getKeyCode(gameAction));
	}

	private void tap(int column, int row) throws Exception {
		// Aims at the cell centre with row 0 at the bottom; c3 (2, 2) gives x = 8 + 40 + 10 = 58
		// and y = 8 + 5 * 20 + 10 = 118.
		canvas.pointerPressed(ORIGIN + column * CELL + CELL / 2, ORIGIN + (7 - row) * CELL + CELL / 2);
		settle();
	}

	private void openMenu(int keyCode) throws Exception {
		key(keyCode);
		waitForAnother(canvas);
	}

	/** Taps from, then to unless the move is already chosen, and waits until it is played. */
	private void tapMove(Point from, Point to) throws Exception {
		// The history count before the taps; a move counts as played once it grows.
		final int moves = canvas.board.historyPos;
		tap(from.column, from.row);
		// The first tap can already settle the whole move when only one path leads from that cell,
		// and then the second tap is skipped.
		if (canvas.board.currentPath == null) tap(to.column, to.row);
		waitFor("the move is played", new Condition() {
			boolean holds() {
				return canvas.board.historyPos > moves;
			}
		});
	}

	/** Chooses the entry with that label in the current list; a menu list fires it at once. */
	private static void choose(String label) throws Exception {
		List list = (List) current();
		for (int i = 0; i < list.size(); i++)
			if (list.getString(i).equals(label)) list.setSelectedIndex(i, true);
		assertEquals(label, list.getString(list.getSelectedIndex()));
		// Only the main menu is fired here; the other lists just get the selection and are left
		// later through back().
		if (list.getTitle().equals("Шашечный Мир")) {
			access().commandAction(List.SELECT_COMMAND, list);
			waitForAnother(list);
		}
	}

	private static void back() throws Exception {
		Displayable screen = current();
		// Builds a BACK command and passes it with the current screen to the host's listener, the
		// way a soft key would.
		access().commandAction(new Command("Назад", Command.BACK, 1), screen);
		waitForAnother(screen);
	}

	private static void waitForAnother(final Displayable screen) throws Exception {
		waitFor("another screen than " + screen, new Condition() {
			boolean holds() {
				return current() != screen;
			}
		});
	}

	private boolean pieceAt(int column, int row, boolean light) {
		CellInfo ci = new CellInfo();
		canvas.board.readCell(column, row, ci);
		// True when the cell is occupied and the piece's forward flag matches light; a light piece
		// on d4 after c3-d4 has forward set.
		return !ci.isEmpty() && ci.forward == light;
	}

	private static String title() {
		return current().getTitle();
	}

	@Test
	public void startsWithTheSavedSettings() throws Exception {
		// With no saved record the start uses variant 2, 12 pieces a side, and the first side to
		// move.
		assertEquals(2, canvas.board.getVariant());
		assertArrayEquals(new int[] { 12, 12 }, Board2Test.count(canvas.board));
		assertTrue(canvas.board.isBlackTurn());

		canvas.setVariant(14);
		canvas.layout();
		canvas.delayIndex = 4;
		canvas.setGameMode(1);
		Main.exitGame();
		RecordStore store = RecordStore.openRecordStore("checkersland", false);
		// On exit the settings are saved as record 1, three bytes: variant, delay index, mode.
		assertArrayEquals(new byte[] { 14, 4, 1 }, store.getRecord(1));
		store.closeRecordStore();

		canvas = startMidlet();
		assertEquals(14, canvas.board.getVariant());
		assertEquals(4, canvas.delayIndex);
		assertEquals(1, canvas.mode);
		// The restart restores only the settings: the history is empty and the board is newly set
		// up.
		assertEquals(0, canvas.board.historyPos);
		assertArrayEquals(new int[] { 12, 12 }, Board2Test.count(canvas.board));
	}

	@Test
	public void userMovesWithKeysAndTapsAndTheComputerReplies() throws Exception {
		// The menu's longest think (Профессионал), so that the computer still thinks at the tap below.
		canvas.delayIndex = 6;
		// The cursor starts on d4: to c3, select, to d4, select.
		action(Canvas.LEFT);
		action(Canvas.DOWN);
		action(Canvas.FIRE);
		// c3 is the first cell of the chosen path.
		assertEquals(new Point(2, 2), canvas.board.path.elementAt(0));
		action(Canvas.RIGHT);
		action(Canvas.UP);
		action(Canvas.FIRE);
		// A tap outside the board while the computer thinks opens no menu.
		canvas.pointerPressed(0, 0);
		settle();
		// The canvas stays current, so the tap did not open a menu.
		assertSame(canvas, current());
		canvas.delayIndex = 0;
		// A zero delay and a stop end the long think, so the reply (history 2) arrives quickly.
		canvas.board.stopSearch();
		waitFor("the computer replies", new Condition() {
			boolean holds() {
				return canvas.board.historyPos == 2;
			}
		});
		assertFalse(pieceAt(2, 2, true));
		assertTrue(pieceAt(3, 3, true));
		assertTrue(canvas.board.isBlackTurn());

		// The user's second move by tapping: the cells of the first legal move.
		Vector moves = new Vector();
		// The cells of legal move 0, built the same way as in Board2Test.notation.
		canvas.board.matchLine(moves, 0, 2);
		Point[] move = (Point[]) moves.elementAt(0);
		tapMove(move[0], move[1]);
		waitFor("the computer replies again", new Condition() {
			boolean holds() {
				return canvas.board.historyPos == 4;
			}
		});
	}

	@Test
	public void undoRedoDropAndCursorKeys() throws Exception {
		canvas.setGameMode(1);
		tapMove(new Point(2, 2), new Point(3, 3));
		int[] after = canvas.board.snapshot();

		key(Canvas.KEY_NUM4);
		// In mode 1 no reply follows the move, so one step of undo brings the history back to 0.
		assertEquals(0, canvas.board.historyPos);
		assertTrue(pieceAt(2, 2, true));
		assertTrue(canvas.board.isBlackTurn());
		key(Canvas.KEY_NUM6);
		assertEquals(1, canvas.board.historyPos);
		assertArrayEquals(after, canvas.board.snapshot());
		assertFalse(canvas.board.isBlackTurn());

		// # and * go to the legal cell after and before the cursor (d4, then d6); 0 selects there.
		key(Canvas.KEY_POUND);
		key(Canvas.KEY_NUM0);
		// d6, the cell after d4 in the order used by the # key.
		assertEquals(new Point(3, 5), canvas.board.path.elementAt(0));
		key(Canvas.KEY_NUM5);
		assertTrue(canvas.board.path.isEmpty());
		key(Canvas.KEY_STAR);
		key(Canvas.KEY_NUM0);
		assertEquals(new Point(1, 5), canvas.board.path.elementAt(0));
		key(Canvas.KEY_NUM5);

		// A capture that branches after e5:c3: 8 drops c3, 5 drops the rest.
		String[] moves = { "d6-e5", "d2-c3", "h6-g5", "e1-d2", "e7-d6", "c3-b4" };
		// These moves go straight to the board, skipping the canvas handlers and the wait.
		for (int i = 0; i < moves.length; i++) Board2Test.play(canvas.board, moves[i]);
		tap(4, 4);
		// Tapping e5 gives a path of two cells, e5 and c3, because the capture only branches after
		// c3.
		assertEquals(2, canvas.board.path.size());
		key(Canvas.KEY_NUM8);
		assertEquals(1, canvas.board.path.size());
		key(Canvas.KEY_NUM5);
		assertTrue(canvas.board.path.isEmpty());
	}

	@Test
	public void menuChangesTheGame() throws Exception {
		canvas.setGameMode(1);
		tapMove(new Point(2, 2), new Point(3, 3));
		openMenu(Canvas.KEY_NUM1);
		assertEquals("Шашечный Мир", title());
		choose("Новая игра");
		assertSame(canvas, current());
		// The new game clears the history and puts c3's piece back.
		assertEquals(0, canvas.board.historyPos);
		assertTrue(pieceAt(2, 2, true));

		openMenu(Canvas.KEY_NUM1);
		choose("Режимы игры");
		choose("Чел VS Комп");
		back();
		// Each submenu choice has taken effect once back has returned to the main menu.
		assertEquals(3, canvas.mode);
		choose("Сложность");
		choose("Профессионал");
		back();
		assertEquals(6, canvas.delayIndex);
		choose("Тип шашек");
		choose("Турецкие");
		back();
		assertEquals(15, canvas.board.getVariant());
		// The variant chosen in the menu sets up 16 pieces a side.
		assertArrayEquals(new int[] { 16, 16 }, Board2Test.count(canvas.board));

		choose("Помощь");
		assertTrue(current() instanceof Form);
		back();
		assertEquals("Шашечный Мир", title());
		choose("Об игре");
		Displayable splash = current();
		assertTrue(splash instanceof MenuDialog);
		// The about screen is closed by key 5, passed in through the host, which returns to the
		// main menu.
		access().keyPressed(Canvas.KEY_NUM5);
		waitForAnother(splash);
		assertEquals("Шашечный Мир", title());
		choose("Продолжить");
		assertSame(canvas, current());
	}

	@Test
	public void theEndOfAGameShowsItsAlert() throws Exception {
		canvas.setGameMode(1);
		String[] moves = Board2Test.LIGHT_WINS;
		for (int i = 0; i < moves.length - 1; i++) Board2Test.play(canvas.board, moves[i]);
		// The last winning move, d6xb8, played by taps on d6 and b8.
		tapMove(new Point(3, 5), new Point(1, 7));
		waitFor("the alert", new Condition() {
			boolean holds() {
				return current() instanceof Alert;
			}
		});
		assertEquals("Белые выиграли. Игра завершена.", ((Alert) current()).getString());
	}

	@Test
	public void pauseAndResumeShowTheSameScreen() throws Exception {
		openMenu(Canvas.KEY_NUM2);
		Displayable menu = current();
		MIDletBridge.getMIDletAccess().pauseApp();
		MIDletBridge.getMIDletAccess().startApp();
		settle();
		// After a pause and resume the menu that was current is shown again, and the same holds
		// for the canvas further down.
		assertSame(menu, current());
		choose("Продолжить");
		MIDletBridge.getMIDletAccess().pauseApp();
		MIDletBridge.getMIDletAccess().startApp();
		settle();
		assertSame(canvas, current());
	}
}
