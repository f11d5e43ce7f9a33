/*
 * Builds a level from a text resource into a square wall map and a flat array of Tile objects,
 * then runs each frame's fighting and pick-ups against the World's hero and shots. World
 * coordinates are pixels on 16-px tiles, so px >> 4 gives a tile and (t << 4) + 8 a tile's centre,
 * while originX/originY turn world px into screen px for every painter. Hero.reset takes its spawn
 * from playerPosition, so it sees a new level only after load(int) has run. load(DataInputStream)
 * only lays saved state over tiles that load(int) already built for the same level. Each frame
 * update moves and resolves the shots and refresh ages the explosions; findItemAt followed by
 * collectItem handles pick-ups.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The level: its walls and objects, the view over it, the pick-ups and the fight.
 *
 * A level is read from /level<n>.txt, a square of characters, one row of 16x16 tiles a line: '#'
 * wall, '.' floor, '@' the hero's start, 'X' the exit, 'E' an enemy, 'a'..'k' and 'q'..'s' an item
 * of kind letter - 'a'.
 */
public final class Board implements GameConstants {
	public int tileWidth = 16;
	public int tileHeight = 16;
	/** [x][y], true = wall. */
	public boolean[][] tileMap = new boolean[1][1];
	/**
	 * Items and enemies in file order; itemAtHero, visibleObjects and the save stream all use
	 * indices into it, so saving and loading depend on that order staying the same.
	 */
	public Tile[] tiles = new Tile[0];
	/** The exit tile. */
	public int[] targetTile = new int[2];
	/** The hero's tile; its start once a level is loaded. */
	public int[] playerPosition = new int[2];
	/**
	 * One flag per key, index kind - 7; it is saved with the board and cleared by each load.
	 */
	public boolean[] keysFound = new boolean[3];
	/** Items on the level. */
	public int total;
	/** A game is under way. */
	public boolean hasSave;
	/** items.png, frame = item kind. */
	public AnimatedSprite marker;

	/** The view's top-left corner, in world px. */
	int originX;
	/**
	 * Can be negative, down to minus the top HUD bar's height, so the map's first row can sit just
	 * below that bar.
	 */
	int originY;
	/**
	 * Tile.paint draws these for live and dead enemies.
	 */
	Image enemyImage;
	Image deadImage;
	private Image explosionImage;
	/** Explosions, each {x, y, frames shown}. */
	private Vector explosions = new Vector();
	/** The uncollected item under the hero, or -1. */
	private int itemAtHero = -1;
	/**
	 * Only chooses the exit's frame in paintTiles; showExit sets it and load clears it.
	 */
	private boolean exitOpen;
	/**
	 * Zero until startCountdown; paintCountdown measures its 4 s from here.
	 */
	private long countdownStart;
	/**
	 * All on-screen enemies fire together, so a single timestamp paces every volley.
	 */
	private long lastEnemyShot;

	/**
	 * The canvas builds its sprite sheet first; a failed image load is swallowed, leaving that
	 * image and the ones after it null.
	 */
	public Board() {
		GameCanvas.instance.createSprite();
		try {
			this.marker = new AnimatedSprite(Midlet.loadImage(6), 16, 16);
			this.enemyImage = Midlet.loadImage(20);
			this.deadImage = Midlet.loadImage(39);
			this.explosionImage = Midlet.loadImage(40);
		} catch (Exception e) {
		}
	}

