// Stand-in for the game's TickTask: work for the server to run once its tick count reaches the given tick.
package net.minecraft.server;

public record TickTask(int tick, Runnable runnable) {
}
