/*
 * Draws a column of craftel icons at the top left of the HUD after each GUI render, using the
 * ClientCraftelCache snapshot. Every frame, per-id animation state is matched against the
 * snapshot: new ids slide in, changed levels shake, and ids that are gone slide out and are
 * dropped once the exit time has passed. The states are then sorted by definition order and id and
 * stacked 18 pixels apart. The icon under a free mouse cursor gets a tooltip. Logging out clears
 * the cache, the client definitions, the states and the icon lookups.
 */
package net.mcreator.craftels;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

@EventBusSubscriber(value = Dist.CLIENT, modid = "craftels")
public final class ClientEvents {

    /**
     * STATES keeps animation state per id from one frame to the next. ORDERED is refilled each
     * frame to hold the drawing order.
     */
    private static final Map<ResourceLocation, HudCraftelState> STATES = new LinkedHashMap<>();
    private static final List<HudCraftelState> ORDERED = new ArrayList<>();
    /**
     * Only icons that were found are stored here, so a missing icon is looked up in the resource
     * manager again on every call.
     */
    private static final Map<ResourceLocation, Boolean> ICON_CACHE = new HashMap<>();

    private static final int ICON_SIZE = 16;
    private static final int SPACING = 2;
    private static final int BASE_X = 8;
    private static final int BASE_Y = 8;

    private static final long ENTER_EXIT_MS = 250L;
    private static final long SHAKE_UP_MS = 200L;
    private static final long SHAKE_DOWN_MS = 350L;

    private static long lastDebugTime = 0L;
    private static final long DEBUG_INTERVAL_MS = 2000L;

    @SubscribeEvent
    public static void onRenderGuiPost(RenderGuiEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();

        if (mc.player == null || mc.options.hideGui) {
            return;
        }

        GuiGraphics guiGraphics = event.getGuiGraphics();
        long now = Util.getMillis();

        Map<ResourceLocation, Integer> data = ClientCraftelCache.get();

        for (Map.Entry<ResourceLocation, Integer> entry : data.entrySet()) {
            ResourceLocation id = entry.getKey();
            int level = entry.getValue();

            HudCraftelState state = STATES.get(id);

            if (state == null) {
                // A new state starts its enter animation at now, so it slides in from 18 pixels
                // left over 250 ms. It skips the level-change check because it has no earlier
                // level.
                STATES.put(id, new HudCraftelState(id, level, now));
                continue;
            }

            // An id that comes back while sliding out restarts as entering from this frame.
            if (state.exiting) {
                state.exiting = false;
                state.animationStart = now;
            }

            if (state.level != level) {
                state.shaking = true;
                state.shakeStart = now;
                // Going up in level picks the stronger, shorter shake (2.5 px over 200 ms). Going
                // down picks 1.5 px over 350 ms.
                state.levelUpShake = level > state.level;
                state.level = level;
            }
        }

        Iterator<HudCraftelState> iterator = STATES.values().iterator();

        while (iterator.hasNext()) {
            HudCraftelState state = iterator.next();

            if (data.containsKey(state.id)) {
                continue;
            }

            // The first frame an id is absent only marks it as exiting and stamps the time, so it
            // stays drawn while it slides out. It is removed through the iterator after
            // ENTER_EXIT_MS has passed.
            if (!state.exiting) {
                state.exiting = true;
                state.animationStart = now;
                continue;
            }

            if (now - state.animationStart >= ENTER_EXIT_MS) {
                iterator.remove();
            }
        }

        ORDERED.clear();
        ORDERED.addAll(STATES.values());

        // Ids without a client definition sort with order 1000. Ties fall back to comparing the
        // ids, so the order is stable from frame to frame.
        ORDERED.sort(Comparator
                .comparingInt((HudCraftelState s) -> getOrder(s.id))
                .thenComparing(s -> s.id));

        double mouseX = -1;
        double mouseY = -1;

        // The window's pixel position is divided by the GUI scale to get GUI units. If the scale
        // is not positive, the -1 coordinates keep any icon from being hovered.
        double guiScale = mc.getWindow().getGuiScale();

        if (guiScale > 0) {
            mouseX = mc.mouseHandler.xpos() / guiScale;
            mouseY = mc.mouseHandler.ypos() / guiScale;
        }

        // Hover only counts while the cursor is not grabbed, such as when a screen is open.
        boolean mouseVisible = !mc.mouseHandler.isMouseGrabbed();

        HudCraftelState hovered = null;
        int y = BASE_Y;

        for (HudCraftelState state : ORDERED) {
            float offsetX = getOffsetX(state, now);
            float shakeX = 0.0F;
            float shakeY = 0.0F;

            if (state.shaking) {
                long duration = state.levelUpShake ? SHAKE_UP_MS : SHAKE_DOWN_MS;
                float progress = clamp01((float) (now - state.shakeStart) / duration);

                if (progress >= 1.0F) {
                    state.shaking = false;
                } else {
                    float amplitude = state.levelUpShake ? 2.5F : 1.5F;
                    float decay = 1.0F - progress;
                    // t runs from 0 to 30 radians once each wall-clock second. For a level-up
                    // shake at progress 0.5, decay is 0.5, so shakeX swings within ±1.25 px and
                    // shakeY within ±0.625 px.
                    float t = (now % 1000L) / 1000.0F * 30.0F;

                    shakeX = (float) Math.sin(t) * amplitude * decay;
                    shakeY = (float) Math.cos(t * 1.3F) * amplitude * 0.5F * decay;
                }
            }

            int x = Math.round(BASE_X + offsetX + shakeX);
            int yy = Math.round(y + shakeY);

            // The hit box adds 2 px on each side: an icon at x=8 is hovered for mouseX from 6 up
            // to, but not including, 26. Exiting icons are never hovered, and when several match,
            // the last one in draw order wins.
            if (mouseVisible
                    && !state.exiting
                    && mouseX >= x - 2
                    && mouseX < x + ICON_SIZE + 2
                    && mouseY >= yy - 2
                    && mouseY < yy + ICON_SIZE + 2) {
                hovered = state;
            }

            drawIcon(guiGraphics, state, x, yy, now);

            // Each row advances 18 px even while its icon is sliding out, so rows sit at y = 8,
            // 26, 44 and so on.
            y += ICON_SIZE + SPACING;
        }

        if (hovered != null && mouseVisible) {
            renderTooltip(guiGraphics, hovered, (int) mouseX + 8, (int) mouseY + 8);
        }
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        ClientCraftelCache.clear();
        CraftelDefinitionManager.setClientDefinitions(Map.of());
        STATES.clear();
        ICON_CACHE.clear();
    }

