package app.permission;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

public abstract class FragmentBase extends Fragment {

    public FragmentActivity hostActivity = null;

    /**
     * Caches the attaching context for getContext(). It must be a FragmentActivity, or the cast throws ClassCastException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        hostActivity = (FragmentActivity) context;
    }

    @Override
    public Context getContext() {
        Context c = hostActivity;
        return c != null ? c : super.getContext();
    }
}
