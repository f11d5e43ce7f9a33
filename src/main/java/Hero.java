/*
 * Keeps the player's state and moves the hero each frame from the canvas's held-key flags, testing
 * an 8x8 footprint against Board.wall. takeDamage, the timer in tick and setRevived form the death
 * cycle: phase goes to 1 on a lethal hit, to 2 a second later, and back to 0 when setRevived(true)
 * puts the hero at its spawn point with a 2 s blink. Changes to health, armor and ammo call back
 * into GameCanvas so the HUD bars are redrawn. save and load must keep the same field order.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The player's soldier: its place and facing, weapons, health and armor, and the cycle of dying
 * and coming back.
 */
public final class Hero implements GameConstants {
	/** World px. */
	public int x;
	public int y;
	/** x >> 4, y >> 4. */
	public int tileX;
	public int tileY;
	/** The place before this frame's move; GameCanvas pans the view by the difference. */
	public int viewX;
	public int viewY;
	/** Place on screen. */
	public int screenX;
	public int screenY;
	/** Where it (re)appears. */
	public int spawnX;
	public int spawnY;
	/** 0 up, clockwise, as GameAssets.unitVectors8. */
	public byte direction;
	public byte weapon;
	/** 0..4. */
	public int weaponLevel;
	public int[] ammo = new int[4];
	/** 0..38. */
	public int health;
	/** 0..25. */
	public int armor;
	public byte lives;
	public int score;
	public boolean[] hasKey = new boolean[3];
	/** 0 alive, 1 dying, 2 dead. */
	public byte phase;
	/** 1 once dead. */
	public byte state;
	/** Dead and waiting for a key. */
	public boolean waitingForKey;
	/** When that waiting began. */
	public long waitingSince;
	/**
	 * tick moves the hero only while ready and not busy; reset clears busy and sets ready.
	 */
	public boolean busy;
	public boolean ready;
	public boolean shooting;

	private AnimatedSprite sprite;
	private Image deadImage;
	/**
	 * Start of the dying phase; tick turns it into death 1 s later.
	 */
	private long dyingStart;
	/** While nonzero the hero blinks and cannot be hurt, until this time. */
	private long blinkUntil;
	/**
	 * Paces regen to one point per second.
	 */
	private long lastRegen;

	public Hero() {
		try {
			this.sprite = new AnimatedSprite(Midlet.loadImage(3), 16, 24);
			this.deadImage = Midlet.loadImage(37);
		} catch (Exception e) {
		}
	}

	/**
	 * One frame. Alive, it steps the way the held keys point, turning that way; * and # step
	 * sideways without turning. Dying, after a second it is dead and waits for a key.
	 */
	public final void tick() {
		long now = System.currentTimeMillis();
		this.viewX = this.x;
		this.viewY = this.y;
		GameCanvas game = GameCanvas.instance;
		if (this.phase == 0 && this.ready && !this.busy) {
			if (game.strafeLeft || game.strafeRight) {
				// Strafing maps the current facing to a sideways direction through
				// strafeDirections and leaves direction as it is; left wins when both are held.
				step(GameAssets.strafeDirections[game.strafeLeft ? 0 : 1][this.direction]);
			} else {
				// Opposite keys cancel, so left and right together give dx 0 and no step.
				int dx = (game.movingRight ? 1 : 0) - (game.movingLeft ? 1 : 0);
				int dy = (game.movingDown ? 1 : 0) - (game.movingUp ? 1 : 0);
				if (dx != 0 || dy != 0) {
					this.direction = directionOf(dx, dy);
					step(this.direction);
				}
			}
		} else if (this.phase == 1 && now - this.dyingStart > 1000) {
			this.phase = 2;
			this.state = 1;
			this.waitingForKey = true;
			this.waitingSince = now;
		}
		// Checked every frame whatever the phase, so the blink ends on time even while dying.
		if (this.blinkUntil != 0 && now > this.blinkUntil) {
			setRevived(false);
		}
		this.tileX = this.x >> 4;
		this.tileY = this.y >> 4;
	}

