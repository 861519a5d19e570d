// Stand-in for the host (Minecraft): the resource pack screen.
package net.minecraft.client.gui.screens.packs;

public class PackSelectionScreen {
}
