// Stand-in for NeoForge's mod loader: only the loader's part of the start (shared/STANDIN.md).
package net.neoforged.fml.loading;

import com.google.gson.Gson;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * Loads the mod as NeoForge would: builds the buses, constructs the {@code @Mod} class, registers the
 * {@code @EventBusSubscriber} classes, fires the register step and the mod-bus setup events, and on
 * a client calls the {@code @JeiPlugin} classes. Runs once per JVM.
 */
public final class StandInLoader {
    /** Registry keys in the order the host fills them; every other registry follows. */
    private static final List<ResourceKey<? extends Registry<?>>> ORDER = List.of(
            Registries.SOUND_EVENT, Registries.MOB_EFFECT, Registries.PARTICLE_TYPE, Registries.ARMOR_MATERIAL,
            Registries.DATA_COMPONENT_TYPE, Registries.ATTRIBUTE, Registries.BLOCK, Registries.ENTITY_TYPE,
            Registries.ITEM, Registries.BLOCK_ENTITY_TYPE, Registries.MENU, Registries.CREATIVE_MODE_TAB,
            Registries.STRUCTURE_TYPE, Registries.STRUCTURE_PIECE);

    private static StandInLoader loaded;

    public final Dist dist;
    public final IEventBus modBus = BusBuilder.builder().build();
    public final List<Object> mods = new ArrayList<>();
    private final Set<String> modIds = new LinkedHashSet<>();
    public final List<Class<?>> subscribers = new ArrayList<>();
    /** The mod-bus events fired after the register step, by type, to read what was registered. */
    public final Map<Class<?>, Event> setupEvents = new LinkedHashMap<>();
    public final List<Object> jeiPlugins = new ArrayList<>();

    private StandInLoader(Dist dist) {
        this.dist = dist;
    }

    public static void main(String[] args) {
        StandInLoader loader = start(Arrays.asList(args).contains("--client") ? Dist.CLIENT : Dist.DEDICATED_SERVER);
        loader.report();
        System.exit(0);
    }

    /** Loads the mod once; later calls return the first load, whatever side they ask for. */
    public static synchronized StandInLoader start(Dist dist) {
        if (loaded == null) {
            loaded = new StandInLoader(dist);
            loaded.load();
        }
        return loaded;
    }

    private void load() {
        // The framework mod loads before this one, so its items are registered before any mod code reads them by id.
        io.redspace.ironsspellbooks.registries.ItemRegistry.ARCANE_ESSENCE.get();
        List<Class<?>> classes = scan();
        for (Class<?> cls : classes) {
            if (cls.isAnnotationPresent(Mod.class)) {
                construct(cls);
            }
        }
        Set<Class<?>> modBusEvents = new LinkedHashSet<>();
        for (Class<?> cls : classes) {
            EventBusSubscriber sub = cls.getAnnotation(EventBusSubscriber.class);
            if (sub == null || !Arrays.asList(sub.value()).contains(dist)) {
                continue;
            }
            boolean onModBus = sub.bus() == EventBusSubscriber.Bus.MOD;
            (onModBus ? modBus : NeoForge.EVENT_BUS).register(cls);
            subscribers.add(cls);
            if (onModBus) {
                for (Method m : cls.getDeclaredMethods()) {
                    if (m.isAnnotationPresent(SubscribeEvent.class) && Modifier.isStatic(m.getModifiers())) {
                        modBusEvents.add(m.getParameterTypes()[0]);
                    }
                }
            }
        }
        Set<ResourceKey<?>> keys = new LinkedHashSet<>(ORDER);
        keys.addAll(BuiltInRegistries.all().keySet());
        for (ResourceKey<?> key : keys) {
            modBus.post(new RegisterEvent(key));
        }
        loadData();
        // Fires each event type that a static mod-bus subscriber takes, once, built by its
        // no-argument constructor after all registries are filled; NeoForge fires its own fixed
        // set of events at set stages, whether or not anything listens.
        for (Class<?> type : modBusEvents) {
            if (type != RegisterEvent.class) {
                setupEvents.put(type, post(type));
            }
        }
        if (dist == Dist.CLIENT) {
            for (Class<?> cls : classes) {
                if (cls.isAnnotationPresent(mezz.jei.api.JeiPlugin.class)) {
                    jeiPlugins.add(JeiRuntime.run(newInstance(cls)));
                }
            }
        }
    }

    private void construct(Class<?> cls) {
        try {
            modIds.add(cls.getAnnotation(Mod.class).value());
            // Needs a public constructor taking only an IEventBus; NeoForge also accepts mod
            // constructors that take a ModContainer or a Dist, alone or with the bus.
            mods.add(cls.getConstructor(IEventBus.class).newInstance(modBus));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not construct mod " + cls.getName(), e);
        }
    }

