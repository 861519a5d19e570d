// Stand-in for the host (Minecraft): a byte buffer, written or read, with VarInts and VarInt-prefixed UTF-8 strings.
package net.minecraft.network;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

public class RegistryFriendlyByteBuf {
    /**
     * Writes go to a stream separate from reads, so, unlike Minecraft's netty-backed buffer, this
     * object cannot read back what it wrote.
     */
    protected final ByteArrayOutputStream out = new ByteArrayOutputStream();
    protected final ByteArrayInputStream in;

    public RegistryFriendlyByteBuf(byte[] data) {
        in = new ByteArrayInputStream(data);
    }

    public void writeVarInt(int value) {
        while ((value & ~0x7F) != 0) {
            out.write(value & 0x7F | 0x80);
            value >>>= 7;
        }
        out.write(value);
    }

    public int readVarInt() {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            int read = in.read();
            if (read < 0) throw new IndexOutOfBoundsException("End of buffer");
            value |= (read & 0x7F) << shift;
            if ((read & 0x80) == 0) return value;
        }
    }

    public void writeUtf(String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        writeVarInt(bytes.length);
        out.writeBytes(bytes);
    }

    public String readUtf() {
        byte[] bytes = new byte[readVarInt()];
        if (in.read(bytes, 0, bytes.length) != bytes.length) throw new IndexOutOfBoundsException("End of buffer");
        return new String(bytes, StandardCharsets.UTF_8);
    }

    public byte[] toByteArray() {
        return out.toByteArray();
    }
}
