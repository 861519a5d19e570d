// Stand-in for the host (Minecraft): a folder of the world.
package net.minecraft.world.level.storage;

public record LevelResource(String id) {
}
