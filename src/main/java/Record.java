/*
 * Saves and loads the player's progress as a single RMS record. writeDB writes each rank's score,
 * lock and clear mark, then the season locks, then the item counts, and adds the record or
 * overwrites it. initDB reads the same fields back, in the same order, into Rank and Engine when
 * the store already holds a record. Any failure is only printed.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/** Progress in RMS: per rank score, lock and clear mark; the season locks; the item counts. */
public final class Record {
	static final String DB_NAME = "save";

	static void initDB() {
		try {
			RecordStore rs = RecordStore.openRecordStore(DB_NAME, true);
			if (rs.getNumRecords() > 0) {
				// The fields are read in the order writeDB writes them, so a change to one method
				// needs the same change to the other.
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
				for (int i = 0; i < Rank.highScore.length; i++) {
					Rank.highScore[i] = in.readByte();
					Rank.rankLock[i] = in.readBoolean();
					Rank.clearDeck[i] = in.readBoolean();
				}
				for (int i = 0; i < Engine.seasonLock.length; i++)
					Engine.seasonLock[i] = in.readBoolean();
				for (int i = 0; i < Rank.shopNum.length; i++)
					Rank.shopNum[i] = in.readInt();
				// The total score is not saved; it is worked out again from the loaded scores.
				Rank.allScore = Rank.getAllScore();
			}
			rs.closeRecordStore();
		} catch (Exception e) {
			// After a failed read, fields already read keep their new values and the rest keep
			// what they held before.
			System.out.println("Record: " + e);
		}
	}

	static void writeDB() {
		try {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(b);
			for (int i = 0; i < Rank.highScore.length; i++) {
				out.writeByte(Rank.highScore[i]);
				out.writeBoolean(Rank.rankLock[i]);
				out.writeBoolean(Rank.clearDeck[i]);
			}
			for (int i = 0; i < Engine.seasonLock.length; i++)
				out.writeBoolean(Engine.seasonLock[i]);
			for (int i = 0; i < Rank.shopNum.length; i++)
				out.writeInt(Rank.shopNum[i]);
			byte[] data = b.toByteArray();
			RecordStore rs = RecordStore.openRecordStore(DB_NAME, true);
			// The first save adds the store's first record, id 1, and later saves overwrite it, so
			// the store keeps one record.
			if (rs.getNumRecords() == 0)
				rs.addRecord(data, 0, data.length);
			else
				rs.setRecord(1, data, 0, data.length);
			rs.closeRecordStore();
		} catch (Exception e) {
			System.out.println("Record: " + e);
		}
	}
}
