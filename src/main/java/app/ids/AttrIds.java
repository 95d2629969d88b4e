/*
 * Keeps raw attribute resource ids as static int arrays grouped by kind, with no logic; each array
 * lists its ids in ascending order.
 */
package app.ids;

public final class AttrIds {

    // Raw attribute resource ids
    public static final int[] colorAttrs = {
        2130969355,
        2130969356,
    };

    /**
     * Twenty-one ids, ascending but with gaps, so no entry can be worked out from its neighbours.
     */
    public static final int[] dimenAttrs = {
        2130968742,
        2130968744,
        2130968745,
        2130968747,
        2130968748,
        2130968749,
        2130968899,
        2130969153,
        2130969173,
        2130969203,
        2130969248,
        2130969299,
        2130969300,
        2130969301,
        2130969302,
        2130969303,
        2130969304,
        2130969305,
        2130969315,
        2130969397,
        2130969581,
    };

    /**
     * Six consecutive ids, from 2130969358 to 2130969363.
     */
    public static final int[] themeAttrs = {
        2130969358,
        2130969359,
        2130969360,
        2130969361,
        2130969362,
        2130969363,
    };

    /**
     * A one-element array, so index 0 is its only valid position.
     */
    public static final int[] sizeAttrs = {
        2130969357,
    };

    public static final int[] shapeAttrs = {
        2130969342,
    };

    public static final int[] layoutAttrs = {
        2130969599,
        2130969600,
    };

    /**
     * Twenty-nine consecutive ids from 2130969407 through 2130969435; entry k holds 2130969407 +
     * k, so index 28 is the last.
     */
    public static final int[] textAttrs = {
        2130969407,
        2130969408,
        2130969409,
        2130969410,
        2130969411,
        2130969412,
        2130969413,
        2130969414,
        2130969415,
        2130969416,
        2130969417,
        2130969418,
        2130969419,
        2130969420,
        2130969421,
        2130969422,
        2130969423,
        2130969424,
        2130969425,
        2130969426,
        2130969427,
        2130969428,
        2130969429,
        2130969430,
        2130969431,
        2130969432,
        2130969433,
        2130969434,
        2130969435,
    };
}
