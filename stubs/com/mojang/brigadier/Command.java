// Stand-in for the host (Brigadier): what a command does.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;

public interface Command<S> {
    int run(CommandContext<S> context) throws Exception;
}
