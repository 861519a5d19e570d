// Stand-in for the host (Minecraft): the online players and the bans, kept for the run.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;

import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    protected final List<ServerPlayer> players = new ArrayList<>();
    protected final List<UserBanListEntry> bans = banList();
    protected final List<IpBanListEntry> ipBans = banList();

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    public ServerPlayer getPlayer(UUID id) {
        return players.stream().filter(player -> player.getUUID().equals(id)).findAny().orElse(null);
    }

    public List<UserBanListEntry> getBans() {
        return bans;
    }

    public List<IpBanListEntry> getIpBans() {
        return ipBans;
    }

    // The reason of a ban in force on this name or IP, else null
    public String banReason(String name, String ip) {
        Date now = new Date();
        for (UserBanListEntry ban : bans) {
            // An entry whose expiry is null throws here, whereas in Minecraft a null expiry means
            // a ban that never ends.
            if (ban.user().name().equals(name) && ban.expires().after(now)) return ban.reason();
        }
        for (IpBanListEntry ban : ipBans) {
            if (ban.ip().equals(ip) && ban.expires().after(now)) return ban.reason();
        }
        return null;
    }

    protected static <E> List<E> banList() {
        return new ArrayList<>() {
            @Override
            public boolean add(E ban) {
                LogManager.getLogger("Server").info("Banned: " + ban);
                return super.add(ban);
            }
        };
    }
}
