// Stand-in for the game's client: the player, options, window, mouse, resources and font that the HUD reads.
package net.minecraft.client;

import java.util.List;

import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.player.Player;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public Player player;
    public final Options options = new Options();
    public final MouseHandler mouseHandler = new MouseHandler();
    public final Font font = new Font();
    public ResourceManager resourceManager = new ResourceManager("assets", List.of());
    private final Window window = new Window();

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public Window getWindow() {
        return window;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public static class Options {
        public boolean hideGui;
    }

    public static class Window {
        public double getGuiScale() {
            // Always 2.0 here, while the game's window reports a scale worked out from the
            // GUI-scale option and the window size.
            return 2.0;
        }
    }

    public static class MouseHandler {
        public double x;
        public double y;
        public boolean grabbed = true;

        public double xpos() {
            return x;
        }

        public double ypos() {
            return y;
        }

        public boolean isMouseGrabbed() {
            return grabbed;
        }
    }

    public static class Font {
    }
}
