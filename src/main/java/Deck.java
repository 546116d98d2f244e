import java.util.Vector;

/**
 * An obstacle on the map (x its left edge, y its bottom edge). Towers shoot it while it is the
 * focus; destroyed, its prize is the towers it drops and the rank's award money.
 */
public final class Deck {
	int type, x, y, w, h, objIndex, imgIndex, drawLevel, addX, addY;
	byte trans;
	boolean visible;
	int index, hp, hitTime;

	void init(int index) {
		this.index = index;
		hp = Rank.deckHp;
		visible = true;
	}

	/** The tower kinds it drops (Utils). */
	Vector getDropList() {
		return Map.deckDrop[index];
	}

	void run() {
		if (hitTime > 0)
			hitTime--;
	}

	void hurt(int atk) {
		if (!visible)
			return;
		hp -= atk;
		hitTime = 20;
		if (hp > 0)
			return;
		visible = false;
		Vector drop = getDropList();
		for (int i = 0; i < drop.size(); i++) {
			int t = Rank.getEmptyTowerIndex();
			if (t != -1)
				Rank.createTower(t, ((Utils) drop.elementAt(i)).i, (byte) -1,
						Map.getFullTileX(x + i % 2 * Map.tileWidth),
						Map.getFullTileY(y - 1 - i / 2 * Map.tileHeight));
		}
		Rank.money += Rank.awardMoney;
		Effect.addEffect(x + w / 2, y - h / 2, 0, 0, 3000);
		if (++Rank.curDeck >= Rank.deckMax)
			Rank.initClearDeck();
	}

	void paint() {
		if (!visible)
			return;
		Tools.addImage(9, imgIndex, x + addX, y + addY, (byte) 2, trans, drawLevel);
		if (hitTime > 0)
			Tools.addRect(x, y - h - 6, w * hp / Rank.deckHp, 4, true, (byte) 0, 0xffcc00, drawLevel);
		if (Rank.isDeckFocus() && Rank.focus == index)
			Tools.addImage(0, 21, x + w / 2, y - h, (byte) 5, (byte) 0, 2000);
	}
}
