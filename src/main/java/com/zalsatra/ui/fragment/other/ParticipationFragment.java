/*
 * Shows a static participation layout with no data loading; the view is inflated once, cached in
 * rootView, and detached from any earlier parent before each return so the framework can attach it
 * again.
 */
package com.zalsatra.ui.fragment.other;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalsatra.R;
import com.zalsatra.ui.base.BaseTitleFragment;

public class ParticipationFragment extends BaseTitleFragment {
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.participation_fragment, container, false);
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }
}
