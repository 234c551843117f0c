// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.locale;

import java.util.HashMap;
import java.util.Map;

/** The current language: a plain key -> text map (empty unless a caller fills it). */
public class Language {
    private static Language instance = new Language(new HashMap<>());

    private final Map<String, String> entries;

    protected Language(Map<String, String> entries) {
        this.entries = entries;
    }

    public static Language getInstance() { return instance; }

    public boolean has(String key) { return entries.containsKey(key); }

    public String getOrDefault(String key) { return entries.getOrDefault(key, key); }

    public String getOrDefault(String key, String fallback) { return entries.getOrDefault(key, fallback); }

    /** Stand-in: lets a test or the loader add translations. */
    public void put(String key, String value) { entries.put(key, value); }
}
