// Stand-in for the game's server: a world folder, a tick count with scheduled tasks, and the players.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class MinecraftServer {
    private final Path world;
    private final PlayerList playerList = new PlayerList(this);
    private final List<TickTask> tasks = new ArrayList<>();
    private int tickCount;
    private boolean running = true;

    public MinecraftServer(Path world) {
        this.world = world;
    }

    public Path getWorldPath(LevelResource resource) {
        return world.resolve(resource.id()).normalize();
    }

    public int getTickCount() {
        return tickCount;
    }

    public void tell(TickTask task) {
        tasks.add(task);
    }

    public boolean isRunning() {
        return running;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public void tickServer() {
        tickCount++;
        List<TickTask> due = tasks.stream().filter(task -> task.tick() <= tickCount).toList();
        tasks.removeAll(due);
        due.forEach(task -> task.runnable().run());
        // Posts only the Post tick event; with NeoForge the game also posts ServerTickEvent.Pre
        // before the tick's work.
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post());
    }

    public void stopServer() {
        playerList.saveAll();
        running = false;
    }
}
