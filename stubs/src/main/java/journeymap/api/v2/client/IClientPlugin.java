// Stand-in for the JourneyMap API v2: a client plug-in.
package journeymap.api.v2.client;

public interface IClientPlugin {
    void initialize(IClientAPI jmClientApi);

    String getModId();
}
