// Adapter: c.d.a.Priority = com.bumptech.glide.Priority; the readable short name of c.d.a.f_2.
package c.d.a;

public class Priority extends f_2 {
}
