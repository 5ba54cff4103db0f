/*
 * Callback that takes one value and can be chained with andThen.
 */
package com.pelrano.Utility;

import java.util.Objects;

public interface Consumer<T> {
    /**
     * Performs this operation on the given argument.
     *
     * @param t the input argument
     */
    void accept(T t);

    default Consumer<T> andThen(Consumer<? super T> after) {
        // A null argument fails when the consumers are composed, not later when the composed
        // consumer is called.
        Objects.requireNonNull(after);
        return (T t) -> { accept(t); after.accept(t); };
    }
}
