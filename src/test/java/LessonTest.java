/*
 * Plays ranks 0 to 5, rank 8 and the first boss to follow their scripts. These cover lessons
 * advanced by slot taps, waits on a selection, a button or spending, reminders, banners, the mask
 * and generated waves. lesson() waits until tcIndex reaches tcIndexMax, so taps reach a lesson
 * that has fully faded in. clearWavesUntil plays for the player, hitting every visible living
 * enemy each 2 frames until a condition holds.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The lessons and the banners and waits that rank scripts start. */
public class LessonTest extends GameTest {

	/** Waits for lesson id to have faded in. */
	static void lesson(int id) {
		waitFor("lesson " + id, () -> GCanvas.systemEvent == GCanvas.SYS_TEACH && Rank.teachId == id
				&& Rank.tcIndex == Rank.tcIndexMax);
	}

	static void lessonOver() {
		waitFor("lesson over", () -> GCanvas.systemEvent != GCanvas.SYS_TEACH);
		// Every lesson must leave the field unpaused when it ends.
		assertFalse(Rank.isPause());
	}

	/** Clears waves with the skill until c holds. */
	static void clearWavesUntil(String what, Condition c) {
		Rank.gameSpeed = 2;
		while (!c.holds()) {
			onGame(() -> {
				if (Rank.enemy != null)
					for (int i = 0; i < Rank.enemy.length; i++)
						if (Rank.enemy[i].s.visible && !Rank.enemy[i].isDead())
							Rank.enemy[i].hurt(99999, -1, -1, -1);
			});
			frames(2);
		}
	}

	@Test
	public void buildLesson() {
		BattleTest.play(0);
		lesson(0);
		// Each slot 1 tap performs the lesson's next step: select the marked tile (100, 100),
		// build kind 0, select the tower, upgrade it.
		tapSlot(1);
		assertTrue("the marked tile", Rank.isSelectedFloor);
		tapSlot(1);
		Tower t = Rank.tower[Rank.getTower(100, 100)];
		assertEquals(0, t.type);
		tapSlot(1);
		assertTrue(t.isSelect);
		tapSlot(1);
		assertEquals("upgraded", 1, t.type);
		lessonOver();
		// The script goes on: it waits for a tap on that tower, then on the speed button.
		waitFor("select wait", () -> Rank.checkSelected);
		// While checkSelected waits, a button does not end it; only a tap on the tower at (100,
		// 100) does.
		tapButton(30);
		assertTrue(Rank.checkSelected);
		BattleTest.tapMap(100, 100);
		assertFalse(Rank.checkSelected);
		waitFor("button wait", () -> Rank.checkReleased);
		// checkReleased waits for button 29 only, so button 30 leaves it on.
		tapButton(30);
		assertTrue("another button", Rank.checkReleased);
		tapButton(29);
		assertFalse(Rank.checkReleased);
		waitFor("enemies", () -> Rank.enemy != null);
		// The pin on the lesson tile ends with its wait: any tower is picked, and free tiles open.
		Rank.money = 1000;
		Tower second = BattleTest.build(7, 2, 0);
		// The second tower on tile (7, 2) is selected at (300, 100) and upgraded at (340, 100);
		// the first is then sold with a tap at (60, 100), left of it.
		BattleTest.tapMap(300, 100);
		assertTrue("the second tower", second.isSelect);
		BattleTest.tapMap(340, 100);
		assertEquals("upgraded", 1, second.type);
		BattleTest.tapMap(100, 100);
		assertTrue(t.isSelect);
		BattleTest.tapMap(60, 100);
		assertEquals("sold", -1, Rank.getTower(100, 100));
		// Tile (4, 2) now opens the build panel, so the pin no longer limits taps.
		BattleTest.tapMap(180, 100);
		assertTrue("the build panel", Rank.isSelectedFloor);
	}

	@Test
	public void shopLesson() {
		BattleTest.play(1);
		lesson(Rank.T_OPENSHOP);
		tapSlot(1);
		waitFor("the shop shows", () -> Rank.teachIndex == 2);
		tapSlot(1);
		assertEquals("the tower item", 0, Rank.shopFocus);
		tapSlot(1);
		tapSlot(1);
		lessonOver();
		// The shop's first item puts a USETOWER_TYPE tower at (260, 260) and uses up shopNum[0].
		assertEquals(Rank.USETOWER_TYPE, Rank.tower[Rank.getTower(260, 260)].type);
		assertEquals(0, Rank.shopNum[0]);
		// Then the touch-me hint by the home, and a wait until money is spent below 150.
		waitFor("touch me", () -> Rank.tmIndex > 0);
		waitFor("resource wait", () -> Rank.isCheckRes);
		// The first build leaves the resource wait on; the second spends below 150 and ends it.
		BattleTest.build(4, 4, 0);
		assertTrue(Rank.isCheckRes);
		BattleTest.build(4, 5, 0);
		waitFor("spent", () -> !Rank.isCheckRes);
		waitFor("enemies", () -> Rank.enemy != null);
	}

