package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Settings kept in RMS: one record store per store name, one record per key (the key, then the
 * value).
 */
public final class Storage {
    /**
     * Store of the settings common to all games. The menu saves animation and move confirmation
     * under SETTINGS_STORE and the game reads them back from COMMON_SERVICE_NAME: one store.
     */
    public static final String COMMON_SERVICE_NAME = "common";
    public static final String SETTINGS_STORE = COMMON_SERVICE_NAME;

    public static boolean readBoolean(String store, String version, String key, boolean def, boolean flag) {
        byte[] value = readBytes(store, version, key);
        return value == null ? def : value[0] != 0;
    }

    public static void writeBoolean(String store, String version, String key, boolean value, boolean flag) {
        write(store, key, new byte[] {(byte) (value ? 1 : 0)});
    }

    public static int readInt(String store, String version, String key, int def) {
        byte[] value = readBytes(store, version, key);
        if (value == null) {
            return def;
        }
        return ((value[0] & 0xFF) << 24) | ((value[1] & 0xFF) << 16) | ((value[2] & 0xFF) << 8) | (value[3] & 0xFF);
    }

    public static void writeInt(String store, String version, String key, int value) {
        write(store, key, new byte[] {(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value});
    }

    /**
     * The stored value of the key, or null when there is none.
     */
    public static byte[] readBytes(String store, String version, String key) {
        try {
            RecordStore rs = RecordStore.openRecordStore(store, true);
            try {
                int id = find(rs, key);
                if (id == -1) {
                    return null;
                }
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(id)));
                in.readUTF();
                byte[] value = new byte[in.available()];
                in.readFully(value);
                return value;
            } finally {
                rs.closeRecordStore();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The user name kept under "username" in the common store, "Player" when none is kept.
     */
    public static String getUserName() {
        byte[] name = readBytes(COMMON_SERVICE_NAME, "1.0.0", "username");
        return name != null ? new String(name) : "Player";
    }

    /**
     * Keeps the name the user signed in with, for the next sign-in and local games.
     */
    public static void setUserName(String name) {
        write(COMMON_SERVICE_NAME, "username", name.getBytes());
    }

    private static void write(String store, String key, byte[] value) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeUTF(key);
            out.write(value);
            byte[] record = bytes.toByteArray();
            RecordStore rs = RecordStore.openRecordStore(store, true);
            try {
                int id = find(rs, key);
                if (id == -1) {
                    rs.addRecord(record, 0, record.length);
                } else {
                    rs.setRecord(id, record, 0, record.length);
                }
            } finally {
                rs.closeRecordStore();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static int find(RecordStore rs, String key) throws RecordStoreException, IOException {
        RecordEnumeration records = rs.enumerateRecords(null, null, false);
        try {
            while (records.hasNextElement()) {
                int id = records.nextRecordId();
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(id)));
                if (in.readUTF().equals(key)) {
                    return id;
                }
            }
            return -1;
        } finally {
            records.destroy();
        }
    }
}
