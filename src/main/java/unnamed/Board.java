/*
 * Rule book and geometry for the game's numbered variants: every query reads the stored variant
 * number and switches on it, and unlisted numbers fall to a default. setVariant checks that both
 * sides start with equal piece counts using getWidth, getHeight, isPlayable and getStartSide, so
 * those methods must agree for a variant to be accepted. getSquareName and parseSquare convert
 * between coordinates and the notation that getNotation picks. getSearchLimits and getKingValue
 * feed the search, and getTableValue reads per-variant positional tables. fillScores builds a
 * separate score table from packed index bits.
 */
package unnamed;

final class Board {
	/**
	 * Positional tables with eight rows each; getTableValue reads row height-row-1, so table row 0
	 * is the board's last row. Four-column tables are read at column/2, and eight-column tables at
	 * the column itself.
	 */
	private static final byte[][] baseScores = {
		{ 0, 0, 0, 0 },
		{ 1, 10, 10, 10 },
		{ 1, 2, 2, 0 },
		{ -1, 1, 0, 0 },
		{ 0, 1, 1, -1 },
		{ -1, 1, 1, -2 },
		{ -2, 1, 1, -1 },
		{ -1, 1, 2, 1 }
	},
	threatScores = {
		{ 0, 0, 0, 0 },
		{ -30, 5, 5, 5 },
		{ -10, -1, -1, -40 },
		{ -10, 0, 0, -2 },
		{ -1, -1, -1, -2 },
		{ -2, 0, -1, 0 },
		{ -1, -1, -1, -2 },
		{ -2, 0, 0, 0 }
	},
	kingScores = {
		{ 0, 0, 0, 0 },
		{ -2, 10, 10, 10 },
		{ 0, 0, 0, 0 },
		{ 0, 0, 0, 0 },
		{ 0, 0, 0, 0 },
		{ 0, 1, 1, -1 },
		{ 0, 1, 1, 0 },
		{ -1, 1, 2, 1 }
	},
	edgeWeights = {
		{ 0, 0, 0, 0, 0, 0, 0, 0 },
		{ 5, 5, 5, 5, 5, 5, 5, 5 },
		{ 3, 2, 2, 2, 2, 2, 2, 3 },
		{ 1, 1, 1, 1, 1, 1, 1, 1 },
		{ 0, 0, 0, 0, 0, 0, 0, 0 },
		{ 0, 0, 0, 0, 0, 0, 0, 0 },
		{ 0, 0, 0, 0, 0, 0, 0, 0 },
		{ 0, 0, 0, 0, 0, 0, 0, 0 }
	},
	ladderScores = {
		{ 9, 12, 15, 18, 21, 24, 26, 28 },
		{ 8, 11, 14, 17, 20, 22, 24, 26 },
		{ 7, 10, 13, 16, 18, 22, 22, 24 },
		{ 6, 9, 12, 14, 16, 18, 20, 21 },
		{ 5, 8, 10, 12, 14, 16, 17, 18 },
		{ 4, 6, 8, 10, 12, 13, 14, 15 },
		{ 2, 4, 6, 8, 9, 10, 11, 12 },
		{ 0, 2, 4, 5, 6, 7, 8, 9 }
	},
	ladderWeights = {
		{ 9, 12, 16, 19, 23, 24, 26, 28 },
		{ 8, 11, 15, 18, 22, 23, 24, 26 },
		{ 7, 10, 14, 17, 20, 22, 23, 24 },
		{ 6, 9, 12, 14, 17, 18, 19, 21 },
		{ 5, 8, 10, 12, 14, 16, 17, 18 },
		{ 4, 6, 8, 10, 12, 14, 15, 16 },
		{ 2, 4, 6, 8, 10, 11, 12, 13 },
		{ 0, 2, 4, 6, 7, 8, 9, 10 }
	},
	blockScores = {
		{ -2, -2, -2, -2 },
		{ 0, 0, 0, 0 },
		{ 0, 0, 0, 0 },
		{ 0, 0, 0, 0 },
		{ 0, 0, 0, 0 },
		{ 0, 0, 0, 0 },
		{ 0, 0, 0, 0 },
		{ 0, 0, 0, 0 }
	};
	/**
	 * Search depth tables, each with eight {maxCap, maxLimit} rows, one row per level;
	 * getSearchLimits chooses the table by variant.
	 */
	private static final int[][] boardSizes = {
		{ 3, 3 }, { 3, 5 }, { 4, 8 }, { 6, 10 },  { 8, 12 }, { 10, 14 }, { 12, 16 }, { 14, 18 }
	},
	jumpSizes = {
		{ 3, 3 }, { 3, 5 }, { 3, 9 }, { 6, 12 },  { 9, 15 }, { 12, 18 }, { 15, 22 }, { 18, 26 }
	},
	narrowSizes = {
		{ 3, 3 }, { 3, 5 }, { 3, 9 }, { 5, 11 },  { 7, 13 }, { 9, 15 }, { 11, 17 }, { 13, 19 }
	},
	wideSizes = {
		{ 3, 3 }, { 3, 5 }, { 4, 8 }, { 5, 9 },  { 6, 10 }, { 8, 12 }, { 10, 14 }, { 12, 16 }
	},
	deepSizes = {
		{ 3, 3 }, { 3, 5 }, { 4, 8 }, { 4, 10 },  { 5, 11 }, { 6, 12 }, { 7, 14 }, { 8, 16 }
	},
	longSizes = {
		{ 3, 3 }, { 3, 5 }, { 4, 8 }, { 5, 10 },  { 7, 12 }, { 8, 16 }, { 9, 20 }, { 10, 24 }
	},
	squareSizes = {
		{ 3, 3 }, { 3, 5 }, { 4, 7 }, { 5, 8 },  { 6, 10 }, { 7, 11 }, { 8, 12 }, { 9, 13 }
	},
	tallSizes = {
		{ 3, 3 }, { 3, 5 }, { 4, 7 }, { 4, 8 },  { 5, 9 }, { 5, 10 }, { 6, 11 }, { 7, 12 }
	},
	smallSizes = {
		{ 3, 3 }, { 3, 3 }, { 4, 4 }, { 4, 4 },  { 5, 5 }, { 6, 6 }, { 7, 7 }, { 8, 8 }
	},
	mediumSizes = {
		{ 3, 3 }, { 3, 3 }, { 4, 4 }, { 4, 4 },  { 5, 5 }, { 5, 5 }, { 6, 6 }, { 7, 7 }
	},
	largeSizes = {
		{ 3, 3 }, { 3, 6 }, { 4, 8 }, { 4, 10 },  { 5, 10 }, { 6, 12 }, { 7, 14 }, { 8, 16 }
	};

