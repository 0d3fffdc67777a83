/*
 * Builds one Brigadier tree under the literal craftel. Every executes lambda reads its arguments
 * back through player, id and level, using the names given in the builders, makes its Craftels
 * calls and answers through reply. Those names must stay in step with the helper strings, or the
 * argument lookup fails at run time. player() can throw CommandSyntaxException, and Brigadier then
 * reports that error instead of a reply.
 */
package net.mcreator.craftels;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Map;
import java.util.TreeMap;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/**
 * /craftel for operators: one subcommand per player call of the Craftels API. What a level means,
 * including a negative one, is left to Craftels.
 */
public final class CraftelCommand {

    /**
     * Only static members are used, so no instance is ever made.
     */
    private CraftelCommand() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // A source failing this check reaches no subcommand: a level-1 source gets a
        // CommandSyntaxException and no Craftels call is made.
        dispatcher.register(Commands.literal("craftel")
                .requires(source -> source.hasPermission(2))
                .then(Commands.literal("add")
                        .then(Commands.argument("player", EntityArgument.player())
                                .then(Commands.argument("id", ResourceLocationArgument.id())
                                        .executes(ctx -> {
                                            // The id node both executes and has a level child, so
                                            // the level token is optional. Without it, the
                                            // starting level is whatever the two-argument
                                            // addCraftel picks, which the tests expect to be 0.
                                            Craftels.addCraftel(player(ctx), id(ctx));
                                            return reply(ctx, "Added " + id(ctx) + " to " + name(ctx));
                                        })
                                        .then(Commands.argument("level", IntegerArgumentType.integer())
                                                .executes(ctx -> {
                                                    // Reached when a fourth token follows the id; for
                                                    // example 'add Dev t:sub/b 0' replies 'Added t:sub/b
                                                    // at level 0 to Dev'.
                                                    Craftels.addCraftel(player(ctx), id(ctx), level(ctx));
                                                    return reply(ctx, "Added " + id(ctx) + " at level " + level(ctx) + " to " + name(ctx));
                                                })))))
                .then(Commands.literal("set")
                        .then(Commands.argument("player", EntityArgument.player())
                                .then(Commands.argument("id", ResourceLocationArgument.id())
                                        .then(Commands.argument("level", IntegerArgumentType.integer())
                                                .executes(ctx -> {
                                                    // Only the level node executes, so 'set Dev t:a'
                                                    // with no level is an incomplete command.
                                                    Craftels.setLevel(player(ctx), id(ctx), level(ctx));
                                                    // The reply echoes the requested level, not the
                                                    // stored one: 'set Dev t:code_x 9' reports level 9
                                                    // while Craftels keeps 1 for a two-level craftel.
                                                    return reply(ctx, "Set " + id(ctx) + " to level " + level(ctx) + " for " + name(ctx));
                                                })))))
                .then(Commands.literal("remove")
                        .then(Commands.argument("player", EntityArgument.player())
                                .then(Commands.argument("id", ResourceLocationArgument.id())
                                        .executes(ctx -> {
                                            // The reply wording is the same whether or not the
                                            // player held the id before.
                                            Craftels.removeCraftel(player(ctx), id(ctx));
                                            return reply(ctx, "Removed " + id(ctx) + " from " + name(ctx));
                                        }))))
                .then(Commands.literal("levelup")
                        .then(Commands.argument("player", EntityArgument.player())
                                .then(Commands.argument("id", ResourceLocationArgument.id())
                                        .executes(ctx -> {
                                            Craftels.levelUp(player(ctx), id(ctx));
                                            return reply(ctx, "Levelled up " + id(ctx) + " for " + name(ctx));
                                        }))))
                .then(Commands.literal("leveldown")
                        .then(Commands.argument("player", EntityArgument.player())
                                .then(Commands.argument("id", ResourceLocationArgument.id())
                                        .executes(ctx -> {
                                            Craftels.levelDown(player(ctx), id(ctx));
                                            return reply(ctx, "Levelled down " + id(ctx) + " for " + name(ctx));
                                        }))))
                .then(Commands.literal("clear")
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(ctx -> {
                                    Craftels.clearCraftels(player(ctx));
                                    return reply(ctx, "Cleared the craftels of " + name(ctx));
                                })))
                .then(Commands.literal("get")
                        .then(Commands.argument("player", EntityArgument.player())
                                .then(Commands.argument("id", ResourceLocationArgument.id())
                                        .executes(ctx -> reply(ctx, Craftels.hasCraftel(player(ctx), id(ctx))
                                                ? name(ctx) + " has " + id(ctx) + " at level " + Craftels.getLevel(player(ctx), id(ctx))
                                                : name(ctx) + " does not have " + id(ctx))))))
                .then(Commands.literal("list")
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(ctx -> {
                                    // Copied into a TreeMap so the listing follows
                                    // ResourceLocation's natural order, not the source map's
                                    // iteration order, giving for example {t:a=1, t:sub/b=0}.
                                    Map<ResourceLocation, Integer> craftels = new TreeMap<>(Craftels.getCraftels(player(ctx)));
                                    // An empty map gets its own sentence; otherwise Map.toString
                                    // prints id=level pairs in braces.
                                    return reply(ctx, craftels.isEmpty()
                                            ? name(ctx) + " has no craftels"
                                            : name(ctx) + " has " + craftels);
                                }))));
    }

    /**
     * Resolves the 'player' argument to one ServerPlayer. When nobody matches it throws
     * CommandSyntaxException, so 'add Nobody t:a' fails before Craftels is called.
     */
    private static ServerPlayer player(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        return EntityArgument.getPlayer(ctx, "player");
    }

    /**
     * A player's scoreboard name is their profile name, for example Dev in every reply.
     */
    private static String name(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        return player(ctx).getScoreboardName();
    }

    private static ResourceLocation id(CommandContext<CommandSourceStack> ctx) {
        return ResourceLocationArgument.getId(ctx, "id");
    }

    /**
     * Called only from lambdas under a level node; IntegerArgumentType.integer() sets no bounds,
     * so any int arrives here.
     */
    private static int level(CommandContext<CommandSourceStack> ctx) {
        return IntegerArgumentType.getInteger(ctx, "level");
    }

    /**
     * The supplier builds the Component only when it is sent, and true lets the server log the
     * feedback and echo it to other operators. The returned 1 becomes the command's result.
     */
    private static int reply(CommandContext<CommandSourceStack> ctx, String message) {
        ctx.getSource().sendSuccess(() -> Component.literal(message), true);
        return 1;
    }
}
