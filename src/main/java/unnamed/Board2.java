package unnamed;

import java.util.Vector;

/**
 * A Board extended with move history and step-by-step execution of a selected move path.
 */
public final class Board2 extends GomokuSearch {

	/**
	 * Notation of the selected move, or null when none is selected.
	 */
	public String currentPath;
	/**
	 * Board snapshot taken on the first capture step and restored before the move is recorded.
	 */
	private int[] savedBoard;
	/**
	 * Index in path of the cell the moving piece stands on; 0 between moves.
	 */
	private int pathIndex;
	/**
	 * Список, который содержит текущий выбранный путь.
	 * Содержит позиции клеток пути: первая - шашка, которой ходят, остальные - клетки, куда она идёт.
	 */
	public final Vector path = new Vector();


	// история ходов
	private final Vector moves = new Vector();
	
	/**
	 * Parallel to moves: entry i is the snapshot before move i, or null for a pass. historyPos
	 * counts applied entries; later ones are redo.
	 */
	public final Vector undoStates = new Vector();
	public int historyPos;


	public Board2(boolean starter) {
		super(false);
		this.reset();
	}


	// <editor-fold desc="Special settings">
		/** Количество клеток в одном ряду. */
		public final int getColumns() {
			return board.getWidth();
		}

		/** Количество рядов в доске. */
		public final int getRows() {
			return board.getHeight();
		}

		public final int getVariant() {
			return board.getVariant();
		}

		/**
		 * Меняет тип шашек (допустимы значения от 1 до 23) и расставляет шашки заново.
		 */
		public final void setBoardType(int type) {
			// Invalid or unchanged types are ignored. Otherwise the config reloads and reset
			// clears history.
			if (board.getVariant() == type || type < 1 || type > 23) return;

			board.setVariant(type);
			loadConfig();
			reset();
		}


		public final boolean isBlackFirst() {
			return board.isBlackFirst();
		}


		public final boolean isDarkSquare(int x, int y) {
			return board.isDarkSquare(x, y);
		}

		public final boolean isCompact() {
			return board.getRuleMode() == 2;
		}
	// </editor-fold>


	public final Vector findMoves() {
		// Returns the cells that can extend the current selection. With no selection these are the
		// start cells of every move. Paths not longer than the selection are skipped. The result
		// is sorted by column, then row, with no duplicates. Example: selection [A,B] with paths
		// [A,B,C] and [A,B,D] gives C and D.
		Vector movesCopy;
		Vector allPaths = new Vector();

		for (int i = 0; i < this.countMoves(); i ++)
			matchLine(allPaths, i, 3);

		// Теперь allPaths содержит пути всех ходов.
		// Для путей, начало которых совпадает с выбранным путём, следующая клетка дописывается в movesCopy.

		movesCopy = new Vector();

		for (int i = 0; i < allPaths.size(); i ++) {
			Point[] path = (Point[]) allPaths.elementAt(i);
			Point continualPath = null;

			if (this.path.isEmpty()) {
				continualPath = path[0]; // Первая клетка пути
			} else if (this.path.size() >= path.length) {
				continue;
			} else {
				for (int j = 0; j < this.path.size(); j ++) {
					Point p = (Point) this.path.elementAt(j);

					// Если клетка из пути не совпадает с клеткой проверяемого хода на соответствующей позиции,..
					// ,..то, значит, такой путь можно игнорировать.
					if (p.column != path[j].column
					 || p.row != path[j].row
					) break;

					// Возьмем следующий шаг хода только в том случае, если тек. выбранный путь
					// совпадает с ним по всем клеткам.
					if (j + 1 == this.path.size()) {
						continualPath = path[j + 1];
						break;
					}
				}
			}

			// Если не нашли шаг который можно продолжить, то конец.
			if (continualPath == null) continue;

			// Вставка с сортировкой по X, затем по Y; уже имеющиеся клетки пропускаются.
			for (int k = 0; k < movesCopy.size(); k ++) {
				Point pos = (Point) movesCopy.elementAt(k);

				if (pos.equals(continualPath)) {
					continualPath = null;
					break;
				}

				if (pos.column > continualPath.column
				 || pos.column == continualPath.column && pos.row > continualPath.row
				) {
					movesCopy.insertElementAt(continualPath, k);
					continualPath = null;
					break;
				}
			}

			if (continualPath != null) movesCopy.addElement(continualPath);
		}

		return movesCopy;
	}


