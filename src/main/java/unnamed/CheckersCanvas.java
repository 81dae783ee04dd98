/*
 * Draws a checkers board on an MIDP canvas and turns keys and taps into cursor moves, move
 * selection, undo, redo and menu calls. The constructor loads images sized to the screen, reads
 * saved settings from a record store and lays the board out. Work from other threads is handed
 * over through pendingState and applied at the start of paint, which then sets the UI state,
 * rebuilds the cached board image when needed and starts the cooldown when the computer is to
 * move. The show and back methods keep a stack of the screens shown over the canvas.
 */
package unnamed;

import java.io.IOException;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

import ppa.checkersland.mobile.Main;

public final class CheckersCanvas extends BaseCanvas {
	/**
	 * Set by the constructor to the most recently built canvas.
	 */
	static CheckersCanvas instance;

	final Display display;
	/**
	 * Holds every non-Alert screen passed to show; back pops it.
	 */
	public final Vector displayStack = new Vector();
	/**
	 * paint reads and clears pendingState while holding this lock.
	 */
	final Object lock = new Object();
	public final Board2 board = new Board2(false);
	/**
	 * Shares the canvas's own board instance.
	 */
	private final Cooldown cooldown = new Cooldown(board, new FrameTask(this, 1));
	/**
	 * Runs the half-second refresh scheduled by delayedRefresh.
	 */
	private final Timer timer = new Timer();

	// Index into the cooldown delays, 0..7.
	public int delayIndex = 1;
	// Game mode, 1..3.
	public int mode = 3;
	public boolean enabled = true;
	// True once the canvas has been shown, so that startApp after a pause resumes.
	public boolean visible;

	// True if the board is drawn upside down.
	private boolean flipped;

	// UI state
	// 1: move selection
	// 2: cooldown running before the automatic move
	// 3: waiting for a delayed refresh
	// 4: move chosen, waiting for confirmation
	private int state = 1;

	// Used to apply operations from another thread
	// 0: do nothing
	// 1: apply the move found by the cooldown
	// 2: check for the end of the game
	// 3: update the UI state
	int pendingState = 0;

	// Board offset from the left and bottom edges.
	private int originX, originY;
	/**
	 * Number of outline rectangles drawn around the board, kept in 0..6 by layout.
	 */
	private int shadowSteps;

	// Cursor position.
	private int cursorX, cursorY;

	// Image buffer with whole board.
	private Image boardImage;

	// True if boardImage must be repainted.
	private boolean redraw = true;
	/**
	 * Chosen by screen size in the constructor; supplies cell size, sprites and stack offsets.
	 */
	private final BoardView boardView;
	public final byte[] splashData;
	private final Image lightPiece, darkPiece, highlightImage;

	public CheckersCanvas(Display display) {
		instance = this;
		this.display = display;
		try {
			// A false result or an IOException ends the game through Main.exitGame.
			if (!Resources.loadResources("/icon.png", 209)) Main.exitGame();
		} catch (IOException e) { MathUtil.logError(e); Main.exitGame(); }
		byte[] b;
		b = Resources.getCachedBytes(10000);
		lightPiece = Image.createImage(b, 0, b.length);
		b = Resources.getCachedBytes(10001);
		darkPiece = Image.createImage(b, 0, b.length);
		b = Resources.getCachedBytes(10002);
		highlightImage = Image.createImage(b, 0, b.length);
		splashData = Resources.getCachedBytes(10003);
		int firstSprite;
		// The shorter screen side picks the sprite set, e.g. 176x208 gives 176, so ids from 10400
		// are read.
		int min = MathUtil.min(getWidth(), getHeight());
		if (min >= 200) {
			firstSprite = 10500;
		} else if (min >= 160) {
			firstSprite = 10400;
		} else {
			firstSprite = 10300;
		}
		SpriteImage[] sprites = new SpriteImage[27];
		for (int i = 0; i < sprites.length; i++) {
			// Missing entries stay null, and the drawing code checks several sprite slots for null
			// before use.
			byte[] b2 = Resources.getCachedBytes(firstSprite + i);
			if (b2 != null) sprites[i] = new SpriteImage(Image.createImage(b2, 0, b2.length));
		}
		if (min >= 200) {
			boardView = new BoardView(sprites, 0, 2, 5,
					new int[] { 8, 4 }, null, null);
		} else if (min >= 160) {
			boardView = new BoardView(sprites, 0, 2, 4,
					new int[] { 8, 3 }, null, null);
		} else {
			boardView = new BoardView(sprites, 0, 1, 4,
					new int[] { 8, 3 }, null, null);
		}
		// Runs only after every getCachedBytes call above.
		Resources.clearCache();
		try {
			// With false the store is not created, so on first run the not-found case below keeps
			// the defaults.
			RecordStore rs = RecordStore.openRecordStore("checkersland", false);
			try {
				byte[] b2 = rs.getRecord(1);
				// The settings record is variant, delay index and mode. Any other length leaves the
				// defaults in place.
				if (b2 != null && b2.length == 3) {
					setVariant(b2[0]);
					delayIndex = b2[1];
					// delayIndex indexes the 8 cooldown delays, so an out-of-range saved value
					// falls back to 1.
					if (!(delayIndex >= 0 && delayIndex <= 7)) delayIndex = 1;
					setGameMode(b2[2]);
				}
			} finally { rs.closeRecordStore(); }
		} catch (RecordStoreNotFoundException e) {
		} catch (RecordStoreException e) { MathUtil.logError(e); }
		// Needs boardView and the board type from setVariant, so it comes last.
		layout();
	}

