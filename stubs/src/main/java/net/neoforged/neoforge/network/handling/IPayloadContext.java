// Stand-in for NeoForge: the context a payload is handled in.
package net.neoforged.neoforge.network.handling;

@FunctionalInterface
public interface IPayloadContext {
    /** Runs the task on the side's main thread. */
    void enqueueWork(Runnable task);
}
