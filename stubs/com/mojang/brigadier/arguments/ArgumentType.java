// Stand-in for the host (Brigadier): reads one argument from its word.
package com.mojang.brigadier.arguments;

public interface ArgumentType<T> {
    T parse(String word);
}
