// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.nbt;

/** A number tag; the subclasses fix the type id. */
public abstract class NumericTag implements Tag {
    protected final Number value;

    protected NumericTag(Number value) {
        this.value = value;
    }

    public long getAsLong() { return value.longValue(); }
    public int getAsInt() { return value.intValue(); }
    public short getAsShort() { return value.shortValue(); }
    public byte getAsByte() { return value.byteValue(); }
    public double getAsDouble() { return value.doubleValue(); }
    public float getAsFloat() { return value.floatValue(); }

    @Override
    public Tag copy() { return this; }

    @Override
    public String getAsString() { return String.valueOf(value); }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && ((NumericTag) o).value.equals(value);
    }

    @Override
    public int hashCode() { return value.hashCode(); }

    @Override
    public String toString() { return String.valueOf(value); }
}
