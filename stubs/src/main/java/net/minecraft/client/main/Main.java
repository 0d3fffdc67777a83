// Stand-in for the game itself (the host example): loads the mod as the loader does, starts an
// integrated server on a world folder with one player, and plays the game's part from console lines.
package net.minecraft.client.main;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.stream.Stream;

import net.mcreator.craftels.ClientCraftelCache;
import net.mcreator.craftels.ClientEvents;
import net.mcreator.craftels.CommonEvents;
import net.mcreator.craftels.CraftelsMod;
import net.mcreator.craftels.ServerEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public final class Main {
    private static final String PLAYER_NAME = "Dev";
    private static boolean modLoaded;

    public final MinecraftServer server;
    public final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    public ServerPlayer player;
    public GuiGraphics frame = new GuiGraphics();
    private final Path world;
    private final Minecraft client = Minecraft.getInstance();

    private Main(Path world) {
        this.world = world;
        this.server = new MinecraftServer(world);
    }

    /**
     * Loads the mod once per game, then starts a server on the world folder and lets one player join.
     */
    public static Main boot(Path world) {
        if (!modLoaded) {
            modLoaded = true;
            IEventBus modBus = BusBuilder.builder().build();
            String modId = CraftelsMod.class.getAnnotation(Mod.class).value();
            new CraftelsMod(modBus);
            modBus.post(new RegisterPayloadHandlersEvent());
            for (Class<?> subscriber : List.of(CommonEvents.class, ServerEvents.class, ClientEvents.class)) {
                EventBusSubscriber annotation = subscriber.getAnnotation(EventBusSubscriber.class);
                if (annotation.modid().equals(modId) && List.of(annotation.value()).contains(Dist.CLIENT)) {
                    NeoForge.EVENT_BUS.register(subscriber);
                }
            }
        }
        Main game = new Main(world);
        ServerLifecycleHooks.handleServerAboutToStart(game.server);
        game.client.resourceManager = new ResourceManager("assets", game.packs());
        game.reload();
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(game.dispatcher));
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(game.server));
        game.login();
        return game;
    }

    /**
     * Runs one console line, then one server tick and one HUD frame, and tells what came of it.
     */
    public String run(String line) {
        List<String> out = new ArrayList<>();
        String[] words = line.trim().split(" +");
        if (player == null && List.of("craftel", "die", "end", "dimension", "logout").contains(words[0])) {
            out.add("Not logged in: try login");
        } else {
            switch (words[0]) {
                case "craftel" -> {
                    CommandSourceStack source = new CommandSourceStack(server, 4, out::add);
                    try {
                        dispatcher.execute(line, source);
                    } catch (CommandSyntaxException e) {
                        source.sendFailure(Component.literal(e.getMessage()));
                    }
                }
                case "tick" -> {
                    // The line's own tick below is the last of the N.
                    for (int i = 1; i < Integer.parseInt(words[1]); i++) {
                        server.tickServer();
                    }
                }
                case "reload" -> reload();
                case "die" -> client.player = player = server.getPlayerList().respawn(player, false);
                case "end" -> client.player = player = server.getPlayerList().respawn(player, true);
                case "dimension" -> NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(player));
                case "logout", "stop" -> {
                    if (player != null) {
                        server.getPlayerList().remove(player);
                        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
                        client.player = player = null;
                    }
                }
                case "login" -> login();
                case "mouse" -> {
                    client.mouseHandler.grabbed = false;
                    client.mouseHandler.x = Double.parseDouble(words[1]) * client.getWindow().getGuiScale();
                    client.mouseHandler.y = Double.parseDouble(words[2]) * client.getWindow().getGuiScale();
                }
                case "f1" -> client.options.hideGui = !client.options.hideGui;
                default -> out.add("Unknown line; try craftel, tick N, reload, die, end, dimension, logout, login, mouse X Y, f1 or stop");
            }
        }
        if (words[0].equals("stop")) {
            server.stopServer();
            return String.join("\n", out);
        }
        server.tickServer();
        frame = new GuiGraphics();
        NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(frame));
        out.add("client craftels: " + new TreeMap<>(ClientCraftelCache.get()));
        frame.drawn.forEach(drawn -> out.add("  drew " + drawn));
        return String.join("\n", out);
    }

    private void login() {
        player = new ServerPlayer(server, PLAYER_NAME);
        server.getPlayerList().placeNewPlayer(player);
        client.player = player;
    }

    private void reload() {
        AddReloadListenerEvent event = NeoForge.EVENT_BUS.post(new AddReloadListenerEvent());
        ResourceManager data = new ResourceManager("data", packs());
        event.getListeners().forEach(listener -> listener.onResourceManagerReload(data));
    }

    private List<Path> packs() {
        Path datapacks = world.resolve("datapacks");
        if (!Files.isDirectory(datapacks)) {
            return List.of();
        }
        try (Stream<Path> packs = Files.list(datapacks)) {
            return packs.filter(Files::isDirectory).sorted().toList();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) throws IOException {
        // Takes the world folder as the only argument, while the game's Main parses named launch
        // options and opens the game window.
        Main game = boot(Path.of(args.length > 0 ? args[0] : "run/world"));
        System.out.println("Joined as " + PLAYER_NAME + ". Lines: craftel ..., tick N, reload, die, end, dimension, logout, login, mouse X Y, f1, stop");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            if (!line.isBlank()) {
                System.out.println("> " + line);
                try {
                    System.out.println(game.run(line));
                } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                    System.out.println("Bad line: tick takes a number, mouse takes two");
                }
                if (line.trim().equals("stop")) {
                    return;
                }
            }
        }
    }
}
