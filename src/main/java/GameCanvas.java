/*
 * Runs the game as a single canvas whose paint() both advances and draws the current mode, so in
 * mode 0 each repaint reads input, ticks the hero, updates the board, checks level status and then
 * draws tiles, sprites and HUD. Key events only set boolean flags through setKeyState, after
 * mapping game actions onto number-key codes; updateControls reads those flags during the frame to
 * pan the view and spawn shots through World. startLevel and the mode 7 branch load a level into
 * Board and World and reset the per-level flags. updateStatus detects the exit tile, the
 * final-level countdown and game over, saving through SaveData and switching mode. The
 * text-message purchase screens run sendSms on a separate thread started from keyPressed.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * 主游戏画面、计时器与全局状态机。
 */
public final class GameCanvas extends Canvas implements GameConstants, Runnable {
	/** 最近创建的实例。 */
	public static GameCanvas instance;

	/** 16x16 精灵表。 */
	public SpriteSheet sprite;
	/** 棋盘，含所有地块数组。 */
	public Board board;
	/** 世界逻辑根（含英雄）。 */
	public World world;
	/** 媒体播放器持有者。 */
	public PlayerHolder playerHolder = new PlayerHolder();

	/**
	 * Holds one media Player and a state number. release swallows any exception from stop or
	 * deallocate, then clears the reference and sets the state to -1, so currentState returns -1
	 * afterwards.
	 */
	final class PlayerHolder
	{
		private Player player;
		private int state;
		public final void release()
		{
			if (this.player != null)
			{
				try
				{
					this.player.stop();
					this.player.deallocate();
				}
				catch (Exception e)
				{
				}
			}
			this.state = -1;
			this.player = null;
		}

		public final int currentState()
		{
			// With no player attached, the stored state is returned unchanged; after release that
			// is -1.
			if (this.player == null) return this.state;
			// Reports the stored state only while the player is STARTED. Otherwise it
			// returns -1, which can never equal a weapon index from 0 to 3.
			return (this.player.getState() != Player.STARTED) ? -1 : this.state;
		}
	}

	/** 主菜单。 */
	public MenuScreen menu;
	/** 存档与最高分管理器。 */
	public SaveData saveData;

	/** 当前字体。 */
	public Font font;
	/** 当前游戏模式，paint() 据此分发。 */
	public int mode;

	/** 屏幕宽度（构造时设为 176）。 */
	public static int screenWidth;
	/** 屏幕高度（构造时设为 220）。 */
	public static int screenHeight;

	/** 上次 keyPressed 的键值（0=无）。 */
	public int lastKey;
	/** 当前关卡号（0起）。 */
	public int level;

	/** 多语言文本表. */
	public TextTable text = new TextTable();
	/** 当前语言编号. */
	public int language = 0;
	/**
	 * Splash image for mode 4. It is set to null once the splash sequence ends, and mode 4 draws
	 * nothing while it is null.
	 */
	private Image splash;
	private long splashStart;
	/**
	 * Counts showSplash calls. Mode 4 treats a count of 1 as the first splash and any other count
	 * as the end of the sequence.
	 */
	private byte splashCount = 0;
	/** 上次射击时间戳（System.currentTimeMillis）。 */
	public long lastShot = 0;

	/**
	 * Wrapped lines of the current message box, set by showMessage. Mode 6 reads lines.length, so
	 * mode 6 must not be entered without showMessage.
	 */
	private String[] lines;
	/** 消息框行高（每行像素）。 */
	public int lineHeight;

	/** 开火模式：0=按下后连射数帧, 1=每次按键单发, 2=按键切换开火. */
	public byte fireMode = 0;
	/** 当前是否处于开火状态。 */
	public boolean firing;
	/** 开火模式 0 的连射帧计数。 */
	public byte fireTimer = 0;
	/** 关卡标题显示时间戳（ms）。 */
	public long levelStartTime = 0;
	/** 是否等待显示关卡标题。 */
	public boolean showLevelTitle = true;
	/** 游戏结束标志；为 true 时下一帧保存并离开游戏。 */
	public boolean gameOver = false;

	/** 最近到达的关卡号。 */
	public int savedLevel = 0;
	/** 有可继续的存档；为 false 时主菜单隐藏“继续”，光标置为 1。 */
	public boolean hasSavedGame = true;
	public boolean checkpointSaved = true;

	/** 难度等级。 */
	public byte difficulty;

	/** 加载画面上附加显示的文本。 */
	public String statusText;

	/** 最终关倒计时已开始。 */
	public boolean timeoutStarted = false;
	/** 最终关倒计时开始时间戳。 */
	public long timeoutStart = 0;

	// 按键状态，由 setKeyState 写入
	public boolean movingUp = false;
	public boolean movingDown = false;
	public boolean movingLeft = false;
	public boolean movingRight = false;
	public boolean softLeftDown = false;
	public boolean softRightDown = false;
	public boolean strafeLeft = false;
	public boolean strafeRight = false;
	public boolean fireKey = false;
	public boolean specialKey = false;
	/** 置位时停止射击。 */
	public boolean pendingStop = false;

	/** 小地图。 */
	public MiniMap miniMap = null;
	/** 小地图紧凑布局（下方留出文字行）。 */
	public boolean compactLayout = false;

	/** 到达出口但无钥匙时的提示尚未显示。 */
	public boolean firstHint = true;
	/** 本关已拾得地图，暂停菜单的地图可以打开。 */
	public boolean mapFound = false;

	/** 加载画面已绘制一帧。 */
	public boolean introShown;
	/** 最终关集齐物品后的 3 秒动画进行中。 */
	public boolean bonusActive = false;
	/** 该动画开始时间戳。 */
	public long bonusStart = 0;
	/** 为 true 时播放 1.5 秒视图动画。 */
	public boolean resetPending = false;
	/** 该动画开始时间戳。 */
	public long resetStart = 0;
	/** 本关物品已全部收集。 */
	public boolean levelCleared = false;
	/** 最终关动画已触发，避免重复进入。 */
	public boolean bonusTriggered = false;

	/**
	 * Starts at -100, which matches no mode, so the first paint logs the mode it is in.
	 */
	int lastMode = -100;
	/**
	 * Thread that sends the purchase message. A new one is created on each send request from mode
	 * 14.
	 */
	private Thread thread = null;
	/** 最终关倒计时结束后置位：死亡时直接结束游戏，不提示购买。 */
	private boolean timedOut = false;
	/** 血量条高度（像素）。 */
	public byte healthBar;
	/** 护甲条宽度（像素）。 */
	public byte armorBar;
	/** 四把武器各自的弹药条高度。 */
	public byte[] ammoBars = new byte[4];

