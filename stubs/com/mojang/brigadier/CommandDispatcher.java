// Stand-in for the host (Brigadier): the registered commands, and the run of a command line.
package com.mojang.brigadier;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

public class CommandDispatcher<S> {
    protected final ArgumentBuilder<S> root = new ArgumentBuilder<>("", null);

    public void register(ArgumentBuilder<S> command) {
        root.then(command);
    }

    // Each word, or "quoted words", goes to the first child that the source may use and that takes it
    public int execute(String line, S source) throws Exception {
        Matcher words = Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(line);
        Map<String, Object> arguments = new HashMap<>();
        ArgumentBuilder<S> node = root;
        while (node != null && words.find()) {
            String word = words.group(1) != null ? words.group(1) : words.group(2);
            node = node.children.stream()
                    .filter(child -> child.requirement.test(source) && (child.type != null || child.name.equals(word)))
                    .findFirst()
                    .orElse(null);
            if (node != null && node.type != null) arguments.put(node.name, node.type.parse(word));
        }
        if (node == null || node.command == null) throw new IllegalArgumentException("Unknown or incomplete command");
        return node.command.run(new CommandContext<>(source, arguments, node.command));
    }
}
