// Stand-in for NeoForge's DeferredRegister: its entries reach the registry once it is registered on the mod bus.
package net.neoforged.neoforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;

public final class DeferredRegister<T> {
    private final Map<ResourceLocation, T> registry;
    private final String namespace;
    private final Map<ResourceLocation, Supplier<? extends T>> entries = new LinkedHashMap<>();

    private DeferredRegister(Map<ResourceLocation, T> registry, String namespace) {
        this.registry = registry;
        this.namespace = namespace;
    }

    public static <T> DeferredRegister<T> create(Map<ResourceLocation, T> registry, String namespace) {
        return new DeferredRegister<>(registry, namespace);
    }

    public <I extends T> DeferredHolder<T, I> register(String name, Supplier<? extends I> supplier) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath(namespace, name);
        // A repeated name silently replaces the earlier supplier; NeoForge's DeferredRegister
        // throws instead.
        entries.put(id, supplier);
        return new DeferredHolder<>(registry, id);
    }

    /**
     * Ignores the bus and calls every supplier at once; NeoForge's waits for the registry event.
     */
    public void register(IEventBus modBus) {
        entries.forEach((id, supplier) -> registry.put(id, supplier.get()));
    }

    public record DeferredHolder<R, T extends R>(Map<ResourceLocation, R> registry, ResourceLocation id) implements Supplier<T> {
        @Override
        @SuppressWarnings("unchecked")
        public T get() {
            R value = registry.get(id);
            if (value == null) {
                throw new NullPointerException("Registry object not present: " + id);
            }
            return (T) value;
        }
    }
}
