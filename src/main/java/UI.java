/**
 * Screen buttons (made from Data.buttonData, hit where they are drawn) and the routing of
 * touches: system event slots take screen points, screen buttons and the battlefield map points.
 */
public final class UI extends Window {
	static Button[] button = new Button[0];
	static boolean buttonIsReleased;
	/** The mark of the selected tower that was pressed: 0 upgrade, 1 sell, -1 none. */
	static byte sellOrUpdate = -1;

	static void initButton(short[] ids) {
		Button[] b = new Button[ids.length];
		for (int i = 0; i < ids.length; i++) {
			short[] d = Data.buttonData[ids[i]];
			b[i] = new Button();
			b[i].init(ids[i], d[0], d[1], d[2], d[3], d[4]);
		}
		button = b;
	}

	static void drawButton(int layer) {
		Button[] b = button;
		for (int i = 0; i < b.length; i++)
			b[i].drawButton(layer);
	}

	static Button getButtonById(int id) {
		Button[] b = button;
		for (int i = 0; i < b.length; i++)
			if (b[i].id == id)
				return b[i];
		return null;
	}

	static void initMenuButton() {
		GCanvas.menuWhether = false;
		initButton(new short[] { 1, 7, 15, 33, 55 });
	}

	/** The menu's buttons; 8, 21 and 22 answer only while the settings are open. */
	static void initMenuStepButton() {
		initButton(new short[] { 1, 7, 15, 33, 55, 8, 21, 22 });
		for (int i = 5; i < button.length; i++)
			button[i].visible = GCanvas.menuWhether;
	}

	static void initQuitButton() {
		initButton(new short[] { 53, 54 });
	}

	/** The screen button at a map point. */
	private static Button getButton(int x, int y) {
		Button[] b = button;
		for (int i = 0; i < b.length; i++)
			if (b[i].getButtonId(x, y) != -1)
				return b[i];
		return null;
	}

	private static int getSystemSlot(int x, int y) {
		for (int i = 0; i < Engine.sysBn.length; i++)
			if (Engine.sysBn[i].getButtonId(x, y) != -1)
				return i;
		return -1;
	}

	static boolean buttonPressed(int x, int y) {
		Button b = getButton(x + Map.setOffX, y + Map.setOffY);
		if (b != null)
			b.pressedEvent();
		return b != null;
	}

	static void ctrlGame_Pressed(int x, int y) {
		if (Message.sendpp || GCanvas.gameStatus == GCanvas.ST_PAUSE || GCanvas.isRmdEvent())
			return;
		if (GCanvas.isSystemEvent()) {
			int slot = getSystemSlot(x, y);
			if (slot != -1)
				Engine.sysBn[slot].pressedEvent();
			if (!GCanvas.useOtherButton)
				return;
		}
		if (!buttonPressed(x, y) && GCanvas.gameStatus == GCanvas.ST_RANK)
			decideCanSellOrUpdatePress(x, y);
	}

	static void ctrlGame_Dragged(int x, int y) {
		Button b = getButton(x + Map.setOffX, y + Map.setOffY);
		if (b != null)
			b.draggedEvent();
	}

	static void ctrlGame_Released(int x, int y) throws Exception {
		buttonIsReleased = false;
		if (Message.sendpp)
			return;
		if (GCanvas.gameStatus == GCanvas.ST_PAUSE) {
			GCanvas.me.pauseCtrl(0);
			return;
		}
		if (GCanvas.gameStatus == GCanvas.ST_PASS_GAME) {
			Engine.tonextST((byte) 2);
			return;
		}
		// The info banner takes the touch and slides out once it has stopped.
		if (GCanvas.isRmdEvent()) {
			if (GCanvas.infoTime == 3)
				GCanvas.infoTime++;
			return;
		}
		if (GCanvas.isSystemEvent()) {
			int slot = getSystemSlot(x, y);
			if (slot != -1) {
				Engine.sysBn[slot].status = Button.BST_NORMAL;
				systemButtonReleased(slot, x, y);
			}
			if (!GCanvas.useOtherButton)
				return;
		}
		Button b = getButton(x + Map.setOffX, y + Map.setOffY);
		if (b != null) {
			b.releasedEvent();
			return;
		}
		if (GCanvas.gameStatus != GCanvas.ST_RANK)
			return;
		// The field, in the order of Rank's key code.
		if (Rank.isSelectedFloor) {
			Rank.createAndPutNewTower(x, y);
			Rank.isSelectedFloor = false;
			return;
		}
		if (decideCanSellOrUpdateReleased())
			return;
		if (Rank.selectFocus(x, y))
			return;
		Rank.selectUnitReleased();
		Rank.selectUnit(x, y);
	}

