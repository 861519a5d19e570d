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
    public static void whitelisterCommands(RegisterCommandsEvent dispatcher) {
        dispatcher.getDispatcher().register(Commands.literal("whitelister")
                .requires(command -> command.hasPermission(4))
                .then(Commands.literal("hashcode")
                        .requires(CommandSourceStack::isPlayer)
                        .then(Commands.literal("client")
                                .then(Commands.literal("mod")
                                        .then(Commands.argument("Mod ID", StringArgumentType.string())
                                                .executes(command -> {
                                                    Main.LOGGER.debug(command.getCommand().toString());
                                                    command.getSource().getPlayer().sendSystemMessage(
                                                            Component.literal("The hashcode of " + command.getArgument("Mod ID", String.class) + " is " + Utils.findClientModHash(command.getArgument("Mod ID", String.class))));
                                                    return 1;
                                                })))
                                .then(Commands.literal("pack")
                                        .then(Commands.argument("Resource Pack", StringArgumentType.string())
                                                .executes(command -> {
                                                    Main.LOGGER.debug(command.getCommand().toString());
                                                    command.getSource().getPlayer().sendSystemMessage(
                                                            Component.literal("The hashcode of " + command.getArgument("Resource Pack", String.class) + " is " + Utils.findResourcePackHashFromServer(command.getArgument("Resource Pack", String.class))));
                                                    return 1;
                                                }))))
                        .requires(command -> command.hasPermission(4))
                        .then(Commands.literal("server")
                                .then(Commands.literal("mod")
                                        .then(Commands.argument("Mod ID", StringArgumentType.string())
                                                .executes(command -> {
                                                    Main.LOGGER.debug(command.getCommand().toString());
                                                    command.getSource().getPlayer().sendSystemMessage(
                                                            Component.literal("The hashcode of " + command.getArgument("Mod ID", String.class) + " is " + Utils.findServerModHash(command.getArgument("Mod ID", String.class))));
                                                    return 1;
                                                }))))
                )
        );
    }
}
