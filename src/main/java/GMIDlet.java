import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/** The start: shows the game's canvas and runs its frame loop. */
public final class GMIDlet extends MIDlet implements Runnable {
	static GMIDlet instance;
	/** Frames drawn since the start. */
	static int gameIndex;
	static final int FRAME_TIME = 40;
	GCanvas canvas;
	boolean running;

	public GMIDlet() {
		instance = this;
	}

	protected void startApp() {
		if (canvas == null) {
			canvas = new GCanvas();
			running = true;
			new Thread(this).start();
		}
		Display.getDisplay(this).setCurrent(canvas);
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		running = false;
	}

	public void run() {
		while (running) {
			long start = System.currentTimeMillis();
			canvas.repaint();
			canvas.serviceRepaints();
			gameIndex++;
			long wait = FRAME_TIME - (System.currentTimeMillis() - start);
			try {
				Thread.sleep(Math.max(1, wait));
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	static void quitApp() {
		instance.destroyApp(true);
		instance.notifyDestroyed();
	}

	/** Asks the host to open the more-games address of the JAD. */
	void download() {
		request("MoreGames-URL");
	}

	/** Asks the host to open the address of game index of the more-games page. */
	void download(int index) {
		request("MoreGames-URL-" + index);
	}

	private void request(String property) {
		try {
			platformRequest(getAppProperty(property));
		} catch (Exception e) {
			System.out.println("GMIDlet: " + property + ": " + e);
		}
	}
}