	/**
	 * The direction whose step has the signs of (dx, dy); 7 for none.
	 */
	static byte directionOf(int dx, int dy) {
		byte d = 0;
		// Only signs are compared, so (10, 0) and (1, 0) give the same direction; with no match
		// below 7 it returns 7 without testing it.
		while (d < 7 && (sign(GameAssets.unitVectors8[d][0]) != sign(dx) || sign(GameAssets.unitVectors8[d][1]) != sign(dy))) {
			d++;
		}
		return d;
	}

	private static int sign(int v) {
		return v > 0 ? 1 : (v < 0 ? -1 : 0);
	}

	/**
	 * One step; blocked on both axes, it slides along the one that is free.
	 */
	private void step(int d) {
		// A diagonal step blocked as a whole keeps whichever axis is free, so the hero slides
		// along walls; a blocked straight step leaves it in place.
		int nx = this.x + GameAssets.unitVectors8[d][0];
		int ny = this.y + GameAssets.unitVectors8[d][1];
		if (free(nx, ny)) {
			this.x = nx;
			this.y = ny;
		} else if (free(nx, this.y)) {
			this.x = nx;
		} else if (free(this.x, ny)) {
			this.y = ny;
		}
	}

	/**
	 * The hero's 8x8 footprint centred on (px, py) touches no wall and stays in the map.
	 */
	private static boolean free(int px, int py) {
		Board board = GameCanvas.instance.board;
		// The corners sit 8 px apart, less than a 16-px tile, so testing the four corners is
		// enough to catch any wall under the square.
		return !board.wall(px - 4, py - 4) && !board.wall(px + 4, py - 4) && !board.wall(px - 4, py + 4)
				&& !board.wall(px + 4, py + 4);
	}

	public final void paint(Graphics g) {
		// Blinks at 5 Hz while it cannot be hurt.
		if (this.blinkUntil != 0 && System.currentTimeMillis() / 100 % 2 == 0) {
			return;
		}
		if (this.phase != 0) {
			// Anchor 20 is TOP | LEFT; the 16x24 image goes 8 px left and 16 px above the hero's
			// point, so that point lies 8 px above its bottom edge.
			g.drawImage(this.deadImage, this.screenX - 8, this.screenY - 16, 20);
		} else {
			// The frame column is the facing, so each of the directions needs a frame in the
			// sheet.
			this.sprite.setFrame(this.direction, 0);
			this.sprite.setPosition(this.screenX - 8, this.screenY - 16);
			this.sprite.paint(g);
		}
	}

	/** One health a second, up to 38. */
	public final void regen() {
		long now = System.currentTimeMillis();
		// The clock restarts even at full health, so the first point after damage comes within a
		// second.
		if (now - this.lastRegen >= 1000) {
			this.lastRegen = now;
			if (this.health < 38) {
				this.health++;
				GameCanvas.instance.updateHealthBar();
			}
		}
	}

	public final void onFire() {
		this.ammo[this.weapon]--;
		GameCanvas.instance.updateAmmoBars();
	}

	/**
	 * Stops firing and takes the next weapon that has ammo.
	 */
	public final void stopFire() {
		this.shooting = false;
		// Tries the next three weapons in turn and the current one last (i = 4 wraps to itself);
		// e.g. from weapon 2 it tries 3, 0, 1, 2, and if none has ammo the weapon stays.
		for (int i = 1; i <= 4; i++) {
			byte next = (byte) ((this.weapon + i) % 4);
			if (this.ammo[next] > 0) {
				this.weapon = next;
				break;
			}
		}
		GameCanvas.instance.updateAmmoBars();
	}

