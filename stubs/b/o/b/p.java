// Adapter: R8 short name b.o.b.p for androidx.fragment.app.FragmentActivity (made an AppCompatActivity, as the app's activities are).
package b.o.b;

import androidx.appcompat.app.AppCompatActivity;

public class p extends AppCompatActivity {

    /** getSupportFragmentManager() */
    public FragmentManager o() {
        return new FragmentManager(getSupportFragmentManager());
    }
}
