/*
 * Runs the mod from a console. main builds a server on the world folder, loads the mod on a new
 * mod bus and has it register its payloads, points the client at the game folder, starts the
 * JourneyMap plug-in on an in-memory map and posts the server-started event. Each later input line
 * is split into words, and run sends it to a handler that updates the player table, the client's
 * current player and level, or the button bar. That handler then posts or fires the matching event
 * and prints the client cache or overlay counts. End of input or a stop line posts the
 * server-stopping event.
 */
package com.jalronia.sharedatlasjm.example;

import com.jalronia.sharedatlasjm.SharedAtlasJM;
import com.jalronia.sharedatlasjm.client.ClientExploredChunks;
import com.jalronia.sharedatlasjm.client.JourneyMapOverlayPlugin;
import com.mojang.authlib.GameProfile;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import journeymap.api.v2.client.display.PolygonOverlay;
import journeymap.api.v2.client.event.FullscreenDisplayEvent;
import journeymap.api.v2.client.event.MappingEvent;
import journeymap.api.v2.client.fullscreen.ThemeButtonDisplay;
import journeymap.api.v2.common.event.ClientEventRegistry;
import journeymap.client.InMemoryMap;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

/**
 * An example host: it plays NeoForge's loader, the game server, the client and JourneyMap around
 * the mod, driven by commands read from standard input. It only makes the hosts' objects, posts
 * the hosts' events and prints what the stand-ins hold; the mod does the rest.
 */
public final class ExampleHost {
    /**
     * Printed at start-up, for an unknown command and whenever a command's words fail to parse.
     */
    private static final String HELP = "commands: login NAME X Z [DIM], move NAME X Z [DIM], tick [N], map start|stop,"
            + " fullscreen, click toggle|opacity, overlays, stop";

    /**
     * The one server every player is built on and that the start and stop events carry.
     */
    private final MinecraftServer server;
    /**
     * Handed to the plug-in in main; its overlay list is what the map, click and overlays commands
     * count and print.
     */
    private final InMemoryMap map = new InMemoryMap();
    /**
     * Keyed by player name in login order, so tick visits players in the order they joined; a
     * second login under the same name replaces the stored player.
     */
    private final Map<String, ServerPlayer> players = new LinkedHashMap<>();
    /**
     * Null until the first fullscreen command, and click refuses to run until then; each
     * fullscreen replaces it with a new bar.
     */
    private ThemeButtonDisplay buttonBar;

    private ExampleHost(MinecraftServer server) {
        this.server = server;
    }

