// Adapter: R8 short name b.o.b.BackStackRecord for androidx.fragment.app.BackStackRecord (members in b.o.b.a_2).
package b.o.b;

public class BackStackRecord extends a_2 {

    public BackStackRecord(FragmentManager manager) {
        super(manager);
    }
}
