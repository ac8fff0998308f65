package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * All settings live in one record of the store "settings": int font size, int poll interval,
 * boolean sound, boolean vibrate, int skin, 14 bytes in all. load and save must keep this exact
 * order.
 */
public final class Settings {
  private static int fontSize;
  private static boolean soundEnabled;
  private static int pollInterval;
  private static boolean vibrateEnabled = true;
  private static int skin = 1;
  private static boolean dirty = false;

  public static int getFontSize() {
    return fontSize;
  }

  public static void setFontSize(int value) {
    fontSize = value;
    dirty = true;
  }

  public static int getPollInterval() {
    return pollInterval;
  }

  public static void setPollInterval(int value) {
    pollInterval = value;
    dirty = true;
  }

  public static boolean isSoundEnabled() {
    return soundEnabled;
  }

  public static void setSoundEnabled(boolean value) {
    soundEnabled = value;
    dirty = true;
  }

  public static boolean isVibrateEnabled() {
    return vibrateEnabled;
  }

  public static void setVibrateEnabled(boolean value) {
    vibrateEnabled = value;
    dirty = true;
  }

  public static int getSkin() {
    return skin;
  }

  public static void setSkin(int value) {
    skin = value;
    dirty = true;
  }

  public static boolean load() {
    RecordStore store = null;

    try {
      store = RecordStore.openRecordStore("settings", true);
      // Any record count other than 1 counts as no saved settings. The defaults stay, and dirty is
      // set so the next save writes them.
      if(store.getNumRecords() == 1) {
        byte[] data = store.getRecord(1);
        DataInputStream input = new DataInputStream(new ByteArrayInputStream(data));
        fontSize = input.readInt();
        pollInterval = input.readInt();
        soundEnabled = input.readBoolean();
        vibrateEnabled = input.readBoolean();
        skin = input.readInt();
        store.closeRecordStore();
        return true;
      }

      dirty = true;
    } catch (Exception e) {
      ;
    }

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
    // Nothing is written unless a setter or a load without saved settings set dirty.
    if(!dirty) {
      return false;
    } else {
      RecordStore store = null;

      try {
        try {
          // Deleting the store first makes the new record get ID 1, which is the ID load reads.
          RecordStore.deleteRecordStore("settings");
        } catch (Exception e) {
          ;
        }

        store = RecordStore.openRecordStore("settings", true);
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream output = new DataOutputStream(buffer);
        output.writeInt(fontSize);
        output.writeInt(pollInterval);
        output.writeBoolean(soundEnabled);
        output.writeBoolean(vibrateEnabled);
        output.writeInt(skin);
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
