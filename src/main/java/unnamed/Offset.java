package unnamed;

/**
 * Immutable row and column pair built by Board.getJumpOffset.
 */
final class Offset {
	public final int row;
	public final int column;

	Offset(int row, int col) {
		this.column = col;
		this.row = row;
	}
}
