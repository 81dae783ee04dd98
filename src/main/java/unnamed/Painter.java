package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Wrapper for {@link javax.microedition.lcdui.Graphics} with some extra drawing commands.
 */
public final class Painter {

	private final Graphics graphics;

	public Painter(Graphics graphics) {
		this.graphics = graphics;
	}


	public final void fillRect(int x, int y, int width, int height, int color) {
		this.graphics.setColor(color);
		this.graphics.fillRect(x, y, width, height);
	}

	/**
	 * Typed wrapper for {@link Graphics#drawImage(javax.microedition.lcdui.Image, int, int, int)},
	 * retried up to 20 times on failure.
	 */
	public final void drawSprite(SpriteImage image, int x, int y) {
		if (image == null) return;

		// Up to 20 attempts, each failure followed by 100 ms, so it can block about 2 s. The last
		// failure is swallowed; interruption stops retrying.
		for (int i = 20; -- i >= 0;)
			try {
				this.graphics.drawImage(image.image, x, y, Graphics.TOP | Graphics.LEFT);
				break;
			} catch (Exception ex) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					break;
				}
			}
	}
}
