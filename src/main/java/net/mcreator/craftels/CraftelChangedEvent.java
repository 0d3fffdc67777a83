/*
 * An event carrying the player, the craftel id, the old and new levels and the kind of change. Its
 * public final fields let listeners read but not reassign them.
 */
package net.mcreator.craftels;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.Event;

public class CraftelChangedEvent extends Event {
  public final ServerPlayer player;
  public final ResourceLocation id;
  public final int oldLevel;
  public final int newLevel;
  public final ChangeType changeType;

  public enum ChangeType {
    ADDED,
    REMOVED,
    LEVEL_CHANGED
  }

  public CraftelChangedEvent(
      ServerPlayer player, ResourceLocation id, int oldLevel, int newLevel, ChangeType changeType) {
    this.player = player;
    this.id = id;
    this.oldLevel = oldLevel;
    this.newLevel = newLevel;
    this.changeType = changeType;
  }
}
