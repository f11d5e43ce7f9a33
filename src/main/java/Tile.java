/*
 * A level object's kind, world position and status, drawn relative to the board's view with the
 * board's shared images.
 */
import javax.microedition.lcdui.Graphics;

/**
 * One object of the board: an item (kinds 0..10 and 16..18) or an enemy (kind 11).
 */
public final class Tile {
	/** Item kind, or 11 for an enemy. */
	public byte kind;
	/** World px of the centre of its tile. */
	public int x;
	public int y;
	/** Enemy: 0 alive, 1 dead. */
	public byte state;
	/** Enemy hit points. */
	public int hitPoints;
	/** Item collected. */
	public boolean collected;

	public Tile(byte kind, int x, int y) {
		this.kind = kind;
		this.x = x;
		this.y = y;
	}

	/**
	 * Draws at the screen place, the world place less the board's view origin. An enemy stands on
	 * its tile; its body stays once dead.
	 */
	public final void paint(Graphics g) {
		Board board = GameCanvas.instance.board;
		int sx = this.x - board.originX;
		int sy = this.y - board.originY;
		if (this.kind == 11) {
			// Anchor 20 is TOP | LEFT: an enemy image starts 16 px above the tile centre, and an
			// item draws frame kind of the marker sheet centred on its tile.
			g.drawImage(this.state == 0 ? board.enemyImage : board.deadImage, sx - 8, sy - 16, 20);
		} else if (!this.collected) {
			board.marker.setFrame(this.kind, 0);
			board.marker.setPosition(sx - 8, sy - 8);
			board.marker.paint(g);
		}
	}
}
