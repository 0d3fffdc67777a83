// Stand-in for the game's GuiGraphics: records what a frame draws, a line each.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

public class GuiGraphics {
    public final List<String> drawn = new ArrayList<>();

    /**
     * Ignores the size and texture coordinates and draws nothing, only recording a line; the
     * game's GuiGraphics renders that region of the texture.
     */
    public void blit(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
        drawn.add("icon " + texture + " at " + x + "," + y);
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        drawn.add(String.format("square #%08X at %d,%d", color, x1, y1));
    }

    public void renderTooltip(Minecraft.Font font, List<FormattedCharSequence> lines, int x, int y) {
        drawn.add("tooltip at " + x + "," + y + ": " + String.join(" | ", lines.stream().map(FormattedCharSequence::text).toList()));
    }
}
