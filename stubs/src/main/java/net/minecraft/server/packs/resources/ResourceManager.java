// Stand-in for the game's ResourceManager: the files of pack folders laid out as <type>/<namespace>/<path>,
// later packs over earlier ones, then the mods' own files on the classpath.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;

public class ResourceManager {
    private final String type;
    private final List<Path> packs;

    public ResourceManager(String type, List<Path> packs) {
        this.type = type;
        this.packs = packs;
    }

    public Map<ResourceLocation, Resource> listResources(String folder, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, Resource> found = new TreeMap<>();
        // Scans only the pack folders, so unlike getResource below and the game's manager, files
        // of the mods on the classpath are never listed.
        for (Path pack : packs) {
            for (Path namespace : walk(pack.resolve(type), 1)) {
                for (Path file : walk(namespace.resolve(folder), Integer.MAX_VALUE)) {
                    String path = namespace.relativize(file).toString().replace('\\', '/');
                    ResourceLocation id = ResourceLocation.tryParse(namespace.getFileName() + ":" + path);
                    if (id != null && Files.isRegularFile(file) && filter.test(id)) {
                        found.put(id, Resource.of(file));
                    }
                }
            }
        }
        return found;
    }

    public Optional<Resource> getResource(ResourceLocation id) {
        String path = type + "/" + id.getNamespace() + "/" + id.getPath();
        for (int i = packs.size() - 1; i >= 0; i--) {
            Path file = packs.get(i).resolve(path);
            if (Files.isRegularFile(file)) {
                return Optional.of(Resource.of(file));
            }
        }
        return Optional.ofNullable(ResourceManager.class.getResource("/" + path)).map(Resource::new);
    }

    private static List<Path> walk(Path folder, int depth) {
        if (!Files.isDirectory(folder)) {
            return List.of();
        }
        try (Stream<Path> paths = Files.walk(folder, depth)) {
            return paths.filter(path -> !path.equals(folder)).sorted().toList();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
