package unnamed;

/** A rectangle given by four coordinates; the values are not stored. */
public final class Rect {

	static {
		new Rect(0);
	}

	/**
	 * Delegates with all zeros; the argument is ignored.
	 */
	private Rect(int value) {
		this(0, 0, 0, 0);
	}

	public Rect(int l, int t, int r, int b) {
	}
}
