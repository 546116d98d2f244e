import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/** Music through MMAPI players on /music/<id>.mid: 0 menu, 1..4 ranks, 5 win, 6 fail. */
public final class Sound {
	static boolean openMusic = true, openSound = true;
	static int curMusic = -1, curLoop;
	static Player player;

	/** Plays music id loop times (-1 forever), or keeps it for later while music is off. */
	static void playmusic(int id, int loop) {
		if (player != null)
			player.close();
		player = null;
		curMusic = id;
		curLoop = loop;
		playCurMusic();
	}

	static void playCurMusic() {
		if (!openMusic || curMusic < 0)
			return;
		try {
			if (player == null) {
				player = Manager.createPlayer(Sound.class.getResourceAsStream("/music/"
						+ curMusic + ".mid"), "audio/midi");
				player.realize();
				player.setLoopCount(curLoop);
			}
			player.start();
		} catch (Exception e) {
			System.out.println("Sound: music " + curMusic + ": " + e);
		}
	}

	static void pauseCurMusic() {
		try {
			if (player != null)
				player.stop();
		} catch (Exception e) {
			System.out.println("Sound: " + e);
		}
	}

	static void reverseMusic() {
		openMusic = !openMusic;
		if (openMusic)
			playCurMusic();
		else
			pauseCurMusic();
	}
}
