// Stand-in for Brigadier's ArgumentBuilder: one node of the command tree, which also walks a command
// line's tokens down from itself.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
    private final List<ArgumentBuilder<S, ?>> children = new ArrayList<>();
    private Command<S> command;
    private Predicate<S> requirement = source -> true;

    public T then(ArgumentBuilder<S, ?> child) {
        children.add(child);
        return getThis();
    }

    public T executes(Command<S> command) {
        this.command = command;
        return getThis();
    }

    public T requires(Predicate<S> requirement) {
        this.requirement = requirement;
        return getThis();
    }

    protected abstract T getThis();

    protected abstract String getName();

    /**
     * The token's value for this node, or null when a literal does not match it.
     */
    protected abstract Object parse(String token) throws CommandSyntaxException;

    /**
     * Runs the command at tokens[index], this node having matched the token before it.
     */
    public int run(S source, String[] tokens, int index, Map<String, Object> arguments) throws CommandSyntaxException {
        if (index == tokens.length) {
            if (command == null) {
                throw new CommandSyntaxException("Unknown or incomplete command");
            }
            return command.run(new CommandContext<>(source, arguments));
        }
        CommandSyntaxException error = new CommandSyntaxException("Incorrect argument for command: " + tokens[index]);
        for (ArgumentBuilder<S, ?> child : children) {
            if (!child.requirement.test(source)) {
                continue;
            }
            Object value;
            try {
                value = child.parse(tokens[index]);
            } catch (CommandSyntaxException e) {
                error = e;
                continue;
            }
            if (value != null) {
                arguments.put(child.getName(), value);
                return child.run(source, tokens, index + 1, arguments);
            }
        }
        throw error;
    }
}
