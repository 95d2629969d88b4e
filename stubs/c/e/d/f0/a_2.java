// Adapter: c.e.d.f0.a_2 = com.google.gson.reflect.TypeToken (field b is its type).
package c.e.d.f0;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class a_2<T> extends TypeToken<T> {
    public final Type b;

    protected a_2() {
        this.b = getType();
    }
}
