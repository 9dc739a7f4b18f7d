/*
 * Holds three public static arrays of integer ids, with five, five and four entries, each array in
 * ascending order.
 */
package app.di2;

public final class ResourceIds {
    public static final int[] attrIdsOne = {2130968736, 2130968737, 2130968738, 2130969401, 2130969402};

    public static final int[] attrIdsTwo = {2130968869, 2130969054, 2130969219, 2130969709, 2130969738};

    public static final int[] attrIdsThree = {2130968921, 2130968993, 2130969282, 2130969294};
}
