// Stand-in for the host (Minecraft): a text sent to a player.
package net.minecraft.network.chat;

public class Component {
    protected final String text;

    protected Component(String text) {
        this.text = text;
    }

    public static Component literal(String text) {
        return new Component(text);
    }

    public String getString() {
        return text;
    }
}
