/*
 * Stand-in for Samsung's PacketBuilder (sec_platform_library, not available here).
 * Builds an OEM RIL packet: main type, sub type, 2-byte big-endian total length, then the data.
 */
package com.samsung.android.sec_platform_library;

import java.io.ByteArrayOutputStream;

public class PacketBuilder {
    private final byte mMainType;
    private final byte mSubType;
    private final ByteArrayOutputStream mData = new ByteArrayOutputStream();

    public PacketBuilder(byte mainType, byte subType) {
        mMainType = mainType;
        mSubType = subType;
    }

    public PacketBuilder addData(byte data) {
        mData.write(data);
        return this;
    }

    public PacketBuilder addData(byte[] data, int offset, int length) {
        mData.write(data, offset, length);
        return this;
    }

    public byte[] getPacket() {
        int length = mData.size() + 4;
        ByteArrayOutputStream packet = new ByteArrayOutputStream(length);
        packet.write(mMainType);
        packet.write(mSubType);
        packet.write(length >> 8);
        packet.write(length);
        packet.write(mData.toByteArray(), 0, mData.size());
        return packet.toByteArray();
    }
}
