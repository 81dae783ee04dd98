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

	/**
	 * Compares the column and the row.
	 */
	public final boolean equals(Object o) {
		if (!(o instanceof Point)) return false;
		Point other = (Point) o;

		return other.column == this.column
			&& other.row == this.row;
	}

	/**
	 * Built from the column and the row, as equals, so equal points hash alike.
	 */
	public final int hashCode() {
		return this.column * 31 + this.row;
	}
}
