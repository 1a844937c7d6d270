// Stand-in for NeoForge: posted on the mod bus so that mods register their payloads.
package net.neoforged.neoforge.network.event;

import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.network.PayloadRegistrar;

public class RegisterPayloadHandlersEvent extends Event {
    /** Both ends of the loopback share one registration, so any version matches. */
    public PayloadRegistrar registrar(String version) {
        return new PayloadRegistrar();
    }
}
