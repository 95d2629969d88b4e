/*
 * Runs SearchFragment's song filter when the keyboard's search action is pressed in the search
 * field, using the field's current text.
 */
package app.ui.fragment;

import android.view.KeyEvent;
import android.widget.TextView;

public class SearchSubmitListener implements TextView.OnEditorActionListener {
    public final SearchFragment fragment;

    public SearchSubmitListener(SearchFragment searchFragment) {
        this.fragment = searchFragment;
    }

    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        // 3 is EditorInfo.IME_ACTION_SEARCH. Any other action returns false, so the default editor
        // handling still applies.
        if (i != 3) {
            return false;
        }
        SearchFragment searchFragment = this.fragment;
        String obj = searchFragment.searchInput.getText().toString();
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(obj);
        searchFragment.filterSongs(stringBuilder.toString());
        // Returning true consumes the action, so the IME does not process it further.
        return true;
    }
}