    private Event post(Class<?> type) {
        Event event = (Event) newInstance(type);
        modBus.post(event);
        return event;
    }

    private static Object newInstance(Class<?> type) {
        try {
            var ctor = type.getDeclaredConstructor();
            ctor.setAccessible(true);
            return ctor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not create " + type.getName(), e);
        }
    }

    /**
     * The host's data load: each {@code data/<ns>/worldgen/structure/<name>.json} decoded by its type's codec
     * into the structure registry, then each {@code data/<ns>/tags/<registry>/<name>.json} bound to the
     * registered entries it lists.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void loadData() {
        Registry<Structure> structures = BuiltInRegistries.lookup(Registries.STRUCTURE);
        // Structures go into the global registry once per JVM; Minecraft loads them from data
        // packs into per-world registries.
        dataFiles("worldgen/structure").forEach((id, tree) -> structures.register(id, BuiltInRegistries.STRUCTURE_TYPE
                .get(ResourceLocation.parse((String) tree.get("type"))).codec().decode(tree)));
        for (Map.Entry<ResourceKey<?>, Registry<?>> registry : BuiltInRegistries.all().entrySet()) {
            dataFiles("tags/" + registry.getKey().location().getPath()).forEach((id, tree) -> {
                TagKey tag = TagKey.create((ResourceKey) registry.getKey(), id);
                // Each entry is read as a plain element id and unknown ids are skipped; Minecraft
                // also accepts '#'-prefixed tag references and entries written as objects, and
                // drops a tag whose required entries are missing.
                for (Object entry : (List<Object>) tree.get("values")) {
                    registry.getValue().getHolder(ResourceLocation.parse((String) entry)).ifPresent(h -> h.addTag(tag));
                }
            });
        }
    }

    /** The JSON files {@code data/<ns>/<folder>/<name>.json} in the classes folder, as trees by {@code ns:name}. */
    @SuppressWarnings("unchecked")
    private static Map<ResourceLocation, Map<String, Object>> dataFiles(String folder) {
        Map<ResourceLocation, Map<String, Object>> found = new LinkedHashMap<>();
        try (Stream<Path> namespaces = Files.list(root().resolve("data"))) {
            for (Path namespace : namespaces.sorted().toList()) {
                Path dir = namespace.resolve(folder);
                if (!Files.isDirectory(dir)) {
                    continue;
                }
                try (Stream<Path> files = Files.list(dir)) {
                    for (Path file : files.filter(p -> p.toString().endsWith(".json")).sorted().toList()) {
                        String name = file.getFileName().toString();
                        try (Reader in = Files.newBufferedReader(file)) {
                            found.put(ResourceLocation.fromNamespaceAndPath(namespace.getFileName().toString(),
                                    name.substring(0, name.length() - 5)), new Gson().fromJson(in, Map.class));
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return found;
    }

    /** The classes folder: the mod's classes and its resources. */
    private static Path root() {
        try {
            return Path.of(StandInLoader.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The mod's classes: every class file in the classes folder that carries a loader annotation. */
    private static List<Class<?>> scan() {
        try {
            Path root = root();
            List<Class<?>> found = new ArrayList<>();
            try (Stream<Path> files = Files.walk(root)) {
                for (Path file : files.filter(p -> p.toString().endsWith(".class")).sorted().toList()) {
                    String bytes = new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1);
                    // Matches annotation descriptors as text in the class bytes, read as
                    // ISO-8859-1 so each byte maps to one char; NeoForge finds annotations by
                    // parsing the class files of mod jars.
                    if (bytes.contains("Lnet/neoforged/fml/common/Mod;")
                            || bytes.contains("Lnet/neoforged/fml/common/EventBusSubscriber;")
                            || bytes.contains("Lmezz/jei/api/JeiPlugin;")) {
                        String name = root.relativize(file).toString().replace(file.getFileSystem().getSeparator(), ".");
                        found.add(Class.forName(name.substring(0, name.length() - 6), false, StandInLoader.class.getClassLoader()));
                    }
                }
            }
            return found;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Prints what was registered. */
    public void report() {
        System.out.println("Started as " + dist + ": " + modIds);
        for (Map.Entry<ResourceKey<?>, Registry<?>> e : BuiltInRegistries.all().entrySet()) {
            long own = e.getValue().keySet().stream().filter(id -> modIds.contains(id.getNamespace())).count();
            if (own > 0) {
                System.out.println("  registry " + e.getKey().location() + ": " + own);
            }
        }
        System.out.println("  subscribers: " + subscribers.size());
        for (Map.Entry<Class<?>, Event> e : setupEvents.entrySet()) {
            System.out.println("  " + e.getKey().getSimpleName() + ": " + e.getValue());
        }
        for (Object plugin : jeiPlugins) {
            System.out.println("  JEI: " + plugin);
        }
    }
}
