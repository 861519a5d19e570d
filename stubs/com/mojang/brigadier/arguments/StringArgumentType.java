// Stand-in for the host (Brigadier): a string argument, one word or "quoted words".
package com.mojang.brigadier.arguments;

public class StringArgumentType {
    public static ArgumentType<String> string() {
        return word -> word;
    }
}
