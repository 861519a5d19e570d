// Stand-in for the host (Minecraft): who runs a command.
package net.minecraft.commands;

import net.minecraft.server.level.ServerPlayer;

public record CommandSourceStack(ServerPlayer player) {
    public boolean hasPermission(int level) {
        return player.hasPermissions(level);
    }

    public boolean isPlayer() {
        return player != null;
    }

    public ServerPlayer getPlayer() {
        return player;
    }
}
