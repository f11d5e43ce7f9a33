/*
 * Cuts one sheet image into equal cells and draws one cell at a time through a MIDP Sprite.
 * Callers set the frame column and row, the transform and the position, and each paint call pushes
 * that state into the Sprite before drawing. The column and row offset arrays hold each cell's
 * pixel origin.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class AnimatedSprite implements GameConstants {
	private Sprite sprite;
	protected int imageWidth = 0;
	protected int imageHeight = 0;
	protected int transform = 0;
	protected int columns = 0;
	protected int rows = 0;
	protected int cellWidth = 0;
	protected int cellHeight = 0;
	protected int[] columnOffsets;
	protected int[] rowOffsets;
	protected int frameColumn = 0;
	protected int frameRow = 0;
	protected int posX = 0;
	protected int posY = 0;
	protected int anchorX = 0;
	protected int offset = 0;

	public final void setTransform(int nTrans) {
		transform = nTrans;
	}

	public final void setPosition(int x, int y) {
		posX = x;
		posY = y;
	}

	public final void setFrame(int col, int row) {
		frameColumn = col;
		frameRow = row;
	}

	public final int getImageHeight() {
		return imageHeight;
	}

	public final int getImageWidth() {
		return imageWidth;
	}

	public AnimatedSprite(Image srcImg, int spriteWidth, int spriteHeight) {
		initSprite(srcImg, spriteWidth, spriteHeight);
	}

	protected void initSprite(Image srcImg, int spriteWidth, int spriteHeight) {
		imageWidth = srcImg.getWidth();
		imageHeight = srcImg.getHeight();
		sprite = new Sprite(srcImg, spriteWidth, spriteHeight);
		// Integer division drops a partial trailing cell. For example, a 100-pixel-wide sheet with
		// 32-pixel cells gives 3 columns with offsets 0, 32 and 64.
		columns = imageWidth / spriteWidth;
		rows = imageHeight / spriteHeight;
		cellWidth = spriteWidth;
		cellHeight = spriteHeight;
		columnOffsets = new int[columns];
		rowOffsets = new int[rows];
		for (int i = 0; i < columns; i++)
			columnOffsets[i] = i * spriteWidth;
		for (int i = 0; i < rows; i++)
			rowOffsets[i] = i * spriteHeight;
	}

	public void paint(Graphics g) {
		try {
			// Both coordinates are shifted by the same offset. Any exception from painting, such
			// as a frame index past the Sprite's frame count, is swallowed, so that frame is
			// simply not drawn.
			paintAt(g, posX - offset, posY - offset);
		} catch (Exception e) {
		}
	}

	private void paintAt(Graphics g, int drawX, int drawY) {
		// The frame index is row-major. Column 2 of row 1 on a 4-column sheet is frame 2 + 1*4 =
		// 6.
		sprite.setFrame(frameColumn + frameRow * columns);
		sprite.setTransform(transform);
		sprite.setPosition(drawX, drawY);
		sprite.paint(g);
	}
}
