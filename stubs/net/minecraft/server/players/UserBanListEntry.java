// Stand-in for the host (Minecraft): a ban of a player.
package net.minecraft.server.players;

import java.util.Date;

import com.mojang.authlib.GameProfile;

public record UserBanListEntry(GameProfile user, Date created, String source, Date expires, String reason) {
}