	private int variant;
	/**
	 * Number of squares whose start side is 1, set by setVariant; it equals the side-2 count once
	 * setVariant returns.
	 */
	private int pieceCount;

	public Board(int variant) {
		setVariant(2);
	}

	public final int getVariant() {
		return variant;
	}

	public final void setVariant(int variant) {
		// The field is set before counting because every geometry method below reads it; if the
		// check fails, the new variant stays stored. For variant 2, an 8x8 board whose playable
		// squares have an even column+row sum, rows 0 to 2 give side 1 and rows 5 to 7 give side
		// 2, twelve squares each.
		this.variant = variant;
		int p1Count = 0;
		pieceCount = 0;
		for (int column = 0; column < getWidth(); ++column) {
			for (int row = 0; row < getHeight(); ++row) {
				if (isPlayable(column, row)) {
					switch (getStartSide(column, row)) {
						case 1:
							pieceCount++;
							break;
						case 2:
							++p1Count;
							break;
					}
				}
			}
		}
		MathUtil.require(pieceCount == p1Count);
	}

	public final int getRuleMode() {
		switch (variant) {
			case 1:
			case 5: return 2;
			case 19: case 20: return 1;
			case 21: return 3;
			case 22: return 4;
			default: return 0;
		}
	}

	public final boolean isBlackFirst() {
		switch (variant) {
			case 4:
			case 10: return false;
			default: return true;
		}
	}

	public final boolean hasPromotion() {
		switch (variant) {
			case 19:
			case 20:
			case 22: return false;
			default: return true;
		}
	}

	public final boolean keepsCapturedPieces() {
		switch (variant) {
			case 1:
			case 4:
			case 5:
			case 9:
			case 15:
			case 16:
			case 18: return false;
			default: return true;
		}
	}

	public final int getManMoves() {
		switch (variant) {
			case 15: return 1;
			case 16: return 3;
			case 23: return 2;
			default: return 0;
		}
	}

