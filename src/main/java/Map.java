import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The battle map: tile rows from /map/<name>.txt (tiles are pictures of group 2) and the
 * obstacles of a deck file, one a line: type x y trans, then the tower kinds it drops.
 * setOffX / setOffY is the map point at the screen's top-left corner.
 */
public final class Map {
	static int setOffX, setOffY, mapW, mapH;
	static final int screenWidth = GCanvas.SCREEN_WIDTH, screenHeight = GCanvas.SCREEN_HEIGHT;
	static final byte tileWidth = 40, tileHeight = 40;
	static int weatherId;
	/** The tower kinds (Utils) each obstacle of the map drops, by obstacle index. */
	static Vector[] deckDrop;
	byte[][] tiles;

	static void setOff(int x, int y) {
		setOffX = x;
		setOffY = y;
	}

	/** The centre of the tile that holds x. */
	static int getFullTileX(int x) {
		return x / tileWidth * tileWidth + tileWidth / 2;
	}

	static int getFullTileY(int y) {
		return y / tileHeight * tileHeight + tileHeight / 2;
	}

	static int getObjIndex(int type) {
		for (int i = 0; i < Data.objData.length; i++)
			if (Data.objData[i][0] == type)
				return i;
		return 0;
	}

	/** Flat obstacles (level 0) lie under the units; the others sort by their bottom edge. */
	static int getDeckDrawLevel(short level, int y) {
		return level == 0 ? 900 : 1000 + y;
	}

	void createMap(String mapDat, String decDat) throws IOException {
		String[] rows = Script.readLines("/map/" + mapDat + ".txt");
		tiles = new byte[rows.length][];
		for (int r = 0; r < rows.length; r++) {
			String[] t = Script.split(rows[r]);
			tiles[r] = new byte[t.length];
			for (int c = 0; c < t.length; c++)
				tiles[r][c] = Byte.parseByte(t[c]);
		}
		mapW = tiles[0].length * tileWidth;
		mapH = rows.length * tileHeight;
		String[] decks = Script.readLines("/map/" + decDat + ".txt");
		short[][] decData = new short[decks.length][4];
		deckDrop = new Vector[decks.length];
		for (int i = 0; i < decks.length; i++) {
			String[] t = Script.split(decks[i]);
			deckDrop[i] = new Vector();
			for (int k = 0; k < t.length; k++)
				if (k < 4)
					decData[i][k] = Short.parseShort(t[k]);
				else
					deckDrop[i].addElement(new Utils(Integer.parseInt(t[k])));
		}
		Rank.initDeck(decData, Data.objData);
	}

	/** Clears the screen around the map and queues the tiles that are on the screen. */
	void paint(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, screenWidth, screenHeight);
		for (int r = 0; r < tiles.length; r++)
			for (int c = 0; c < tiles[r].length; c++)
				if (Tools.isDraw(c * tileWidth, r * tileHeight, tileWidth, tileHeight, (byte) 0))
					Tools.addImage(2, tiles[r][c], c * tileWidth, r * tileHeight, (byte) 0, (byte) 0, 0);
	}
}