	/**
	 * A hit, while alive and not blinking: armor takes it first, then health. At 0 health the hero
	 * starts dying and loses a life.
	 */
	public final void takeDamage(int damage) {
		if (this.phase != 0 || this.blinkUntil != 0) {
			return;
		}
		// Armor soaks up to all of the hit: 30 damage with 25 armor leaves armor 0 and costs 5
		// health, while 10 damage leaves armor 15 and health unchanged.
		int absorbed = damage < this.armor ? damage : this.armor;
		this.armor -= absorbed;
		this.health -= damage - absorbed;
		if (this.health <= 0) {
			this.health = 0;
			this.phase = 1;
			this.dyingStart = System.currentTimeMillis();
			// Lives never go below zero.
			if (this.lives > 0) {
				this.lives--;
			}
		}
		GameCanvas.instance.updateHealthBar();
		GameCanvas.instance.updateArmorBar(this.armor);
	}

	/**
	 * True: the come-back after a death, at the spawn point with full health, blinking for 2 s
	 * while the view glides back. False: the blinking ends.
	 */
	public final void setRevived(boolean comeBack) {
		if (!comeBack) {
			this.blinkUntil = 0;
			return;
		}
		long now = System.currentTimeMillis();
		this.health = 38;
		this.phase = 0;
		this.state = 0;
		this.waitingForKey = false;
		placeAt(this.spawnX, this.spawnY);
		this.blinkUntil = now + 2000;
		// resetPending makes the canvas glide the view back through tickReset instead of snapping,
		// and stops updateView from recentring meanwhile.
		GameCanvas.instance.resetPending = true;
		GameCanvas.instance.resetStart = now;
		GameCanvas.instance.updateHealthBar();
	}

	/**
	 * A new level: at the board's start, alive, full health, no keys. Score, lives, armor, weapons
	 * and ammo stay.
	 */
	public final void reset() {
		int[] start = GameCanvas.instance.board.playerPosition;
		// The spawn point is the centre of the start tile.
		this.spawnX = (start[0] << 4) + 8;
		this.spawnY = (start[1] << 4) + 8;
		placeAt(this.spawnX, this.spawnY);
		this.health = 38;
		this.phase = 0;
		this.state = 0;
		this.waitingForKey = false;
		this.blinkUntil = 0;
		this.hasKey = new boolean[3];
		this.busy = false;
		this.ready = true;
		GameCanvas.instance.updateHealthBar();
	}

	final void placeAt(int x, int y) {
		// Setting viewX and viewY too means the next frame sees no movement to pan by.
		this.x = this.viewX = x;
		this.y = this.viewY = y;
		this.tileX = x >> 4;
		this.tileY = y >> 4;
	}

	public final void save(DataOutputStream out) throws Exception {
		// Writes the current place, not the spawn point, and load turns it into the spawn point.
		out.writeInt(this.x);
		out.writeInt(this.y);
		out.writeInt(this.health);
		out.writeInt(this.armor);
		out.writeByte(this.lives);
		out.writeInt(this.score);
		out.writeByte(this.weapon);
		out.writeInt(this.weaponLevel);
		for (int i = 0; i < 4; i++) {
			out.writeInt(this.ammo[i]);
		}
		for (int i = 0; i < 3; i++) {
			out.writeBoolean(this.hasKey[i]);
		}
	}

	/**
	 * Reads what save wrote, in the same order; the saved place becomes the spawn point.
	 */
	public final void load(DataInputStream in) throws Exception {
		this.spawnX = in.readInt();
		this.spawnY = in.readInt();
		placeAt(this.spawnX, this.spawnY);
		this.health = in.readInt();
		this.armor = in.readInt();
		this.lives = in.readByte();
		this.score = in.readInt();
		this.weapon = in.readByte();
		this.weaponLevel = in.readInt();
		for (int i = 0; i < 4; i++) {
			this.ammo[i] = in.readInt();
		}
		for (int i = 0; i < 3; i++) {
			this.hasKey[i] = in.readBoolean();
		}
	}
}
