// Adapter: c.d.a.Glide = com.bumptech.glide.Glide; the readable short name of c.d.a.b_2.
package c.d.a;

public class Glide extends b_2 {
}
