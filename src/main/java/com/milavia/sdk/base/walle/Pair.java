/*
 * Immutable two-value holder. It can only be made through of, and its final fields are set once in
 * the private constructor.
 */
package com.milavia.sdk.base.walle;

/**
 * 两个值的组合
 */
final class Pair<A, B> {

    private final A first;

    private final B second;

    private Pair(A first, B second) {
        this.first = first;
        this.second = second;
    }

    static <A, B> Pair<A, B> of(A first, B second) {
        return new Pair<>(first, second);
    }

    A getFirst() {
        return first;
    }
}
