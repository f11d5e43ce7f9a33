/*
 * Application entry point. The constructor stores the singleton, and startApp loads the save into
 * the game, shows the splash screen in mode 4, shows the canvas and starts a thread that requests
 * repaints at a fixed rate. pauseApp saves progress only during play, and shutdown saves before
 * exiting. Static helpers load images by id and compute integer square roots.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class Midlet extends MIDlet implements GameConstants {
	/**
	 * Background thread that drives rendering at a target frame rate.
	 */
	Thread animationThread = new Thread() {
		public final void run() {
			while (true) {
				long startTime = System.currentTimeMillis();
				gameCanvas.repaint();
				long targetFrameMs = 62;
				// Sleeps for whatever remains of the 62 ms frame budget, giving about 16 repaints
				// a second. When a repaint request overruns the budget, the next one follows with
				// no pause.
				long remaining = targetFrameMs - (System.currentTimeMillis() - startTime);

				if (remaining > 0) {
					try {
						Thread.sleep(remaining);
					} catch (Exception e) {
						e.printStackTrace();
						System.out.println("nnd" + e);
					}
				}
			}
		}
	};
	static Midlet instance;
	GameCanvas gameCanvas = new GameCanvas();

	public Midlet() {
		instance = this;
	}

	public final void startApp() {
		// The platform calls startApp again on resume; the game then goes on as it was.
		if (animationThread.isAlive()) {
			return;
		}
		gameCanvas.saveData = new SaveData();
		gameCanvas.saveData.writeToGame();
		gameCanvas.showSplash(0);
		gameCanvas.mode = 4;

		Display.getDisplay(this)
				.setCurrent(gameCanvas);
		animationThread.start();
	}

	// ===========================================================
	// MIDlet lifecycle
	// ===========================================================

	public final void pauseApp() {
		// Saves only while mode 0 is active. Setting hasSavedGame lets the main menu offer
		// continue.
		if (instance.gameCanvas.mode == 0) {
			instance.gameCanvas.hasSavedGame = true;
			instance.gameCanvas.saveData.readFromGame();
			instance.gameCanvas.saveData.saveAll();
		}
	}

	public final void destroyApp(boolean cleanup) {
	}

	public static void shutdown() {
		instance.gameCanvas.saveData.readFromGame();
		instance.gameCanvas.saveData.save();
		instance.notifyDestroyed();
		instance = null;
	}

	public static Image loadImage(int imageId) throws Exception {
		try {
			// Any failure, including a bad index, is printed and null is returned, so callers must
			// check the result.
			return Image.createImage(GameAssets.imagePaths[imageId]);
		} catch (Exception e) {
			System.out.println("loadImage : " + e + "--imageId = " + imageId);
			return null;
		}
	}

	// Integer square root by binary search
	public static long sqrt(long value) {
		long min = 1L;
		// The initial max follows from (x - 16)² ≥ 0, which gives x²/32 + 8 ≥ x, so the start
		// range always contains the root. The cap at 65535 limits the result. For 50, the steps
		// try mid 5, 7 and 8, and the result is 7.
		long max = (value >> 5) + 8L;
		if (max > 65535L) {
			max = 65535L;
		}
		do {
			long mid;
			if ((mid = (min + max) >> 1) * mid > value) {
				max = mid - 1L;
			} else {
				min = mid + 1L;
			}
		} while (max >= min);
		return min - 1L;
	}

}
