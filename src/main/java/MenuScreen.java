/*
 * Drives every menu screen as a state machine. The state byte picks the screen: 0 main, 1 level
 * select, 3 settings, 4 pause, 5 difficulty, 6 restart confirm, 7 scrolling help, 8 high scores.
 * The cursor picks the row. handleKey moves between states and writes into GameCanvas fields,
 * while paint draws whatever state is current each frame and also advances the blink flag and the
 * logo drop. Entering a submenu records savedState and savedCursor so that restoreState can go
 * back. Each menuItems row holds text ids for getText, and some entries are rewritten to show the
 * current choice.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen implements GameConstants {
	// 变量
	public int cursor = 0; // 光标位置
	public int savedCursor = 0; // 进入子菜单前的光标位置
	public byte savedState = 0; // 进入子菜单前的状态
	public byte state = 0; // 菜单状态
	/**
	 * In state 7 drawScrollScreen reads text id scrollOffset + row + cursor, so the cursor serves
	 * as the scroll position.
	 */
	public int scrollOffset; // 滚动文字起始行
	/**
	 * paint resets this every frame: off for help and high scores, on elsewhere.
	 */
	private boolean wrapEnabled = true; // 是否开启游标循环
	// 屏幕尺寸
	private int screenWidth;
	private int screenHeight;
	/**
	 * Integer division, so a partial row at the bottom is not counted.
	 */
	private int visibleRows; // 可见行数
	public int lineHeight; // 行高
	// 导航键闪烁
	private boolean blink = true; // 闪烁标志
	private long lastBlinkTime = 0; // 上次闪烁时间
	// 背景图片
	public Image backgroundImage = null;
	// 标题图片
	public Image logoImage = null;
	// 图片下落序列
	private int logoX = 0;
	private int logoY = 0;
	private int fallSpeed = 0;
	private long lastFallTime = 0; // 标题图片下落时间

	/**
	 * The row index equals the menu state. For example, row 3 is settings, and its entry 1 is
	 * replaced by 53 + fireMode to show the current bullet speed.
	 */
	private byte[][] menuItems = {
			{ 72, 0, 37, 92, 3, 4 },
			{ 43, 101, 5 },
			{ 5 },
			{ 77, 53, 5 },
			{ 4, 9, 37, 89, 7 },
			{ 74 },
			{ 79, 80 } };
	private byte selectedLevel = 0; // 选中的关卡
	private byte selectedDifficulty = 0; // 选中的难度

	public MenuScreen() {
		state = 0; // 状态 0
		// fireMode runs 0 to 2, so the shown text id is one of 53, 54 or 55.
		menuItems[3][1] = (byte) (53 + game().fireMode); // 当前子弹速度
		loadLayout();
		loadImages(); // 载入图片
	}

	private void loadLayout() {
		screenWidth = GameCanvas.screenWidth;
		screenHeight = GameCanvas.screenHeight;
		Font font = game().font;
		lineHeight = font.getHeight();
		visibleRows = screenHeight / lineHeight;
	}

	private String getText(int i) {
		return game().getText(i);
	}

	// 载入图片
	private void loadImages() {
		try {

			// loadImage returns null on failure, and the draw code checks both images for null.
			backgroundImage = Midlet.loadImage(2);
			logoImage = Midlet.loadImage(1);

			layoutLogo(); // 标题图片定义
		} catch (Exception e) {
		}
	}

	private void layoutLogo() {
		if (logoImage != null) {
			logoX = screenWidth >> 1;
			// Starts the logo one full image height above the screen so it falls into view.
			logoY = -logoImage.getHeight();
			fallSpeed = 0;
		}
	}

	// 释放图片
	public final void releaseImages() {
		backgroundImage = null; // 背景图像
		logoImage = null; // 游戏标题图像
		System.gc(); // 释放图片
	}

	// 按键响应
	public final void handleKey(int key) {
		if (key != 0) {
			game().playerHolder.release();
		}

		// In the high-score screen, either soft key only goes back. The key is cleared so that the
		// switch below does not also act on it in the restored state.
		if (state == 8 && (key == -6 || key == -7)) {
			restoreState();
			key = 0;
		}

		switch (key) {
			case -7 :
				if (state == 0) {
					Midlet.shutdown();
				} else if (state == 4) {
					GameCanvas game = game();
					game.mode = 0;
					game.menu = null;
					// This path clears the menu but keeps the images, whereas the pause menu's
					// return item releases them first.
					game.softRightDown = false;
				} else {
					restoreState();
				}
				break;

			case -6 :
			case Canvas.KEY_NUM5 :
				switch (state) {
					case 0 :
						switch (cursor) {
							case 0 : // 继续
								// Rebuilds the saved level, loads the saved data and places the
								// player at the hero spawn point before switching to mode 0.
								game().restartLevel(game().saveData.level);
								game().mode = 2;
								game().saveData.load();
								game().board.spawnPlayer(game().world.hero.spawnX, game().world.hero.spawnY);
								game().refreshHud();
								game().showLevelTitle = false;
								game().mode = 0;
								break;
							case 1 : // 进入游戏
								state = 1; // 关卡选择菜单
								savedCursor = cursor;
								savedState = 0;
								selectedLevel = 0;
								// The cursor is left at 1, which in state 1 is the start item. The
								// level text resets to id 43, matching selectedLevel 0.
								menuItems[state][0] = 43;
								break;
							case 2 : // 设置
								state = 3;
								savedCursor = cursor;
								cursor = 0;
								savedState = 0;
								break;
							case 3 : // 高分榜
								state = 8; // 高分榜
								savedCursor = cursor;
								cursor = 0;
								savedState = 0;
								break;
							case 4 : // 帮助
								state = 7; // 帮助
								savedCursor = cursor;
								cursor = 0;
								savedState = 0;
								// 帮助文字起始行
								scrollOffset = 10;
								break;
							case 5 : // 退出游戏
								Midlet.shutdown(); // 关闭应用程序
								break;
						}
						break;
					case 1 : // 关卡选择菜单
						switch (cursor) {
							case 1 : // 游戏开始
								// 如果关卡是开启状态，允许开始游戏
								if (selectedLevel <= game().savedLevel) {
									GameCanvas.instance.saveData.save();
									cursor = 0;
									state = 5; // 难度选择菜单
									// When hasSavedGame is false, main-menu item 0 is hidden, so the
									// return cursor is 1, the first visible item.
									savedCursor = game().hasSavedGame ? 0 : 1;
									savedState = 0;
								}
								break;
							case 2 : // 返回主菜单
								restoreState(); // 恢复菜单
								break;
						}
						break;
					case 3 : // 设置菜单
						switch (cursor) {
							case 0 : // 重新开始
								// The confirm screen opens on row 1, which only goes back, so an
								// extra key press cannot restart by accident.
								cursor = 1;
								state = 6; // 确认重新开始菜单
								// Both branches return to row 2, the settings entry in both the
								// main and the pause menu. Only the state differs.
								if (game().board.hasSave) { // 存在游戏记录时
									savedCursor = 2;
									savedState = 4; // 返回暂停菜单
								} else {
									savedCursor = 2;
									savedState = 0;
								}
								break;
							case 1 : // 子弹速度
								// 循环切换子弹速度
								game().fireMode = (byte) ((game().fireMode + 1) % 3);
								menuItems[state][cursor] = (byte) (53 + game().fireMode);
								game().saveData.readFromGame();
								break;
							case 2 : // 返回主菜单
								restoreState(); // 恢复原返回主菜单
								break;
						}
						break;
					case 4 : // 暂停菜单
						switch (cursor) {
							case 0 : // 退出
								// Setting hasSavedGame makes the main menu's continue row visible
								// on the next run.
								game().hasSavedGame = true;
								game().saveData.readFromGame();
								game().saveData.saveAll();
								Midlet.shutdown();
								break;
							case 1 : // 主菜单
								game().hasSavedGame = true;

								game().saveData.readFromGame();
								game().saveData.saveAll();
								// Clearing hasSave makes a later restart from settings return to
								// the main menu rather than the pause menu.
								game().board.hasSave = false;
								state = 0; // 菜单状态 0
								cursor = 0;
								layoutLogo(); // 显示标题图片
								break;
							case 2 : // 游戏设置
								state = 3;
								savedCursor = cursor;
								cursor = 0;
								savedState = 4;
								break;
							case 3 : // 地图
								// The map opens only after mapFound is set. Until then paint shows
								// a hint instead.
								if (game().mapFound)
								game().mode = 10;
								break;
							case 4 : // 返回游戏
								releaseImages(); // 释放图片
								game().menu = null; // 关闭菜单
								game().mode = 0; // 模式 0
								break;
						}
						break;
					case 5 : // 难度选择
						// 开始关卡
						game().startLevel(selectedLevel, selectedDifficulty);
						break;
					case 6 : // 确认重新开始
						switch (cursor) {
							// There is no break here, so after resetting progress this case falls
							// into case 1 and also restores the previous state.
							case 0 :
								game().savedLevel = 0;
								game().saveData.readFromGame();
								game().saveData.save();
							case 1 :
								restoreState();
								break;
						}
						break;
				}
				break;

			case Canvas.KEY_NUM2 :
				if (state != 8) {
					moveUp();
				}
				break;

			case Canvas.KEY_NUM4 : // 左
				// Left and right change the level only while the cursor is on row 0. Levels 0 to 9
				// map to text ids 43 to 52, and difficulties 0 to 2 map to ids 74 to 76.
				if (state == 1 && cursor == 0) {
					if (selectedLevel > 0) {
						selectedLevel--;
						menuItems[state][cursor] = (byte) (43 + selectedLevel);
					}
				} else if (state == 5) {
					if (selectedDifficulty > 0) {
						selectedDifficulty--;
						menuItems[state][0] = (byte) (74 + selectedDifficulty);
					}
				}
				break;

			case Canvas.KEY_NUM6 : // 右
				if (state == 1 && cursor == 0) {
					if (selectedLevel < 9) {
						selectedLevel++;
						menuItems[state][cursor] = (byte) (43 + selectedLevel);
					}
				} else if (state == 5) {
					if (selectedDifficulty < 2) {
						selectedDifficulty++;
						menuItems[state][0] = (byte) (74 + selectedDifficulty);
					}
				}
				break;

			case Canvas.KEY_NUM8 :
				if (state != 8) {
					moveDown();
				}
				break;

			default :
				break;
		}
	}

	// ===========================================================
	// Painting
	// ===========================================================

	// 绘制菜单
	public final void paint(Graphics g) {
		// 闪烁
		long now = System.currentTimeMillis();
		// Painting runs about every 62 ms, so the flag flips roughly every other frame.
		if (now - lastBlinkTime >= 100) {
			lastBlinkTime = now;
			blink = !blink;
		}

		if (state == 8) {
			wrapEnabled = false;
			// 显示高分榜
			drawBackground(g);
			GameCanvas.instance.saveData.drawScoreTable(g);
			drawTitleBar(g, getText(92)); // 高分榜
			Font menuFont = g.getFont();
			int menuLineHeight = menuFont.getHeight();
			// 绘制返回键背景
			drawPanel(g, 2, screenHeight - menuLineHeight - 4, screenWidth - 4, menuLineHeight + 2);
			// 绘制返回键
			int keyColor = blink ? 0x5588CC : 0xFFFFFF;
			GameCanvas.drawOutlinedText(g, getText(5), screenWidth - 8, screenHeight - menuLineHeight - 4 + 1, Graphics.TOP | Graphics.RIGHT, keyColor);
		} else if (state == 7) {
			wrapEnabled = false;
			// 帮助（滚动显示）
			drawScrollScreen(g);
		} else {
			wrapEnabled = true;
			drawMenu(g);
			// 计算剩余行数及行高
			int rowHeight = lineHeight + 2;
			int itemCount = menuItems[state].length;
			int bottomMargin = 4;
			int menuHeight = itemCount * rowHeight;
			// keyLine equals drawMenu's startY, the top of the first row. For example, a height of
			// 320, a line height of 16 and 3 items give 320 - 54 - 4 = 262.
			int keyLine = screenHeight - menuHeight - bottomMargin;
			if (state == 4) { // 暂停菜单
				// 绘制标题
				drawTitleBar(g, getText(6));
				// itemCount - 2 is the map entry of the pause menu.
				if (cursor == itemCount - 2 && (!game().mapFound)) {
					GameCanvas.drawOutlinedText(g, game().getText(98), 5,
							screenHeight - rowHeight, Graphics.TOP | Graphics.LEFT, 0xffffff);
				}
			} else if (state == 0) { // 主菜单
				// 绘制标题图片
				drawLogoScreen(g);
			} else if (state == 3) { // 设置菜单
				// 绘制标题
				drawTitleBar(g, getText(37));
			} else if (state == 1) { // 关卡选择菜单
				if (selectedLevel > 0) {
					GameCanvas.drawOutlinedText(g, "<", 2, keyLine, Graphics.TOP | Graphics.LEFT, 0xffff00);
				}
				if (selectedLevel < 9) {
					GameCanvas.drawOutlinedText(g, ">", screenWidth - 2, keyLine, Graphics.TOP | Graphics.RIGHT, 0xffff00);
				}
				drawTitleBar(g,
						getText(35)
								+ " ("
								+ (selectedLevel + 1)
								+ "/"
								+ 10
								+ ")");
				// 如果关卡未解锁，提示玩家寻找钥匙
				if (selectedLevel > game().savedLevel) {
					GameCanvas.drawOutlinedText(g, getText(60), screenWidth >> 1,
							keyLine - rowHeight - 1, Graphics.TOP | Graphics.HCENTER, 0xffff00);
				}
			} else if (state == 5) { // 难度选择
				if (selectedDifficulty > 0) {
					GameCanvas.drawOutlinedText(g, "<", 2, keyLine, Graphics.TOP | Graphics.LEFT, 0xffff00);
				}
				if (selectedDifficulty < 2) {
					GameCanvas.drawOutlinedText(g, ">", screenWidth - 2, keyLine, Graphics.TOP | Graphics.RIGHT, 0xffff00);
				}
				drawTitleBar(g, getText(73));
			} else if (state == 6) { // 确认重新开始
				String[] lines = GameCanvas.wrapText(getText(78), screenWidth - 10, game().font);
				for (int i = 0; i < lines.length; i++) {
					// Centres the wrapped block vertically. Three 18-pixel lines on a 320-pixel
					// screen start at 160 - 27 = 133.
					GameCanvas.drawOutlinedText(g, lines[i], screenWidth >> 1, (screenHeight >> 1) - (lines.length * rowHeight >> 1) + i * rowHeight, Graphics.TOP | Graphics.HCENTER, 0xffff00);
				}
			}
		}
	}

	// 绘制标题栏
	private void drawTitleBar(Graphics g, String txt) {
		int barH = lineHeight + 2;
		g.setColor(0x2B3C4D);
		g.fillRect(2, 1, screenWidth - 4, barH + 2);
		g.setColor(0x56789A);
		g.drawRect(2, 1, screenWidth - 5, barH + 1);
		GameCanvas.drawOutlinedText(g, txt, screenWidth >> 1, 3, Graphics.TOP | Graphics.HCENTER, 0xffffff);
	}

	// 绘制标题图片
	private void drawLogoScreen(Graphics g) {
		long now = System.currentTimeMillis();

		// 动画效果
		if (now - lastFallTime >= 50) {
			lastFallTime = now;
			if (logoY < 2) {
				fallSpeed++;
				logoY += fallSpeed;
				if (logoY >= 2) {
					logoY = 2;
				}
			}
		}
		// 绘制标题图片
		if (logoImage != null) {
			// Resets the clip to the whole screen before drawing the logo.
			g.setClip(0, 0, screenWidth, screenHeight);
			g.drawImage(logoImage, logoX, logoY,
					Graphics.HCENTER | Graphics.TOP);
		}
	}

	// 绘制菜单
	private void drawMenu(Graphics g) {
		int pad = 2;
		int lineH = lineHeight + pad; // 菜单文本框的高度
		// 清屏
		g.setColor(0x000000);
		g.fillRect(0, 0, screenWidth, screenHeight);
		// 绘制背景图片
		if (backgroundImage != null) {
			// Anchor 0 places the image's top-left corner at the given point. The top is set to
			// screenHeight minus the image height, so the image's bottom edge meets the bottom of
			// the screen.
			g.drawImage(backgroundImage, 0,
					screenHeight - backgroundImage.getHeight(), 0);
		}

		g.setFont(game().font);

		// 计算菜单第一行和可用区域
		int startY = screenHeight - menuItems[state].length * lineH - 4;
		int startX = screenWidth - 8;

		// 无存档时隐藏“继续”
		int firstItem = 0;
		if (!game().hasSavedGame && state == 0) {
			// Rows keep their index positions, so the hidden continue row leaves an empty slot
			// rather than shifting the others up.
			firstItem = 1;
		}

		int textColor = 0x000000;

		// 选中项背景
		drawPanel(g, 1, startY + cursor * lineH - 1, screenWidth - 2, lineH);
		// 菜单项
		for (int i = firstItem; i < menuItems[state].length; i++) {
			textColor = 0xffffff;
			// A locked level greys out the start row, and this takes priority over the blink
			// colour.
			if (selectedLevel > game().savedLevel && state == 1 && i == 1) {
				textColor = 0x888888;
			} else if (i == cursor && blink) {
				textColor = 0x5588CC;
			}
			String msg = getText(menuItems[state][i]);
			GameCanvas.drawOutlinedText(g, msg, startX, startY + i * lineH, Graphics.TOP | Graphics.RIGHT, textColor);
		}
	}

	private static void drawPanel(Graphics g, int x, int y, int w, int h) {
		g.setColor(0x2B3C4D);
		g.fillRect(x, y, w, h);
		g.setColor(0x56789A);
		g.drawRect(x, y, w - 1, h - 1);
	}

	// 恢复到进入子菜单前的状态
	private void restoreState() {
		state = savedState;
		cursor = savedCursor;
		// 恢复重要标题图片状态
		if (state == 0) {
			// 重置下落目标
			layoutLogo();
		}
	}

	// 光标向上移动
	private void moveUp() {
		try {
			// 计算第一行（隐藏“继续”时）
			int firstLine = 0;
			if (!game().hasSavedGame && state == 0) {
				firstLine = 1;
			}

			// 游标上移
			if (cursor > firstLine) {
				cursor--;
			} else if (wrapEnabled) {
				// 到顶部时跳到底部
				cursor = menuItems[state].length - 1;
			}
		} catch (Exception e) {
		}
	}

	// 光标向下移动
	private void moveDown() {
		try {
			// 计算滚动边界
			int maxOffset = 0;
			if (state == 7) { // 帮助需要滚动
				// The cursor range 0 to 25 - visibleRows keeps the last window within the 25
				// lines. If visibleRows is 25 or more, the help cannot scroll.
				maxOffset = (25 - visibleRows); // 25 行文字，可见 visibleRows 行
			} else {
				maxOffset = menuItems[state].length - 1;
			}

			if (cursor < maxOffset) {
				cursor++;
			} else if (wrapEnabled) {
				// Wraps to the first visible row, which is 1 when continue is hidden.
				cursor = (!game().hasSavedGame && state == 0) ? 1 : 0;
			}
		} catch (Exception e) {
		}
	}

	// 绘制背景（纯色背景）
	private void drawBackground(Graphics g) {
		g.setColor(0x2B3C4D);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.setColor(0x56789A);
		g.drawRect(1, 1, screenWidth - 3, screenHeight - 3);
	}

	// 绘制滚动屏幕
	private void drawScrollScreen(Graphics g) {
		// 绘制背景和边框
		drawBackground(g);
		g.setColor(0x56789A);
		g.drawRect(1, 1, screenWidth - 2, screenHeight - 2);

		// 计算滚动条
		int scrollbarHeight = screenHeight - 2; // 排除边框
		int maxScroll = 25 - visibleRows;
		int scrollY = 0;
		if (maxScroll > 0) {
			// Scales the 10-pixel thumb across the track. A track of 318, cursor 5 and maxScroll 5
			// put the thumb at offset 307, its bottom at the track's end.
			scrollY = (scrollbarHeight - 10 - 1) * cursor / maxScroll;
		}

		// 绘制滚动条背景
		g.fillRect(screenWidth - 8, 1, 5, scrollbarHeight);
		// 绘制滚动块
		g.setColor(0xffff00);
		g.fillRect(screenWidth - 7, 2 + scrollY, 3, 10);

		// 绘制描述文字
		for (int i = 0; i < visibleRows; i++) {
			String msg = getText(scrollOffset + i + cursor);
			g.setColor(0xffffff);
			g.drawString(msg, 8, 2 + i * lineHeight, Graphics.LEFT | Graphics.TOP);
		}
	}

	private static GameCanvas game() {
		// Reaches the canvas through the Midlet singleton.
		return Midlet.instance.gameCanvas;
	}
}
