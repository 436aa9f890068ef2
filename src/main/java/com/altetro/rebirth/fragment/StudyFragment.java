/*
 * Shows the study menu items in a grid and opens the tapped one. The adapter is created in
 * onActivityCreated, then refresh asks HomeFragment.loadMenus to fill it with the STUDY_MENU
 * items; taps hand the item to HomeFragment.open. The static self lets other code call refresh,
 * and it is cleared on destroy only if it still points here.
 */
package com.altetro.rebirth.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.altetro.rebirth.R;
import com.altetro.rebirth.adapter.HomeAdapter;
import com.altetro.rebirth.base.BaseFragment;
import com.altetro.rebirth.bean.AppItem;

/**
 * 学习: the study features (resources, materials, articles...) of the server's menu list.
 */
public class StudyFragment extends BaseFragment {

    public static StudyFragment self;

    private HomeAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_study, null);
        return mainView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        self = this;
        GridView gv_study = (GridView) findViewById(R.id.gv_study);
        adapter = new HomeAdapter(getActivity());
        gv_study.setAdapter(adapter);
        gv_study.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Items come from the adapter filled by loadMenus and are read back as AppItem.
                HomeFragment.open(getActivity(), (AppItem<?>) parent.getItemAtPosition(position));
            }
        });
        // Must follow the adapter's creation, since refresh passes adapter to loadMenus.
        refresh();
    }

    /** Reloads the menus of the current role. */
    public void refresh() {
        HomeFragment.loadMenus(getActivity(), HomeFragment.STUDY_MENU, adapter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (self == this) {
            self = null;
        }
    }
}