    /**
     * Forgets which icon textures were found, so they are looked up again.
     **/
    public static void clearIconCache() {
        ICON_CACHE.clear();
    }

    /**
     * The fallback of 1000 matches the Builder's default order, so ids without definitions sort
     * among definitions that kept the default.
     */
    private static int getOrder(ResourceLocation id) {
        return CraftelDefinitionManager.getClient(id)
                .map(CraftelDefinition::order)
                .orElse(1000);
    }

    /**
     * Returns MISSING_ICON when there is no client definition or the level is outside 0..size-1.
     * Otherwise it returns that level's icon.
     */
    private static ResourceLocation getIcon(ResourceLocation id, int level) {
        Optional<CraftelDefinition> defOpt = CraftelDefinitionManager.getClient(id);

        if (defOpt.isEmpty()) {
            return Craftels.MISSING_ICON;
        }

        CraftelDefinition def = defOpt.get();

        if (level < 0 || level >= def.levels().size()) {
            return Craftels.MISSING_ICON;
        }

        return def.level(level).icon();
    }

    /**
     * Turns an icon id into its texture file path, so "item/foo" and "textures/item/foo.png" both
     * become "textures/item/foo.png". A path that is empty after stripping, such as
     * "textures/.png", gives MISSING_ICON.
     */
    private static ResourceLocation toTextureFile(ResourceLocation icon) {
        String path = icon.getPath();

        if (path.startsWith("textures/")) {
            path = path.substring("textures/".length());
        }

        if (path.endsWith(".png")) {
            path = path.substring(0, path.length() - 4);
        }

        if (path.isEmpty()) {
            return Craftels.MISSING_ICON;
        }

        return ResourceLocation.fromNamespaceAndPath(
                icon.getNamespace(),
                "textures/" + path + ".png"
        );
    }

    /**
     * Cache entries are keyed by the icon id, not by the texture file it resolves to.
     */
    private static boolean iconExists(ResourceLocation icon) {
        Boolean cached = ICON_CACHE.get(icon);

        if (cached != null && cached) {
            return true;
        }

        ResourceLocation file = toTextureFile(icon);
        boolean exists = Minecraft.getInstance()
                .getResourceManager()
                .getResource(file)
                .isPresent();

        if (exists) {
            ICON_CACHE.put(icon, true);
        }

        return exists;
    }

