package me.lanvania.total.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.FrameLayout;

import me.lanvania.total.pro.R;

/**
 * The player alone, full screen, for the media that is playing (the target of the playback
 * notification). Closing the player closes the screen.
 */
public class PlayerActivity extends UtilityActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout layout = new FrameLayout(this);
        layout.setId(R.id.front_layout);
        layout.setBackgroundColor(Color.BLACK);
        setContentView(layout);
        initLayout();
        extras = getIntent().getExtras();
        startMedia();
    }

    @Override
    public void closePlayerView() {
        boolean open = getPlayerView() != null;
        super.closePlayerView();
        if (open) {
            finish();
        }
    }
}
