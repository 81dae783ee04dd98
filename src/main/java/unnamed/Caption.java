/*
 * Holds a non-null text string; null text throws RuntimeException.
 */
package unnamed;

public final class Caption {
	final String text;

	public Caption(String text) {
		MathUtil.require(text != null);
		this.text = text;
	}
}
