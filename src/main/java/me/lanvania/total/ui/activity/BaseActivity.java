package me.lanvania.total.ui.activity;

import android.content.res.Configuration;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's activities: an AppCompatActivity that tells its orientation.
 */
public class BaseActivity extends AppCompatActivity {

    public boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
