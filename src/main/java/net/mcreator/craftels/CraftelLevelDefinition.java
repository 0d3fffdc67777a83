/*
 * Immutable display data for one level: its name, its description and its icon location.
 */
package net.mcreator.craftels;

import net.minecraft.resources.ResourceLocation;

public record CraftelLevelDefinition(String name, String description, ResourceLocation icon) {
}
