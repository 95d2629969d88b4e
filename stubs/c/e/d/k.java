// Adapter: c.e.d.k = com.google.gson.Gson (a final class, so wrapped).
package c.e.d;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class k {
    public final Gson gson;

    public k(Gson gson) {
        this.gson = gson;
    }

    public Object b(String json, Type type) {
        return gson.fromJson(json, type);
    }

    public String f(Object src) {
        return gson.toJson(src);
    }
}
