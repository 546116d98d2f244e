/**
 * The game's purchases. toSendState(point) leaves a request pending (the field pauses and a box
 * shows); then it asks the billing service, shows a banner, and on payment grants and saves:
 * points 1..3 give 10 of that shop item and 200 money, point 4 opens every rank and gives one of
 * each item.
 */
public final class Message {
	static boolean sendpp;
	static int point, sendIndex;
	static final int SEND_TIME = 20;

	void toSendState(int point) {
		Message.point = point;
		sendIndex = 0;
		sendpp = true;
	}

	void paint(int x, int y, int layer) {
		if (!sendpp)
			return;
		Tools.addMask(x, y, Map.screenWidth, Map.screenHeight, 0x88000000, layer);
		Tools.addString("正在处理，请稍候...", x + GCanvas.SCREEN_WIDTH / 2,
				y + GCanvas.SCREEN_HEIGHT / 2, (byte) 4, 0xffffff, layer, 20);
		if (++sendIndex < SEND_TIME)
			return;
		sendpp = false;
		if (!SmsBilling.pay(point)) {
			GCanvas.setInfo(new String[] { "购买失败，未付费" });
			return;
		}
		if (point == 4) {
			Rank.openAllRank();
			for (int i = 0; i < Rank.shopNum.length; i++)
				Rank.shopNum[i]++;
		} else {
			Rank.shopNum[point - 1] += 10;
			Rank.money += 200;
		}
		GCanvas.setInfo(new String[] { "购买成功" });
		Record.writeDB();
	}
}
