package unnamed;

/** Layout metrics of the board, computed from its sprites. */
public final class BoardView {

	public final SpriteImage sprites[];
	public final int stackOffset;
	public final Point cellSize;
	public final Point pieceSize;
	public final int background;

	private final int costTable[], fallbackCost;

	/**
	 * Вычисляет высоту в пикселях между двумя рядами
	 */
	public int getStepHeight(int a, int b) {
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
	
	public final int stepOffsets[] = new int[24];


	public BoardView(SpriteImage[] sprites, int frameWidth, int stackOffset, int fallbackCost, int[] costTable, int[] offsetsX, int[] snipHeights) {
		// Uses sprites[12], or sprites[13] when it is null; one of them must be present.
		SpriteImage frame =
			sprites[12] != null
			? sprites[12]
			: sprites[13]
		;
		this.cellSize = new Point(frame.image.getWidth(), frame.image.getHeight());

		this.sprites = sprites;
		// A negative stackOffset centres sprite 4 inside the frame height. Example: frame 40, sprite
		// 30 gives 5.
		this.stackOffset = (stackOffset >= 0 ? stackOffset : (cellSize.row - sprites[4].image.getHeight()) / 2);
		this.fallbackCost = fallbackCost;
		this.costTable = costTable;

		SpriteImage snip;
		this.background = 0;
		
		if ((snip = sprites[19]) != null)
			new Rect(snip.image.getHeight(), snip.image.getWidth(), snip.image.getHeight(), snip.image.getWidth());

		SpriteImage base = sprites[4];
		this.pieceSize = new Point(base.image.getWidth(), base.image.getHeight());

		//pre-compute line costs
		stepOffsets[0] = 0;

		// Row i costs one base height plus getStepHeight(j, i) for j < i - 1, so row 1 is just the
		// base height.
		for (int i = 1; i < this.stepOffsets.length; ++i) {
			this.stepOffsets[i] = base.image.getHeight();

			for (int j = 0; j < i - 1; ++j) this.stepOffsets[i] += getStepHeight(j, i);
		}
	}
}
