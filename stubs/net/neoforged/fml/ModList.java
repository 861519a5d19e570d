// Stand-in for the host (NeoForge): the loaded mods, "minecraft" (no file here), "neoforge" (here the jar of its event
// bus) and the jars of a mods folder, each read from its META-INF/neoforge.mods.toml.
package net.neoforged.fml;

import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforgespi.language.IModFileInfo;

public class ModList {
    protected static ModList instance;
    protected final List<ModFile> mods = new ArrayList<>();
    public final List<ModContainer> containers = new ArrayList<>();

    public record ModFile(String getModId, String getVersion, Path getFilePath) implements IModFileInfo {
        public ModFile getFile() {
            return this;
        }

        public String versionString() {
            return getVersion;
        }
    }

    public static ModList get() {
        return instance;
    }

    public List<ModFile> getMods() {
        return mods;
    }

    public IModFileInfo getModFileById(String modId) {
        return mods.stream().filter(mod -> mod.getModId().equals(modId)).findAny().orElse(null);
    }

    public boolean isLoaded(String modId) {
        return getModFileById(modId) != null;
    }

    // Lists every jar's mod, then builds each @Mod class with its container, subscribes the @EventBusSubscriber
    // classes of this side to the game bus and lets each mod register its payloads
    public static void load(Path folder, Dist dist, IEventBus gameBus) throws Exception {
        instance = new ModList();
        // The versions are fixed strings here, whereas NeoForge reports the versions actually
        // running.
        instance.mods.add(new ModFile("minecraft", "1.21.1", null));
        instance.mods.add(new ModFile("neoforge", "21.1.0", Path.of(IEventBus.class.getProtectionDomain().getCodeSource().getLocation().toURI())));
        List<Path> jars;
        try (Stream<Path> files = Files.list(folder)) {
            // Mods are ordered by file name here; NeoForge orders them by their declared
            // dependencies.
            jars = files.filter(file -> file.toString().endsWith(".jar")).sorted().toList();
        }
        List<URL> urls = new ArrayList<>();
        for (Path jar : jars) {
            try (JarFile file = new JarFile(jar.toFile())) {
                List<Config> toml = new TomlParser().parse(file.getInputStream(file.getEntry("META-INF/neoforge.mods.toml"))).get("mods");
                // Only the first mod entry of each mods.toml is read here, whereas NeoForge loads
                // every mod the file declares.
                instance.mods.add(new ModFile(toml.get(0).get("modId"), toml.get(0).get("version"), jar));
            }
            urls.add(jar.toUri().toURL());
        }
        ClassLoader loader = new URLClassLoader(urls.toArray(URL[]::new), ModList.class.getClassLoader());
        for (Path jar : jars) {
            try (JarFile file = new JarFile(jar.toFile())) {
                for (JarEntry entry : file.stream().filter(entry -> entry.getName().endsWith(".class")).toList()) {
                    Class<?> type = Class.forName(entry.getName().replace('/', '.').replace(".class", ""), false, loader);
                    Mod mod = type.getAnnotation(Mod.class);
                    if (mod != null) {
                        ModContainer container = new ModContainer(mod.value());
                        instance.containers.add(container);
                        // Only a constructor taking exactly a ModContainer is accepted here;
                        // NeoForge also accepts constructors taking the mod's IEventBus or Dist,
                        // or no arguments.
                        type.getConstructor(ModContainer.class).newInstance(container);
                    }
                    EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
                    if (subscriber != null && (subscriber.value().length == 0 || Arrays.asList(subscriber.value()).contains(dist))) gameBus.register(type);
                }
            }
        }
        for (ModContainer container : instance.containers) container.getEventBus().post(new RegisterPayloadHandlersEvent());
    }
}
