/*
 * Runs in method-name order over the boot record GameTest collected, the sound prompt, settings,
 * help and about, and the more-games pages. It also covers the pause that comes when another
 * screen shows. zQuit runs last, since it ends the game the class shares.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.media.Player;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The start, the sound prompt and the menu screens. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest extends GameTest {

	@Test
	public void aLogosThenSoundPrompt() {
		// boot holds {state, frame} pairs: sp is logged before frame 19 and cp at frame 19 or
		// later, so the first screen lasts about 20 frames.
		int[] sp = (int[]) boot.elementAt(0), cp = (int[]) boot.elementAt(1);
		assertEquals(GCanvas.ST_SP, sp[0]);
		assertEquals(GCanvas.ST_CP, cp[0]);
		assertTrue("sp shows 20 frames", sp[1] < 19 && cp[1] >= 19);
		assertEquals(GCanvas.ST_ISSOUND, ((int[]) boot.elementAt(2))[0]);
		assertTrue(Engine.loadCompleted);
		assertEquals(3, boot.size());
	}

	@Test
	public void bSoundPrompt() {
		tapButton(34);
		assertEquals(GCanvas.ST_MENU, GCanvas.gameStatus);
		assertEquals(0, Sound.curMusic);
		assertEquals(Player.STARTED, Sound.player.getState());
		// The prompt again, answered with off.
		onGame(() -> {
			// The prompt is shown again by rebuilding its two buttons and setting the state.
			UI.initButton(new short[] { 34, 35 });
			GCanvas.setST(GCanvas.ST_ISSOUND, 1);
		});
		tapButton(35);
		assertEquals(GCanvas.ST_MENU, GCanvas.gameStatus);
		assertFalse(Sound.openMusic);
		assertFalse(Sound.openSound);
		assertEquals(null, Sound.player);
		// Music is switched back on, so later tests find a player.
		onGame(() -> Sound.reverseMusic());
	}

	@Test
	public void cSettings() {
		tapButton(33);
		assertEquals(GCanvas.ST_SETUP, GCanvas.gameStatus);
		assertTrue(GCanvas.menuWhether);
		boolean music = Sound.openMusic;
		tapButton(8);
		assertEquals(!music, Sound.openMusic);
		tapButton(8);
		assertEquals(music, Sound.openMusic);
		tapButton(33);
		assertFalse(GCanvas.menuWhether);
		tapButton(8);
		assertEquals("folded, 8 does nothing", music, Sound.openMusic);
		tapButton(21);
		assertEquals(GCanvas.ST_SETUP, GCanvas.gameStatus);
	}

	@Test
	public void dHelpAndAbout() {
		tapButton(33);
		tapButton(21);
		assertEquals(GCanvas.ST_HELP, GCanvas.gameStatus);
		tapButton(23);
		assertEquals(GCanvas.ST_MENU, GCanvas.gameStatus);
		tapButton(33);
		tapButton(22);
		assertEquals(GCanvas.ST_ABOUT, GCanvas.gameStatus);
		tapButton(32);
		assertEquals(GCanvas.ST_MENU, GCanvas.gameStatus);
	}

	@Test
	public void eMoreGamesPage() {
		tapButton(15);
		assertEquals(GCanvas.ST_MORE_GAME, GCanvas.gameStatus);
		assertEquals(0, GCanvas.index);
		// Pages turn by themselves about every 51 frames, give or take 2.
		waitFor("next game", () -> GCanvas.index == 1);
		int start = GMIDlet.gameIndex;
		waitFor("the one after", () -> GCanvas.index == 2);
		assertEquals(51, GMIDlet.gameIndex - start, 2);
		// Button 52 returns to page 0 and resets moreTimeIndex; button 51 steps back from page 0
		// and wraps to page 2.
		tapButton(52);
		assertEquals(0, GCanvas.index);
		assertTrue(GCanvas.moreTimeIndex < 5);
		tapButton(51);
		assertEquals(2, GCanvas.index);
		requests.removeAllElements();
		// Button 50 makes a platform request for the current page, which GameTest's proxy records
		// in requests.
		tapButton(50);
		assertEquals("http://localhost:8080/more/2", requests.elementAt(0));
		tapButton(49);
		assertEquals(GCanvas.ST_MENU, GCanvas.gameStatus);
		tapButton(15);
		tapButton(36);
		assertEquals(GCanvas.ST_QUIT, GCanvas.gameStatus);
		tapButton(54);
		assertEquals(GCanvas.ST_MENU, GCanvas.gameStatus);
	}

	@Test
	public void fMoreGamesAddress() {
		requests.removeAllElements();
		tapButton(55);
		assertEquals("http://localhost:8080/more", requests.elementAt(0));
	}

	@Test
	public void gHiddenMenuPauses() {
		Display display = Display.getDisplay(GMIDlet.instance);
		// Showing another Displayable pauses the menu and stops the music; back on the canvas the
		// pause holds until a touch, which only resumes.
		display.setCurrent(new Form("other"));
		waitFor("pause", () -> GCanvas.gameStatus == GCanvas.ST_PAUSE);
		assertEquals(GCanvas.ST_MENU, GCanvas.pauseSt);
		assertTrue(Sound.player.getState() != Player.STARTED);
		display.setCurrent(GCanvas.me);
		frames(2);
		assertEquals(GCanvas.ST_PAUSE, GCanvas.gameStatus);
		tapButton(15);
		assertEquals("the touch only resumes", GCanvas.ST_MENU, GCanvas.gameStatus);
		assertEquals(Player.STARTED, Sound.player.getState());
	}

	@Test
	public void zQuit() {
		tapButton(15);
		tapButton(36);
		// The touch lands 10 pixels into button 53 without tap's frame wait, since the loop stops
		// and frames would no longer advance.
		short[] yes = Data.buttonData[53];
		screen().pointerPressed(yes[0] + 10, yes[1] + 10);
		screen().pointerReleased(yes[0] + 10, yes[1] + 10);
		waitFor("the end", () -> !GMIDlet.instance.running);
	}
}
