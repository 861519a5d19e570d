// Stand-in for the host (NeoForge): sends a payload, encoded with its registered codec, to the server.
package net.neoforged.neoforge.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class PacketDistributor {
    public static void sendToServer(CustomPacketPayload payload) {
        String id = payload.type().id().toString();
        Minecraft.getInstance().getConnection().sendPayload(id, PayloadRegistrar.PAYLOADS.get(id).encode(payload));
    }
}
