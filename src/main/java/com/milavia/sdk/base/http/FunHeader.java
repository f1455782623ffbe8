/*
 * Holds HTTP headers as one flat array of name/value pairs. A Builder collects pairs in a list,
 * build() copies them into a fixed array, and newBuilder() copies them back out for edits, so a
 * built header never changes.
 */
package com.milavia.sdk.base.http;

import java.util.ArrayList;
import java.util.List;

/**
 * 不可变的请求头列表，同名的头可以有多个值，按名字查找时不区分大小写
 */
public final class FunHeader {

    // name0, value0, name1, value1 ...
    private final String[] namesAndValues;

    private FunHeader(Builder builder) {
        this.namesAndValues = builder.namesAndValues.toArray(new String[0]);
    }

    /**
     * 返回最后一个同名头的值，没有时返回 null
     */
    public String get(String name) {
        // Scans backwards by pairs, so the latest of several duplicates wins: after add("A","1")
        // and add("a","2"), get("A") returns "2".
        for (int i = namesAndValues.length - 2; i >= 0; i -= 2) {
            if (namesAndValues[i].equalsIgnoreCase(name)) {
                return namesAndValues[i + 1];
            }
        }
        return null;
    }

    public int size() {
        return namesAndValues.length / 2;
    }

    /**
     * The index counts pairs, not array slots; an index at or past size() throws.
     */
    public String name(int index) {
        return namesAndValues[index * 2];
    }

    public String value(int index) {
        return namesAndValues[index * 2 + 1];
    }

    public Builder newBuilder() {
        Builder builder = new Builder();
        for (String s : namesAndValues) {
            builder.namesAndValues.add(s);
        }
        return builder;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < size(); i++) {
            // Writes one "name: value" line per pair, in insertion order.
            sb.append(name(i)).append(": ").append(value(i)).append('\n');
        }
        return sb.toString();
    }

    public static final class Builder {

        private final List<String> namesAndValues = new ArrayList<>();

        public Builder() {
        }

        /**
         * 替换同名的全部头
         */
        public Builder set(String name, String value) {
            // The new pair lands at the end, after all remaining pairs.
            removeAll(name);
            return add(name, value);
        }

        /**
         * 追加一个头，不影响已有的同名头
         */
        public Builder add(String name, String value) {
            namesAndValues.add(name);
            namesAndValues.add(value);
            return this;
        }

        public Builder removeAll(String name) {
            // Walking from the end removes pairs without shifting the ones still to visit. The
            // value at i+1 goes first so that the name stays at i for the second remove.
            for (int i = namesAndValues.size() - 2; i >= 0; i -= 2) {
                if (namesAndValues.get(i).equalsIgnoreCase(name)) {
                    namesAndValues.remove(i + 1);
                    namesAndValues.remove(i);
                }
            }
            return this;
        }

        public FunHeader build() {
            return new FunHeader(this);
        }
    }
}
