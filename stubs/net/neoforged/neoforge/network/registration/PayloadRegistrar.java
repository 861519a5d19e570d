// Stand-in for the host (NeoForge): the registered payloads by type id, each with its codec and handler.
package net.neoforged.neoforge.network.registration;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class PayloadRegistrar {
    public static final Map<String, Payload<?>> PAYLOADS = new HashMap<>();

    public <T extends CustomPacketPayload> void playBidirectional(CustomPacketPayload.Type<T> type, StreamCodec<RegistryFriendlyByteBuf, T> codec, BiConsumer<T, IPayloadContext> handler) {
        // A second registration of the same id replaces the first here, whereas NeoForge rejects
        // duplicate payload registrations with an exception.
        PAYLOADS.put(type.id().toString(), new Payload<>(codec, handler));
    }

    public record Payload<T>(StreamCodec<RegistryFriendlyByteBuf, T> codec, BiConsumer<T, IPayloadContext> handler) {
        @SuppressWarnings("unchecked")
        public byte[] encode(CustomPacketPayload payload) {
            RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(new byte[0]);
            codec.encode(buf, (T) payload);
            return buf.toByteArray();
        }

        public void handle(byte[] data, IPayloadContext context) {
            handler.accept(codec.decode(new RegistryFriendlyByteBuf(data)), context);
        }
    }
}