	/**
	 * Reads the whole resource into text and drops '\r', so rows split on '\n' alone; a missing or
	 * unreadable file leaves the text empty or partial without an error.
	 */
	public final void load(int level) {
		Vector objects = new Vector();
		StringBuffer text = new StringBuffer();
		try {
			InputStream in = getClass().getResourceAsStream("/level" + level + ".txt");
			for (int c = in.read(); c != -1; c = in.read()) {
				if (c != '\r') {
					text.append((char) c);
				}
			}
			in.close();
		} catch (Exception e) {
		}
		// trim drops a final newline, so the number of '\n' plus one is the row count; e.g. 20
		// lines give size 20, and every line must then hold at most 20 characters.
		String rows = text.toString().trim();
		int size = 1;
		for (int i = 0; i < rows.length(); i++) {
			if (rows.charAt(i) == '\n') {
				size++;
			}
		}
		this.tileMap = new boolean[size][size];
		this.total = 0;
		for (int i = 0, x = 0, y = 0; i < rows.length(); i++, x++) {
			char c = rows.charAt(i);
			if (c == '\n') {
				// -1 so that the loop's x++ brings the next row back to column 0.
				x = -1;
				y++;
			} else if (c == '#') {
				this.tileMap[x][y] = true;
			} else if (c == '@') {
				this.playerPosition = new int[] { x, y };
			} else if (c == 'X') {
				this.targetTile = new int[] { x, y };
			} else if (c == 'E' || (c >= 'a' && c <= 's')) {
				// Kind is the letter's offset from 'a' (e.g. 'h' gives 7, the first key) or 11 for
				// an enemy; the position is the tile centre, e.g. tile (3, 2) gives (56, 40).
				objects.addElement(new Tile((byte) (c == 'E' ? 11 : c - 'a'), (x << 4) + 8, (y << 4) + 8));
				if (c != 'E') {
					// total counts items only, never enemies.
					this.total++;
				}
			}
		}
		this.tiles = new Tile[objects.size()];
		objects.copyInto(this.tiles);
		// Per-level state starts fresh, so nothing from the previous level carries over.
		this.keysFound = new boolean[3];
		this.countdownStart = 0;
		this.explosions.removeAllElements();
		this.itemAtHero = -1;
		this.exitOpen = false;
		this.hasSave = true;
	}

	/**
	 * Each object's collected flag, state and hit points, then the keys found.
	 */
	public final void save(DataOutputStream out) throws Exception {
		// Positions and kinds come back from the level file, so only what changes during play is
		// written, one record per object.
		out.writeByte(this.tiles.length);
		for (int i = 0; i < this.tiles.length; i++) {
			out.writeBoolean(this.tiles[i].collected);
			out.writeByte(this.tiles[i].state);
			out.writeInt(this.tiles[i].hitPoints);
		}
		for (int k = 0; k < 3; k++) {
			out.writeBoolean(this.keysFound[k]);
		}
	}

	/**
	 * Expects load(int) to have built this level already; it reads every saved record so the
	 * stream stays in step, but applies only those that fit the current array.
	 */
	public final void load(DataInputStream in) throws Exception {
		int count = in.readByte();
		for (int i = 0; i < count; i++) {
			boolean collected = in.readBoolean();
			byte state = in.readByte();
			int hitPoints = in.readInt();
			if (i < this.tiles.length) {
				this.tiles[i].collected = collected;
				this.tiles[i].state = state;
				this.tiles[i].hitPoints = hitPoints;
			}
		}
		for (int k = 0; k < 3; k++) {
			this.keysFound[k] = in.readBoolean();
		}
	}

	/** A wall, or outside the map, at world px (px, py). */
	final boolean wall(int px, int py) {
		// e.g. px = 37 gives tile 2; a negative px shifts to a negative tile and counts as wall.
		int tx = px >> 4;
		int ty = py >> 4;
		// The map is square, so its length bounds both axes.
		return tx < 0 || ty < 0 || tx >= this.tileMap.length || ty >= this.tileMap.length || this.tileMap[tx][ty];
	}

	/** The view shows the map between the two HUD bars, never past its edges. */
	private int clampX(int ox) {
		// max is the map width less the screen width, e.g. a 20-tile map on a 176-px screen gives
		// 320 - 176 = 144.
		int max = (this.tileMap.length << 4) - GameCanvas.screenWidth;
		return ox < 0 ? 0 : (ox > max ? max : ox);
	}

	private int clampY(int oy) {
		// min lets the map's top row start just below the top HUD bar; max keeps the map's bottom
		// edge at screen y hudBottomY.
		int min = -GameCanvas.instance.hudTop.getHeight();
		int max = (this.tileMap.length << 4) - GameCanvas.instance.hudBottomY;
		return oy < min ? min : (oy > max ? max : oy);
	}

	public final void centerOn(int x, int y) {
		this.originX = clampX(x - (GameCanvas.screenWidth >> 1));
		// The vertical target is the middle of the band between the HUD bars, (hudTop height +
		// hudBottomY) / 2, not the middle of the screen.
		this.originY = clampY(y - ((GameCanvas.instance.hudTop.getHeight() + GameCanvas.instance.hudBottomY) >> 1));
	}

	public final void panLeft(int d) {
		this.originX = clampX(this.originX - d);
	}

