// Stand-in for the game's chat Component: plain text, styles are not kept.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;
import net.minecraft.util.FormattedCharSequence;

public final class Component {
    private final String text;

    private Component(String text) {
        this.text = text;
    }

    public static Component literal(String text) {
        return new Component(text);
    }

    public Component withStyle(ChatFormatting format) {
        // Drops the style and returns this unchanged; the game returns the component with the
        // style applied.
        return this;
    }

    public FormattedCharSequence getVisualOrderText() {
        return new FormattedCharSequence(text);
    }

    public String getString() {
        return text;
    }
}