	/** What a release on slot of the current system event does. */
	private static void systemButtonReleased(int slot, int x, int y) throws Exception {
		switch (GCanvas.getSystemEvent()) {
		case GCanvas.SYS_SHOW:
			GCanvas.clearSystemEvent();
			Rank.relievePause();
			break;
		case GCanvas.SYS_MIDMENU:
			if (slot == 3) {
				Sound.reverseMusic();
				break;
			}
			GCanvas.clearSystemEvent();
			if (slot == 2)
				Rank.relievePause();
			else if (slot == 0)
				Engine.restartRank();
			else {
				GCanvas.initSureReturnButton();
				GCanvas.setST(GCanvas.ST_SURE_RETURN, 0);
			}
			break;
		case GCanvas.SYS_WIN:
		case GCanvas.SYS_FAIL:
			if (slot == 1)
				leaveRank(Engine.isChallengeMode() ? (byte) 13 : (byte) 11);
			else if (GCanvas.getSystemEvent() == GCanvas.SYS_FAIL) {
				GCanvas.clearSystemEvent();
				Engine.restartRank();
			} else
				nextRank();
			break;
		case GCanvas.SYS_TEACH:
			if (Rank.teachId == Rank.T_BUILDTOWER || Rank.teachId == Rank.T_OPENSHOP
					|| Rank.teachId == Rank.T_TOUCHGIFT)
				Rank.teachButtonReleased();
			else
				Rank.freeTeach();
			break;
		case GCanvas.SYS_SHOP:
			if (slot < Rank.SHOP_MAX)
				Rank.shopFocus = slot;
			else if (slot == 3)
				Rank.payShop();
			else if (slot == 4)
				Rank.useShop();
			else
				Rank.freeShop();
			break;
		case GCanvas.SYS_USETOWER:
			Rank.useTowerButtonReleased(x + Map.setOffX, y + Map.setOffY);
			break;
		case GCanvas.SYS_PAYPOINT:
			if (slot == 0)
				GCanvas.msg.toSendState(4);
			else
				Rank.freePayPoint();
			break;
		case GCanvas.SYS_SURE_RETURN:
			if (slot == 0)
				leaveRank((byte) 2);
			else {
				GCanvas.clearSystemEvent();
				GCanvas.setST(GCanvas.ST_RANK, 0);
				Rank.relievePause();
			}
			break;
		default:
			break;
		}
	}

	/** Leaves the battle for a menu screen (an Engine.tonextST code). */
	static void leaveRank(byte code) {
		GCanvas.clearSystemEvent();
		Rank.free();
		Sound.playmusic(0, -1);
		Engine.tonextST(code);
	}

	/** The win's "next": the next rank if open; past the last rank the all-cleared screen. */
	private static void nextRank() {
		int next = Engine.gameRank + 1;
		if (next >= Rank.rankLock.length) {
			leaveRank((byte) 2);
			Engine.gameFinish = true;
			GCanvas.setST(GCanvas.ST_PASS_GAME, 1);
		} else if (!Rank.rankLock[next])
			GCanvas.setInfo(new String[] { "星星数量未满足" });
		else {
			GCanvas.clearSystemEvent();
			Engine.gameRank = next;
			Engine.tonextST((byte) 20);
		}
	}

	/** A map point on an icon of the open build panel that money can pay for. */
	static boolean decideCreateTowerReleased(int x, int y) {
		int[] area = Rank.putTowerArea;
		if (area == null || !Tools.inArea(area, new int[] { x, y }))
			return false;
		int i = (x - area[0]) / Rank.towerIconOff + (y - area[1])
				/ Rank.towerIconOff * Rank.towerIconColMax;
		if (i >= Rank.putTowerIndex.length || Rank.putTowerIndex[i] == -1
				|| Rank.money < Engine.soldier[Rank.putTowerIndex[i]].priceCreate)
			return false;
		Rank.createTowerType = Rank.putTowerIndex[i];
		return true;
	}

	/** The selected tower's mark under a screen point: upgrade on its right, sell on its left. */
	static boolean decideCanSellOrUpdatePress(int x, int y) {
		sellOrUpdate = -1;
		Tower t = getSelectedTower();
		if (t == null)
			return false;
		int[] p = { x + Map.setOffX, y + Map.setOffY };
		int w = Map.tileWidth;
		if (Tools.inArea(new int[] { t.s.x + w / 2, t.s.y - w / 2, w, w }, p))
			sellOrUpdate = 0;
		else if (Tools.inArea(new int[] { t.s.x - w * 3 / 2, t.s.y - w / 2, w, w }, p))
			sellOrUpdate = 1;
		return sellOrUpdate != -1;
	}

	static boolean decideCanSellOrUpdateReleased() {
		byte mark = sellOrUpdate;
		sellOrUpdate = -1;
		if (mark == -1 || getSelectedTower() == null)
			return false;
		if (mark == 0)
			updateTower(Rank.selectUnitIndex);
		else {
			Rank.sellTower(Rank.selectUnitIndex);
			Rank.selectUnitIndex = -1;
		}
		return true;
	}

	private static Tower getSelectedTower() {
		if (Rank.tower == null || Rank.selectUnitIndex == -1)
			return null;
		return Rank.tower[Rank.selectUnitIndex];
	}

	/** Makes a tower the next of its three levels for that level's price. */
	static boolean updateTower(int index) {
		Tower t = Rank.tower[index];
		if (t.type % 3 == 2 || t.type == Rank.USETOWER_TYPE
				|| Rank.money < Engine.soldier[t.type + 1].priceCreate)
			return false;
		Rank.money -= Engine.soldier[t.type + 1].priceCreate;
		t.initFromSoldier(Engine.soldier[t.type + 1]);
		return true;
	}

	static void drawString(String s, int x, int y, int size, int color,
			int layer, int perLine, byte anchor) {
		String[] line = GCanvas.changeString(s, perLine);
		for (int i = 0; i < line.length; i++)
			Tools.addString(line[i], x, y + i * (size + 2), anchor, color, layer, size);
	}

	/** Puts the characters of a banner line into out[0]. */
	static void changeString(String s, char[][] out) {
		out[0] = s.toCharArray();
	}
}
