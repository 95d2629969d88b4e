/*
 * Shows one numbered step of the guide. newInstance stores the page index in the arguments Bundle.
 * onCreateView inflates the layout, and onViewCreated reads the index back and fills the step
 * counter and the step text from the widget_guide_steps array.
 */
package app.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaldetor.music.musicplayer.R;

import app.permission.FragmentBase;

/**
 * One page of the guide AddWidgetFragment shows when the launcher can't pin a widget: the step
 * number and what to do at that step.
 */
public class PagerWidgetFragment extends FragmentBase {
    public static final String KEY_PAGE = "KEY_PAGE";

    public static PagerWidgetFragment newInstance(int page) {
        PagerWidgetFragment fragment = new PagerWidgetFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_PAGE, page);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pager_widget, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // With no arguments or no stored key, the page falls back to 0, the first step.
        int page = getArguments() != null ? getArguments().getInt(KEY_PAGE, 0) : 0;
        // The page must lie within 0 to steps.length - 1, or steps[page] throws. The counter is
        // 1-based: page 2 of 5 steps shows "3/5".
        String[] steps = getResources().getStringArray(R.array.widget_guide_steps);
        ((TextView) view.findViewById(R.id.tv_step_widget)).setText((page + 1) + "/" + steps.length);
        ((TextView) view.findViewById(R.id.tv_guide_widget)).setText(steps[page]);
    }
}
