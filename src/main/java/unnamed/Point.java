package unnamed;

/**
 * Immutable pair; note the constructor takes column first, then row.
 */
public final class Point {
	public final int column;
	public final int row;

	public Point(int column, int row) {
		this.column = column;
		this.row = row;
	}
}
