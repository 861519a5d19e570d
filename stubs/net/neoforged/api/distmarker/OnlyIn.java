// Stand-in for the host (NeoForge): marks a class of one side.
package net.neoforged.api.distmarker;

public @interface OnlyIn {
    Dist value();
}
