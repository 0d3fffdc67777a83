// Stand-in for the game's ResourceLocationArgument.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.resources.ResourceLocation;

public class ResourceLocationArgument implements ArgumentType<ResourceLocation> {
    public static ResourceLocationArgument id() {
        return new ResourceLocationArgument();
    }

    public static ResourceLocation getId(CommandContext<?> context, String name) {
        return context.getArgument(name, ResourceLocation.class);
    }

    /**
     * Parses a whole token here; the game's version reads from a StringReader instead.
     */
    @Override
    public ResourceLocation parse(String token) throws CommandSyntaxException {
        ResourceLocation id = ResourceLocation.tryParse(token);
        if (id == null) {
            throw new CommandSyntaxException("Invalid ID '" + token + "'");
        }
        return id;
    }
}