	/**
	 * Selects the move whose notation equals the given path; null clears the selection.
	 */
	public final void selectPath(String path) {
		// The notation must match a legal move, or require fails.
		currentPath = path;
		this.path.removeAllElements();
		// A capture left part-way is dropped with its snapshot, so the next one starts afresh.
		this.pathIndex = 0;
		this.savedBoard = null;

		if (path == null) return;

		final int index = indexOfPath(path);
		
		MathUtil.require(index >= 0);

		// обнаружение пути, соответствующего path
		Vector tmp = new Vector();

		matchLine(tmp, index, 3);

		Point[] bestPath = null;

		for (int i = 0; i < tmp.size(); i ++) {
			if (path.equals(this.pathToString((Point[]) tmp.elementAt(i)))) {
				bestPath = (Point[]) tmp.elementAt(i);
				break;
			}
		}

		// если точного совпадения нет, берётся первый путь хода
		if (bestPath == null) bestPath = (Point[]) tmp.elementAt(0);

		for (int i = 0; i < bestPath.length; i ++)
			this.path.addElement(bestPath[i]);
	}


	public final int indexOfPath(String path) {
		// Splits on 'x' when a capture is compulsory, else on '-'. Example: "4x15x20" gives three
		// squares.
		int separator = this.isThreatsFound() ? 'x' : '-';
		Vector items = new Vector();
		int offset = 0;

		for (int i = 0; i < path.length(); i ++) {
			if (path.charAt(i) == separator) {
				items.addElement(path.substring(offset, i));
				offset = i + 1;
			}
		}
		// An empty string or a trailing separator yields -1 before any square is parsed.
		if (offset >= path.length()) return -1;
		items.addElement(path.substring(offset));

		int[] chain = new int[items.size()];

		// to indices
		for (int i = 0; i < chain.length; i ++) {
			Point p = board.parseSquare((String) items.elementAt(i));

			if (p == null) return -1;
			chain[i] = toIndex(p.column, p.row);
		}

		for (int i = 0; i < this.countMoves(); i ++)
			if (matchLine(chain, i, 1))
				return i;


		return -1;
	}


	// <editor-fold desc="Redo/undo logic">
		// pass's flag
		private static final String PASS = "...";
		
		/** Restore initial setup. */
		public final void reset() {
			// Edge kinds 1 and 2 get black and white pieces; other cells stay empty. History and
			// selection are cleared.
			resetCells();

			// black blocks
			final CellInfo black = new CellInfo(true);
			// white blocks
			final CellInfo white = new CellInfo(false);

			// set default setup
			for (int x = 0; x < board.getWidth(); x++) for (int y = 0; y < board.getHeight(); y++) switch (board.getStartSide(x, y)) {
				case 1:
					writeCell(x, y, black);
					break;
				case 2:
					writeCell(x, y, white);
					break;
			}

			setBlackTurn(board.isBlackFirst());
			rebuildIndex();

			historyPos = 0;
			this.moves.removeAllElements();
			this.undoStates.removeAllElements();
			this.selectPath(null);
		}		

		/**
		 * A move equal to the next recorded entry is replayed and redo history kept; any other
		 * move discards entries after historyPos. The index is taken before playMove, against the
		 * current position.
		 */
		private void appendMove(String path) {
			final int index = indexOfPath(path);

			if (this.historyPos < this.moves.size()) {
				Caption before = (Caption) this.moves.elementAt(this.historyPos);

				// ход совпадает с записанным в истории: история сохраняется
				if (before.text.equals(path)) {
					this.historyPos ++;
					this.playMove(index);
					this.rebuildIndex();
					this.selectPath(null);
					return;
				}
			}

			// отбрасываем ходы после текущей позиции
			this.moves.setSize(this.historyPos);
			this.undoStates.setSize(this.historyPos);

			// if the first move is not made by the starting side, record a pass:
			if (this.historyPos == 0 && isBlackTurn() != this.board.isBlackFirst()) {
				this.moves.addElement(new Caption(PASS));
				this.undoStates.addElement(null);
				++ this.historyPos;
			}

			this.moves.addElement(new Caption(path));
			// The snapshot precedes playMove, so undo returns to the position before this move.
			this.undoStates.addElement(snapshot());
			++ this.historyPos;
			this.playMove(index);
			this.rebuildIndex();
			this.selectPath(null);
		}
	
