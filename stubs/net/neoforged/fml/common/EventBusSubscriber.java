// Stand-in for the host (NeoForge): a class that the loader subscribes to the game bus on these sides (all when empty).
package net.neoforged.fml.common;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import net.neoforged.api.distmarker.Dist;

@Retention(RetentionPolicy.RUNTIME)
public @interface EventBusSubscriber {
    Dist[] value() default {};

    Bus bus() default Bus.GAME;

    enum Bus {
        GAME
    }
}
