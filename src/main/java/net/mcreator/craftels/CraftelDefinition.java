/*
 * Describes a craftel: its id, HUD sort order, whether it survives death, and an ordered list of
 * per-level name, description and icon. A Builder collects levels and freezes them into an
 * unmodifiable list.
 */
package net.mcreator.craftels;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;

public record CraftelDefinition(
    ResourceLocation id,
    int order,
    boolean persistThroughDeath,
    List<CraftelLevelDefinition> levels)
{

  public int maxLevel() {
    // With no levels this gives -1.
    return this.levels.size() - 1;
  }

  public CraftelLevelDefinition level(int index) {
    if (this.levels.isEmpty()) {
      return new CraftelLevelDefinition(this.id.toString(), "", Craftels.MISSING_ICON);
    }

    // Out-of-range indexes clamp to the ends: with 3 levels, index 5 gives level 2 and index -1
    // gives level 0. An empty list instead yields a placeholder named after the id, with
    // MISSING_ICON.
    var clamped =
        index < 0 ? 0 : Math.min(index, this.levels.size() - 1);

    return this.levels.get(clamped);
  }

  public static Builder builder(ResourceLocation id) {
    return new Builder(id);
  }

  public static class Builder {

    private final ResourceLocation id;
    /**
     * The default order of 1000 matches the fallback the HUD uses for ids without a definition.
     */
    private int order = 1000;
    private boolean persistThroughDeath = false;

    private final List<CraftelLevelDefinition> levels = new ArrayList<>();

    public Builder(ResourceLocation id) {
      this.id = id;
    }

    public Builder order(int order) {
      this.order = order;
      return this;
    }

    public Builder persistThroughDeath(boolean persistThroughDeath) {
      this.persistThroughDeath = persistThroughDeath;
      return this;
    }

    public Builder addLevel(
        String name,
        String description,
        ResourceLocation icon)
    {
      this.levels.add(
          new CraftelLevelDefinition(
              name,
              description,
              icon
          )
      );
      return this;
    }

    public Builder addLevel(CraftelLevelDefinition level) {
      this.levels.add(level);
      return this;
    }

    public CraftelDefinition build() {
      return new CraftelDefinition(
          this.id,
          this.order,
          this.persistThroughDeath,
          List.copyOf(this.levels));
    }
  }
}
