/*
 * Keeps the preferences in static fields, and each setter changes one field and marks the set
 * dirty. load fills the fields from the stored record, and save rewrites the store only when
 * something has changed.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * All settings live in one record of the store "settings": int roster mode, int chat mode,
 * boolean hide offline, boolean vibrate, int alert sound, 14 bytes in all. load and save must keep
 * this exact order.
 */
public final class Settings {
  private static int rosterMode;
  private static boolean hideOffline;
  private static int chatMode;
  private static boolean vibrateEnabled = true;
  private static int alertSound = 1;
  /**
   * Also set by load when the store lacks exactly one record, so the next save writes the
   * defaults.
   */
  private static boolean dirty = false;

  public static int getRosterMode() {
    return rosterMode;
  }

  public static void setRosterMode(int value) {
    rosterMode = value;
    dirty = true;
  }

  public static int getChatMode() {
    return chatMode;
  }

  public static void setChatMode(int value) {
    chatMode = value;
    dirty = true;
  }

  public static boolean isHideOffline() {
    return hideOffline;
  }

  public static void setHideOffline(boolean value) {
    hideOffline = value;
    dirty = true;
  }

  public static boolean isVibrateEnabled() {
    return vibrateEnabled;
  }

  public static void setVibrateEnabled(boolean value) {
    vibrateEnabled = value;
    dirty = true;
  }

  public static int getAlertSound() {
    return alertSound;
  }

  public static void setAlertSound(int value) {
    alertSound = value;
    dirty = true;
  }

  public static boolean load() {
    RecordStore store = null;

    try {
      store = RecordStore.openRecordStore("settings", true);
      // Any count other than 1, such as 0 on first run, leaves the defaults in place and returns
      // false.
      if(store.getNumRecords() == 1) {
        // save deletes the whole store before adding its record, so the single record gets id 1,
        // the first id RMS hands out.
        byte[] data = store.getRecord(1);
        DataInputStream input = new DataInputStream(new ByteArrayInputStream(data));
        rosterMode = input.readInt();
        chatMode = input.readInt();
        hideOffline = input.readBoolean();
        vibrateEnabled = input.readBoolean();
        alertSound = input.readInt();
        store.closeRecordStore();
        return true;
      }

      dirty = true;
    } catch (Exception e) {
      ;
    }

    // Reached on every path except a successful read, so the store is closed here.
    if(store != null) {
      try {
        store.closeRecordStore();
      } catch (Exception e) {
        ;
      }
    }

    return false;
  }

  public static boolean save() {
    if(!dirty) {
      return false;
    } else {
      RecordStore store = null;

      try {
        try {
          // Deleting first leaves exactly one record after the add. A missing store throws here,
          // and that exception is ignored.
          RecordStore.deleteRecordStore("settings");
        } catch (Exception e) {
          ;
        }

        store = RecordStore.openRecordStore("settings", true);
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream output = new DataOutputStream(buffer);
        output.writeInt(rosterMode);
        output.writeInt(chatMode);
        output.writeBoolean(hideOffline);
        output.writeBoolean(vibrateEnabled);
        output.writeInt(alertSound);
        byte[] data = buffer.toByteArray();
        store.addRecord(data, 0, data.length);
        store.closeRecordStore();
        return true;
      } catch (Exception e) {
        if(store != null) {
          try {
            store.closeRecordStore();
          } catch (Exception closeError) {
            ;
          }
        }

        return false;
      }
    }
  }
}
