// Stand-in for the host (NeoForge): where a payload came from; its work runs on the server thread.
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    Player player();

    default void enqueueWork(Runnable task) {
        player().getServer().execute(task);
    }
}
