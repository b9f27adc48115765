package example;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.vertex.PoseStack;
import com.terraformersmc.modmenu.api.ModMenuApi;

import io.github.evmefen.havingablast.client.BlastClient;
import io.github.evmefen.havingablast.client.DebrisRenderer;
import io.github.evmefen.havingablast.demo.Director;
import io.github.evmefen.havingablast.repair.Repair;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Supplier;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.boss.enderdragon.EndCrystal;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.projectile.LargeFireball;
import net.minecraft.world.entity.projectile.WitherSkull;
import net.minecraft.world.entity.vehicle.MinecartTNT;
import net.minecraft.world.level.ExplosionDamageCalculator;
import net.minecraft.world.level.ServerExplosion;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.joml.Quaternionf;

/**
 * The start: does what the loader, Mod Menu and the game do for the mod, on the stand-ins, and no
 * more. {@code Host [GAME_DIR] [neoforge]} loads the mod as Fabric does (or as NeoForge does), opens
 * the title screen, then takes one action a line from standard input:
 * {@code open title|pause|config}, {@code hover X Y}, {@code click X Y}, {@code scroll X Y AMOUNT},
 * {@code type TEXT}, {@code key NAME}, {@code frames N}, {@code shot FILE}, {@code world},
 * {@code blast SOURCE X Y Z}, {@code wither X Y Z}, {@code quit}. With
 * {@code -Dhavingablast.demo.ui} the mod's screenshot demo drives the screen instead.
 */
public final class Host {
    private static Minecraft mc;
    private static Runnable tick, serverTick;
    /** What the world pass submitted in the last frame. */
    private static SubmitNodeCollector drawn = new SubmitNodeCollector();
    private static Supplier<Screen> config;
    private static int mouseX, mouseY;

    private Host() {}

    public static void main(String[] args) throws Exception {
        start(Path.of(args.length > 0 && !args[0].equals("neoforge") ? args[0] : "run"), List.of(args).contains("neoforge"));
        if (Director.UI) {
            while (!Director.done()) frame();
        } else {
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            for (String line; (line = in.readLine()) != null && !line.strip().equals("quit"); ) {
                act(line.strip());
                Screen now = mc.gui.screen();
                System.out.println("> " + line.strip() + " | screen: " + (now == null ? "none" : now.getClass().getSimpleName()) + world());
            }
        }
        System.exit(0);
    }

    /** Sets up the game on {@code dir}, loads the mod as the loader does, and opens the title screen. */
    static void start(Path dir, boolean neoforge) throws IOException {
        // Bug reports go to the endpoint stand-in on this machine unless a run says otherwise.
        if (System.getProperty("profet_settings.reportUrl") == null)
            System.setProperty("profet_settings.reportUrl", "http://127.0.0.1:8765/v1/report");
        Files.createDirectories(dir);
        mc = new Minecraft(dir.toAbsolutePath().toFile(), 854, 480, 2);
        config = neoforge ? neoforge() : fabric();
        // The stand-ins apply no mixins: their hooks call what the mod's mixins call.
        ServerExplosion.mixin = (e, blocks) -> BlastClient.explosion(e.level(), e.center(), e.radius(), blocks,
            Repair.explosion(e, e.damageCalculator(), blocks));
        WitherBoss.mixin = (level, pos, drop, by) -> {
            Repair.broken(level, pos, by);
            return level.destroyBlock(pos, drop, by);
        };
        mc.gui.setScreen(new TitleScreen());
    }