	public final void panRight(int d) {
		this.originX = clampX(this.originX + d);
	}

	public final void panUp(int d) {
		this.originY = clampY(this.originY - d);
	}

	public final void panDown(int d) {
		this.originY = clampY(this.originY + d);
	}

	/**
	 * Places the hero on screen; centres on it when forced, or when it is off screen while no glide
	 * is under way (as after a new level).
	 */
	public final void updateView(boolean force) {
		GameCanvas game = GameCanvas.instance;
		Hero hero = game.world.hero;
		// While a reset or bonus glide runs, no recentring happens, so tickReset and tickBonus
		// keep control of the origin.
		if (force || (!game.resetPending && !game.bonusActive && !onScreen(hero.x, hero.y, 0))) {
			centerOn(hero.x, hero.y);
		}
		hero.screenX = hero.x - this.originX;
		hero.screenY = hero.y - this.originY;
	}

	private boolean onScreen(int x, int y, int margin) {
		int sx = x - this.originX;
		int sy = y - this.originY;
		// margin widens the box on every side; visibleObjects passes 16 so objects half off the
		// edge still count.
		return sx >= -margin && sy >= -margin && sx < GameCanvas.screenWidth + margin && sy < GameCanvas.screenHeight + margin;
	}

	public final void refresh() {
		// Walks backwards so a removal does not skip the next blast; a blast is removed on the
		// ninth refresh, when its count goes from 8 to 9.
		for (int i = this.explosions.size() - 1; i >= 0; i--) {
			int[] blast = (int[]) this.explosions.elementAt(i);
			if (++blast[2] > 8) {
				this.explosions.removeElementAt(i);
			}
		}
	}

	/**
	 * Enemies on screen fire at the hero, more often on harder difficulties; shots fly, stop at
	 * walls and at their range, and hit.
	 */
	public final void update() {
		GameCanvas game = GameCanvas.instance;
		World world = game.world;
		Hero hero = world.hero;
		long now = System.currentTimeMillis();
		// The interval drops by 400 ms per difficulty step: 1500 ms at 0, 1100 at 1, 700 at 2.
		if (now - this.lastEnemyShot > 1500 - 400 * game.difficulty) {
			this.lastEnemyShot = now;
			for (int i = 0; i < this.tiles.length; i++) {
				Tile t = this.tiles[i];
				if (t.kind == 11 && t.state == 0 && onScreen(t.x, t.y, 0)) {
					// Enemy shots are owner 1 with weapon 0 and age 0, aimed along the nearest of
					// eight directions.
					world.spawnShot((byte) 1, directionTo(hero.x - t.x, hero.y - t.y), t.x, t.y, (byte) 0, (byte) 0);
				}
			}
		}
		for (int i = world.shots.size() - 1; i >= 0; i--) {
			int[] shot = (int[]) world.shots.elementAt(i);
			// Each frame a shot moves two unit steps of its direction.
			shot[2] += GameAssets.unitVectors8[shot[1]][0] << 1;
			shot[3] += GameAssets.unitVectors8[shot[1]][1] << 1;
			// Age is raised before the range test, so a range-16 shot survives 16 frames and is
			// spent on the 17th; hitting a wall spends it as well.
			boolean spent = ++shot[5] > World.ranges[shot[4]] || wall(shot[2], shot[3]);
			int damage = GameAssets.damageTable[shot[4]];
			// Enemy shots can only hurt the hero; the hero's shots test live enemies and stop at
			// the first one hit.
			if (shot[0] == 1) {
				if (!spent && near(hero.x, hero.y, shot)) {
					hero.takeDamage(damage);
					spent = true;
				}
			} else {
				for (int k = 0; k < this.tiles.length && !spent; k++) {
					Tile t = this.tiles[k];
					if (t.kind == 11 && t.state == 0 && near(t.x, t.y, shot)) {
						spent = true;
						t.hitPoints -= damage;
						// Hit points are clamped at 0, the enemy turns dead (state 1), an
						// explosion starts at its centre and the hero scores 100.
						if (t.hitPoints <= 0) {
							t.hitPoints = 0;
							t.state = 1;
							this.explosions.addElement(new int[] { t.x, t.y, 0 });
							hero.score += 100;
						}
					}
				}
			}
			if (spent) {
				world.shots.removeElementAt(i);
			}
		}
	}