	public final void show(Displayable d) {
		if (!(d instanceof Alert)) displayStack.addElement(d);
		display.setCurrent(d);
	}

	protected final void showNotify() {
		visible = true;
	}

	public final void back() {
		Displayable dp;
		// Removes the top screen and shows the one below it, or the canvas when none is left; e.g.
		// [menu, help] shows menu, [menu] shows the canvas.
		int i = displayStack.size() - 1;
		if (i >= 0) displayStack.setSize(i);
		dp = (Displayable) ((i > 0) ? displayStack.elementAt(i - 1) : this);
		display.setCurrent(dp);
		if (dp == this) {
			// Makes the next paint recompute the UI state.
			pendingState = 3;
			repaint();
		}
	}

	public final void layout() {
		cursorX = 3;
		cursorY = 3;
		board.reset();
		int x;
		Point size = boardView.cellSize;
		originX = (getWidth() - board.getColumns() * size.column) / 2;
		// Spare height below the board cells; compact boards sit 6 px from the bottom when at
		// least 12 px are spare, others are centred, e.g. 16 spare gives originY 8.
		x = getHeight() - board.getRows() * size.row;
		if (board.isCompact()) {
			originY = x >= 12 ? 6 : 0;
		} else {
			originY = x / 2;
		}
		shadowSteps = MathUtil.min(originX, originY);
		if (shadowSteps < 0) shadowSteps = 0;
		if (shadowSteps > 6) shadowSteps = 6;
	}

