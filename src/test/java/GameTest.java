import static org.junit.Assert.fail;

import java.lang.reflect.Proxy;
import java.util.Vector;

import javax.microedition.lcdui.Display;

import org.junit.BeforeClass;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.app.Headless;

/**
 * Starts the game as the host does (MicroEmulator headless, memory RMS, a 640 x 360 device) and
 * touches it as a player does, between two frames of the game's own loop. Tests wait for states.
 */
public abstract class GameTest {
	/** The states from the start, as {state, frame} pairs. */
	static Vector boot = new Vector();
	/** Addresses the game asked the host to open. */
	static Vector requests = new Vector();
	/** The emulator hosting the game. */
	static MicroEmulator host;

	@BeforeClass
	public static void startGame() {
		Headless.main(new String[] { "--rms", "memory", "--resizableDevice", "640", "360",
				"--propertiesjad", "src/main/resources/game.jad", "--appclassloader", "system", "GMIDlet" });
		host = MIDletBridge.getMicroEmulator();
		MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(
				GameTest.class.getClassLoader(), new Class[] { MicroEmulator.class }, (p, m, a) -> {
					if (m.getName().equals("platformRequest"))
						requests.addElement(a[0]);
					return m.invoke(host, a);
				}));
		int last = 99;
		for (long end = System.currentTimeMillis() + 60000; last != GCanvas.ST_ISSOUND;) {
			if (GCanvas.gameStatus != last)
				boot.addElement(new int[] { last = GCanvas.gameStatus, GMIDlet.gameIndex });
			if (System.currentTimeMillis() > end)
				fail("no sound prompt");
			sleep(2);
		}
	}

	interface Condition {
		boolean holds();
	}

	static void sleep(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	private static void poll(String what, Condition c) {
		for (long end = System.currentTimeMillis() + 90000; !c.holds(); sleep(2))
			if (System.currentTimeMillis() > end)
				fail("waited for " + what + " (state " + GCanvas.gameStatus + ", event "
						+ GCanvas.systemEvent + ", banner " + GCanvas.remindEvent + ")");
	}

	/** Waits for c, then for the game to end the step that made it hold. */
	static void waitFor(String what, Condition c) {
		poll(what, c);
		if (GMIDlet.instance.running)
			onGame(() -> {});
	}

	/** Waits until the loop has drawn n more frames. */
	static void frames(int n) {
		int f = GMIDlet.gameIndex + n;
		waitFor(n + " frames", () -> GMIDlet.gameIndex >= f);
	}

	/** The host's way in: touches arrive in its event queue, between frames. */
	static DisplayAccess screen() {
		return MIDletBridge.getMIDletAccess(GMIDlet.instance).getDisplayAccess();
	}

	/** A touch at a screen point, handled before the next frame is drawn. */
	static void tap(int x, int y) {
		screen().pointerPressed(x, y);
		screen().pointerReleased(x, y);
		frames(2);
	}

	/** Runs r in the game's thread, between frames. */
	static void onGame(Runnable r) {
		boolean[] done = { false };
		Display.getDisplay(GMIDlet.instance).callSerially(() -> {
			r.run();
			done[0] = true;
		});
		poll("the game's thread", () -> done[0]);
	}

	/** A touch on the middle of a screen button, where it is drawn. */
	static void tapButton(int id) {
		short[] d = Data.buttonData[id];
		tap(d[0] + d[2] / 2 - Map.setOffX, d[1] + d[3] / 2 - Map.setOffY);
	}

	/** A touch on a slot of the current system event. */
	static void tapSlot(int i) {
		Button b = Engine.sysBn[i];
		tap(b.x + b.w / 2, b.y + b.h / 2);
	}

	/** From the sound prompt (music on) or any screen, to the menu. */
	static void toMenu() {
		if (GCanvas.gameStatus == GCanvas.ST_ISSOUND)
			tapButton(34);
		else
			onGame(() -> {
				GCanvas.clearRmdEvent();
				UI.leaveRank((byte) 2);
			});
		waitFor("menu", () -> GCanvas.gameStatus == GCanvas.ST_MENU);
		frames(2);
	}
}
