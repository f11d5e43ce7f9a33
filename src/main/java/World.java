/*
 * Owns the hero and the shots in flight: spawnShot appends them, Board.update moves and removes
 * them, and paint draws each one with the image of its weapon. reset begins a new game by setting
 * the hero's lasting stats before Hero.reset, which keeps them, and clearLevel empties the shots
 * between levels.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The hero and the shots in flight.
 */
public final class World implements GameConstants {
	public Hero hero;
	/** The view that shots are drawn in. */
	public int screenWidth;
	public int screenHeight;
	/** Frames a shot of each weapon flies before it is spent. */
	static final int[] ranges = { 16, 20, 24, 8 };
	/** Shots in flight, each {owner, direction, x, y, weapon, age}; Board.update moves them. */
	Vector shots = new Vector();
	/**
	 * Indexed by a shot's weapon; weapons 0 and 1 share the same image.
	 */
	private Image[] images = new Image[4];

	public World() {
		this.hero = new Hero();
		try {
			this.images[0] = this.images[1] = Midlet.loadImage(7);
			this.images[2] = Midlet.loadImage(8);
			this.images[3] = Midlet.loadImage(9);
		} catch (Exception e) {
		}
	}

	/**
	 * A new game: three lives, full health, no armor, no score, the first weapon, the starting ammo,
	 * and the hero at the board's start.
	 */
	public final void reset() {
		this.hero.lives = 3;
		this.hero.health = 38;
		this.hero.armor = 0;
		this.hero.score = 0;
		this.hero.weapon = 0;
		this.hero.weaponLevel = 0;
		for (int i = 0; i < 4; i++) {
			// A new game starts with the same amount of ammo that a pick-up adds.
			this.hero.ammo[i] = GameAssets.ammoTable[1][i];
		}
		// Called after the fields above because Hero.reset keeps score, lives, armor, weapon and
		// ammo.
		this.hero.reset();
		clearLevel();
	}

	public final void clearLevel() {
		this.shots.removeAllElements();
	}

	/**
	 * @param owner 0 the hero's, 1 an enemy's
	 * @param age frames already flown
	 */
	public final void spawnShot(byte owner, byte direction, int x, int y, byte weapon, byte age) {
		this.shots.addElement(new int[] { owner, direction, x, y, weapon, age });
	}

	public final void paint(Graphics g) {
		Board board = GameCanvas.instance.board;
		for (int i = 0; i < this.shots.size(); i++) {
			int[] shot = (int[]) this.shots.elementAt(i);
			int sx = shot[2] - board.originX;
			int sy = shot[3] - board.originY;
			// A shot is drawn only while its centre is inside this view's size.
			if (sx >= 0 && sy >= 0 && sx < this.screenWidth && sy < this.screenHeight) {
				g.drawImage(this.images[shot[4]], sx, sy, Graphics.HCENTER | Graphics.VCENTER);
			}
		}
	}
}
