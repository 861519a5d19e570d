// Stand-in for the host (Minecraft): a player; its messages go to its client.
package net.minecraft.world.entity.player;

import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;

public abstract class Player {
    protected final MinecraftServer server;
    protected final GameProfile profile;
    protected final int permissionLevel;

    protected Player(MinecraftServer server, GameProfile profile, int permissionLevel) {
        this.server = server;
        this.profile = profile;
        this.permissionLevel = permissionLevel;
    }

    public Component getName() {
        return Component.literal(profile.name());
    }

    public boolean hasPermissions(int level) {
        return permissionLevel >= level;
    }

    public void displayClientMessage(Component message, boolean overlay) {
        // Overlay text reaches the client as a "[overlay] " prefix here, where Minecraft shows it
        // above the hotbar instead of in chat.
        send((overlay ? "[overlay] " : "") + message.getString());
    }

    public void sendSystemMessage(Component message) {
        send(message.getString());
    }

    public MinecraftServer getServer() {
        return server;
    }

    public GameProfile getGameProfile() {
        return profile;
    }

    public UUID getUUID() {
        return profile.id();
    }

    protected abstract void send(String text);
}
