package unnamed;

public final class CellInfo {

	/** Битовая маска шашек клетки. Младший бит - первая шашка */
	public int mask;

	/** Счётчики шашек клетки. */
	public int countA, countB;

	/** Признак стороны шашки. */
	public boolean forward;

	public CellInfo() {
	}
	/**
	 * One piece of the given side: countA when forward, countB otherwise.
	 */
	public CellInfo(boolean forward) {
		this.forward = forward;
		this.countA = forward ? 1 : 0;
		this.countB = forward ? 0 : 1;
	}

	public final int total() {
		return this.countA + this.countB;
	}

	/**
	 * Возвращает true, если клетка пуста.
	 */
	public final boolean isEmpty() {
		// Empty only when the mask and both counters are zero.
		return this.mask == 0 && this.total() == 0;
	}

	/**
	 * Clears the counters and the mask; the side flag is kept.
	 */
	public final void clear() {
		this.countA = 0;
		this.countB = 0;
		this.mask = 0;
	}

	/**
	 * Compares all four fields, including the side flag.
	 */
	public final boolean equals(Object o) {
		if (!(o instanceof CellInfo)) return false;
		CellInfo other = (CellInfo) o;

		return other.forward == this.forward
			&& other.countA == this.countA
			&& other.countB == this.countB
			&& other.mask == this.mask;
	}

	/**
	 * Built from the same four fields as equals, so equal cells hash alike.
	 */
	public final int hashCode() {
		return ((this.mask * 31 + this.countA) * 31 + this.countB) * 2 + (this.forward ? 1 : 0);
	}
}
