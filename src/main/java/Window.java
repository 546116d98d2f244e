/**
 * A row of windows that a drag or the arrows move by whole windows (the boss screen). The row
 * scrolls smoothly: windowIndex becomes nextIndex once the row has slid there.
 */
public class Window {
	static int windowIndex, nextIndex;
	/** Press point, current point, drag distance and the sum of earlier drags. */
	static int px, py, dx, dy, mx, my, mwx, mwy;
	static boolean isDraggedEvent;
	/** {x, y, offX, offY, w, h, gap, count} */
	static int[] dragWindow = new int[8];
	static int windowStatus;
	/** How far the row has scrolled, in pixels. */
	static int slideX;

	static void initDragWindow(int status, int index, int count, int x, int y,
			int offX, int offY, int w, int h, int gap) {
		windowStatus = status;
		dragWindow = new int[] { x, y, offX, offY, w, h, gap, count };
		windowIndex = nextIndex = index;
		slideX = index * (w + gap);
	}

	static int getStep() {
		return dragWindow[4] + dragWindow[6];
	}

	static void drawWindowGroup() {
		int step = getStep();
		slideX = Tools.nearToNum(slideX, nextIndex * step, step / 3);
		if (slideX == nextIndex * step)
			windowIndex = nextIndex;
		int drag = GCanvas.touchEventAction == GCanvas.ACTION_MOVE && isDraggedEvent ? mx : 0;
		for (int i = 0; i < dragWindow[7]; i++)
			if (windowStatus == GCanvas.ST_CHOOSEBOSS)
				GCanvas.drawBossWindow(i, dragWindow[2] + i * step - slideX + drag);
	}

	/** A press lands the row where it is sliding to, so a drag starts from a still row. */
	static void pressWindow() {
		slideX = nextIndex * getStep();
		windowIndex = nextIndex;
	}

	/** A drag moves the row by whole windows, at least one, toward the drag. */
	static void releaseWindow() {
		if (!isDraggedEvent)
			return;
		int n = mx / getStep();
		if (n == 0)
			n = mx > 0 ? 1 : -1;
		nextIndex = Tools.atArea(nextIndex - n, 0, dragWindow[7] - 1);
		slideX -= mx;
	}
}
