/*
 * Holds the user's account in static fields shared by the whole application, with accessors for
 * each value. isSetUp fills them from the single record of the "account" record store, and save
 * writes them back. Setters change only memory, so a change is lost unless save follows.
 * hasCredentials checks only the in-memory values, so it means something only after isSetUp has
 * loaded them or the setters have filled them.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * The user's account, kept in one record of the store "account": phone, password, nick (UTF
 * strings), birthday (int, yyyymmdd), gender (int, 1 female, 2 male), verified (boolean), then
 * the ICQ, MSN, AIM, Yahoo and Google Talk credentials as "user|password" strings ("" when
 * none). The phone is the login, without a leading '+'. load and save must keep this order.
 */
public final class Account {
    /**
     * Until a load or a setter runs, the strings are empty and the numbers and flag are 0 or
     * false, so hasCredentials starts out false.
     */
    private static String phone = "";
    private static String password = "";
    private static String nick = "";
    private static int birthday;
    private static int gender;
    private static boolean verified;
    private static String icqAccount = "";
    private static String msnAccount = "";
    private static String aimAccount = "";
    private static String yahooAccount = "";
    private static String gtalkAccount = "";

    public static String getPhone() {
        return phone;
    }

    public static void setPhone(String value) {
        phone = value;
    }

    public static String getPassword() {
        return password;
    }

    public static void setPassword(String value) {
        password = value;
    }

    public static String getNick() {
        return nick;
    }

    public static void setNick(String value) {
        nick = value;
    }

    public static int getBirthday() {
        return birthday;
    }

    public static void setBirthday(int value) {
        birthday = value;
    }

    public static int getGender() {
        return gender;
    }

    public static void setGender(int value) {
        gender = value;
    }

    public static boolean isVerified() {
        return verified;
    }

    public static void setVerified(boolean value) {
        verified = value;
    }

    public static String getIcqAccount() {
        return icqAccount;
    }

    public static void setIcqAccount(String value) {
        icqAccount = value;
    }

    public static String getMsnAccount() {
        return msnAccount;
    }

    public static void setMsnAccount(String value) {
        msnAccount = value;
    }

    public static String getAimAccount() {
        return aimAccount;
    }

    public static void setAimAccount(String value) {
        aimAccount = value;
    }

    public static String getYahooAccount() {
        return yahooAccount;
    }

    public static void setYahooAccount(String value) {
        yahooAccount = value;
    }

    public static String getGtalkAccount() {
        return gtalkAccount;
    }

    public static void setGtalkAccount(String value) {
        gtalkAccount = value;
    }

    /**
     * A confirmed phone and password, enough to log in without asking.
     */
    public static boolean hasCredentials() {
        // Every part must hold: verified true with phone "123" but password "" still gives false.
        return verified && (phone.length() > 0) && (password.length() > 0);
    }

    /**
     * Loads the stored account. False when none was stored (or it cannot be read); the values
     * then stay empty.
     */
    public static boolean isSetUp() {
        RecordStore store = null;

        try {
            // Passing true creates the store when it is missing. A new store has 0 records, so the
            // check below fails and the method returns false.
            store = RecordStore.openRecordStore("account", true);
            // The record is read only when the store holds exactly one record. With none or
            // several, the fields are left as they were.
            if (store.getNumRecords() == 1) {
                byte[] data = store.getRecord(1);
                DataInputStream input = new DataInputStream(new ByteArrayInputStream(data));
                // Fields are read in the same order save writes them. A record that ends early
                // throws EOFException, which the catch below turns into false.
                phone = input.readUTF();
                password = input.readUTF();
                nick = input.readUTF();
                birthday = input.readInt();
                gender = input.readInt();
                verified = input.readBoolean();
                icqAccount = input.readUTF();
                msnAccount = input.readUTF();
                aimAccount = input.readUTF();
                yahooAccount = input.readUTF();
                gtalkAccount = input.readUTF();
                // Closed here because this path returns early. The close below serves the paths
                // that fall through.
                store.closeRecordStore();
                return true;
            }
        } catch (Exception e) {
            ;
        }

        // store stays null when opening the store itself threw.
        if (store != null) {
            try {
                store.closeRecordStore();
            } catch (Exception e) {
                ;
            }
        }

        return false;
    }

    public static boolean save() {
        RecordStore store = null;

        try {
            try {
                // Deleting the store first makes the new record get ID 1, which is the ID
                // isSetUp reads.
                RecordStore.deleteRecordStore("account");
            } catch (Exception e) {
                ;
            }

            store = RecordStore.openRecordStore("account", true);
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream output = new DataOutputStream(buffer);
            // writeUTF stores a two-byte length before each string. A string longer than 65535
            // encoded bytes throws UTFDataFormatException, and save then returns false.
            output.writeUTF(phone);
            output.writeUTF(password);
            output.writeUTF(nick);
            output.writeInt(birthday);
            output.writeInt(gender);
            output.writeBoolean(verified);
            output.writeUTF(icqAccount);
            output.writeUTF(msnAccount);
            output.writeUTF(aimAccount);
            output.writeUTF(yahooAccount);
            output.writeUTF(gtalkAccount);
            byte[] data = buffer.toByteArray();
            // The store was deleted and recreated just before, so this is its only record.
            store.addRecord(data, 0, data.length);
            store.closeRecordStore();
            return true;
        } catch (Exception e) {
            // A failure after the delete leaves the store empty or missing, so a later isSetUp
            // returns false.
            if (store != null) {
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
