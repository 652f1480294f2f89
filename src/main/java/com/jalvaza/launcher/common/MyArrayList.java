package com.jalvaza.launcher.common;

import java.util.ArrayList;

/**
 * Compares with element.equals(o) rather than o.equals(element), so elements that accept another
 * kind of key in equals (a Theme equals its package name) can be found by that key.
 */
public class MyArrayList<E> extends ArrayList<E> {

    private static final long serialVersionUID = 1L;

    @Override
    public int indexOf(Object o) {
        final int size = size();
        for (int i = 0; i < size; i++) {
            E e = get(i);
            if (e == null ? o == null : e.equals(o)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean contains(Object o) {
        return indexOf(o) >= 0;
    }
}
