/*
 * Wires the mod into the server lifecycle. Network registration goes on the mod bus, and game
 * events are routed into the per-server ExploredChunkStore. The store is loaded once the server
 * has started, sent in full to each player at login, ticked for every server-side player, and
 * flushed to the network and then saved on shutdown.
 */
package com.jalronia.sharedatlasjm;

import com.jalronia.sharedatlasjm.network.ModNetworking;
import com.jalronia.sharedatlasjm.server.ExploredChunkStore;
import com.mojang.logging.LogUtils;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.slf4j.Logger;

@Mod(SharedAtlasJM.MODID)
public class SharedAtlasJM {

    public static final String MODID = "sharedatlasjm";
    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * The constructor receives the mod bus, which carries only network registration; the four game
     * listeners go on the global NeoForge bus.
     */
    public SharedAtlasJM(IEventBus modBus) {
        modBus.addListener(ModNetworking::register);

        NeoForge.EVENT_BUS.addListener(this::onServerStarted);
        NeoForge.EVENT_BUS.addListener(this::onPlayerLogin);
        NeoForge.EVENT_BUS.addListener(this::onPlayerTick);
        NeoForge.EVENT_BUS.addListener(this::onServerStopping);
    }

    private void onServerStarted(ServerStartedEvent event) {
        ExploredChunkStore.get(event.getServer()).load();
    }

    private void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            ExploredChunkStore.get(player.server).sendFullSync(player);
        }
    }

    private void onPlayerTick(PlayerTickEvent.Post event) {
        // Player ticks also fire for client-side player objects, so only ServerPlayer instances
        // reach the store.
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        ExploredChunkStore.get(player.server).tickPlayer(player);
    }

    private void onServerStopping(ServerStoppingEvent event) {
        ExploredChunkStore store = ExploredChunkStore.get(event.getServer());
        // The network flush runs before the save, and saveIfNeeded is called with true.
        store.flushNetwork();
        store.saveIfNeeded(true);
    }
}
