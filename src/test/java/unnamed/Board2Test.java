package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

/** The engine's jobs, through Board2 as CheckersCanvas drives it. */
public class Board2Test {
	/** Russian checkers: the light side moves and then has no move left (result 1). */
	static final String[] LIGHT_WINS = { "g3-h4", "f6-g5", "h4xf6", "e7xg5", "e3-d4", "d8-e7",
		"f2-g3", "b6-c5", "d4xh4", "h6-g5", "h4xb4", "f8-e7", "b4xh6", "h8-g7", "h6xf8", "a7-b6",
		"a3-b4", "b6-c5", "b4xd6", "b8-c7", "d6xb8" };
	/** Russian checkers: the dark side wins (result 2). */
	static final String[] DARK_WINS = { "c3-b4", "b6-a5", "g3-f4", "a5xc3", "d2xb4", "f6-e5",
		"e1-d2", "e5xa5", "b2-c3", "a5xf4", "h2-g3", "f4xh2", "a1-b2", "d6-e5", "c1-d2", "h2-g3",
		"g1-h2", "g7-f6", "h2xd6", "e7xc5", "a3-b4", "c5xe3" };

	/** Plays a move by notation the way the canvas does: selectPath, then advancePath to the end. */
	static void play(Board2 board, String move) {
		board.selectPath(move);
		// advancePath returns true only once the last step is made. A capture of two takes two
		// calls, a plain move one.
		while (!board.advancePath()) {
		}
	}

	/**
	 * Plays only the first count moves of the list, so a caller can stop short of the last one.
	 */
	static void play(Board2 board, String[] moves, int count) {
		for (int i = 0; i < count; i++) play(board, moves[i]);
	}

	/** Pieces of each side: {light, dark}. */
	static int[] count(Board2 board) {
		int[] n = new int[2];
		CellInfo ci = new CellInfo();
		for (int x = 0; x < board.getColumns(); x++)
			for (int y = 0; y < board.getRows(); y++) {
				// countA counts light pieces on a cell and countB dark ones. Summing over all
				// cells gives 12 and 12 at the start.
				board.readCell(x, y, ci);
				n[0] += ci.countA;
				n[1] += ci.countB;
			}
		return n;
	}

	/** The notation of move index, as the canvas builds it for the computer's move. */
	static String notation(Board2 board, int index) {
		Vector v = new Vector();
		// Only the first path matched for the index is turned into notation.
		board.matchLine(v, index, 2);
		return board.pathToString((Point[]) v.elementAt(0));
	}

	@Test
	public void userMoveByNotation() {
		Board2 board = new Board2(false);
		// Non-diagonal, cut-off and off-board notations all give -1.
		assertEquals(-1, board.indexOfPath("c3-c4"));
		assertEquals(-1, board.indexOfPath("c3-"));
		assertEquals(-1, board.indexOfPath("z9-d4"));
		// isBlackTurn is true while the light side, whose pieces go forward, is to move.
		assertTrue(board.isBlackTurn());

		board.selectPath("c3-d4");
		assertTrue(board.advancePath());

		CellInfo ci = new CellInfo();
		// Cells are (column, row) counted from a1 = (0, 0), so c3 is (2, 2) and d4 is (3, 3).
		board.readCell(2, 2, ci);
		assertTrue(ci.isEmpty());
		board.readCell(3, 3, ci);
		assertTrue(ci.forward);
		assertEquals(1, ci.countA);
		assertFalse(board.isBlackTurn());
		assertNull(board.currentPath);
	}

	@Test
	public void captureOfTwoGoesStepByStep() {
		Board2 board = new Board2(false);
		play(board, new String[] { "g3-f4", "d6-c5", "e3-d4" }, 3);
		board.selectPath("c5xe3xg5");
		// The path holds the start and each landing cell: c5, e3 and g5.
		assertEquals(3, board.path.size());

		assertFalse(board.advancePath());
		CellInfo ci = new CellInfo();
		board.readCell(4, 2, ci);
		assertFalse("the piece stands on e3 between the steps", ci.isEmpty());

		assertTrue(board.advancePath());
		board.readCell(3, 3, ci);
		assertTrue(ci.isEmpty());
		board.readCell(5, 3, ci);
		assertTrue(ci.isEmpty());
		board.readCell(4, 2, ci);
		assertTrue(ci.isEmpty());
		board.readCell(6, 4, ci);
		assertFalse(ci.forward);
		// Both jumped light pieces, d4 and f4, are gone: 12 - 2 = 10 light.
		assertArrayEquals(new int[] { 10, 12 }, count(board));
		assertEquals(4, board.historyPos);
		assertTrue(board.isBlackTurn());

		// A new game in the middle of a capture drops its steps: the next capture starts afresh.
		undo(board);
		board.selectPath("c5xe3xg5");
		assertFalse(board.advancePath());
		board.reset();
		play(board, new String[] { "c3-d4", "f6-e5", "d4xf6" }, 3);
		assertArrayEquals(new int[] { 12, 11 }, count(board));
	}