	/** The shot is within 10 px of (x, y). */
	private static boolean near(int x, int y, int[] shot) {
		// Uses long so that squaring large offsets cannot overflow an int.
		long dx = shot[2] - x;
		long dy = shot[3] - y;
		return Midlet.sqrt(dx * dx + dy * dy) < 10;
	}

	/** The one of the eight directions nearest to (dx, dy). */
	private static byte directionTo(int dx, int dy) {
		int ax = dx < 0 ? -dx : dx;
		int ay = dy < 0 ? -dy : dy;
		// A component less than half of the other is zeroed, so the result is diagonal only within
		// a 2:1 ratio; e.g. (10, 3) becomes (10, 0), a straight step, while (10, 6) stays
		// diagonal.
		return Hero.directionOf(ay > ax << 1 ? 0 : dx, ax > ay << 1 ? 0 : dy);
	}

	/**
	 * Notes the uncollected item on the hero's tile.
	 */
	public final void findItemAt(int tx, int ty) {
		this.playerPosition[0] = tx;
		this.playerPosition[1] = ty;
		this.itemAtHero = -1;
		// When several items share the tile, the last one in the array is the one noted.
		for (int i = 0; i < this.tiles.length; i++) {
			Tile t = this.tiles[i];
			if (t.kind != 11 && !t.collected && t.x >> 4 == tx && t.y >> 4 == ty) {
				this.itemAtHero = i;
			}
		}
	}

	/**
	 * Collects the noted item: it disappears, scores 10 and does its kind's work.
	 */
	public final void collectItem() {
		// Does nothing unless findItemAt has noted an item; clearing itemAtHero first means a
		// second call cannot collect it twice.
		if (this.itemAtHero < 0) {
			return;
		}
		Tile t = this.tiles[this.itemAtHero];
		this.itemAtHero = -1;
		t.collected = true;
		GameCanvas game = GameCanvas.instance;
		Hero hero = game.world.hero;
		hero.score += 10;
		// Kinds 0..3 refill the weapon of that index: row 1 of ammoTable is the amount added and
		// row 0 the cap, e.g. 5 held + 10 with a cap of 12 gives 12.
		if (t.kind < 4) {
			int ammo = hero.ammo[t.kind] + GameAssets.ammoTable[1][t.kind];
			hero.ammo[t.kind] = ammo > GameAssets.ammoTable[0][t.kind] ? GameAssets.ammoTable[0][t.kind] : ammo;
		} else if (t.kind == 4) {
			hero.health = 38;
		} else if (t.kind == 5) {
			hero.armor = 25;
		} else if (t.kind == 6) {
			if (hero.weaponLevel < 4) {
				hero.weaponLevel++;
			}
		} else if (t.kind <= 9) {
			hero.hasKey[t.kind - 7] = true;
			this.keysFound[t.kind - 7] = true;
		} else if (t.kind == 10) {
			game.mapFound = true;
		}
		game.refreshHud();
	}

	/**
	 * The map in view: floor, wall, exit and open exit are frames 0..3 of the map sheet.
	 */
	public final void paintTiles(Graphics g) {
		SpriteSheet sheet = GameCanvas.instance.sprite;
		g.setColor(0);
		// The whole screen is cleared black first, so anything beyond the map's edges stays black.
		g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		// Starts at the tile under the origin, held at 0 because the origin can be negative, and
		// stops at the map's edge or past the screen's right and bottom.
		for (int tx = Math.max(0, this.originX >> 4); tx < this.tileMap.length && (tx << 4) < this.originX + GameCanvas.screenWidth; tx++) {
			for (int ty = Math.max(0, this.originY >> 4); ty < this.tileMap.length && (ty << 4) < this.originY + GameCanvas.screenHeight; ty++) {
				int frame = this.tileMap[tx][ty] ? 1 : 0;
				if (tx == this.targetTile[0] && ty == this.targetTile[1]) {
					frame = this.exitOpen ? 3 : 2;
				}
				sheet.setFrameIndex(frame);
				sheet.setPosition((tx << 4) - this.originX, (ty << 4) - this.originY);
				sheet.paint(g);
			}
		}
	}