    /**
     * Entering moves from -18 to 0 with ease-out, and exiting moves from 0 to -18 with ease-in.
     * Halfway through either (125 ms), the cubic gives 0.125 of the distance left or covered,
     * which is an offset of -2.25.
     */
    private static float getOffsetX(HudCraftelState state, long now) {
        float progress = clamp01((now - state.animationStart) / (float) ENTER_EXIT_MS);

        if (!state.exiting) {
            return -18.0F * (1.0F - easeOutCubic(progress));
        }

        return -18.0F * easeInCubic(progress);
    }

    private static void drawIcon(GuiGraphics guiGraphics, HudCraftelState state, int x, int y, long now) {
        ResourceLocation icon = getIcon(state.id, state.level);
        ResourceLocation texture = toTextureFile(icon);

        boolean exists = iconExists(icon);

        // Diagnostics print at most once every 2000 ms, shared across all icons, so each print
        // describes whichever icon is drawn first after the interval ends.
        if (now - lastDebugTime >= DEBUG_INTERVAL_MS) {
            lastDebugTime = now;

            System.out.println("[Craftels DEBUG] drawIcon:");
            System.out.println("  state.id = " + state.id);
            System.out.println("  state.level = " + state.level);
            System.out.println("  icon = " + icon);
            System.out.println("  texture = " + texture);
            System.out.println("  exists = " + exists);
            System.out.println("  clientDefinitions has id? = "
                    + CraftelDefinitionManager.getClientDefinitions().containsKey(state.id));
            System.out.println("  clientDefinitions size = "
                    + CraftelDefinitionManager.getClientDefinitions().size());
        }

        if (exists) {
            // Draws the whole texture at 16×16. When the texture file is not found, a dark grey
            // square is drawn instead.
            guiGraphics.blit(texture, x, y, 0, 0, ICON_SIZE, ICON_SIZE, ICON_SIZE, ICON_SIZE);
        } else {
            guiGraphics.fill(x, y, x + ICON_SIZE, y + ICON_SIZE, 0xFF555555);
        }
    }

    private static void renderTooltip(GuiGraphics guiGraphics, HudCraftelState state, int mouseX, int mouseY) {
        List<Component> lines = new ArrayList<>();
        Optional<CraftelDefinition> defOpt = CraftelDefinitionManager.getClient(state.id);

        if (defOpt.isPresent()) {
            CraftelDefinition def = defOpt.get();
            // level clamps the index, so a level past the defined range shows the nearest defined
            // level's name and description.
            CraftelLevelDefinition levelDef = def.level(state.level);

            // An empty level name falls back to the craftel id.
            String name = levelDef.name().isEmpty() ? state.id.toString() : levelDef.name();

            lines.add(Component.literal(name));

            if (def.levels().size() > 1) {
                // Levels are shown 1-based and only for multi-level craftels: index 2 of 3 levels
                // reads "Level 3 / 3".
                lines.add(Component.literal("Level " + (state.level + 1) + " / " + def.levels().size())
                        .withStyle(ChatFormatting.GRAY));
            }

            if (!levelDef.description().isEmpty()) {
                lines.add(Component.literal(levelDef.description())
                        .withStyle(ChatFormatting.GRAY));
            }
        } else {
            // Without a client definition, the tooltip shows the raw id and a 1-based level with
            // no total.
            lines.add(Component.literal(state.id.toString()));
            lines.add(Component.literal("Level " + (state.level + 1))
                    .withStyle(ChatFormatting.GRAY));
        }

        if (lines.isEmpty()) {
            return;
        }

        List<FormattedCharSequence> tooltip = lines.stream()
                .map(Component::getVisualOrderText)
                .toList();

        guiGraphics.renderTooltip(
                Minecraft.getInstance().font,
                tooltip,
                mouseX,
                mouseY
        );
    }

    /**
     * Negative values become 0 and values above 1 become 1. For example, an animation stamped in
     * the future gives progress 0.
     */
    private static float clamp01(float value) {
        return value < 0.0F ? 0.0F : Math.min(value, 1.0F);
    }

    private static float easeOutCubic(float x) {
        return 1.0F - (1.0F - x) * (1.0F - x) * (1.0F - x);
    }

    private static float easeInCubic(float x) {
        return x * x * x;
    }

    /**
     * Per-id animation state. animationStart times the slide in or out, and shakeStart times the
     * level-change shake.
     */
    private static final class HudCraftelState {
        final ResourceLocation id;

        int level;
        boolean exiting;
        boolean shaking;
        boolean levelUpShake;

        long animationStart;
        long shakeStart;

        HudCraftelState(ResourceLocation id, int level, long now) {
            this.id = id;
            this.level = level;
            this.animationStart = now;
        }
    }
}
