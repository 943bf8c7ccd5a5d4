/*
 * Concatenates parts into a new StringBuilder; a null part appends the text "null".
 */
package com.welnora;

/**
 * Builds text.
 */
public final class StringBuilderHelper {
    private StringBuilderHelper() {
    }

    public static StringBuilder build(String... parts) {
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            builder.append(part);
        }
        return builder;
    }
}
