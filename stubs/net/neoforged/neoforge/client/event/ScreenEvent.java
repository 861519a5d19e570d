// Stand-in for the host (NeoForge): the client's screen events.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public class ScreenEvent extends Event {
    protected final Object screen;

    public ScreenEvent(Object screen) {
        this.screen = screen;
    }

    /**
     * This gives a plain Object here, not Minecraft's Screen type.
     */
    public Object getScreen() {
        return screen;
    }

    public static class Closing extends ScreenEvent {
        public Closing(Object screen) {
            super(screen);
        }
    }
}
