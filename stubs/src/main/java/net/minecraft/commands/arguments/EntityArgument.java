// Stand-in for the game's EntityArgument: a player named by the token, among the players online.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

public class EntityArgument implements ArgumentType<String> {
    public static EntityArgument player() {
        return new EntityArgument();
    }

    public static ServerPlayer getPlayer(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        String player = context.getArgument(name, String.class);
        for (ServerPlayer online : context.getSource().getServer().getPlayerList().getPlayers()) {
            if (online.getScoreboardName().equals(player)) {
                return online;
            }
        }
        throw new CommandSyntaxException("No player was found");
    }

    @Override
    public String parse(String token) throws CommandSyntaxException {
        // Accepts only a plain name of 1 to 16 word characters, while the game's parser also takes
        // target selectors such as @p and UUIDs.
        if (!token.matches("\\w{1,16}")) {
            throw new CommandSyntaxException("Invalid name '" + token + "'");
        }
        return token;
    }
}
