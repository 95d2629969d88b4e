// Adapter: R8 short name b.o.b.FragmentManager for androidx.fragment.app.FragmentManager (members in b.o.b.c0).
package b.o.b;

public class FragmentManager extends c0 {

    public FragmentManager(androidx.fragment.app.FragmentManager real) {
        super(real);
    }
}