	public final int getManCaptures() {
		switch (variant) {
			case 4:
			case 5:
			case 8:
			case 9:
			case 14:
			case 18:
			case 22: return 0;
			case 15:
			case 16: return 2;
			case 23: return 3;
			default: return 1;
		}
	}

	public final int getPromotionRule() {
		switch (variant) {
			case 4:
			case 5:
			case 8:
			case 9:
			case 14:
			case 18:
			case 22: return 1;
			case 6:
			case 7:
			case 10:
			case 11:
			case 15:
			case 16:
			case 17:
			case 23: return 2;
			default: return 0;
		}
	}

	public final int getKingMoves() {
		switch (variant) {
			case 15:
			case 23: return 1;
			case 16: return 2;
			default: return 0;
		}
	}

	public final int getKingCaptures() {
		switch (variant) {
			case 15:
			case 16:
			case 23: return 1;
			default: return 0;
		}
	}

	public final int getCaptureRule() {
		switch (variant) {
			case 11:
			case 6:
			case 7:
			case 17:
			case 22:
			case 15:
			case 16:
			case 23: return 1;
			case 8: return 2;
			case 9: return 4;
			case 14: return 3;
			default: return 0;
		}
	}

	public final boolean hasShortKings() {
		switch (variant) {
			case 4:
			case 5:
			case 9: return true;
			default: return false;
		}
	}

	public final boolean hasShortKingCaptures() {
		switch (variant) {
			case 4:
			case 5:
			case 9: return true;
			default: return false;
		}
	}

	public final boolean landsRightBehind() {
		switch (variant) {
			case 18: return true;
			default: return false;
		}
	}

	public final int getWidth() {
		switch (variant) {
			case 5: return 7;
			case 12:
			case 6: return 10;
			case 17:
			case 11: return 12;
			default: return 8;
		}
	}

	public final int getHeight() {
		switch (variant) {
			case 5: return 7;
			case 6: return 10;
			case 17:
			case 11: return 12;
			default: return 8;
		}
	}

	public final boolean isGiveaway() {
		switch (variant) {
			case 3: return true;
			default: return false;
		}
	}

	public final boolean menCaptureKings() {
		switch (variant) {
			case 9: return false;
			default: return true;
		}
	}

	public final boolean isPlayable(int col, int row) {
		if (!isInside(col, row)) {
			return false;
		}
		// Because + binds tighter than &, this tests whether column+row is even. Variants 8, 9 and
		// 17 use the odd squares instead, and 15, 16, 19, 20 and 23 use every square inside the
		// board.
		boolean base = (col + row & 1) == 0;
		switch (variant) {
			case 8:
			case 17:
			case 9: if (!base) {
						return true;
					}
					return false;
			case 15:
			case 16:
			case 23:
			case 19:
			case 20: return true;
			default: return base;
		}
	}

	public final boolean isDarkSquare(int col, int row) {
		if (!isInside(col, row)) {
			return false;
		}
		// Same colour choice as isPlayable, but variants whose every square is playable still get
		// the alternating pattern here.
		boolean base = (col + row & 1) == 0;
		switch (variant) {
			case 8:
			case 9:
			case 17: if (!base) {
						return true;
					}
					return false;
			default: return base;
		}
	}

	/**
	 * Notation 0 is a letter plus a digit. Notations 1, 2 and 3 number the playable squares:
	 * notation 1 counts from row height-1 downward, notation 2 from row 0, and notation 3 from row
	 * 0 with columns mirrored.
	 */
	private int getNotation() {
		switch (variant) {
			case 4:
			case 7:
			case 6:
			case 9:
			case 17:
			case 11: return 1;
			case 5: return 2;
			case 8: return 3;
			default: return 0;
		}
	}