    /** One action, as read from a line of input. */
    static void act(String line) throws IOException {
        String[] w = line.split(" ");
        Screen s = mc.gui.screen();
        switch (w[0]) {
            case "open" -> mc.gui.setScreen(switch (w[1]) {
                case "title" -> new TitleScreen();
                case "pause" -> new PauseScreen();
                default -> config.get();
            });
            case "hover" -> move(s, w);
            case "click" -> {
                if (move(s, w)) s.mouseClicked(mouseX, mouseY, 0);
            }
            case "scroll" -> {
                if (move(s, w)) s.mouseScrolled(mouseX, mouseY, Double.parseDouble(w[3]));
            }
            case "type" -> line.substring(4).strip().chars().forEach(c -> {
                if (mc.gui.screen() != null) mc.gui.screen().charTyped((char) c);
            });
            case "key" -> {
                if (s != null) s.keyPressed(w[1]);
            }
            case "frames" -> {
                for (int i = Integer.parseInt(w[1]); i > 0; i--) frame();
            }
            case "shot" -> {
                frame();
                try (NativeImage img = Screenshot.takeScreenshot(mc.gameRenderer.mainRenderTarget())) {
                    img.writeToFile(Path.of(w[1]));
                }
            }
            case "world" -> {
                mc.gui.setScreen(null);
                mc.openSingleplayer();
                ServerLevel level = mc.getSingleplayerServer().overworld();
                for (int x = -16; x <= 16; x++)
                    for (int y = -8; y <= 0; y++)
                        for (int z = -16; z <= 16; z++) level.setBlockAndUpdate(new BlockPos(x, y, z), Blocks.STONE.defaultBlockState());
            }
            case "blast" -> blast(w[1], new Vec3(Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4])));
            case "wither" -> new WitherBoss(new Vec3(Double.parseDouble(w[1]), Double.parseDouble(w[2]), Double.parseDouble(w[3])))
                .customServerAiStep(mc.getSingleplayerServer().overworld());
            default -> System.out.println("Unknown action: " + line);
        }
    }

    /** Loads the mod as Fabric does: main, then client entrypoints; its config screen through Mod Menu's factory. */
    private static Supplier<Screen> fabric() {
        FabricLoader loader = FabricLoader.getInstance();
        mc.gui.afterInit = s -> ScreenEvents.AFTER_INIT.invoker().afterInit(mc, s, s.width, s.height);
        tick = () -> ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(mc);
        serverTick = () -> ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(mc.getSingleplayerServer());
        loader.getEntrypoints("main", ModInitializer.class).forEach(ModInitializer::onInitialize);
        loader.getEntrypoints("client", ClientModInitializer.class).forEach(ClientModInitializer::onInitializeClient);
        ModMenuApi menu = loader.getEntrypoints("modmenu", ModMenuApi.class).get(0);
        return () -> menu.getModConfigScreenFactory().create(mc.gui.screen());
    }

    /** Loads the mod as NeoForge does: constructs its client mod classes; its config screen through the extension point. */
    private static Supplier<Screen> neoforge() {
        mc.gui.afterInit = s -> NeoForge.EVENT_BUS.post(new ScreenEvent.Init.Post(s, s.widgets(), s.widgets()::add));
        tick = () -> NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        serverTick = () -> NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(mc.getSingleplayerServer()));
        ModList.get().loadMods(Dist.CLIENT);
        ModContainer mod = ModList.get().getModContainerById("havingablast").orElseThrow();
        return () -> mod.getCustomExtension(IConfigScreenFactory.class).orElseThrow().createScreen(mod, mc.gui.screen());
    }

    /** Moves the mouse to the action's X Y; false when no screen is open. */
    private static boolean move(Screen s, String[] w) {
        mouseX = Integer.parseInt(w[1]);
        mouseY = Integer.parseInt(w[2]);
        if (s != null) s.mouseMoved(mouseX, mouseY);
        return s != null;
    }

    /**
     * A blast as the game sets it off, from its source: {@code tnt}, {@code minecart}, {@code creeper},
     * {@code bed} and {@code anchor} (the block there is used up first), {@code crystal},
     * {@code fireball}, {@code wither} (its spawn blast), {@code skull}; any other has no source.
     */
    private static void blast(String source, Vec3 at) {
        ServerLevel level = mc.getSingleplayerServer().overworld();
        if (source.equals("bed") || source.equals("anchor")) {
            level.setBlockAndUpdate(BlockPos.containing(at.x, at.y, at.z), Blocks.AIR.defaultBlockState());
            level.explode(null, new DamageSource("badRespawnPoint"), source.equals("anchor") ? new ExplosionDamageCalculator() {} : null, at, 5, true);
            return;
        }
        Entity by = switch (source) {
            case "tnt" -> new PrimedTnt(level, 0, at.x, at.y, at.z, 0);
            case "minecart" -> new MinecartTNT(at);
            case "creeper" -> new Creeper(at);
            case "crystal" -> new EndCrystal(at);
            case "fireball" -> new LargeFireball(at);
            case "wither" -> new WitherBoss(at);
            case "skull" -> new WitherSkull(at);
            default -> null;
        };
        float radius = switch (source) {
            case "tnt", "minecart" -> 4;
            case "crystal" -> 6;
            case "wither" -> 7;
            case "fireball", "skull" -> 1;
            default -> 3;
        };
        level.explode(by, new DamageSource("explosion"), null, at, radius, source.equals("fireball"));
    }

    /** In a world: how many cells of the ground are empty, and how many blocks the last frame drew in flight. */
    private static String world() {
        if (mc.getSingleplayerServer() == null) return "";
        ServerLevel level = mc.getSingleplayerServer().overworld();
        int missing = 0;
        for (int x = -16; x <= 16; x++)
            for (int y = -8; y <= 0; y++)
                for (int z = -16; z <= 16; z++) if (!level.getBlockState(new BlockPos(x, y, z)).isSolidRender()) missing++;
        int flying = drawn.vertices(RenderTypes.entitySolid(Identifier.fromNamespaceAndPath("minecraft", "textures/atlas/blocks.png"))) / 24;
        return " | world: " + missing + " blocks missing, " + flying + " moving blocks drawn";
    }

    /**
     * One frame: the client tick; in a world, the server tick after it and the level's render pass
     * from a camera over the ground; then the open screen painted.
     */
    static void frame() {
        tick.run();
        if (mc.getSingleplayerServer() != null) {
            mc.level.tick();
            mc.getSingleplayerServer().tickServer();
            serverTick.run();
            drawn = new SubmitNodeCollector();
            DebrisRenderer.world(new Camera(new Vec3(0.5, 8, 20.5), new Quaternionf()), 0, new PoseStack(), drawn);
        }
        mc.gui.render(mouseX, mouseY);
    }
}
