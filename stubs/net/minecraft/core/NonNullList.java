// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.core;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/** A list refusing nulls; withSize() lists are fixed-size and clear() refills the default. */
public class NonNullList<E> extends AbstractList<E> {
    private final List<E> delegate;
    private final E defaultValue;

    protected NonNullList(List<E> delegate, E defaultValue) {
        this.delegate = delegate;
        this.defaultValue = defaultValue;
    }

    public static <E> NonNullList<E> create() { return new NonNullList<>(new ArrayList<>(), null); }

    @SuppressWarnings("unchecked")
    public static <E> NonNullList<E> withSize(int size, E defaultValue) {
        Objects.requireNonNull(defaultValue);
        Object[] filled = new Object[size];
        Arrays.fill(filled, defaultValue);
        return new NonNullList<>(Arrays.asList((E[]) filled), defaultValue);
    }

    @SafeVarargs
    public static <E> NonNullList<E> of(E defaultValue, E... values) {
        return new NonNullList<>(Arrays.asList(values), defaultValue);
    }

    @Override public E get(int index) { return delegate.get(index); }

    @Override public E set(int index, E value) { return delegate.set(index, Objects.requireNonNull(value)); }

    @Override public void add(int index, E value) { delegate.add(index, Objects.requireNonNull(value)); }

    @Override public E remove(int index) { return delegate.remove(index); }

    @Override public int size() { return delegate.size(); }

    @Override
    public void clear() {
        if (defaultValue == null) delegate.clear();
        else for (int i = 0; i < size(); i++) set(i, defaultValue);
    }
}
