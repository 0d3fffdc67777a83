// Stand-in for the game's ResourceManagerReloadListener: told each time the resources are loaded.
package net.minecraft.server.packs.resources;

public interface ResourceManagerReloadListener {
    void onResourceManagerReload(ResourceManager manager);
}
