// Stand-in for the host (NeoForge): a mod's file and version.
package net.neoforged.neoforgespi.language;

import net.neoforged.fml.ModList;

public interface IModFileInfo {
    ModList.ModFile getFile();

    String versionString();
}
