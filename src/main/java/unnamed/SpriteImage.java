/*
 * Immutable holder for one LCDUI Image reference.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class SpriteImage {
	public final Image image;

	public SpriteImage(Image image) {
		this.image = image;
	}
}
