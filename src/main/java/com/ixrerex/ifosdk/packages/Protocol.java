package com.ixrerex.ifosdk.packages;

import java.util.ArrayList;
import java.util.List;

/**
 * Packets written to the RX characteristic. Each is a command byte and its data; the device
 * answers on TX with the command byte and a status (STATUS_OK or an error).
 */
public class Protocol {

    public enum TemperatureType {
        CELSIUS, FAHRENHEIT
    }

    public static final byte CMD_TEMPERATURE_TYPE = 0x01;
    /** data: image length, 4 bytes little-endian */
    public static final byte CMD_FIRMWARE_START = 0x10;
    public static final byte CMD_FIRMWARE_DATA = 0x11;
    /** the device checks the length and installs the image */
    public static final byte CMD_FIRMWARE_END = 0x12;

    public static final byte STATUS_OK = 0;
    public static final byte STATUS_ERROR = 1;

    /** a 20-byte write less the command byte */
    public static final int FIRMWARE_DATA_SIZE = 19;

    /** data: TemperatureType ordinal */
    public static byte[] temperatureType(TemperatureType type) {
        return new byte[]{CMD_TEMPERATURE_TYPE, (byte) type.ordinal()};
    }

    /**
     * The packets that send a firmware image: start, data, end.
     */
    public static List<byte[]> firmware(byte[] image) {
        List<byte[]> packets = new ArrayList<byte[]>();
        int length = image.length;
        packets.add(new byte[]{CMD_FIRMWARE_START, (byte) length, (byte) (length >> 8), (byte) (length >> 16), (byte) (length >> 24)});
        for (int i = 0; i < length; i += FIRMWARE_DATA_SIZE) {
            byte[] packet = new byte[1 + Math.min(FIRMWARE_DATA_SIZE, length - i)];
            packet[0] = CMD_FIRMWARE_DATA;
            System.arraycopy(image, i, packet, 1, packet.length - 1);
            packets.add(packet);
        }
        packets.add(new byte[]{CMD_FIRMWARE_END});
        return packets;
    }

    /**
     * Status of a reply packet.
     */
    public static int status(byte[] reply) {
        return reply.length > 1 ? reply[1] : STATUS_ERROR;
    }
}
