// Stand-in for the NeoForge API: only the members this mod calls.
package net.neoforged.neoforge.attachment;

import java.util.function.Supplier;

import com.mojang.serialization.Codec;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

/** A kind of data attached to entities (and other holders); holds the default-value supplier and flags. */
public final class AttachmentType<T> {
    private final Supplier<T> defaultValue;
    private final Codec<T> serializer;
    private final boolean copyOnDeath;
    private final StreamCodec<? super RegistryFriendlyByteBuf, T> syncCodec;

    private AttachmentType(Builder<T> b) {
        this.defaultValue = b.defaultValue;
        this.serializer = b.serializer;
        this.copyOnDeath = b.copyOnDeath;
        this.syncCodec = b.syncCodec;
    }

    public static <T> Builder<T> builder(Supplier<T> defaultValue) {
        return new Builder<>(defaultValue);
    }

    /** A fresh default value. */
    public T defaultValue() { return defaultValue.get(); }

    public Codec<T> serializer() { return serializer; }

    public boolean copyOnDeath() { return copyOnDeath; }

    public StreamCodec<? super RegistryFriendlyByteBuf, T> syncCodec() { return syncCodec; }

    public static final class Builder<T> {
        private final Supplier<T> defaultValue;
        private Codec<T> serializer;
        private boolean copyOnDeath;
        private StreamCodec<? super RegistryFriendlyByteBuf, T> syncCodec;

        private Builder(Supplier<T> defaultValue) {
            this.defaultValue = defaultValue;
        }

        public Builder<T> serialize(Codec<T> codec) {
            this.serializer = codec;
            return this;
        }

        /**
         * Sets the flag with no check; NeoForge's builder throws IllegalStateException here if
         * serialize was not called first.
         */
        public Builder<T> copyOnDeath() {
            this.copyOnDeath = true;
            return this;
        }

        public Builder<T> sync(StreamCodec<? super RegistryFriendlyByteBuf, T> codec) {
            this.syncCodec = codec;
            return this;
        }

        public AttachmentType<T> build() { return new AttachmentType<>(this); }
    }
}
