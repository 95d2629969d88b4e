// Adapter: R8 short name b.o.b.m for androidx.fragment.app.Fragment (members in b.o.b.Fragment).
package b.o.b;

public class m extends Fragment {
}
