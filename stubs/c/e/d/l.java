// Adapter: c.e.d.l = com.google.gson.GsonBuilder (a final class, so wrapped; field i is its escapeHtmlChars flag).
package c.e.d;

import com.google.gson.GsonBuilder;

public class l {
    public final GsonBuilder builder = new GsonBuilder();
    public boolean i = true;

    public k a() {
        if (!i) {
            builder.disableHtmlEscaping();
        }
        return new k(builder.create());
    }
}