	@Test
	public void computerMoveIsLegalAndStopsOnRequest() throws Exception {
		final Board2 board = new Board2(false);
		play(board, new String[] { "c3-d4", "f6-g5", "g3-f4", "g7-f6" }, 4);
		board.startSearch();
		// The result is a move index for matchLine, not a notation.
		int index = board.findBestMove(3);
		String move = notation(board, index);
		assertTrue(move, board.indexOfPath(move) >= 0);
		play(board, move);
		assertFalse(board.isBlackTurn());

		// The deepest table takes many seconds here; a stop from another thread ends it early.
		board.startSearch();
		Thread stopper = new Thread() {
			public void run() {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}
				board.stopSearch();
			}
		};
		long start = System.currentTimeMillis();
		stopper.start();
		// The stopper calls stopSearch after 100 ms, and a legal move must still come back well
		// inside 3000 ms.
		index = board.findBestMove(7);
		long took = System.currentTimeMillis() - start;
		stopper.join();
		assertTrue("took " + took + " ms", took < 3000);
		assertTrue(board.indexOfPath(notation(board, index)) >= 0);
	}

	/** One step back through the history, as key 4 takes it. */
	static void undo(Board2 board) {
		board.historyPos--;
		// undoStates[i] holds the position after i plies. With two plies played, historyPos drops
		// to 1 and the position after the first move comes back.
		board.loadSnapshot((int[]) board.undoStates.elementAt(board.historyPos));
		board.setBlackTurn(!board.isBlackTurn());
		// rebuildIndex comes after the load and the turn flip, so the legal moves are those of the
		// restored position and side.
		board.rebuildIndex();
	}

	@Test
	public void undoAndRedoThroughTheHistory() {
		Board2 board = new Board2(false);
		assertFalse(board.canUndo());
		play(board, "c3-d4");
		int[] afterFirst = board.snapshot();
		play(board, "f6-e5");
		int[] afterSecond = board.snapshot();
		assertTrue(board.canUndo());
		assertFalse(board.canRedo());

		undo(board);
		assertArrayEquals(afterFirst, board.snapshot());
		assertFalse(board.isBlackTurn());
		assertTrue(board.canRedo());
		// getCurrentName names the recorded move at historyPos, which key 6 replays. It is null
		// once nothing is left to redo.
		assertEquals("f6-e5", board.getCurrentName());

		// key 6
		String move = board.getCurrentName();
		// historyPos moves before playMove, and rebuildIndex follows, as key 6 does it.
		board.historyPos++;
		board.playMove(board.indexOfPath(move));
		board.rebuildIndex();
		assertArrayEquals(afterSecond, board.snapshot());
		assertTrue(board.isBlackTurn());
		assertNull(board.getCurrentName());

		// Playing the recorded move again keeps the redo entries; another move drops them.
		undo(board);
		play(board, "f6-e5");
		// The move matches the recorded one, so historyPos is 2 and the redo entry survives.
		assertEquals(2, board.historyPos);
		undo(board);
		assertTrue(board.canRedo());
		play(board, "f6-g5");
		assertFalse(board.canRedo());

		// A game begun by the side that does not start records a pass, which cannot be undone.
		board.reset();
		board.setBlackTurn(false);
		board.rebuildIndex();
		play(board, "f6-e5");
		// The pass counts as a ply, so one move puts historyPos at 2.
		assertEquals(2, board.historyPos);
		board.historyPos = 1;
		assertFalse(board.canUndo());
	}

	@Test
	public void everyVariantSetsUpAndPlays() {
		// Every code must set up equal, nonzero sides, and every one but 19 and 20 must see a
		// capture before 100 plies or the game's end.
		int[] codes = { 16, 7, 4, 19, 20, 14, 13, 3, 9, 5, 22, 10, 2, 8, 21, 18, 1, 15 };
		for (int k = 0; k < codes.length; k++) {
			int code = codes[k];
			Board2 board = new Board2(false);
			board.setBoardType(code);
			assertEquals(code, board.getVariant());
			int[] pieces = count(board);
			assertTrue("variant " + code, pieces[0] > 0);
			assertEquals("variant " + code, pieces[0], pieces[1]);

			boolean captured = false;
			for (int ply = 0; ply < 100 && !captured && board.getGameResult() == 0; ply++) {
				board.startSearch();
				int index = board.findBestMove(0);
				// isThreatsFound after the search is taken as a capture being on hand for the side
				// to move.
				captured = board.isThreatsFound();
				int before = board.historyPos;
				play(board, notation(board, index));
				assertTrue("variant " + code, board.historyPos > before);
			}
			// The corner games (Уголки) have no captures.
			assertEquals("variant " + code, code != 19 && code != 20, captured);
		}
	}

	@Test
	public void gameResultWhenTheSideToMoveHasNoMove() {
		Board2 board = new Board2(false);
		play(board, LIGHT_WINS, LIGHT_WINS.length - 1);
		assertEquals(0, board.getGameResult());
		play(board, LIGHT_WINS[LIGHT_WINS.length - 1]);
		// The side to move having no legal move is what turns the result from 0 to 1 here.
		assertEquals(0, board.countMoves());
		assertEquals(1, board.getGameResult());

		board = new Board2(false);
		play(board, DARK_WINS, DARK_WINS.length);
		assertEquals(2, board.getGameResult());
	}

	@Test
	public void resourcePackMissingOrCutShort() throws Exception {
		// Each pack gives false rather than an exception: one absent, one with its header cut, one
		// with an entry cut.
		assertFalse(Resources.loadResources("/no-such.pack", 209));
		assertFalse(Resources.loadResources("/cut-header.pack", 209));
		assertFalse(Resources.loadResources("/cut-entry.pack", 209));
	}
}