	@Test
	public void giftLessonAndNewTower() {
		BattleTest.play(2);
		waitFor("new tower", () -> GCanvas.systemEvent == GCanvas.SYS_SHOW);
		// Show index 6 pauses the field until slot 0 closes it; the lesson then focuses a type 3
		// deck.
		assertEquals(6, Rank.showIndex);
		assertTrue(Rank.isPause());
		tapSlot(0);
		lesson(Rank.T_TOUCHGIFT);
		tapSlot(1);
		assertTrue(Rank.isDeckFocus());
		assertEquals(3, Rank.deck[Rank.focus].type);
		lessonOver();
		waitFor("enemies", () -> Rank.enemy != null);
	}

	@Test
	public void plainLessonPayPointScreenAndScriptTowers() {
		BattleTest.play(3);
		// Lesson 9 closes with slot 0 and the pay point with slot 1; the script then moves the
		// screen to posX 240 and builds a kind 0 tower at (180, 60).
		lesson(9);
		tapSlot(0);
		waitFor("the pay point", () -> GCanvas.systemEvent == GCanvas.SYS_PAYPOINT);
		tapSlot(1);
		waitFor("the script's tower", () -> Rank.getTower(180, 60) != -1);
		assertFalse("the screen move ended", Rank.isMoveScreen);
		assertEquals(240, Rank.posX);
		assertEquals(0, Rank.tower[Rank.getTower(180, 60)].type);
	}

	@Test
	public void remindersMaskAndLastWave() {
		BattleTest.play(4);
		waitFor("new tower", () -> GCanvas.systemEvent == GCanvas.SYS_SHOW);
		tapSlot(0);
		// The enemy reminder, the boss reminder and the last-wave banner each pause the field
		// while shown, and the script keeps its Event waiting until the banner ends.
		waitFor("mask", () -> Rank.isDrawMask);
		clearWavesUntil("enemy reminder", () -> GCanvas.systemEvent == GCanvas.SYS_ENEMYREMIND);
		assertTrue(Rank.isPause());
		waitFor("reminder ends", () -> GCanvas.systemEvent != GCanvas.SYS_ENEMYREMIND);
		assertFalse(Rank.isPause());
		clearWavesUntil("last wave", () -> GCanvas.systemEvent == GCanvas.SYS_LASTWAVE);
		Event wait = Script.event;
		assertNotNull("the script waits", wait);
		waitFor("banner ends", () -> GCanvas.systemEvent != GCanvas.SYS_LASTWAVE);
		waitFor("the script goes on", () -> Script.event != wait);
		clearWavesUntil("win", () -> GCanvas.systemEvent == GCanvas.SYS_WIN);
		// The mask shown early in rank 4 is off again by the win.
		assertFalse("the mask is off again", Rank.isDrawMask);
		BattleTest.playBoss(0);
		waitFor("boss reminder", () -> GCanvas.systemEvent == GCanvas.SYS_BOSSREMIND);
		assertTrue(Rank.isPause());
		waitFor("reminder ends", () -> GCanvas.systemEvent == 0);
		assertFalse(Rank.isPause());
	}

	@Test
	public void heldGroupAndGeneratedWaves() {
		BattleTest.play(5);
		waitFor("enemies", () -> Rank.enemy != null);
		onGame(() -> {});
		EnemyTD[] e = Rank.enemy;
		// The last enemy is a held one: ready, visible at the start of path 0 and with curStatus
		// -2.
		EnemyTD held = e[e.length - 1];
		assertTrue(held.ready);
		frames(2);
		assertTrue("held in sight at the start", held.s.visible);
		assertEquals(-2, held.s.curStatus);
		assertEquals(Rank.path[0][0][0], held.s.x);
		BattleTest.play(8);
		clearWavesUntil("generated wave", () -> GCanvas.systemEvent == GCanvas.SYS_LASTWAVE);
		waitFor("last wave", () -> Rank.enemy[0] != null && Rank.enemy[0].hp > 0);
		onGame(() -> {});
		// After the script's three groups come the generated ones, on path 1 on odd waves.
		EnemyTD last = Rank.enemy[Rank.enemy.length - 1];
		assertTrue(last.group >= 3);
		assertEquals(Rank.curWave % 2, last.pathId);
	}
}
