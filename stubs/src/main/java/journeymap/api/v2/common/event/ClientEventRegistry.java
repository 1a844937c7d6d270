// Stand-in for the JourneyMap API v2: the client events that plug-ins subscribe to.
package journeymap.api.v2.common.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import journeymap.api.v2.client.event.FullscreenDisplayEvent;
import journeymap.api.v2.client.event.MappingEvent;

public final class ClientEventRegistry {
    public static final Subscribers<MappingEvent> MAPPING_EVENT = new Subscribers<>();
    public static final Subscribers<FullscreenDisplayEvent.AddonButtonDisplayEvent> ADDON_BUTTON_DISPLAY_EVENT = new Subscribers<>();

    private ClientEventRegistry() {
    }

    /** The listeners of one kind of event. */
    public static final class Subscribers<E> {
        private final List<Consumer<E>> listeners = new CopyOnWriteArrayList<>();

        public void subscribe(String modId, Consumer<E> listener) {
            listeners.add(listener);
        }

        /** Host side: hands the event to every subscriber. */
        public void fire(E event) {
            listeners.forEach(listener -> listener.accept(event));
        }
    }
}