	/** 底部 HUD 背景图。 */
	public Image hudBottom;
	/** 顶部 HUD 背景图。 */
	public Image hudTop;
	/** 武器图标（[i][0] 未升级, [i][1] 已升级）. */
	public Image[][] icons = new Image[4][2];
	/** 当前武器选中框图片. */
	public Image selector;
	/** 血量条边框图。 */
	public Image healthFrame;

	/** 顶部 HUD 左X坐标. */
	public int hudTopX = 0;
	/** 顶部 HUD 上Y坐标. */
	public int hudTopY = 0;
	/** 底部 HUD 左X坐标. */
	public int hudBottomX = 0;
	/** 底部 HUD 上Y坐标. */
	public int hudBottomY = 0;
	/** 4 个武器图标左X. */
	public int[] iconX = new int[4];
	/** 4 个武器图标上Y. */
	public int[] iconY = new int[4];

	/** 构造函数：登记实例、设置全屏模式、字体。 */
	public GameCanvas() {
		// Registers this canvas as the static instance before any other setup.
		GameCanvas.instance = this;
		setFullScreenMode(true);
		// Layout and clipping use these fixed 176 x 220 values, not the size the device reports.
		GameCanvas.screenWidth = 176;
		GameCanvas.screenHeight = 220;
		this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		// The message box spaces its lines by this font height.
		this.lineHeight = this.font.getHeight();
	}

	/**
	 * 按当前 language 取文本.
	 */
	public final String getText(int id) {
		// Looks up the id in the static table under the current language.
		return TextTable.getText(language, id);
	}

	/**
	 * 保存游戏状态。按序写入：棋盘 → 英雄。
	 *
	 * @param buf DataOutputStream 二进制输出流
	 */
	public final void saveState(DataOutputStream buf) throws Exception {
		// Returns without writing anything if there is no board or hero. Otherwise it writes the
		// board, then the hero. loadState reads in the same order, so the two methods must change
		// together.
		if (this.board == null || this.world.hero == null) return;
		this.board.save(buf);
		this.world.hero.save(buf);
	}

	/**
	 * 恢复游戏状态。按序读取：棋盘 → 英雄。
	 * @param in DataInputStream 二进制输入流
	 */
	public final void loadState(DataInputStream in) throws Exception {
		if (this.board == null || this.world.hero == null) return;
		this.board.load(in);
		this.world.hero.load(in);
	}

	/**
	 * 消息框显示. 切换到模式 6，paint 中绘制居中面板。
	 * @param text 要显示的文本
	 */
	private void showMessage(String text) {
		// Wraps to screenWidth - 16, which is 160 px. lastKey is cleared so a key pressed earlier
		// cannot close the box on its first frame.
		this.lines = wrapText(text, screenWidth - 16, this.font);
		lastKey = 0;
		this.mode = 6;
	}

	/**
	 * 逐字符贪婪折行.
	 * @param text 待折行文本
	 * @param maxWidth 像素最大宽度
	 * @param f Font 字体对象
	 */
	public static String[] wrapText(String text, int maxWidth, Font f) {
		// Greedy wrap. Example with "ab cd" and a width at which "ab " overflows at i = 3: it cuts
		// back to the space at 2 and emits "ab". At i = 4, the last index, it emits " cd". Empty
		// text skips the loop and gives an empty array, as does any exception.
		Vector lines;
		String[] returns;
		int i, cnt, b, last, len;
		returns = new String[] {};
		lines = new Vector();
		len = text.length();
		cnt = 0;
		b = 0;
		last = -1;
		try {
			for (i = 0; i < len; i++) {
				if (text.charAt(i) == ' ') {
					last = i;
				}
				// A line ends when the text from b up to, but not including, i is wider than
				// maxWidth, or when the last character is reached.
				if (f.stringWidth(text.substring(b, i)) > maxWidth || i == len - 1) {
					if ((last > b) && (last <= i) && (i < len - 1)) {
						// Cuts back to the most recent space after the line's start. That space
						// then begins the next line. A word with no such space is cut where it
						// overflows.
						i = last;
					} else if (i == len - 1) {
						// At the last character, i becomes len so the final character is included.
						// The loop's i++ then ends the loop.
						i = len;
					}
					lines.addElement(text.substring(b, i));
					cnt++;
					// The next line starts at the cut. After a space cut, that is the space
					// itself.
					b = i;
				}
			}
			returns = new String[cnt];
			for (i = 0; i < cnt; i++) {
				returns[i] = (String) lines.elementAt(i);
			}
		} catch (Exception err) {
		}
		return returns;
	}

	/**
	 * 加载 16x16 精灵表.
	 */
	public final void createSprite() {
		try {
			// Loads image resource 4 and cuts it into 16 x 16 frames. If loading fails, sprite is
			// left as it was.
			Image img = Midlet.loadImage(4);
			this.sprite = new SpriteSheet(img, 16, 16);
			System.gc();
		} catch (Exception e) {
		}
	}

	/**
	 * 以当前难度开始指定关卡。
	 * @param levelIdx 目标关卡号
	 */
	public final void restartLevel(int levelIdx) {
		// Restarts at the given level and keeps the current difficulty.
		startLevel(levelIdx, this.difficulty);
	}

	/**
	 * 关卡初始化核心。读棋盘数据、重置世界、重置提示标志、生成敌人。
	 *
	 * @param levelIdx 目标关卡号
	 * @param diff 新难度
	 */
	public final void startLevel(int levelIdx, byte diff) {
		this.level = levelIdx;
		this.difficulty = diff;
		// Status text is message 81 plus the 1-based level number, so level 0 shows "1".
		this.statusText = this.getText(81) + " " + (this.level + 1);
		// Switches to the loading mode and forces a synchronous paint, so the loading screen is
		// visible before the slow load below.
		this.mode = 2;
		this.repaint();
		this.serviceRepaints();
		// Frees the menu images before loading to save memory. showMainMenu rebuilds the menu when
		// it finds them missing.
		this.menu.releaseImages();
		System.gc();
		// World receives the screen size before reset, which places the hero; the board is then
		// centred on that position.
		this.world.screenWidth = GameCanvas.screenWidth;
		this.world.screenHeight = GameCanvas.screenHeight;
		this.board.load(levelIdx);
		this.world.reset();
		this.board.centerOn(this.world.hero.x, this.world.hero.y);
		this.refreshHud();
		this.fireKey = false;
		this.softLeftDown = false;
		this.firing = false;
		this.fireTimer = 0;
		this.timeoutStarted = false;
		this.firstHint = true;
		this.mapFound = false;
		this.mode = 0;
		// The level title is due 2000 ms from now. updateStatus shows it once the clock reaches
		// this time.
		this.levelStartTime = System.currentTimeMillis() + 2000;
		this.showLevelTitle = true;
		this.gameOver = false;
		this.levelCleared = false;
		this.bonusTriggered = false;
		// Collects garbage and blocks for 150 ms before spawning.
		collectAndWait(150);
		// Level 9 is the final level and gets no spawn.
		if (this.level < 9) {
			this.board.spawn();
		}
	}

