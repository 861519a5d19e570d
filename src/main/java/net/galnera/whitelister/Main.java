/*
 * Entry point that registers the server config and a two-way network payload carrying a client's
 * mod and pack report. CODEC defines how Packets is laid out on the wire, and registerPackets
 * binds it to TYPE so each received payload reaches Packets.handle. The static mods, modHashs,
 * modAll and packs fields are overwritten by Packets.handle with the most recently received
 * report.
 */
package net.galnera.whitelister;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLLoader;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Mod("whitelister")
public class Main {

    protected static Logger LOGGER = LogManager.getLogger("Whitelister");
    protected static String version = FMLLoader.getLoadingModList()
            .getModFileById("whitelister")
            .versionString();

    protected static String mods;
    protected static String modHashs;
    protected static List<String[]> modAll;
    protected static Map<String, String> packs;
    /**
     * The payload path here and the registrar version below both come from the mod's own version
     * string, so they change together whenever the version changes.
     */
    protected static CustomPacketPayload.Type<Packets> TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("whitelister", version));
    public static final StreamCodec<RegistryFriendlyByteBuf, Packets> CODEC = StreamCodec.of(
            (buf, packet) -> {
                buf.writeVarInt(packet.mods().size());
                for (String[] mod : packet.mods()) {
                    buf.writeUtf(mod[0]);
                    buf.writeUtf(mod[1]);
                    buf.writeUtf(mod[2]);
                }
                buf.writeVarInt(packet.packs().size());
                for (Map.Entry<String, String> pack : packet.packs().entrySet()) {
                    buf.writeUtf(pack.getKey());
                    buf.writeUtf(pack.getValue());
                }
            },
            buf -> {
                int modCount = buf.readVarInt();
                List<String[]> mods = new ArrayList<>();
                for (int i = 0; i < modCount; i++) {
                    mods.add(new String[]{buf.readUtf(), buf.readUtf(), buf.readUtf()});
                }
                int packCount = buf.readVarInt();
                // Duplicate pack names in the stream collapse into one key, and the later value
                // wins.
                Map<String, String> packs = new HashMap<>();
                for (int i = 0; i < packCount; i++) {
                    packs.put(buf.readUtf(), buf.readUtf());
                }
                return new Packets(mods, packs);
            }
    );

    public Main(ModContainer container) {
        // The SERVER type means these values come from the server's config, which is what
        // Packets.handle reads when it checks a client.
        container.registerConfig(ModConfig.Type.SERVER, Config.SPEC);
        container.getEventBus().addListener(this::registerPackets);
    }

    protected void registerPackets(RegisterPayloadHandlersEvent event) {
        final PayloadRegistrar registrar = event.registrar(version);
        registrar.playBidirectional(TYPE, CODEC, (packets, context) -> packets.handle(context));
    }
}