	/**
	 * Indices of the objects in view and not collected.
	 */
	public final byte[] visibleObjects() {
		// Enemies are never marked collected, so live and dead enemies are always listed; indices
		// fit a byte only up to 127.
		byte[] order = new byte[this.tiles.length];
		int count = 0;
		for (int i = 0; i < this.tiles.length; i++) {
			if (!this.tiles[i].collected && onScreen(this.tiles[i].x, this.tiles[i].y, 16)) {
				order[count++] = (byte) i;
			}
		}
		byte[] visible = new byte[count];
		System.arraycopy(order, 0, visible, 0, count);
		return visible;
	}

	public final void paintSprites(Graphics g) {
		for (int i = 0; i < this.explosions.size(); i++) {
			int[] blast = (int[]) this.explosions.elementAt(i);
			g.drawImage(this.explosionImage, blast[0] - this.originX, blast[1] - this.originY, Graphics.HCENTER | Graphics.VCENTER);
		}
	}

	public final void startCountdown() {
		this.countdownStart = System.currentTimeMillis();
	}

	/** The seconds left of the last level's 4 s countdown, in big digits mid-screen. */
	public final void paintCountdown(Graphics g) {
		// Rounds the remaining ms up and shows 0 once the time is over; e.g. 2500 ms left gives
		// (2500 + 999) / 1000 = 3.
		long left = 4000 - (System.currentTimeMillis() - this.countdownStart);
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
		GameCanvas.drawOutlinedText(g, "" + (left > 0 ? (left + 999) / 1000 : 0), GameCanvas.screenWidth >> 1,
				GameCanvas.screenHeight >> 1, Graphics.BASELINE | Graphics.HCENTER, 0xffff00);
		// Puts back the canvas's normal font after the large one.
		g.setFont(GameCanvas.instance.font);
	}

	/** One step of the view gliding to the hero. */
	public final void tickReset() {
		Hero hero = GameCanvas.instance.world.hero;
		glideTo(hero.x, hero.y);
	}

	/** One step of the view gliding to the exit. */
	public final void tickBonus() {
		glideTo((this.targetTile[0] << 4) + 8, (this.targetTile[1] << 4) + 8);
	}

	/** Moves the view a quarter of the way to centring (x, y). */
	private void glideTo(int x, int y) {
		int fromX = this.originX;
		int fromY = this.originY;
		centerOn(x, y);
		// Covers a quarter of the remaining gap, toward a target that centerOn has already
		// clamped; e.g. from 0 toward 100 the origin moves to 25, then 43, then 57.
		this.originX = fromX + (this.originX - fromX) / 4;
		this.originY = fromY + (this.originY - fromY) / 4;
	}

	/** Items collected. */
	public final int collected() {
		int count = 0;
		for (int i = 0; i < this.tiles.length; i++) {
			// Enemies are left out, so the count matches total when every item is taken.
			if (this.tiles[i].kind != 11 && this.tiles[i].collected) {
				count++;
			}
		}
		return count;
	}

	/** An item of that kind is collected. */
	public final boolean hasItem(byte kind) {
		for (int i = 0; i < this.tiles.length; i++) {
			if (this.tiles[i].kind == kind && this.tiles[i].collected) {
				return true;
			}
		}
		return false;
	}

	/** An uncollected key lies on tile (x, y). */
	public final boolean hasMarker(int x, int y) {
		return getMarkerType(x, y) >= 0;
	}

	/** The key on tile (x, y), 0..2, or -1. */
	public final byte getMarkerType(int x, int y) {
		for (int i = 0; i < this.tiles.length; i++) {
			Tile t = this.tiles[i];
			if (t.kind >= 7 && t.kind <= 9 && !t.collected && t.x >> 4 == x && t.y >> 4 == y) {
				return (byte) (t.kind - 7);
			}
		}
		return -1;
	}

	/** Arms the enemies, with more hit points on harder difficulties. */
	public final void spawn() {
		for (int i = 0; i < this.tiles.length; i++) {
			if (this.tiles[i].kind == 11) {
				this.tiles[i].state = 0;
				// 24 hit points at difficulty 0, 40 at 1 and 56 at 2; dead enemies also come back
				// alive.
				this.tiles[i].hitPoints = 24 + 16 * GameCanvas.instance.difficulty;
			}
		}
	}

	public final void spawnPlayer(int x, int y) {
		// Moves the hero and centres the view at once, with no glide.
		GameCanvas.instance.world.hero.placeAt(x, y);
		centerOn(x, y);
	}

	public final void showExit() {
		// Only changes how paintTiles draws the exit tile.
		this.exitOpen = true;
	}
}
