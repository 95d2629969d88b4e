/*
 * Click handler for the search screen's clear button, acting on the SearchFragment's input field.
 */
package app.ui.fragment;

import android.view.View;

import com.zaldetor.musicplayer.ui.activity.MainActivity;

/**
 * First tap clears the search text. A tap with empty text calls popCurrentFragment instead.
 */
public final class SearchClearListener implements View.OnClickListener {
    public final SearchFragment fragment;

    public SearchClearListener(SearchFragment searchFragment) {
        this.fragment = searchFragment;
    }

    @Override
    public final void onClick(View view) {
        SearchFragment searchFragment = this.fragment;
        // Only zero characters count as empty, so a query made of spaces is cleared rather than
        // closing the screen.
        if (searchFragment.searchInput.getText().toString().equals("")) {
            ((MainActivity) searchFragment.hostActivity).popCurrentFragment();
        } else {
            searchFragment.searchInput.setText("");
        }
    }
}
