/*
 * A MainActivity variant that opens the data string of its launching intent as soon as the index
 * fragment is created. Intent handling, datasource requests and player resume are turned into
 * no-ops.
 */
package me.lanvania.total.ui.activity;

import android.content.Intent;

import me.lanvania.total.MainActivity;
import me.lanvania.total.ui.fragment.IndexFragment;

public class PanelActivity extends MainActivity {


    @Override
    protected void initIndexFragment() {
        indexFragment = new IndexFragment(this);
        Intent i = getIntent();
        String src = i.getDataString();
        open(src);
    }

    @Override
    protected void initIntent() {
    }

    @Override
    protected void initRequestDatasource() {
        // do nothing
    }

    @Override
    protected void initMainNavigation() {
        super.initMainNavigation();
    }

    @Override
    protected void resumePlayer() {
        // do nothing
    }

}
