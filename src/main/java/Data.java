/** The game's tables. */
public final class Data {
	/** Button hit areas by id, {x, y, w, h, delay}, where the button is drawn. */
	static short[][] buttonData = new short[56][];
	static {
		short[][] area = {
				{ 0, 10, 10, 60, 40 }, { 1, 138, 315, 120, 40 }, { 2, 570, 10, 60, 40 },
				{ 7, 5, 305, 60, 50 }, { 8, 592, 62, 40, 40 }, { 12, 10, 10, 60, 40 },
				{ 13, 570, 10, 60, 40 }, { 15, 331, 315, 120, 40 }, { 16, 175, 150, 30, 60 },
				{ 17, 435, 150, 30, 60 }, { 18, 570, 10, 60, 40 }, { 19, 210, 110, 220, 180 },
				{ 20, 10, 10, 60, 40 }, { 21, 592, 102, 40, 40 }, { 22, 592, 142, 40, 40 },
				{ 23, 10, 10, 60, 40 }, { 28, 437, 277, 36, 36 }, { 29, 357, 277, 36, 36 },
				{ 30, 397, 277, 36, 36 }, { 31, 0, 0, 40, 40 }, { 32, 10, 10, 60, 40 },
				{ 33, 592, 7, 40, 40 }, { 34, 20, 320, 51, 29 }, { 35, 569, 320, 51, 29 },
				{ 36, 0, 0, 40, 40 }, { 37, 5, 282, 120, 40 }, { 49, 540, 320, 100, 40 },
				{ 50, 0, 320, 100, 40 }, { 51, 3, 220, 40, 60 }, { 52, 597, 220, 40, 60 },
				{ 53, 0, 300, 100, 60 }, { 54, 540, 300, 100, 60 }, { 55, 580, 300, 60, 60 } };
		for (int i = 0; i < buttonData.length; i++)
			buttonData[i] = new short[5];
		for (int i = 0; i < area.length; i++)
			System.arraycopy(area[i], 1, buttonData[area[i][0]], 0, 4);
		// The seasons 5, 38, 39, 40 side by side; the ranks 6, 41..48 in a 3 x 3 grid.
		short[] season = { 5, 38, 39, 40 }, rank = { 6, 41, 42, 43, 44, 45, 46, 47, 48 };
		for (int i = 0; i < season.length; i++)
			buttonData[season[i]] = new short[] { (short) (GCanvas.seasonX + i * GCanvas.imageSeasonW),
					130, GCanvas.imageSeasonW, 150, 0 };
		for (int i = 0; i < rank.length; i++)
			buttonData[rank[i]] = new short[] {
					(short) (GCanvas.rankX + i % 3 * GCanvas.imageRankW - GCanvas.imageRankW / 2),
					(short) (GCanvas.rankY + i / 3 * GCanvas.imageRankH - GCanvas.imageRankH / 2),
					GCanvas.imageRankW, GCanvas.imageRankH, 0 };
	}

	/** Seconds of each boss rank (by game rank). */
	static short[] rankTime = new short[48];
	static {
		for (int i = 36; i < rankTime.length; i++)
			rankTime[i] = (short) (90 + (i - 36) * 10);
	}

	/** The tower kinds (soldier indexes) each rank unlocks. */
	static short[][] unlockTower = { { 0, 3 }, {}, { 6 }, {}, { 9 }, {}, {}, { 12 },
			{}, {}, { 15 }, {}, {}, { 18 }, {}, {}, { 21 }, {}, {}, {}, { 24 }, {},
			{}, {}, { 27 }, {}, {}, {}, { 30 }, {}, {}, {}, {}, {}, {}, {} };

	/** Tower kinds: {atk, range, frames a shot, buff, bullet, price, atkPow, rangePow, speedPow}; the last is the shop tower. */
	static short[][] towerKind = { { 20, 90, 20, 0, 0, 100, 2, 2, 3 },
			{ 10, 80, 25, 1, 1, 120, 1, 2, 2 }, { 8, 90, 25, 2, 2, 140, 1, 2, 2 },
			{ 50, 80, 45, 0, 3, 180, 4, 2, 1 }, { 15, 90, 30, 3, 1, 200, 2, 2, 2 },
			{ 20, 80, 20, 4, 4, 220, 2, 2, 3 }, { 35, 130, 30, 0, 0, 240, 3, 4, 2 },
			{ 60, 100, 40, 0, 5, 280, 4, 3, 2 }, { 25, 100, 12, 1, 1, 300, 2, 3, 4 },
			{ 90, 90, 50, 0, 3, 340, 5, 2, 1 }, { 70, 120, 25, 4, 4, 400, 4, 4, 3 },
			{ 150, 160, 15, 4, 5, 0, 5, 5, 5 } };
	static String[] towerName = { "箭塔", "冰塔", "毒塔", "炮塔", "雪塔", "火塔",
			"弩塔", "雷塔", "风塔", "石塔", "龙塔", "激光火龙果" };
	/** Bullets: {first picture of group 28, pixels a frame}. */
	static short[][] bulletData = { { 0, 8 }, { 3, 7 }, { 6, 7 }, { 9, 6 },
			{ 12, 8 }, { 15, 10 } };
	/** Enemy kinds: {hit points, speed in quarter pixels a frame, money}. */
	static short[][] enemyData = { { 60, 6, 10 }, { 100, 5, 15 }, { 80, 10, 15 },
			{ 200, 4, 25 }, { 150, 8, 25 }, { 400, 4, 40 }, { 300, 8, 40 },
			{ 700, 5, 60 }, { 1200, 4, 100 }, { 2500, 3, 200 } };
	/** Obstacle types: {type, picture of group 9, level (0 flat), addX, addY, w, h}. */
	static short[][] objData = { { 0, 0, 1, 0, 0, 40, 40 }, { 1, 2, 1, 0, 0, 80, 40 },
			{ 2, 3, 1, 0, 0, 40, 80 }, { 3, 6, 1, 0, 0, 80, 80 },
			{ 4, 10, 0, 0, 0, 40, 40 } };

	/**
	 * Effects by type: frames of {clip, trans, frames shown, x offset, mirrored x offset, y
	 * offset} (offsets are subtracted from the point, picture anchored left-bottom), and the
	 * clips of picture group 3. Type 0 is a hit, 10 a landing star.
	 */
	static byte[][][][] effectMotionData = new byte[11][][][];
	static byte[][][] effectClipData = new byte[11][][];
	static byte[][][] effectFrameData = new byte[11][][];
	static {
		int[] type = { 0, 10 }, size = { 40, 60 };
		for (int t = 0; t < type.length; t++) {
			int n = 3 + t, s = size[t];
			effectMotionData[type[t]] = new byte[1][n][];
			effectClipData[type[t]] = new byte[n][];
			for (int i = 0; i < n; i++) {
				effectMotionData[type[t]][0][i] = new byte[] { (byte) i, 0, 2,
						(byte) (s / 2), (byte) (s / 2), (byte) (-s / 2) };
				effectClipData[type[t]][i] = new byte[] { (byte) (i * s), 0, (byte) s, (byte) s };
			}
		}
	}
}