	// A coordinate of -1, width or height asks for the label of that border.
	public final String getSquareName(int x, int y) {
		int width = getWidth();
		int height = getHeight();
		// ctype is 1 for x = -1, 2 for x = width, 3 for y = -1 and 4 for y = height; the
		// coordinate is pulled onto the nearest inside square so the require below holds.
		int ctype = 0;
		if (x == -1) {
			ctype = 1;
			x = 0;
		} else if (x == width) {
			ctype = 2;
			x = width - 1;
		} else if (y == -1) {
			ctype = 3;
			y = 0;
		} else if (y == height) {
			ctype = 4;
			y = height - 1;
		}
		MathUtil.require(isInside(x, y));
		boolean isActive = isPlayable(x, y);
		int notation;
		// An inside square that is not playable has no name. For numeric notations, a border
		// request gives the number of the clamped square when it is playable, and "" otherwise.
		if (ctype != 0 || isActive) {
			notation = getNotation();
		} else {
			return "";
		}
		switch (notation) {
			case 1: if (isActive) {
						// Each row holds width/2 playable squares, so width*rowIndex/2 counts
						// those in earlier rows and x/2 places the square within its row; on 8x8,
						// (3,5) gives (8*2+3)/2+1 = 10.
						return Integer.toString((width * (height - 1 - y) + x) / 2 + 1);
					}
					break;
			case 2: if (isActive) {
						return Integer.toString((width * y + x) / 2 + 1);
					}
					break;
			case 3: if (isActive) {
						return Integer.toString((width * y + width - 1 - x) / 2 + 1);
					}
					break;
			// Notation 0 labels x borders with the row digit, y borders with the column letter,
			// and squares with both, so (2,0) gives "c1".
			default: switch (ctype) {
						case 1:
						case 2: return new StringBuffer().append((char)(y + '1')).toString();
						case 3:
						case 4: return new StringBuffer().append(columnLetter(x)).toString();
						default: return new StringBuffer().append(columnLetter(x)).append((char)(y + '1')).toString();
					}
		}
		return "";
	}

	public final Point parseSquare(String input) {
		MathUtil.require(input != null);
		int x;
		int y;
		int notation = getNotation();
		if (notation == 0) {
			// Notation 0 needs exactly two characters; letters after 'j' shift down by one to undo
			// the skipped 'j', as in columnLetter.
			if (input.length() != 2) {
				return null;
			}
			char letter = input.charAt(0);
			if (letter == 'j') {
				return null;
			} else if (letter > 'j') {
				x = letter - 'a' - 1;
			} else {
				x = letter - 'a';
			}
			y = input.charAt(1) - '1';
		} else {
			// Each pair of rows holds width numbered squares together: the first half of x
			// positions falls on the even row and the rest on the odd row, each doubled back to a
			// board column.
			try {
				int index = Integer.parseInt(input);
				int width = getWidth();
				int height = getHeight();
				--index;
				x = index % width;
				y = (index / width) << 1;
				int half = (width + 1) / 2;
				if (x >= half) {
					x = (x - half) << 1;
					++y;
				} else {
					x = x << 1;
				}
				// Notation 3 mirrors the column and falls through to case 2, so neither flips the
				// row; notation 1 flips it.
				switch (notation) {
					case 3: x = width - 2 - x;
					case 2: break;
					default: y = height - 1 - y;
							break;
				}
				// The doubled column lies on one colour, and when that square is not playable its
				// neighbour is used. Tracing "10" on an 8x8 notation 1 board: index 9, x 1, y 2, x
				// becomes 2, y flips to 5, (2,5) is not playable, so (3,5) is returned.
				if (!isPlayable(x, y)) {
					++x;
				}
			} catch(NumberFormatException e) {
				// Non-numeric input gives null, as does any result off the board or on an
				// unplayable square.
				return null;
			}
		}
		if (isPlayable(x, y)) {
			return new Point(x, y);
		}
		return null;
	}

	/**
	 * Returns 1 for squares holding side 1's starting pieces, 2 for side 2's, and 0 for empty or
	 * unplayable squares. Most variants fill count+1 rows at each end, with count 2 by default, 1
	 * for variant 18, 3 for variant 6 and 4 for variants 11 and 17. Variant 13 splits along the x
	 * = y diagonal, and 19 and 20 use corner blocks.
	 */
	public final int getStartSide(int x, int y) {
		if (isPlayable(x, y)) {
			int count;
			switch (variant) {
				case 15:
				case 16: if (y == 1 || y == 2) {
								return 1;
							}
							if (y == 5 || y == 6) {
								return 2;
							}
							return 0;
				case 18: count = 1;
						break;
				case 13: if (x == y) {
							return 0;
						}
						if (x > y) {
							return 1;
						}
						return 2;
				case 23: if (y <= 2) {
							return 1;
						}
						if (y >= 5) {
							return 2;
						}
						return 0;
				case 19: if (x < 3 && y < 3) {
							return 1;
						}
						if (x > 4 && y > 4) {
							return 2;
						}
						return 0;
				case 20: if (x < 4 && y < 3) {
							return 1;
						}
						if (x > 3 && y > 4) {
							return 2;
						}
						return 0;
				default: count = 2;
						break;
				case 6: count = 3;
						break;
				case 11:
				case 17: count = 4;
						break;
			}
			if (y <= count) {
				return 1;
			}
			if (y >= getHeight() - count - 1) {
				return 2;
			}
		}
		return 0;
	}