    public static void main(String[] args) throws IOException {
        // Any other argument count stops with exit status 2 before anything is built.
        if (args.length != 2) {
            System.err.println("usage: ExampleHost WORLD_FOLDER GAME_FOLDER");
            System.exit(2);
        }
        ExampleHost host = new ExampleHost(new MinecraftServer(Files.createDirectories(Path.of(args[0]))));

        // NeoForge's loader constructs the mod with its mod bus, then has the payloads registered.
        IEventBus modBus = BusBuilder.builder().build();
        new SharedAtlasJM(modBus);
        // Posted after the constructor so that whatever the constructor registered on this bus
        // receives the registration.
        modBus.post(new RegisterPayloadHandlersEvent());

        // The client, then JourneyMap, which creates the plug-in and hands it its map.
        Minecraft.getInstance().gameDirectory = Files.createDirectories(Path.of(args[1])).toFile();
        // The game folder is set before the plug-in starts because the client settings file lives
        // under its config folder.
        new JourneyMapOverlayPlugin().initialize(host.map);

        // Posted before the first command, so exploration saved in the world folder is loaded
        // before anyone logs in.
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(host.server));
        System.out.println("server started; " + HELP);

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        // Both ways out, end of input and a stop line, reach the stopping event below.
        while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
            if (!line.isBlank()) {
                // Trimming before the split keeps leading spaces from producing an empty first
                // word.
                host.run(line.trim().split("\\s+"));
            }
        }
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(host.server));
        System.out.println("server stopped");
    }

    private void run(String[] words) {
        try {
            // map and click need their second word to pick a case, so "map start" becomes the key
            // "map start"; a bare "map" throws IndexOutOfBoundsException, which is caught below to
            // print the help.
            String command = words[0].equals("map") || words[0].equals("click") ? words[0] + " " + words[1] : words[0];
            switch (command) {
                case "login" -> login(words);
                case "move" -> move(words);
                // Without a count 40 ticks are run; the tests show a player's surroundings are
                // first recorded on the 40th tick.
                case "tick" -> tick(words.length > 1 ? Integer.parseInt(words[1]) : 40);
                case "map start" -> mapping(MappingEvent.Stage.MAPPING_STARTED);
                case "map stop" -> mapping(MappingEvent.Stage.MAPPING_STOPPED);
                case "fullscreen" -> fullscreen();
                case "click toggle" -> click(0);
                case "click opacity" -> click(1);
                case "overlays" -> overlays();
                default -> System.out.println(HELP);
            }
        } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
            // A number or a dimension id that does not parse, or a word missing.
            System.out.println(HELP);
        }
    }

    private void login(String[] words) {
        String name = words[1];
        // An offline-mode server makes the UUID from the name.
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        ServerPlayer player = new ServerPlayer(server, new GameProfile(uuid, name));
        // The move comes before the put, so a login whose coordinates or dimension do not parse
        // stores no player and posts no event.
        moveTo(player, words);
        players.put(name, player);
        // The first player to join plays on this machine's client.
        if (Minecraft.getInstance().player == null) {
            Minecraft.getInstance().player = player;
            Minecraft.getInstance().level = player.level();
        }
        // Posted after the client player is set, so the full sync the mod sends the joining player
        // lands in this client's cache.
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        System.out.println(name + " joined; the client knows " + ClientExploredChunks.all().size() + " chunks");
    }

    private void move(String[] words) {
        ServerPlayer player = players.get(words[1]);
        if (player == null) {
            System.out.println("no player named " + words[1]);
        } else {
            moveTo(player, words);
        }
    }

    private void moveTo(ServerPlayer player, String[] words) {
        // The fifth word is optional; without it the player goes to the overworld.
        String dim = words.length > 4 ? words[4] : "minecraft:overworld";
        player.moveTo(new Level(ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(dim))),
                new ChunkPos(Integer.parseInt(words[2]), Integer.parseInt(words[3])));
        // An identity check: only the client's own player carries the client level along when it
        // changes dimension.
        if (player == Minecraft.getInstance().player) {
            Minecraft.getInstance().level = player.level();
        }
        System.out.println(player.getGameProfile().getName() + " is at chunk " + words[2] + ", " + words[3] + " of " + dim);
    }

    private void tick(int count) {
        for (int i = 0; i < count; i++) {
            for (ServerPlayer player : players.values()) {
                // The tick count is raised before each event, as in the game; each round ticks
                // every stored player once.
                player.tickCount++;
                NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(player));
            }
        }
        System.out.println(count + " ticks; the client knows " + ClientExploredChunks.all().size() + " chunks");
    }

    private void mapping(MappingEvent.Stage stage) {
        // Starting the mapping lets the plug-in draw the cached chunks; stopping clears them, as
        // the printed count shows.
        ClientEventRegistry.MAPPING_EVENT.fire(new MappingEvent(stage));
        System.out.println(stage + "; the map shows " + map.overlays().size() + " overlays");
    }

    private void fullscreen() {
        // A new bar each time; the plug-in adds its buttons to it while handling the event.
        buttonBar = new ThemeButtonDisplay();
        ClientEventRegistry.ADDON_BUTTON_DISPLAY_EVENT.fire(new FullscreenDisplayEvent.AddonButtonDisplayEvent(buttonBar));
        printButtons();
    }

    private void click(int index) {
        if (buttonBar == null) {
            System.out.println("no full-screen map open: type fullscreen first");
            return;
        }
        // Index 0 is the toggle button and 1 the opacity button, matching click toggle and click
        // opacity; a bar with fewer buttons throws IndexOutOfBoundsException, caught in run.
        buttonBar.buttons().get(index).click();
        printButtons();
        System.out.println("the map shows " + map.overlays().size() + " overlays");
    }

    private void printButtons() {
        for (ThemeButtonDisplay.ToggleButton button : buttonBar.buttons()) {
            System.out.println("[" + button.label() + "] " + (button.isToggled() ? "on" : "off") + ": " + String.join(" | ", button.tooltip()));
        }
    }

    private void overlays() {
        map.overlays().stream()
                .map(overlay -> {
                    // The first point of the outer area is the overlay's corner in block
                    // coordinates, for example 3072,-3072 for chunk 192,-192.
                    BlockPos corner = overlay.getOuterArea().points().get(0);
                    // The fill colour prints as six hex digits, the title's line break becomes " |
                    // " so each overlay takes one line, and sorting keeps the output independent
                    // of the map's order.
                    return overlay.getDimension().location() + " " + corner.x() + "," + corner.z()
                            + String.format(" #%06X ", overlay.getShapeProperties().getFillColor())
                            + overlay.getShapeProperties().getFillOpacity() + " " + overlay.getTitle().replace("\n", " | ");
                })
                .sorted()
                .forEach(System.out::println);
        System.out.println(map.overlays().size() + " overlays");
    }
}
