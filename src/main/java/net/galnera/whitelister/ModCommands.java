/*
 * Registers the /whitelister command tree, limited to permission level 4, whose hashcode branch
 * replies to the calling player with a hash looked up through Utils. Under hashcode, "client mod",
 * "client pack" and "server mod" each take one string argument and call a different lookup:
 * findClientModHash, findResourcePackHashFromServer and findServerModHash. Each executor logs the
 * command at debug level and returns 1.
 */
package net.galnera.whitelister;

import com.mojang.brigadier.arguments.StringArgumentType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

@EventBusSubscriber()
public class ModCommands {

    @SubscribeEvent
    public static void whitelisterCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("whitelister")
                .requires(source -> source.hasPermission(4))
                .then(Commands.literal("hashcode")
                        .requires(CommandSourceStack::isPlayer)
                        .then(Commands.literal("client")
                                .then(Commands.literal("mod")
                                        .then(Commands.argument("Mod ID", StringArgumentType.string())
                                                .executes(context -> {
                                                    Main.LOGGER.debug(context.getCommand().toString());
                                                    // The argument is fetched by its declared name "Mod
                                                    // ID", so renaming the argument node means renaming
                                                    // it in both lookups here too.
                                                    context.getSource().getPlayer().sendSystemMessage(
                                                            Component.literal("The hashcode of " + context.getArgument("Mod ID", String.class) + " is " + Utils.findClientModHash(context.getArgument("Mod ID", String.class))));
                                                    // Returning 1 reports one successful execution to
                                                    // Brigadier.
                                                    return 1;
                                                })))
                                .then(Commands.literal("pack")
                                        .then(Commands.argument("Resource Pack", StringArgumentType.string())
                                                .executes(context -> {
                                                    Main.LOGGER.debug(context.getCommand().toString());
                                                    // The pack branch resolves its hash through
                                                    // findResourcePackHashFromServer, reading the
                                                    // argument by the "Resource Pack" name it declares.
                                                    context.getSource().getPlayer().sendSystemMessage(
                                                            Component.literal("The hashcode of " + context.getArgument("Resource Pack", String.class) + " is " + Utils.findResourcePackHashFromServer(context.getArgument("Resource Pack", String.class))));
                                                    return 1;
                                                }))))
                        .requires(source -> source.hasPermission(4))
                        .then(Commands.literal("server")
                                .then(Commands.literal("mod")
                                        .then(Commands.argument("Mod ID", StringArgumentType.string())
                                                .executes(context -> {
                                                    Main.LOGGER.debug(context.getCommand().toString());
                                                    // This branch reuses the name "Mod ID", but it sits
                                                    // in a separate node from the client branch, so the
                                                    // two arguments do not clash.
                                                    context.getSource().getPlayer().sendSystemMessage(
                                                            Component.literal("The hashcode of " + context.getArgument("Mod ID", String.class) + " is " + Utils.findServerModHash(context.getArgument("Mod ID", String.class))));
                                                    return 1;
                                                }))))
                )
        );
    }
}
