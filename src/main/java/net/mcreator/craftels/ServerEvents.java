/*
 * When the server has started, this loads the saved craftel definitions for that server and first
 * writes a notice to standard output.
 */
package net.mcreator.craftels;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStartedEvent;

@EventBusSubscriber(modid = "craftels")
public final class ServerEvents {

    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        System.out.println("[Craftels] Server started, loading saved definitions...");
        CraftelDefinitionStorage.loadDefinitions(event.getServer());
    }
}
