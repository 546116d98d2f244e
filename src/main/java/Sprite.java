/**
 * A unit's picture, group 8 named by mode, standing on its tile. A status runs for a count of
 * frames, so short animations such as the start's can end.
 */
public final class Sprite {
	int x, y, dir;
	byte curStatus = -1;
	boolean visible = true;
	short mode;
	int frame;

	Sprite(short mode) {
		this.mode = mode;
	}

	void setStatus(byte status) {
		curStatus = status;
		frame = 0;
	}

	/** Whether status has run for frames frames. */
	boolean endThisState(byte status, byte frames) {
		return curStatus == status && frame >= frames;
	}

	void run() {
		frame++;
	}

	void paint(int layer) {
		if (visible)
			Tools.addImage(8, mode, x, y + Map.tileHeight / 2, (byte) 5,
					(byte) (dir == 3 ? 1 : 0), layer);
	}
}
