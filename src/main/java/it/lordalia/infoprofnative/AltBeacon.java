package it.lordalia.infoprofnative;

import android.bluetooth.le.AdvertiseData;

import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * An AltBeacon with a UUID, major and minor, as the manufacturer data of an LE advertisement.
 */
public class AltBeacon {
    private static final int MANUFACTURER_ID = 0x0118;
    private static final byte REFERENCE_RSSI = -59;

    private final UUID uuid;
    private final int major;
    private final int minor;

    public AltBeacon(UUID uuid, int major, int minor) {
        this.uuid = uuid;
        this.major = major;
        this.minor = minor;
    }

    /**
     * Beacon code, UUID, major, minor, reference RSSI and a reserved byte, big-endian.
     */
    public AdvertiseData generateAdvertiseData() {
        ByteBuffer beacon = ByteBuffer.allocate(24);
        beacon.put((byte) 0xBE).put((byte) 0xAC);
        beacon.putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits());
        beacon.putShort((short) major).putShort((short) minor);
        beacon.put(REFERENCE_RSSI).put((byte) 0);
        return new AdvertiseData.Builder().addManufacturerData(MANUFACTURER_ID, beacon.array()).build();
    }
}
