// Adapter: R8 short name b.b.c.j for androidx.appcompat.app.AppCompatActivity.
package b.b.c;

public class j extends b.o.b.p {
}
