/*
 * Reads neoforge.mods.toml from the classpath, finds the mixin config file it names and that
 * config's package, and collects the names in its "mixins" and "client" arrays. The two arrays
 * must list three classes between them. Each listed class file must be present on the classpath. A
 * common mixin's bytes must not contain a net/minecraft/client/ reference, while client mixins are
 * only checked to exist. Parsing uses regular expressions over the raw text, not a TOML or JSON
 * parser.
 */
package dev.jonas.arcanecodex.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.Test;

/** neoforge.mods.toml names the mixin config; the config names mixin classes that exist, client-side ones only on the client. */
class MixinConfigTest {
    @Test
    void modsTomlNamesMixinConfigWhoseClassesExist() throws IOException {
        // Read as UTF-8 from the test classpath; the modId check confirms this is the mod's own
        // descriptor.
        String toml = read("META-INF/neoforge.mods.toml");
        assertTrue(toml.contains("modId = \"arcanecodex\""));
        // Takes the first config = "..." assignment in the file; group 1 is the config's resource
        // path.
        Matcher config = Pattern.compile("config\\s*=\\s*\"([^\"]+)\"").matcher(toml);
        assertTrue(config.find());

        String json = read(config.group(1));
        // The package prefix combines with each listed name to form the class's resource path.
        Matcher pkg = Pattern.compile("\"package\"\\s*:\\s*\"([^\"]+)\"").matcher(json);
        assertTrue(pkg.find());
        // A key that is absent yields an empty list, so the total of 3 still holds if all names
        // sit in one array.
        List<String> common = list(json, "mixins"), client = list(json, "client");
        assertEquals(3, common.size() + client.size());
        for (String name : common) {
            // Class files store internal names with slashes, so any constant that mentions a
            // net/minecraft/client/ class shows up as this substring.
            assertFalse(readClass(pkg.group(1), name).contains("net/minecraft/client/"), name + " touches client classes");
        }
        for (String name : client) {
            // Only existence is checked here: readClass fails the test if the class file is
            // missing.
            readClass(pkg.group(1), name);
        }
    }

    private static List<String> list(String json, String key) {
        // Captures the array body up to the first closing bracket, then each quoted string inside
        // it; for "mixins": ["A", "B"] this gives [A, B].
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\\[([^\\]]*)\\]").matcher(json);
        List<String> names = new ArrayList<>();
        if (m.find()) {
            Matcher name = Pattern.compile("\"([^\"]+)\"").matcher(m.group(1));
            while (name.find()) names.add(name.group(1));
        }
        return names;
    }

    /** The class file of a listed mixin (it must exist), as text. */
    private static String readClass(String pkg, String name) throws IOException {
        // Package a.b and name C become a/b/C.class. ISO-8859-1 maps each byte to one char, so a
        // byte sequence in the file survives as the same sequence of characters for the substring
        // check.
        return new String(open((pkg + "." + name).replace('.', '/') + ".class").readAllBytes(), StandardCharsets.ISO_8859_1);
    }

    private static String read(String path) throws IOException {
        return new String(open(path).readAllBytes(), StandardCharsets.UTF_8);
    }

    private static InputStream open(String path) {
        // A missing resource fails the test at once, with its path as the message.
        InputStream in = MixinConfigTest.class.getClassLoader().getResourceAsStream(path);
        assertNotNull(in, path);
        return in;
    }
}