	public final void paint(Graphics g) {
		boolean endOfGame = false;
		boolean moveCompleted = false;
		synchronized (lock) {
			switch (pendingState) {
			default:
				break;
			// The cooldown finished: the first matching move for its index is selected and shown
			// for half a second.
			case 1:
				Vector moves = new Vector();
				board.matchLine(moves, cooldown.getIndex(), 2);
				board.selectPath(board.pathToString((Point[]) moves.elementAt(0)));
				delayedRefresh();
				redraw = true;
				break;
			case 2:
				// Steps along the selected path; true means the move is done, otherwise another
				// half-second step is scheduled.
				if (board.advancePath()) {
					endOfGame = board.getGameResult() != 0;
					moveCompleted = true;
				} else {
					delayedRefresh();
				}
				redraw = true;
				break;
			case 3:
				moveCompleted = true;
				break;
			}
			pendingState = 0;
		}
		if (moveCompleted) {
			// On the user's turn state becomes 4 if a move is still selected, else 1; on the
			// computer's turn with the game running it becomes 2; after the game ends it becomes
			// 1.
			if (isUserTurn()) {
				state = board.currentPath == null ? 1 : 4;
			} else if (board.getGameResult() == 0) {
				state = 2;
			} else {
				state = 1;
			}
			redraw = true;
		}
		final int canvasWidth = getWidth();
		final int canvasHeight = getHeight();
		// board
		if (redraw) {
			redraw();
			redraw = false;
		}
		g.setColor(0);
		g.fillRect(0, 0, canvasWidth, canvasHeight);
		Point size = boardView.cellSize;
		// shadow
		if (shadowSteps > 0) {
			int w = board.getColumns() * size.column;
			int h = board.getRows() * size.row;
			for (int i = 0; i < shadowSteps; i++) {
				g.setColor(colorFor(i));
				g.drawRect(originX - i - 1,
						canvasHeight - originY - h - i - 1, w + (i << 1),
						h + (i << 1));
			}
		}
		// draw board image
		g.drawImage(boardImage, originX, canvasHeight
				- boardImage.getHeight() - originY, Graphics.TOP
				| Graphics.LEFT);
		// cursor
		Image img = isBusy() ? highlightImage : (board.isBlackTurn() ? lightPiece : darkPiece);
		// Board row 0 is drawn at the bottom; when flipped, columns are mirrored and row 0 is
		// drawn at the top.
		int cursorXVisual = flipped
				? (board.getColumns() - cursorX - 1)
				: cursorX;
		int cursorYVisual = flipped ? cursorY : (board
				.getRows() - cursorY - 1);
		g.drawImage(img, originX + cursorXVisual * size.column
				+ (size.column - img.getWidth()) / 2, canvasHeight
				- boardImage.getWidth() - originY + cursorYVisual * size.row
				+ (size.row - img.getHeight()) / 2, Graphics.TOP
				| Graphics.LEFT);
		// The cooldown starts only after the frame is drawn, once a finished move leaves the
		// computer to move.
		if (moveCompleted && state == 2) cooldown.start(delayIndex);
		if (endOfGame) {
			String txt;
			// Result codes 1 to 3 each show an alert; any other value shows none.
			switch (board.getGameResult()) {
			case 1:
				txt = "Белые выиграли. Игра завершена.";
				break;
			case 2:
				txt = "Черные выиграли. Игра завершена.";
				break;
			case 3:
				txt = "Ничья. Игра завершена.";
				break;
			default:
				return;
			}
			Alert a = new Alert("Информация", txt, null, AlertType.INFO);
			a.setTimeout(Alert.FOREVER);
			show(a);
		}
	}

	private static int colorFor(int i) {
		// Steps 0 and 2 are black, all others white.
		return i == 0 || i == 2 ? 0 : 0xffffff;
	}

