// Stand-in for NeoForge's IPayloadContext: runs a payload's work on the client's thread.
package net.neoforged.neoforge.network.handling;

public interface IPayloadContext {
    void enqueueWork(Runnable task);
}
