/*
 * Saves and loads one game state per named RMS record store, held in record 1 as a flat run of
 * big-endian ints. Before each call, openStore or createStore must open the slot's store into the
 * shared static field, because saveGame, loadAll and loadHeader each close it in their finally
 * block.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public final class SaveStore
{
	private static RecordStore store = null;

	public static String slot0 = "hero001";
	public static String slot1 = "hero002";
	public static String slot2 = "hero003";

	/**
	 * Opens an existing store without creating it, and returns false when opening throws, for
	 * example when no store of that name exists.
	 */
	public static boolean openStore(int slot) {
		try {
			String name = null;
			if (slot == 0) name = slot0;
			else if (slot == 1) name = slot1;
			else return true;
			store = RecordStore.openRecordStore(name, false);
			return true;
		} catch (Exception e) { return false; }
	}

	/**
	 * If opening throws, the exception is swallowed and store keeps its previous value.
	 */
	public static void createStore(int slot) {
		try {
			if (slot == 0) store = RecordStore.openRecordStore(slot0, true);
			else if (slot == 1) store = RecordStore.openRecordStore(slot1, true);
			else if (slot == 2) store = RecordStore.openRecordStore(slot2, true);
		} catch (Exception e) {}
	}

	/**
	 * Does nothing unless a store is open. Each value is written as one int, in the order below,
	 * and loadAll returns them in that same order.
	 */
	public final void saveGame(int slot, GameWorld gw) {
		if (store == null) return;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);

			for (int i = 0; i < 7; i++) dos.writeInt(GameConstants.slotState[slot][i]);
			dos.writeInt(GameConstants.currentMapId);

			dos.writeInt(GameState.units.length);
			for (int i = 0; i < GameState.units.length; i++) {
				dos.writeInt(GameState.units[i].level);
				dos.writeInt(GameState.units[i].type);
				dos.writeInt(GameState.units[i].weapon);
				dos.writeInt(GameState.units[i].armor);
				dos.writeInt(GameState.units[i].accessory);
				dos.writeInt(GameState.units[i].shield);
				dos.writeInt(GameState.units[i].hp);
				dos.writeInt(GameState.units[i].energy);
				dos.writeInt(GameState.units[i].exp);
			}

			dos.writeInt(Config.money);

			dos.writeInt(Config.slots.length);
			for (int i = 0; i < Config.slots.length; i++) dos.writeInt(Config.slots[i][0]);

			dos.writeInt(gw.hero.x);
			dos.writeInt(gw.hero.y);

			// The mission, explain and sprite blocks carry no count, so reading them back depends
			// on these array lengths being the same as when they were saved.
			for (int i = 0; i < GameState.missionData.values.length; i++)
				dos.writeInt(GameState.missionData.values[i]);

			for (int i = 0; i < GameState.explainData.ids.length; i++) {
				dos.writeInt(GameState.explainData.ids[i]);
				dos.writeInt(GameState.explainData.states[i]);
			}

			for (int i = 0; i < gw.scene.sprites.length; i++) {
				dos.writeInt(gw.scene.sprites[i].x);
				dos.writeInt(gw.scene.sprites[i].y);
				dos.writeInt(gw.scene.sprites[i].direction);
				dos.writeInt(gw.scene.sprites[i].frame);
			}

			dos.writeInt(GameState.pet.state);
			for (int i = 0; i < 4; i++) dos.writeInt(GameState.pet.blessings[i]);
			dos.writeInt(GameState.pet.hunger);
			dos.writeInt(GameState.pet.mood);
			dos.writeInt(GameState.pet.growth);
			dos.writeInt(GameState.pet.level);
			dos.writeInt(GameState.pet.exp);
			dos.writeInt(GameState.pet.expNeeded);

			byte[] data = baos.toByteArray();
			// If record 1 exists it is overwritten; in a new store setRecord throws, and addRecord
			// creates the record, which gets ID 1 as the first record.
			try {
				store.setRecord(1, data, 0, data.length);
			} catch (Exception re) {
				store.addRecord(data, 0, data.length);
			}

			dos.close();
			baos.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeStore();
		}
	}

	public final int[] loadAll() {
		try {
			// If no store is open, the NullPointerException is caught and null is returned.
			byte[] data = store.getRecord(1);
			// Rounds down to whole ints, so a 102-byte record yields 25 ints and its last 2 bytes
			// are ignored.
			int[] result = new int[data.length >> 2];
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			DataInputStream dis = new DataInputStream(bais);
			for (int i = 0; i < result.length; i++) result[i] = dis.readInt();
			dis.close();
			bais.close();
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			closeStore();
		}
	}

	public final int[] loadHeader() {
		try {
			byte[] data = store.getRecord(1);
			// Reads only the seven slot ints at the front of the record; a shorter record throws
			// EOFException and null is returned.
			int[] result = new int[7];
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			DataInputStream dis = new DataInputStream(bais);
			for (int i = 0; i < 7; i++) result[i] = dis.readInt();
			dis.close();
			bais.close();
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			closeStore();
		}
	}

	/**
	 * Does nothing when no store is open, and sets store to null even if closing throws.
	 */
	public static void closeStore() {
		if (store != null) {
			try { store.closeRecordStore(); } catch (Exception e) { e.printStackTrace(); }
			store = null;
		}
	}
}
