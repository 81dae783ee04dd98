package unnamed;

/**
 * Immutable pair of search depths built by Board.getSearchLimits: the base depth cap and the
 * deeper limit.
 */
final class Offset {
	public final int maxCap;
	public final int maxLimit;

	Offset(int maxCap, int maxLimit) {
		this.maxLimit = maxLimit;
		this.maxCap = maxCap;
	}
}