	// Draws image cache.
	private void redraw() {
		int width = board.getColumns();
		int height = board.getRows();
		Point size = boardView.cellSize;
		int verticalPadding = 0;
		CellInfo ci = new CellInfo();
		for (int y = 0; y < height; y++) {
			int thisColHeight = 0;
			for (int x = 0; x < width; x++) {
				board.readCell(x, y, ci);
				if (ci.isEmpty()) continue;
				// A stack can be taller than its cell; this pass finds how far the tallest stack
				// rises above the top row.
				int type = ci.total();
				int i = MathUtil.max(size.row, boardView.stepOffsets[type]
						+ boardView.stackOffset);
				thisColHeight = MathUtil.max(thisColHeight, i);
			}
			verticalPadding = MathUtil.max(verticalPadding, thisColHeight
					- size.row
					* (flipped ? y : (height - y - 1)));
		}
		verticalPadding = MathUtil.max(verticalPadding - size.row, 0);

		// The buffer is only reallocated when its size changes.
		if (boardImage == null || boardImage.getWidth() != width * size.column
				|| boardImage.getHeight() != height * size.row
						+ verticalPadding) {
			// The old buffer is no longer referenced while the new one is allocated.
			boardImage = null;
			boardImage = Image.createImage(width * size.column, height
					* size.row + verticalPadding);
		}

		Painter p = new Painter(boardImage.getGraphics());
		p.fillRect(0, 0, width * size.column, height * size.row
				+ verticalPadding, boardView.background);
		SpriteImage si;
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				int drawX = mirrorX(x, width) * size.column;
				int drawY = verticalPadding + mirrorY(y, height) * size.row;
				// Dark squares use sprite 13, light ones 12.
				int spriteIndex = board.isDarkSquare(x, y) ? 13 : 12;
				if ((si = boardView.sprites[spriteIndex]) != null) {
					p.drawSprite(si, drawX, drawY);
				}
			}
		}

		// Continues the shadow colours as horizontal lines into the padding above the board.
		for (int i = 0; i < MathUtil.min(verticalPadding, shadowSteps); i++) {
			p.fillRect(0, verticalPadding - i - 1, width * size.column, 1,
					colorFor(i));
		}

		// pointers
		if (state == 1) {
			if ((si = boardView.sprites[18]) != null) {
				Vector v = board.findMoves();
				for (int i = 0; i < v.size(); i++) {
					Point pos = (Point) v.elementAt(i);
					int outX = mirrorX(pos.column, width);
					int outY = mirrorY(pos.row, height);
					p.drawSprite(si, outX * size.column, verticalPadding
							+ outY * size.row);
				}
			}
		}

		// highlighted tiles
		if (state != 2) {
			if ((si = boardView.sprites[14]) != null) {
				Vector v = board.path;
				for (int i = 0; i < v.size(); i++) {
					Point pos = (Point) v.elementAt(i);
					int outX = mirrorX(pos.column, width);
					int outY = mirrorY(pos.row, height);
					p.drawSprite(si, outX * size.column, verticalPadding
							+ outY * size.row);
				}
			}
		}

		// pieces
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				// Here x and y are drawing positions, so the board cell is read through the
				// inverse of mirrorX and mirrorY.
				if (flipped) {
					board.readCell(width - x - 1, y, ci);
				} else {
					board.readCell(x, height - y - 1, ci);
				}
				if (ci.isEmpty()) continue;
				int drawX = x * size.column, drawY = verticalPadding + y
						* size.row;
				final boolean compact = board.isCompact();
				int whiteCount = ci.countA;
				int blackCount = ci.countB;
				int pattern = ci.mask;
				SpriteImage s;
				// On non-compact boards, when sprites 0-3 all exist, one sprite chosen by mask bit
				// 0 and forward is centred in the cell.
				if (!compact) {
					boolean whiteTile = (pattern & 1) != 0;
					boolean drawn = (boardView.sprites[0] != null
							&& boardView.sprites[1] != null
							&& boardView.sprites[2] != null && boardView.sprites[3] != null);
					if (drawn) {
						int outTile;
						if (whiteTile) {
							outTile = ci.forward ? 1 : 3;
						} else {
							outTile = ci.forward ? 0 : 2;
						}
						s = boardView.sprites[outTile];
						drawX += (size.column - s.image.getWidth()) / 2;
						drawY += (size.row - s.image.getHeight()) / 2;
						p.drawSprite(s, drawX, drawY);
						continue;
					} else if (whiteTile) {
						// Without the single-piece sprites, draw this piece as a double stack.
						whiteCount <<= 1;
						blackCount <<= 1;
						pattern = 0;
					}
				}
				// Stacks are centred horizontally and start stackOffset above the cell bottom.
				drawX += (size.column - boardView.pieceSize.column) / 2;
				drawY += size.row - boardView.stackOffset - boardView.pieceSize.row;
				int count = whiteCount + blackCount;
				int bits = MathUtil.extractBits(pattern, count);
				boolean drawnWhite = false;
				for (int i = 0; i < count; i++) {
					// With forward, the first blackCount pieces are black and the rest white;
					// otherwise the first whiteCount are white, e.g. forward with 1 white and 2
					// black gives black, black, white.
					boolean isWhite = ((ci.forward && i >= blackCount) || (!ci.forward && i < whiteCount));
					if ((bits & 1) == 0) {
						s = boardView.sprites[isWhite ? 4 : 6];
					} else {
						s = boardView.sprites[isWhite ? 5 : 7];
					}
					p.drawSprite(s, drawX, drawY);
					// draw highlighted separator
					if (i > 0) {
						// The separator sprite depends on the colours of this piece and the one
						// below it.
						s = boardView.sprites[drawnWhite ? (isWhite ? 8 : 10)
								: (isWhite ? 9 : 11)];
						if (s != null) p.drawSprite(s, drawX, drawY);
					}
					bits >>>= 1;
					drawnWhite = isWhite;
					// Each next piece is drawn higher by getStepHeight.
					drawY -= boardView.getStepHeight(i, count);
				}
			}
		}
	}

	private int mirrorX(int x, int w) {
		return flipped ? (w - x - 1) : x;
	}

	private int mirrorY(int y, int h) {
		return flipped ? y : (h - y - 1);
	}

	protected final void keyPressed(int keyCode) {
		super.keyPressed(keyCode);
		switch (keyCode) {
		case Canvas.KEY_POUND:
		case Canvas.KEY_STAR:
			if (state == 1) {
				Vector v = board.findMoves();
				if (v.isEmpty()) return;
				// The scan treats the move list as ordered by column then row: best ends as the
				// last square before the cursor, bestLim the first after it, and their defaults
				// wrap to the other end.
				int best = v.size() - 1;
				int bestLim = 0;
				Point pos;
				for (int i = 0; i < v.size(); i++) {
					int cmp;
					pos = (Point) v.elementAt(i);
					cmp = MathUtil.signum(pos.column - cursorX);
					if (cmp == 0)
						cmp = MathUtil.signum(pos.row - cursorY);
					if (cmp < 0) best = i;
					if (cmp > 0) {
						bestLim = i;
						break;
					}
				}
				pos = (Point) v
						.elementAt((keyCode == Canvas.KEY_POUND ^ flipped) ? bestLim
								: best);
				cursorX = pos.column;
				cursorY = pos.row;
				repaint();
			}
			break;
		case Canvas.KEY_NUM0:
			select(cursorX, cursorY);
			return;
		case Canvas.KEY_NUM1:
		case Canvas.KEY_NUM2:
		case Canvas.KEY_NUM3:
			if (!isBusy()) showMenu();
			return;
		case Canvas.KEY_NUM4:
			if (!isBusy() && board.canUndo()) {
				MathUtil.require(board.canUndo());
				// Undo restores the previous snapshot, gives the move back to the other side and
				// clears the selection.
				board.historyPos--;
				board.loadSnapshot((int[]) board.undoStates.elementAt(board.historyPos));
				board.setBlackTurn(!board.isBlackTurn());
				board.rebuildIndex();
				board.selectPath(null);
				advanceGame();
			}
			return;
		case Canvas.KEY_NUM5:
		case Canvas.KEY_NUM8:
			if (isBusy()) return;
			if (isUserTurn()) {
				Vector v = board.path;
				if (!v.isEmpty()) {
					// Key 8 drops only the last square of an unmatched path; key 5, or a fully
					// matched move, clears it all.
					if (board.currentPath == null
							&& keyCode != Canvas.KEY_NUM5) {
						v.removeElementAt(v.size() - 1);
					} else {
						board.selectPath(null);
					}
					state = 1;
					redraw = true;
					repaint();
				}
			} else {
				// On the computer's turn the next paint recomputes the UI state.
				pendingState = 3;
				repaint();
			}
			return;
		case Canvas.KEY_NUM6:
			if (!isBusy() && board.canRedo()) {
				MathUtil.require(board.canRedo());
				// The move name is read before historyPos advances, so the move at the current
				// position is replayed.
				String notation = board.getCurrentName();
				board.historyPos++;
				board.playMove(board.indexOfPath(notation));
				board.rebuildIndex();
				board.selectPath(null);
				advanceGame();
			}
			return;
		}
		int gameAction = getGameAction(keyCode);
		switch (gameAction) {
		case Canvas.UP:
		case Canvas.DOWN:
			int bm = board.getRows() - 1;
			// Row numbers grow upward on screen unless flipped; both axes wrap around at the
			// edges.
			if ((gameAction == Canvas.UP) ^ flipped) {
				cursorY++;
				if (cursorY > bm) cursorY = 0;
			} else {
				cursorY--;
				if (cursorY < 0) cursorY = bm;
			}
			repaint();
			return;
		case Canvas.LEFT:
		case Canvas.RIGHT:
			bm = board.getColumns() - 1;
			if ((gameAction == Canvas.RIGHT) ^ flipped) {
				cursorX++;
				if (cursorX > bm) cursorX = 0;
			} else {
				cursorX--;
				if (cursorX < 0) cursorX = bm;
			}
			repaint();
			return;
		case Canvas.FIRE:
			select(cursorX, cursorY);
			break;
		}
	}

	protected final void pointerPressed(int x, int y) {
		super.pointerPressed(x, y);
		Point size = boardView.cellSize;
		x -= originX;
		// Makes y relative to the top of the board cells.
		y -= getHeight() - board.getRows() * size.row - originY;
		int bx = x / size.column;
		int by = y / size.row;
		// Checks x and y for negatives because integer division rounds toward zero, e.g. -5 / 24
		// is 0, which would hit column 0.
		if (x >= 0 && bx < board.getColumns() && y >= 0 && by < board.getRows()) {
			if (flipped) {
				bx = board.getColumns() - bx - 1;
			} else {
				by = board.getRows() - by - 1;
			}
			select(bx, by);
			return;
		}
		// A tap outside the board opens the menu, as keys 1-3 do, unless the game is busy.
		if (!isBusy()) showMenu();
	}

	private void select(int x, int y) {
		final boolean moved = cursorX != x || cursorY != y;
		cursorX = x;
		cursorY = y;
		switch (state) {
		default:
			break;
		case 1:
			Point pos = new Point(cursorX, cursorY);
			// 0: nothing changed, 1: selection changed, 2: selection completed automatically
			int change;
			selectMove: {
				// Touching the last square of the path removes it.
				if (!board.path.isEmpty()
						&& pos.equals(board.path
								.elementAt(board.path.size() - 1))) {
					board.path.removeElementAt(board.path.size() - 1);
					change = 1;
				} else {
					if (board.findMoves().contains(pos)) {
						board.path.addElement(pos);
					} else {
						// A square that does not continue the path starts a new one if it is a
						// valid first square; otherwise the path is cleared.
						boolean hadSelection = !board.path.isEmpty();
						board.path.removeAllElements();
						if (!board.findMoves().contains(pos)) {
							change = hadSelection ? 1 : 0;
							break selectMove;
						}
						board.path.addElement(pos);
					}
					int result = 1;
					Vector v;
					// The path is extended while exactly one continuation exists.
					while ((v = board.findMoves()).size() == 1) {
						board.path.addElement(v.elementAt(0));
						result = 2;
					}
					Point[] p = new Point[board.path.size()];
					for (int i = 0; i < p.length; i++) {
						p[i] = (Point) board.path.elementAt(i);
					}
					String n = board.pathToString(p);
					int idx = board.indexOfPath(n);
					// currentPath is set only when the path names a full move.
					if (idx >= 0) board.currentPath = n;
					change = result;
				}
			}
			if (change != 0) {
				if (board.currentPath != null) {
					// A move the user completed plays at the next paint; one completed
					// automatically is first shown for half a second.
					if (change == 1) {
						pendingState = 2;
					} else {
						delayedRefresh();
					}
				}
				redraw = true;
			}
			break;
		case 4:
			// Confirms the selected move; the next paint starts playing it.
			pendingState = 2;
			redraw = true;
			break;
		}
		// A moved cursor or a changed board is repainted.
		if (moved || redraw)
			repaint();
	}

	private void showMenu() {
		redraw = true;
		// A null buffer forces redraw to allocate a new one.
		boardImage = null;
		MenuDialog.showList(false, "Шашечный Мир", new int[] { 0, 1, 2, 3, 4, 5, 6, 7 }, new String[] { "Продолжить", "Новая игра", "Режимы игры", "Сложность", "Тип шашек", "Помощь", "Об игре", "Выход" }, 0);
	}

	public final void setVariant(int i) {
		board.setBoardType(i);
		updateOrientation();
	}

	// Waits half a second before the next step.
	private void delayedRefresh() {
		// State 3 makes isBusy true until the scheduled task runs.
		state = 3;
		timer.schedule(new FrameTask(this, 2), 500L);
	}

	private boolean isUserTurn() {
		boolean side;
		switch (mode) {
		case 2:
			side = false;
			break;
		case 3:
			side = true;
			break;
		default:
			// Mode 1 treats every turn as the user's.
			return true;
		}
		// The inner term is true when the side that moved first is to move, so mode 3 gives the
		// user the first side and mode 2 the second.
		return side ^ !(board.isBlackTurn() ^ !board.isBlackFirst());
	}

	public final void setGameMode(int mode) {
		if (mode == 2 || mode == 3 || mode == 1) {
			this.mode = mode;
			updateOrientation();
		}
	}

	private void updateOrientation() {
		// The board is flipped when black does not move first, and mode 2 inverts this.
		flipped = !board.isBlackFirst();
		if (mode == 2) {
			flipped = !flipped;
		}
	}

	private void advanceGame() {
		String notation = board.getCurrentName();
		// After undo or redo, a move recorded at this history position is selected and awaits
		// confirmation.
		if (notation != null) {
			board.selectPath(notation);
			state = 4;
			redraw = true;
		} else {
			pendingState = 3;
		}
		repaint();
	}

	private boolean isBusy() {
		// States 2 and 3 block the menu, undo, redo and selection changes.
		return state == 3 || state == 2;
	}
}
