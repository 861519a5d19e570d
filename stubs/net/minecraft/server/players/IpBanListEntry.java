// Stand-in for the host (Minecraft): a ban of an IP address.
package net.minecraft.server.players;

import java.util.Date;

public record IpBanListEntry(String ip, Date created, String source, Date expires, String reason) {
}
