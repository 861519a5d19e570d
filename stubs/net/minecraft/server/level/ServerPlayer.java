// Stand-in for the host (Minecraft): a player joined to the server over a connection.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

/**
 * Permission level comes in as an argument, unlike Minecraft, which checks the server's operator
 * list.
 */
public class ServerPlayer extends Player {
    public final Connection connection;

    public ServerPlayer(MinecraftServer server, GameProfile profile, int permissionLevel, Connection connection) {
        super(server, profile, permissionLevel);
        this.connection = connection;
    }

    public String getIpAddress() {
        return connection.socket.getInetAddress().getHostAddress();
    }

    public void sendSystemMessage(Component message, boolean overlay) {
        displayClientMessage(message, overlay);
    }

    @Override
    protected void send(String text) {
        connection.send(text);
    }
}
