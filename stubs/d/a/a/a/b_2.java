// Adapter: d.a.a.a.b_2 = jp.wasabeef.glide.transformations.BlurTransformation (radius, sampling).
package d.a.a.a;

import jp.wasabeef.glide.transformations.BlurTransformation;

public class b_2 extends BlurTransformation {

    public b_2(int radius, int sampling) {
        super(radius, sampling);
    }
}
