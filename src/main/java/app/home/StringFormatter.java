/*
 * Formats a pattern with the first count arguments and fails, naming the given expression text, if
 * the result is null.
 */
package app.home;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;

public final class StringFormatter {
    public static String format(Object[] args, int count, String pattern, String expression) {
        // Arrays.copyOf pads with nulls when count exceeds the array length, drops extra arguments
        // when it is smaller, and throws when count is negative.
        Object[] copiedArgs = Arrays.copyOf(args, count);
        String format = String.format(pattern, copiedArgs);
        Intrinsics.checkNotNullExpressionValue(format, expression);
        return format;
    }
}
