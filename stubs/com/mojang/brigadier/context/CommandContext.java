// Stand-in for the host (Brigadier): a command being run, with its source and arguments.
package com.mojang.brigadier.context;

import java.util.Map;

import com.mojang.brigadier.Command;

public record CommandContext<S>(S getSource, Map<String, Object> arguments, Command<S> getCommand) {
    public <V> V getArgument(String name, Class<V> type) {
        return type.cast(arguments.get(name));
    }
}
