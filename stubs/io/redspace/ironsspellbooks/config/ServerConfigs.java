// Stand-in for the spell framework (Iron's Spellbooks): only the members this mod calls.
package io.redspace.ironsspellbooks.config;

import java.util.function.Supplier;

/** The framework's server settings, as plain values. */
public class ServerConfigs {
    public static final Value<Boolean> SPELL_GREIFING = new Value<>(true);

    /** A setting: get() reads it, set() changes it. */
    public static class Value<T> implements Supplier<T> {
        private T value;

        public Value(T value) { this.value = value; }

        @Override
        public T get() { return value; }

        public void set(T value) { this.value = value; }
    }
}