	/** 刷新HUD. 更新血量条、弹药条、护甲条。 */
	public final void refreshHud() {
		// Reads the hero's health, ammo and armour, so world.hero must exist before this is
		// called.
		updateHealthBar();
		updateAmmoBars();
		updateArmorBar(world.hero.armor);
	}

	/**
	 * 触发垃圾回收后休眠。
	 *
	 * @param idleMs 等待毫秒数
	 */
	private static void collectAndWait(int idleMs) {
		// Requests garbage collection twice, then sleeps. This blocks whichever thread calls it,
		// including the paint thread when called from paint.
		System.gc();
		Runtime.getRuntime().gc();
		sleep(idleMs);
	}

	private static void sleep(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException ie) {
		}
	}

	/**
	 * 带黑色阴影（右下偏移 1 像素）的文字。
	 *
	 * @param g Graphics 绘制上下文
	 * @param text 显示文本
	 * @param x 锚点X
	 * @param y 锚点Y
	 * @param anchor 锚点
	 * @param color 文字颜色
	 */
	public static void drawOutlinedText(Graphics g, String text, int x, int y, int anchor, int color) {
		// Draws the black copy 1 px down and to the right first, so the coloured text lands on top
		// of it.
		g.setColor(0);
		g.drawString(text, x + 1, y + 1, anchor);
		g.setColor(color);
		g.drawString(text, x, y, anchor);
	}

	/**
	 * 主渲染调度——按 mode 分发到对应渲染。
	 * @param g Graphics 绘制上下文
	 */
	protected final void paint(Graphics g) {
		int cnt;
		int y;
		byte[] paintOrder;
		int x;
		// Resets the clip each frame, because the HUD and sprite drawing change it.
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setFont(this.font);
		try {
			if (this.lastMode != this.mode) {
				this.lastMode = this.mode;
				System.out.println("Mode == " + this.mode);
			}
			// Modes with no case here, such as 3, 5, 9 and 13, paint nothing.
			switch (this.mode) {
				case 0: {
					// === 主游戏 ===
					if (!this.timeoutStarted && !this.bonusActive && !this.resetPending) {
						updateControls();
					}
					if (!this.bonusActive) {
						this.world.hero.tick();
					}
					this.board.refresh();
					this.board.update();
					this.board.updateView(false);
					// Items are picked up only while the hero is alive.
					if (this.world.hero.health > 0) {
						this.board.findItemAt(this.world.hero.tileX, this.world.hero.tileY);
						this.board.collectItem();
					}
					// updateStatus may change mode, for example to 6, 7, 12 or 14. The rest of
					// this frame still draws the game scene.
					updateStatus();
					this.board.paintTiles(g);
					try {
						// Tiles and the hero are drawn back to front by their sort keys. If
						// sorting or drawing fails, only this layer is skipped for the frame.
						paintOrder = this.buildDrawOrder();
						this.drawInOrder(g, paintOrder);
					} catch (Exception err) {
					}
					this.world.paint(g);
					this.board.paintSprites(g);
					if (this.timeoutStarted) {
						this.board.paintCountdown(g);
					}
					drawHud(g);
					if (this.world.hero.waitingForKey) {
						g.setClip(0, 0, screenWidth, screenHeight);
						g.setColor(0xFFFF00);
						// Anchor 24 is TOP | RIGHT, so message 96 is right-aligned just below the
						// top HUD.
						g.drawString(this.getText(96), screenWidth - 4, this.hudTop.getHeight() + 4 + g.getFont().getHeight(),
								24);
					}
					break;
				}
				case 1: {
					// === 主菜单 ===
					this.menu.paint(g);
					break;
				}
				case 2: {
					// === 加载画面 ===
					drawLoading(g);
					break;
				}
				case 4: {
					// === 启动画面 ===
					if (System.currentTimeMillis() - this.splashStart > 2000) {
						if (this.splashCount != 1) {
							this.splash = null;
							this.showMainMenu();
							this.world.clearLevel();
							break;
						}
						this.showSplash(1);
						this.board = new Board();
						this.world = new World();
						this.loadSprites();
					}
					if (this.splash != null) {
						// The first splash gets a black background and message 38 under the image.
						// Anchor 17 is TOP | HCENTER.
						if (this.splashCount == 1) {
							g.setColor(0x000000);
							g.fillRect(0, 0, screenWidth, screenHeight);
							g.setColor(0xffffff);
							g.drawString(getText(38), screenWidth >> 1, (screenHeight >> 1) + (this.splash.getHeight() >> 1) + 5, 17);
						}
						g.drawImage(this.splash, screenWidth >> 1, (screenHeight >> 1) - (this.splash.getHeight() >> 1), 17);
						g.drawString(this.getText(36), screenWidth >> 1, screenHeight - this.font.getHeight() - 1, 17);
					}
					break;
				}
				case 6: {
					// === 消息框 ===
					// 触发: showMessage()；任意按键关闭
					if (this.gameOver) {
						g.setColor(0x000000);
						g.fillRect(0, 0, screenWidth, screenHeight);
					}
					// Any key closes the box and stops firing. The box is still drawn this frame.
					// If gameOver is set, the next mode 0 frame saves and leaves the game through
					// updateStatus.
					if (this.lastKey != 0) {
						this.lastKey = 0;
						this.firing = false;
						this.mode = 0;
					}
					// Box height is lines × lineHeight + 6, centred vertically. For 3 lines at 12
					// px this gives 42 px starting at y = 110 - 21 = 89.
					cnt = this.lines.length * this.lineHeight + 6;
					y = (screenHeight >> 1) - (cnt >> 1);
					g.setColor(0x2B3C4D);
					g.fillRect(0, y, screenWidth, cnt);
					for (x = 0; x < this.lines.length; x++) {
						drawOutlinedText(g, this.lines[x], screenWidth >> 1, y + 3 + x * this.lineHeight, 17, 0xffffff);
					}
					g.setColor(0x56789A);
					g.drawRect(0, y, screenWidth - 2, cnt - 1);
					// Blocks the paint thread for 200 ms on every frame while the box is shown.
					collectAndWait(200);
					break;
				}
				case 7: {
					// === 进入下一关 ===
					// 先绘制一帧加载画面，下一帧载入关卡
					if (!this.introShown) {
						drawLoading(g);
						this.introShown = true;
						break;
					}
					// Loads the level number that updateStatus already advanced, resets the hero,
					// and saves progress with hasSavedGame set so the menu can offer to continue.
					this.board.load(this.level);
					this.world.hero.reset();
					this.world.hero.busy = false;
					this.world.hero.ready = true;
					this.hasSavedGame = true;
					this.saveData.readFromGame();
					this.saveData.save();
					this.fireKey = false;
					this.softLeftDown = false;
					this.firing = false;
					this.fireTimer = 0;
					this.firstHint = true;
					this.mapFound = false;
					collectAndWait(100);
					this.levelStartTime = System.currentTimeMillis() + 2000;
					this.showLevelTitle = true;
					this.gameOver = false;
					this.levelCleared = false;
					this.bonusTriggered = false;
					// Level 9 is the final level and gets no spawn, as in startLevel.
					if (this.level < 9) {
						this.board.spawn();
					}
					this.mode = 0;
					break;
				}
				case 8: {
					// === 保存后返回主菜单 ===
					if (!this.introShown) {
						drawLoading(g);
						this.introShown = true;
						break;
					}
					this.saveData.readFromGame();
					this.saveData.save();
					this.showMainMenu();
					break;
				}
				case 10: {
					// === 构建小地图 ===
					int cellRows = screenHeight / this.board.tileHeight;
					int mapWidth = (screenWidth / this.board.tileWidth) * this.board.tileWidth;
					int mapHeight = cellRows * this.board.tileHeight;
					if (this.compactLayout) {
						mapHeight = ((screenHeight - this.font.getHeight() * 6) / this.board.tileHeight) * this.board.tileHeight;
					}
					this.miniMap = new MiniMap(this.board.tileMap, mapWidth, mapHeight, this.compactLayout);
					if (this.compactLayout) {
						for (int i2 = 0; i2 < 4; i2++) {
							// The compact layout lists messages 83 to 86 under the map.
							this.miniMap.addMessage(this.getText(83 + i2));
						}
					}
					// Clears input so the key that opened the map does not act on it at once. Mode
					// 11 then displays the map.
					this.clearInput();
					this.mode = 11;
					break;
				}
				case 11: {
					// === 小地图显示 ===
					// 开火键/左软键切换布局，右软键返回游戏
					if (this.fireKey || this.softLeftDown) {
						this.compactLayout = !this.compactLayout;
						this.mode = 10;
					} else if (this.softRightDown) {
						// The right soft key clears input, drops the map and returns to play.
						this.clearInput();
						this.miniMap = null;
						this.mode = 0;
						break;
					}
					g.setColor(0x5C4300);
					g.fillRect(0, 0, screenWidth, screenHeight);
					this.miniMap.paint(g);
					// Draws objects, the target tile marker and the hero's position over the map.
					this.miniMap.paintObjects(g, this.board.tiles);
					this.miniMap.paintTileMarker(g, this.board.targetTile[0], this.board.targetTile[1]);
					this.miniMap.paintObjectAtWorld(g, this.world.hero.x, this.world.hero.y, 0);
					break;
				}
				case 12: {
					// === 高分输入姓名 ===
					this.saveData.drawNameEntry(g);
					break;
				}
				// Modes 14, 15 and 16 are the purchase prompt, the send-failure screen and the
				// sending screen. Their text is fixed here, not taken from TextTable, and
				// keyPressed handles their keys.
				case 14: {
					g.setColor(0x000000);
					g.fillRect(0, 0, screenWidth, screenHeight);
					g.setColor(0xffffff);
					g.drawString("发短信购买主角", 2, 20, 0);
					g.drawString("生命,1元钱5条", 2, 50, 0);
					g.drawString("命!", 2, 80, 0);
					g.drawString("发送", 2, screenHeight - 20, 0);
					g.drawString("返回", screenWidth - 40 - 2, screenHeight - 20, 0);
					break;
				}
				case 15: {
					g.setColor(0x000000);
					g.fillRect(0, 0, screenWidth, screenHeight);
					g.setColor(0xffffff);
					g.drawString("短信发送失败,", 2, 20, 0);
					g.drawString("请返回!", 2, 50, 0);
					g.drawString("返回", 2, screenHeight - 20, 0);
					break;
				}
				case 16: {
					g.setColor(0x000000);
					g.fillRect(0, 0, screenWidth, screenHeight);
					g.setColor(0xffffff);
					g.drawString("正在发送", 2, 20, 0);
					g.drawString("请稍后!", 2, 50, 0);
					break;
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 按键按下/松开时设置移动/平移/开火状态。
	 * @param key 键值（数字键、* #、-6/-7 软键）
	 * @param down 是否按下
	 */
	private void setKeyState(int key, boolean down) {
		// Codes -6 and -7 are the left and right soft keys. Codes not listed here change no flag.
		switch (key) {
			case -7:
				this.softRightDown = down;
				break;
			case -6:
				this.softLeftDown = down;
				break;
			case Canvas.KEY_POUND:
				this.strafeRight = down;
				break;
			case Canvas.KEY_STAR:
				this.strafeLeft = down;
				break;
			case Canvas.KEY_NUM0:
				this.specialKey = down;
				break;
			case Canvas.KEY_NUM1:
				// Corner keys set two flags, and their release clears both.
				this.movingUp = down;
				this.movingLeft = down;
				break;
			case Canvas.KEY_NUM2:
				this.movingUp = down;
				break;
			case Canvas.KEY_NUM3:
				this.movingUp = down;
				this.movingRight = down;
				break;
			case Canvas.KEY_NUM4:
				this.movingLeft = down;
				break;
			case Canvas.KEY_NUM5:
				this.fireKey = down;
				break;
			case Canvas.KEY_NUM6:
				this.movingRight = down;
				break;
			case Canvas.KEY_NUM7:
				this.movingDown = down;
				this.movingLeft = down;
				break;
			case Canvas.KEY_NUM8:
				this.movingDown = down;
				break;
			case Canvas.KEY_NUM9:
				this.movingDown = down;
				this.movingRight = down;
				break;
		}
	}

	/**
	 * Resets every movement, soft-key and fire flag, plus lastKey and the fire burst state.
	 */
	private void clearInput() {
		this.movingUp = false;
		this.movingDown = false;
		this.movingLeft = false;
		this.movingRight = false;
		this.softLeftDown = false;
		this.softRightDown = false;
		this.strafeLeft = false;
		this.strafeRight = false;
		this.fireKey = false;
		this.specialKey = false;
		this.pendingStop = false;
		this.lastKey = 0;
		this.firing = false;
		this.fireTimer = 0;
	}

	/**
	 * 后台线程发送购买短信。
	 */
	public final void run() {
		// On success, the hero gets 5 lives and play resumes in mode 0. On failure, the failure
		// screen in mode 15 is shown.
		try {
			if (sendSms("+8600000000", "YOUR_SMS_COMMAND"))
			{
				this.resumeGame();
			} else {
				this.mode = 15;
			}

		} catch (Exception n) {
		}
	}

	/**
	 * 键绑定与菜单导航分发：
	 * - 模式 14/15/16: 短信购买画面
	 * - 模式 12: 转发 key 给 saveData 处理
	 * - 其余: 方向键转数字键，模式 1 转发给菜单，游戏中处理开火
	 * @param key keyCode 按键码 (-6=左软键, -7=右软键)
	 */
	public final void keyPressed(int key) {
		try {
			// Keys are ignored while a message is being sent.
			if (this.mode == 16) return;
			if (this.mode == 14) {
				// The left soft key starts the send on a new thread so the blocking send does not
				// stall key handling. Mode 16 is set first so further keys are ignored. The right
				// soft key declines and ends the game.
				if (key == -6)
				{
					this.mode = 16;
					this.thread = null;
					System.gc();
					this.thread = new Thread(this);
					this.thread.start();
				} else if (key == -7) {
					this.showGameOver();
				}
				return;
			}
			if (this.mode == 15) {
				// On the failure screen, only the left soft key acts, returning to the purchase
				// prompt.
				if (key == -6) {
					this.mode = 14;
				}
				return;
			}
			if (this.mode == 12) {
				// Name entry receives the raw key code, with no mapping and no flag changes.
				this.saveData.handleKey(key);
			} else {
				// Soft keys keep their codes. Other keys with a game action are rewritten to 5, 2,
				// 8, 4 or 6, so setKeyState and the menu deal with one set of codes.
				if (key != -6 && key != -7) {
					switch (this.getGameAction(key)) {
						case Canvas.FIRE: {
							key = Canvas.KEY_NUM5;
							break;
						}
						case Canvas.UP: {
							key = Canvas.KEY_NUM2;
							break;
						}
						case Canvas.DOWN: {
							key = Canvas.KEY_NUM8;
							break;
						}
						case Canvas.LEFT: {
							key = Canvas.KEY_NUM4;
							break;
						}
						case Canvas.RIGHT: {
							key = Canvas.KEY_NUM6;
							break;
						}
					}
				}
				this.lastKey = key;
				this.setKeyState(key, true);
				if (this.mode == 1) {
					this.menu.handleKey(key);
				} else if (this.fireKey || this.softLeftDown) {
					switch (this.fireMode) {
						case 0: {
							this.firing = true;
							this.fireTimer = 0;
							break;
						}
						case 1: {
							this.firing = true;
							break;
						}
						case 2: {
							this.firing = !this.firing;
							break;
						}
					}
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Maps keys the same way as keyPressed, so a release clears the same flags its press set.
	 * firing is not cleared, so a mode 0 burst or a mode 2 toggle continues after release.
	 */
	public final void keyReleased(int key) {
		try {
			this.lastKey = 0;
			if (key != -6 && key != -7) {
				switch (this.getGameAction(key)) {
					case Canvas.FIRE: {
						key = Canvas.KEY_NUM5;
						break;
					}
					case Canvas.UP: {
						key = Canvas.KEY_NUM2;
						break;
					}
					case Canvas.DOWN: {
						key = Canvas.KEY_NUM8;
						break;
					}
					case Canvas.LEFT: {
						key = Canvas.KEY_NUM4;
						break;
					}
					case Canvas.RIGHT: {
						key = Canvas.KEY_NUM6;
						break;
					}
				}
			}
			this.setKeyState(key, false);
		} catch (Exception e) {
		}
	}

	/**
	 * 向左平移视图。仅当英雄屏幕X <= 50 时执行。
	 */
	private void scrollLeft() {
		// Pans only when the hero is within 50 px of the left edge, by the gap between viewX and
		// x.
		if (this.world.hero.screenX <= 50) {
			this.board.panLeft(this.world.hero.viewX - this.world.hero.x);
		}
	}

	/**
	 * 向右平移视图。仅当英雄屏幕X >= screenWidth-50 时执行。
	 */
	private void scrollRight() {
		// On a 176 px screen, this pans once the hero's screen x reaches 126.
		if (this.world.hero.screenX >= screenWidth - 50) {
			this.board.panRight(this.world.hero.x - this.world.hero.viewX);
		}
	}

	/**
	 * 向上平移视图。仅当英雄屏幕Y <= 50 时执行。
	 */
	private void scrollUp() {
		if (this.world.hero.screenY <= 50) {
			this.board.panUp(this.world.hero.viewY - this.world.hero.y);
		}
	}

	/**
	 * 向下平移视图。仅当英雄屏幕Y >= screenHeight-50-30 时执行。
	 */
	private void scrollDown() {
		// The bottom margin is 30 px larger. On a 220 px screen, panning starts at screen y 140.
		if (this.world.hero.screenY >= screenHeight - 50 - 30) {
			this.board.panDown(this.world.hero.y - this.world.hero.viewY);
		}
	}

	/**
	 * 游戏中每帧由 paint(模式 0) 调用：视图平移、射击、右软键返回菜单。
	 */
	private void updateControls() {
		if (this.world.hero.health > 0) {
			this.world.hero.regen();
		}
		// * / # 键按英雄朝向平移，优先于方向键
		if (this.strafeLeft) {
			// Each hero direction from 0 to 7 has a fixed set of pans. Any other value pans
			// nothing.
			byte dir = this.world.hero.direction;
			switch (dir) {
				case 0:
					scrollLeft();
					break;
				case 1:
					scrollLeft();
					scrollUp();
					break;
				case 2:
					scrollUp();
					break;
				case 3:
					scrollLeft();
					scrollDown();
					break;
				case 4:
					scrollLeft();
					break;
				case 5:
					scrollLeft();
					scrollUp();
					break;
				case 6:
					scrollDown();
					break;
				case 7:
					scrollDown();
					scrollLeft();
					break;
			}
		} else if (this.strafeRight) {
			byte dir = this.world.hero.direction;
			switch (dir) {
				case 0:
					scrollRight();
					break;
				case 1:
					scrollRight();
					scrollDown();
					break;
				case 2:
					scrollDown();
					break;
				case 3:
					scrollRight();
					scrollUp();
					break;
				case 4:
					scrollRight();
					break;
				case 5:
					scrollRight();
					scrollDown();
					break;
				case 6:
					scrollUp();
					break;
				case 7:
					scrollUp();
					scrollRight();
					break;
			}
		} else {
			// Left takes precedence over right and up over down, but one horizontal and one
			// vertical pan can happen in the same frame.
			if (this.movingLeft) {
				scrollLeft();
			} else if (this.movingRight) {
				scrollRight();
			}
			if (this.movingUp) {
				scrollUp();
			} else if (this.movingDown) {
				scrollDown();
			}
		}

		// === Weapon / firing ===
		if (this.world.hero.health > 0) {
			boolean doFire = false;
			switch (this.fireMode) {
				// Mode 0 keeps doFire true for 11 frames after a press: frames with timer 0 to 9
				// increment it, and the frame at 10 fires and ends the burst. The shot delay below
				// limits how many of those frames actually shoot.
				case 0:   // 按下后连射 11 帧
					if (this.firing) {
						doFire = true;
						if (this.fireTimer < 10) {
							this.fireTimer++;
						} else {
							this.firing = false;
							this.fireTimer = 0;
						}
					} else {
						doFire = false;
					}
					break;

				// Mode 1 makes one attempt per press. If the delay has not passed, that press
				// fires nothing.
				case 1:   // 每次按键单发
					doFire = this.firing;
					this.firing = false;
					break;

				case 2:   // 按键切换开火
					doFire = this.firing;
					break;
			}

			byte wpn = this.world.hero.weapon;
			if (doFire) {System.out.println("shoot1");
				long now = System.currentTimeMillis();
				// The per-weapon delay comes from GameAssets.delays. Weapon 2 at level 3 or higher
				// uses 300 ms instead.
				long delay = GameAssets.delays[wpn];
				if (wpn == 2 && this.world.hero.weaponLevel >= 3)
				{
					delay = 300;
				}
				if (now - this.lastShot >= delay) {
					// lastShot is updated even when the weapon turns out to be empty.
					this.lastShot = now;
					if (this.world.hero.ammo[wpn] > 0) {
						this.world.hero.shooting = true;
						byte facing = this.world.hero.direction;
						int origX = this.world.hero.x;
						int origY = this.world.hero.y;
						// At level 0, and for weapon 2 at any level, there is a single shot.
						// Weapon 0 adds a second shot offset by 3,3 from level 1, weapon 1 from
						// level 2.
						if (this.world.hero.weaponLevel <= 0 || wpn == 2) {
							this.world.spawnShot((byte) 0, facing, origX, origY, wpn, (byte) 0);
						} else {
							switch (wpn) {
								case 0:
								case 1: {
									this.world.spawnShot((byte) 0, facing, origX, origY, wpn, (byte) 0);
									if (wpn == 1 && this.world.hero.weaponLevel < 2) {
										break;
									}
									this.world.spawnShot((byte) 0, facing, origX + 3, origY + 3, wpn, (byte) 0);
									break;
								}
								case 3: {
									// Weapon 3 at level 4 adds shots in the two neighbouring
									// directions, wrapping around. Facing 0 gives 7 and 1, facing
									// 7 gives 6 and 0.
									byte back = (byte) (facing - 1);
									byte forward = (byte) ((facing + 1) % 8);
									if (back < 0) {
										back = 7;
									}
									this.world.spawnShot((byte) 0, facing, origX, origY, wpn, (byte) 0);
									if (this.world.hero.weaponLevel == 4) {
										this.world.spawnShot((byte) 0, back, origX, origY, wpn, (byte) 0);
										this.world.spawnShot((byte) 0, forward, origX, origY, wpn, (byte) 0);
									}
									break;
								}
							}
						}
						this.world.hero.onFire();
						if (this.playerHolder.currentState() != wpn) {
						}
					} else {
						// With no ammo, firing stops and the hero is told to stop.
						this.firing = false;
						this.world.hero.stopFire();
					}
				}
			}
			// 0 键：无论开火模式均停止射击
			if (this.pendingStop || this.specialKey) {
				this.firing = false;
				this.world.hero.stopFire();
				this.specialKey = false;
				this.pendingStop = false;
			}
		}

		// 右软键：返回主菜单
		if (this.softRightDown) {
			// The right soft key releases the player, shows a blank-status loading frame, then
			// opens the main menu with cursor 3 and state 4. The rest of this frame still draws
			// the game.
			this.playerHolder.release();
			this.statusText = "";
			this.mode = 2;
			this.repaint();
			this.serviceRepaints();
			this.firing = false;
			this.showMainMenu();
			this.menu.cursor = 3;
			this.menu.state = 4;
		}
	}

	private byte[] buildDrawOrder() {
		// 英雄编码为最低位 1，地块编码为最低位 0
		byte[] order = new byte[1];

		byte[] tileOrder = this.board.visibleObjects();
		int total = order.length + tileOrder.length;
		byte[] sorted = new byte[total];
		for (int i = 0; i < order.length; ++i) {
			sorted[i] = (byte) ((order[i] << 1) + 1);
		}
		for (int k = 0; k < tileOrder.length; ++k) {
			sorted[k + order.length] = (byte) (tileOrder[k] << 1);
		}

		// The hero's key is hero.y minus 18, or hero.y while waitingForKey. A tile's key is its x plus
		// 4, or x minus 4 for kind 11 in state 0.
		int heroKey = this.world.hero.y - (this.world.hero.waitingForKey ? 0 : 18);
		// Selection sort, ascending by key. A swap happens only for a strictly smaller key, so
		// entries with equal keys keep their order. Smaller keys are drawn first, behind later
		// ones.
		for (int pass = 0; pass < total; ++pass) {
			int minIdx = -1;
			int yOffset = 4;
			// tiles[0] is read for the hero entry too (1 >> 1 is 0), so board.tiles must not be
			// empty.
			Tile t = this.board.tiles[sorted[pass] >> 1];
			if (t.kind == 11 && t.state == 0) {
				yOffset = -4;
			}
			int minY = (sorted[pass] & 1) == 1 ? heroKey : (t.x + yOffset);

			for (int j = pass + 1; j < total; ++j) {
				Tile t2 = this.board.tiles[sorted[j] >> 1];
				yOffset = 4;
				if (t2.kind == 11 && t2.state == 0) {
					yOffset = -4;
				}
				int curY = (sorted[j] & 1) == 1 ? heroKey : (t2.x + yOffset);
				if (minY > curY) {
					minY = curY;
					minIdx = j;
				}
			}

			if (minIdx != -1) {
				byte tmp = sorted[pass];
				sorted[pass] = sorted[minIdx];
				sorted[minIdx] = tmp;
			}
		}
		return sorted;
	}

	private void drawInOrder(Graphics g, byte[] order) {
		for (byte elem : order) {
			// Odd codes draw the hero and even codes draw a tile. A failing tile is skipped
			// without stopping the rest.
			if ((elem & 1) == 1) {
				this.world.hero.paint(g);
			} else {
				try {
					this.board.tiles[elem >> 1].paint(g);
				} catch (Exception ignored) {
				}
			}
		}
	}

	private void drawLoading(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, screenWidth, screenHeight);
		int tx = screenWidth >> 1;
		int ty = screenHeight - this.font.getHeight() - 1;
		// Message 36 followed by statusText, centred at the bottom on a black screen.
		drawOutlinedText(g, this.getText(36) + " " + this.statusText, tx, ty, 17, 0xffffff);
	}

	/**
	 * 显示启动图片并开始计时。
	 *
	 * @param imageRes 图片资源
	 */
	public final void showSplash(int imageRes) {
		try {
			// If loading fails, the previous image is kept, but the timer and count still advance.
			this.splash = Midlet.loadImage(imageRes);
		} catch (Exception e23) {
		}
		this.splashStart = System.currentTimeMillis();
		++this.splashCount;
	}

	/**
	 * 每帧状态检测（游戏帧中调用）：关卡动画、关卡标题、到达出口、最终关倒计时、游戏结束。
	 */
	private void updateStatus() {
		// On the final level, once all three keys are found and items 18, 16 and 17 are held, the
		// 3 s bonus animation starts. bonusTriggered prevents a second start.
		if (this.level == 9 && !this.bonusTriggered) {
			if (this.board.keysFound[0] && this.board.keysFound[1] && this.board.keysFound[2]) {
				if (this.board.hasItem((byte) 18) && this.board.hasItem((byte) 16)
						&& this.board.hasItem((byte) 17)) {
					this.bonusActive = true;
					this.bonusStart = System.currentTimeMillis();
					this.bonusTriggered = true;
				} else {
					this.bonusActive = false;
				}
			}
		}

		// The reset animation runs for 1.5 s and then recentres the view on the hero.
		if (this.resetPending) {
			if (System.currentTimeMillis() - this.resetStart > 1500) {
				this.resetPending = false;
				this.board.centerOn(this.world.hero.x, this.world.hero.y);
			} else {
				this.board.tickReset();
			}
		}

		// On other levels, the exit is shown once all items are collected. levelCleared limits
		// this to once per level.
		if (this.level < 9 && this.board.collected() == this.board.total && !this.levelCleared) {
			this.levelCleared = true;
			this.board.showExit();
		}

		if (this.bonusActive) {
			if (System.currentTimeMillis() - this.bonusStart > 3000) {
				this.bonusActive = false;
				this.board.centerOn(this.world.hero.x, this.world.hero.y);
			} else {
				this.board.tickBonus();
			}
		}

		long now;
		if (this.showLevelTitle) {
			now = System.currentTimeMillis();
			// The title is shown once the clock passes levelStartTime. It is message 61 + level,
			// so level 3 shows message 64.
			if (now - this.levelStartTime >= 0) {
				this.showMessage(this.getText(61 + this.level));
				this.showLevelTitle = false;
			}
		}

		if (this.world.hero.waitingForKey && this.world.hero.lives > 0) {
			now = System.currentTimeMillis();
			// Revival needs more than 1 s of waiting and a key press. The key is consumed so it
			// does nothing else.
			if (now - this.world.hero.waitingSince > 1000L && this.lastKey != 0) {
				this.lastKey = 0;
				this.world.hero.setRevived(true);
			}
		}

		int tx = this.world.hero.tileX;
		int ty = this.world.hero.tileY;
		int ex = this.board.targetTile[0];
		int ey = this.board.targetTile[1];
		if (tx == ex && ty == ey) {
			// Standing on the exit tile of levels 0 to 8 with no key shows hint 97 once per level.
			// With any key, the game moves to mode 7 and the next level; for example, level 2
			// becomes 3 and the status shows "4".
			if (!this.world.hero.hasKey[0] && !this.world.hero.hasKey[1] && !this.world.hero.hasKey[2] && this.level < 9) {
				if (this.firstHint) {
					this.showMessage(this.getText(97));
					this.firstHint = false;
				}
			} else if (this.level < 9) {
				this.mode = 7;
				this.introShown = false;
				++this.level;
				this.savedLevel = this.level;
				this.statusText = this.getText(81) + " " + (this.level + 1);
			} else {
				// On the final level, the exit tile starts a countdown. After 4000 ms the hero
				// loses all lives and takes 999 damage, and timedOut skips the purchase offer.
				// This repeats each frame while the hero stays on the tile.
				long nowT = System.currentTimeMillis();
				if (!this.timeoutStarted) {
					this.timeoutStarted = true;
					this.timeoutStart = nowT;
					this.board.startCountdown();
				} else if (nowT - this.timeoutStart >= 4000) {
					if (this.world.hero.health > 0) {
						this.showMessage(this.getText(71));
					}
					this.world.hero.lives = 0;
					this.timedOut = true;
					this.world.hero.takeDamage(999);
				}
			}
		}

		if (this.gameOver) {
			// Clears the continue option and saves. A score that ranks goes to name entry;
			// otherwise a loading frame is shown and then the menu.
			this.hasSavedGame = false;
			this.saveData.readFromGame();
			this.saveData.save();
			if (SaveData.rankOfScore(this.world.hero.score) != -1) {
				this.mode = 12;
				return;
			}
			this.statusText = " ";
			this.mode = 2;
			this.repaint();
			this.serviceRepaints();
			this.showMainMenu();
			return;
		}

		// When the hero reaches phase 2, state 1 with no lives left, a timeout ends the game
		// directly; otherwise the purchase prompt is shown.
		if (this.world.hero.phase == 2 && this.world.hero.state == 1 && this.world.hero.lives == 0) {
			if (this.timedOut) {
				this.timedOut = false;
				this.showGameOver();
			} else {
				this.showSmsMenu();
			}
		}
	}

	private void showGameOver() {
		// Shows message 59 and sets gameOver, which updateStatus acts on after the box is closed.
		this.showMessage(this.getText(59));
		this.gameOver = true;
		this.world.hero.waitingForKey = true;
	}

	private void resumeGame() {
		// Gives the hero 5 lives, clears game over and returns to play.
		this.world.hero.state = 0;
		this.world.hero.lives = 5;
		this.gameOver = false;
		this.mode = 0;
	}

	/**
	 * 发送文本短信。
	 *
	 * @param number 目标号码
	 * @param text 短信内容
	 * @return 发送成功且连接关闭成功时为 true
	 */
	private static boolean sendSms(String number, String text) {
		MessageConnection connection = null;
		boolean ok = true;
		try {
			String url = "sms://" + number;
			System.out.println(url);
			connection = (MessageConnection) Connector.open(url);
			TextMessage message = (TextMessage) connection.newMessage("text");
			message.setAddress(url);
			message.setPayloadText(text);
			connection.send(message);
		} catch (Throwable t) {
			ok = false;
		}
		if (connection != null) {
			try {
				connection.close();
				return ok;
			} catch (Exception e) {
				return false;
			}
		}
		return false;
	}

	private void showSmsMenu() {
		this.mode = 14;
	}

	/**
	 * 切换到主菜单。 菜单图片缺失时重建菜单；menu.state = 0, menu.cursor = hasSavedGame ? 0 : 1
	 */
	public final void showMainMenu() {
		// Rebuilds the menu if it is missing or its images were released. The cursor starts at 1
		// when there is no saved game, skipping the continue entry.
		if (this.menu == null || this.menu.backgroundImage == null || this.menu.logoImage == null) {
			this.menu = new MenuScreen();
		}
		this.menu.state = 0;
		int cursor = 0;
		if (!this.hasSavedGame) {
			cursor = 1;
		}
		this.menu.cursor = cursor;
		this.mode = 1;
	}

	private void loadSprites() {
		// Any failed load stops loading the remaining images without reporting it. Icon positions
		// are offsets from GameAssets.cellOffsets, relative to the bottom HUD, which sits flush
		// with the screen bottom.
		try {
			this.hudBottom = Midlet.loadImage(24);
			this.hudTop = Midlet.loadImage(25);
			this.healthFrame = Midlet.loadImage(5);
			this.hudBottomY = screenHeight - this.hudBottom.getHeight();
			for (int i = 0; i < 4; ++i) {
				this.icons[i][0] = Midlet.loadImage(26 + i);
				this.icons[i][1] = Midlet.loadImage(31 + i);
				this.iconX[i] = this.hudBottomX + GameAssets.cellOffsets[i][0];
				this.iconY[i] = this.hudBottomY + GameAssets.cellOffsets[i][1];
			}
			this.selector = Midlet.loadImage(35);
		} catch (Exception e71) {
		}
		System.gc();
	}

	private void drawHud(Graphics g) {
		g.setClip(0, 0, screenWidth, screenHeight);
		// Anchor 20 is TOP | LEFT.
		g.drawImage(this.hudBottom, this.hudBottomX, this.hudBottomY, 20);
		g.drawImage(this.hudTop, this.hudTopX, this.hudTopY, 20);
		String health = this.getText(90);
		String score = this.getText(91);
		g.setColor(0xffffff);
		g.drawString(health, 2, 10, 20);
		g.drawString("" + this.world.hero.lives, 44, 10, 17);
		g.drawString(score, 60, 10, 20);
		g.drawString("" + this.world.hero.score, 134, 10, 17);
		for (int i = 0; i < 4; ++i) {
			int x = this.iconX[i];
			int y = this.iconY[i];
			if (i == this.world.hero.weapon) {
				g.drawImage(this.selector, x, y, 20);
			}
			// Icon i uses its upgraded image when weaponLevel > i, so level 2 upgrades icons 0 and
			// 1.
			int active = (this.world.hero.weaponLevel - 1 >= i) ? 1 : 0;
			g.drawImage(this.icons[i][active], x, y, 20);
			// The ammo bar grows up from a 12 px space. With ammoBars 6, bh is 6, and the bar
			// starts 8 px below the icon top and is 6 px tall.
			int bh = 12 - this.ammoBars[i];
			g.setColor(0x00ff00);
			g.fillRect(32 + x, 2 + bh + y, 3, 12 - bh);
		}
		g.setColor(0xcc0000);
		// The health bar grows upward from hudBottomY + 35, with a maximum height of 34 px.
		g.fillRect(75, 1 + this.hudBottomY + 34 - this.healthBar, 38, this.healthBar);
		g.drawImage(this.healthFrame, 75, 1 + this.hudBottomY, 20);
		int armorY = 20 + this.hudBottomY;
		g.setColor(0xffffff);
		// Anchor 68 is BASELINE | LEFT.
		g.drawString(this.getText(100), 117, armorY, 68);
		if (this.armorBar > 0) {
			g.setColor(0xaaaaaa);
			g.fillRect(117, 25 + this.hudBottomY, this.armorBar, 4);
		}
		// On levels 0 to 8, draws the collected/total count right-aligned under the top HUD: white
		// when complete, red otherwise.
		if (this.level < 9) {
			g.setColor(0x362F2D);
			g.fillRect(GameCanvas.screenWidth - 30, this.hudTop.getHeight(), 30,
					g.getFont().getHeight() + 2);
			int collected = this.board.collected();
			int num2Color = collected == this.board.total ? 0xffffff : 0xff0000;
			g.setColor(num2Color);
			g.drawString(collected + "/" + this.board.total, GameCanvas.screenWidth - 1,
					this.hudTop.getHeight() + 1, 24);
		}
		// Only the first key held is drawn, using marker frame k + 7.
		for (int k = 0; k < 3; ++k) {
			if (this.world.hero.hasKey[k]) {
				this.board.marker.setFrame(k + 7, 0);
				this.board.marker.setPosition(155, 14 + this.hudBottomY - 2);
				this.board.marker.paint(g);
				break;
			}
		}
	}

	/** 血量条高度 — 写入 healthBar。 */
	public final void updateHealthBar() {
		// Scales health to at most 34 px: health 38 gives 34, and 19 gives 17, with integer
		// division.
		this.healthBar = (byte) (this.world.hero.health * 34 / 38);
	}

	/**
	 * 四把武器各自的弹药条. 写入 ammoBars 数组。
	 */
	public final void updateAmmoBars() {
		for (int i = 0; i < 4; ++i) {
			int ammoCount = this.world.hero.ammo[i];
			byte maxAmmo = GameAssets.ammoTable[0][i];
			// Scales ammo to a 12-pixel bar. For example, 5 of a maximum of 10 gives 6 px. Every
			// ammoTable[0] entry must be nonzero, or this divides by zero.
			this.ammoBars[i] = (byte) (ammoCount * 12 / maxAmmo);
		}
	}

	/** 护甲条 — 写入 armorBar。 */
	public final void updateArmorBar(int armor) {
		// Scales armour to a width: 25 gives 37 px, and 10 gives 14 (370 / 25 rounded down).
		this.armorBar = (byte) (armor * 37 / 25);
	}

}
