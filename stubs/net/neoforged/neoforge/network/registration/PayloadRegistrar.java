// Stand-in for the NeoForge API: only the members this mod calls.
package net.neoforged.neoforge.network.registration;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/** Remembers, per payload type, its codec, its handler and the direction it travels. */
public class PayloadRegistrar {
    public enum Direction { TO_CLIENT, TO_SERVER }

    /**
     * Version and optional are only stored; unlike NeoForge, which checks them against the other
     * side when a connection is set up, nothing here compares them.
     */
    public record Registration(CustomPacketPayload.Type<?> type, StreamCodec<? super RegistryFriendlyByteBuf, ?> codec,
                               IPayloadHandler<?> handler, Direction direction, String version, boolean optional) {
        @Override
        public String toString() { return type.id() + " " + direction + " v" + version + (optional ? " optional" : ""); }
    }

    private static final Map<CustomPacketPayload.Type<?>, Registration> TABLE = new LinkedHashMap<>();

    private final String version;
    private final boolean optional;

    public PayloadRegistrar(String version) {
        this(version, false);
    }

    private PayloadRegistrar(String version, boolean optional) {
        this.version = version;
        this.optional = optional;
    }

    /** Stand-in: every payload type registered so far, in order. */
    public static Map<CustomPacketPayload.Type<?>, Registration> registrations() {
        return Collections.unmodifiableMap(TABLE);
    }

    public static Registration registration(CustomPacketPayload.Type<?> type) { return TABLE.get(type); }

    public PayloadRegistrar optional() { return new PayloadRegistrar(version, true); }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        return put(type, codec, handler, Direction.TO_CLIENT);
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        return put(type, codec, handler, Direction.TO_SERVER);
    }

    private PayloadRegistrar put(CustomPacketPayload.Type<?> type, StreamCodec<? super RegistryFriendlyByteBuf, ?> codec,
                                 IPayloadHandler<?> handler, Direction direction) {
        if (TABLE.containsKey(type)) throw new IllegalStateException("Payload type registered twice: " + type.id());
        TABLE.put(type, new Registration(type, codec, handler, direction, version, optional));
        return this;
    }
}
