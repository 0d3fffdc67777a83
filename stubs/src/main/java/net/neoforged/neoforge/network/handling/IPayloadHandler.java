// Stand-in for NeoForge's IPayloadHandler: what a registered payload does where it arrives.
package net.neoforged.neoforge.network.handling;

public interface IPayloadHandler<T> {
    void handle(T payload, IPayloadContext context);
}