	public final Offset getSearchLimits(int level) {
		// Variant 2 at level 3, for instance, reads the boardSizes row {6, 10} and returns maxCap
		// 6 and maxLimit 10.
		int[][] current;
		switch (variant) {
			case 5: current = jumpSizes; break;
			case 1: current = narrowSizes; break;
			case 6:
			case 12: current = wideSizes; break;
			case 3: current = longSizes; break;
			case 15:
			case 23: current = squareSizes; break;
			case 16: current = tallSizes; break;
			case 17:
			case 11: current = deepSizes; break;
			case 19: current = smallSizes; break;
			case 20: current = mediumSizes; break;
			case 21: current = largeSizes; break;
			default: current = boardSizes;
		}
		// level indexes one of the eight rows of the chosen table, so it must be 0 to 7.
		int[] table = current[level];
		return new Offset(table[0], table[1]);
	}

	public final int getKingValue() {
		switch (variant) {
			case 9:
			case 5:
			case 4: return 20;
			case 16:
			case 15:
			case 23: return 50;
			default: return 30;
		}
	}

	public final int getTableValue(int column, int row) {
		// rev flips the row because table row 0 stands for the board's last row; variants not
		// listed score 0.
		int rev = getHeight() - row - 1;
		switch (variant) {
			case 1: return kingScores[rev][column / 2];
			case 10:
			case 7:
			case 13:
			case 2: return baseScores[rev][column / 2];
			case 15:
			case 16:
			case 23: return edgeWeights[rev][column];
			case 3: return threatScores[rev][column / 2];
			case 19: return ladderScores[rev][column];
			case 20: return ladderWeights[rev][column];
			case 22: return blockScores[rev][column / 2];
		}
		return 0;
	}

	// Column letters skip 'j'.
	private static char columnLetter(int x) {
		// x 9 would give 'j', so it becomes 'k', and every later column shifts the same way.
		char c = (char)(x + 'a');
		if (c < 'j') {
			return c;
		}
		return (char)(c + 1);
	}

	// Fills a score table indexed by packed position bits; bit 2 swaps the two fields and negates the score.
	public static void fillScores(int[] data) {
		// Bits 7-10 give field a and bits 3-6 give field b, each 0 to 15. Bit 0 adds 40, and bit 1
		// adds or subtracts 20. Index (5<<7)|(2<<3) = 656 scores 40 - 2 + 20 = 58.
		for (int i = 0; i < data.length; ++i) {
			int neg = i & 4;
			int a = i >>> 7 & 0xf;
			int b = i >>> 3 & 0xf;
			if (neg != 0) {
				int t = a;
				a = b;
				b = t;
			}
			int w = (a - 1) * 10;
			if (a > 4) {
				w -= (a - 4) << 1;
			}
			w += b * 10;

			// Small values of a are penalised per unit of b: a 2 and b 3 give 10 + 30 - 12 = 28.
			if (a <= 3) {
				int penalty = 0;
				switch (a) {
					case 1: penalty = 6; break;
					case 2: penalty = 4; break;
					case 3: penalty = 2; break;
				}
				w -= penalty * b;
			}

			if ((i & 1) != 0) {
				w += 40;
			}
			// Applies only when a+b > 1: it adds 20 if a > 1 and subtracts 20 when a is 0 or 1.
			if ((i & 2) != 0 && a + b > 1) {
				w += (a > 1) ? 20 : -20;
			}

			data[i] = (neg != 0 ? -w : w);
		}
	}

	private boolean isInside(int x, int y) {
		if (x >= 0 && x < getWidth() &&
			y >= 0 && y < getHeight()) {
			return true;
		}
		return false;
	}
}