		/**
		 * Выполняет следующий шаг выбранного пути this.path.
		 *
		 * @return true, если ход завершён и записан в историю
		 */
		public final boolean advancePath() {
			// A non-capture is recorded at once. A capture moves one cell per call on the live
			// board; after the last step the board is restored and the whole move goes through
			// playMove.
			MathUtil.require(this.currentPath != null);

			if (!isThreatsFound()) {
				this.appendMove(this.currentPath);
				return true;
			}

			// Сохранение поля на первом шаге.
			if (this.pathIndex == 0)
				this.savedBoard = snapshot();

			MathUtil.require(this.pathIndex < this.path.size() - 1);

			// двигаем шашку из cell в nextcell.

			CellInfo info = new CellInfo();
			CellInfo info2 = new CellInfo();

			Point cell = (Point) this.path.elementAt(this.pathIndex),
				nextcell;

			this.pathIndex ++;
			nextcell = (Point) this.path.elementAt(this.pathIndex);

			readCell(cell.column, cell.row, info);
			writeCell(cell.column, cell.row, null);
			
			// направление шага по каждой оси
			final int dx = MathUtil.signum(nextcell.column - cell.column);
			final int dy = MathUtil.signum(nextcell.row - cell.row);
						
			// Количество непустых клеток между cell и nextcell
			int count = 0;
			MathUtil.require(dx != 0 || dy != 0);

			// сдвигаем x, y, чтоб дошли до nextcell.
			for (int x = cell.column,y = cell.row; x != nextcell.column || y != nextcell.row; x += dx,    y += dy) {
				readCell(x, y, info2);

				if (info2.isEmpty()) continue;

				count ++;

				// Rank 2: bit 0 of the taken stack moves to bit total() of the mover. The taken
				// stack shifts down, and its side flips when the counter taken from reaches zero.
				// Rank 4: the taken piece changes side.
				switch (board.getRuleMode()) {
					case 2:
						// верхняя шашка побитой клетки переходит под бьющую

						if ((info2.mask & 1) != 0)
							info.mask |= 1 << info.total();

						info2.mask >>= 1;

						if (info.forward) {
							info.countB +=1;
							info2.countB -=1;

							if (info2.countB == 0)
								info2.forward = true;
						} else {
							info.countA +=1;
							info2.countA -=1;

							if (info2.countA == 0)
								info2.forward = false;
						}

						writeCell(x, y, info2);
						break;

					case 4:
						info2.forward = !info2.forward;
						info2.countA = info2.forward ? 1 : 0;
						info2.countB = info2.forward ? 0 : 1;

						writeCell(x, y, info2);
						break;

					default:
						if (!board.keepsCapturedPieces())
							writeCell(x, y, null);
						break;
				}

			}
			// Exactly one occupied cell must lie between consecutive path cells.
			MathUtil.require(count == 1);

			// при достижении последнего ряда ставится младший бит маски
			if (board.hasPromotion()
			 && (board.getPromotionRule() == 0 || this.pathIndex == this.path.size() - 1)
			) {
				if (info.forward && nextcell.row == board.getHeight() - 1)
					info.mask |= 1;
				else if (!info.forward && nextcell.row == 0)
					info.mask |= 1;
			}

			writeCell(nextcell.column, nextcell.row, info);

			// не последний ли это шаг пути?
			if (this.pathIndex != this.path.size() - 1)
				return false;

			// восстанавливаем поле и записываем весь ход.
			loadSnapshot(this.savedBoard);
			this.savedBoard = null;
			this.pathIndex = 0;
			this.appendMove(this.currentPath);
			return true;
		}


		/**
		 * At position 1, undo is allowed only when entry 0 is a real move, not a pass.
		 */
		public final boolean canUndo() {
			if(this.historyPos == 1)
				return this.undoStates.elementAt(0) != null;
			else
				return this.historyPos > 0;
		}
		public final boolean canRedo() {
			return this.historyPos < this.moves.size();
		}

	// </editor-fold>

	public final int getDifficulty() {
		return this.historyPos;
	}

	public final String getCurrentName() {
		// Name of the next redo entry, or null when there is none.
		if (this.historyPos >= this.moves.size()) return null;
		return ((Caption) this.moves.elementAt(this.historyPos)).text;
	}

	/** Helper to generate a label for a path, like "4-15-20". */
	public String pathToString(Point[] path) {
		StringBuffer sb = new StringBuffer();
		// Same separator rule as indexOfPath, so the two round-trip.
		final int separator = isThreatsFound() ? 'x' : '-';

		for (int i = 0; i < path.length; i++) {
			if (sb.length() > 0) sb.append((char) separator);
			Point p = path[i];

			sb.append(board.getSquareName(p.column, p.row));
		}

		return sb.toString();
	}
}
