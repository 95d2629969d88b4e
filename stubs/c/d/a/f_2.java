// Adapter: c.d.a.f_2 = com.bumptech.glide.Priority (a final enum, so this class holds the value the code names).
package c.d.a;

public class f_2 {
    public static final com.bumptech.glide.Priority HIGH = com.bumptech.glide.Priority.HIGH;
}
