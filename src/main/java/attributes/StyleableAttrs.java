/*
 * Holds one fixed array of attribute ids: two platform attributes, then seven numeric resource
 * ids, in this order.
 */
package attributes;

/**
 * Styleable attribute ids.
 */
public final class StyleableAttrs {

    public static final int[] attrIds = new int[]{
            android.R.attr.orientation,
            android.R.attr.background,
            2130968709,
            2130968938,
            2130969278,
            2130969321,
            2130969382,
            2130969436,
            2130969437
    };
}
