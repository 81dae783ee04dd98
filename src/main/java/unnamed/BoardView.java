package unnamed;

/** Layout metrics of the board, computed from its sprites. */
public final class BoardView {

	public final SpriteImage sprites[];
	public final int offsetY;
	public final Point frameSize;
	public final Point boardSize;
	public final int offsetX;

	private final int costTable[], fallbackCost;

	/**
	 * Вычисляет высоту в пикселях между двумя рядами
	 */
	public int costBetween(int a, int b) {
		// a is advanced first, so adjacent rows (b == a + 1) take fallbackCost. Otherwise b - a
		// indexes the table, clamped to its last entry. Example: a=0, b=3 gives costTable[2].
		++a;
		if (a == b
		 || costTable == null
		 || costTable.length < 2
		 || b < costTable[0]
		) return fallbackCost;
		final int costIndex = b - a;
		return costIndex < costTable.length ? costTable[costIndex] : costTable[costTable.length - 1];
	}
	
	public final int rowCosts[] = new int[24];


	public BoardView(SpriteImage[] sprites, int frameWidth, int offsetY, int fallbackCost, int[] costTable, int[] offsetsX, int[] snipHeights) {
		// Uses sprites[12], or sprites[13] when it is null; one of them must be present.
		SpriteImage frame =
			sprites[12] != null
			? sprites[12]
			: sprites[13]
		;
		this.frameSize = new Point(frame.image.getWidth(), frame.image.getHeight());

		this.sprites = sprites;
		// A negative offsetY centres sprite 4 inside the frame height. Example: frame 40, sprite
		// 30 gives 5.
		this.offsetY = (offsetY >= 0 ? offsetY : (frameSize.row - sprites[4].image.getHeight()) / 2);
		this.fallbackCost = fallbackCost;
		this.costTable = costTable;

		SpriteImage snip;
		this.offsetX = 0;
		
		if ((snip = sprites[19]) != null)
			new Rect(snip.image.getHeight(), snip.image.getWidth(), snip.image.getHeight(), snip.image.getWidth());

		SpriteImage base = sprites[4];
		this.boardSize = new Point(base.image.getWidth(), base.image.getHeight());

		//pre-compute line costs
		rowCosts[0] = 0;

		// Row i costs one base height plus costBetween(j, i) for j < i - 1, so row 1 is just the
		// base height.
		for (int i = 1; i < this.rowCosts.length; ++i) {
			this.rowCosts[i] = base.image.getHeight();

			for (int j = 0; j < i - 1; ++j) this.rowCosts[i] += costBetween(j, i);
		}
	}
}
