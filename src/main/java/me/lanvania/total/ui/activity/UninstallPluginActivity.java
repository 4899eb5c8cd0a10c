/*
 * Shows the title and icon of an installed plugin named by the intent's data string and deletes
 * its folder when the user confirms. The name must resolve inside the plugin folder, and that
 * folder must contain app.js. The script runs in a JSEngine with this screen as the global
 * "Activity", and its getTitle and getIcon values fill the view. Deletion runs in a background
 * task, and a toast and finish() are then posted back to the UI thread.
 */
package me.lanvania.total.ui.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.koushikdutta.ion.Ion;

import java.io.File;
import java.io.IOException;

import me.lanvania.total.TotalApp;
import me.lanvania.total.helper.Util;
import me.lanvania.total.libs.js.JSEngine;
import me.lanvania.total.pro.R;

public class UninstallPluginActivity extends ActionBarActivity {
    private JSEngine jsEngine;
    String pluginTitle;
    private String pluginIcon;
    private TextView title;
    private ImageView icon;
    private Button cancel, ok;

    /**
     * Same containment check as on install: canonical paths plus a trailing separator, so the base
     * itself and siblings such as "plugins2" fail, and any IOException counts as outside.
     */
    private static boolean isInsideFolder(File base, File target) {
        try {
            String basePath = base.getCanonicalPath() + File.separator;
            return target.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_uninstall_plugin);

        icon = (ImageView) findViewById(R.id.icon);
        title = (TextView) findViewById(R.id.title);
        cancel = (Button) findViewById(R.id.cancel);
        ok = (Button) findViewById(R.id.ok);

        final String dataString = getIntent().getDataString();

        if (dataString == null) {
            Toast.makeText(this, "Unknown plugin", Toast.LENGTH_LONG).show();
            finish();
        } else {
            String pluginPath = TotalApp.getPluginPath(this) + "/";
            File appFile = new File(TotalApp.getPluginPath(this) + "/" + dataString + "/app.js");
            // Example: a name of "../x" resolves above the plugin folder and is rejected, and a
            // folder without app.js is treated as not installed.
            if (!isInsideFolder(new File(pluginPath), new File(pluginPath + dataString)) || !appFile.exists()) {
                Toast.makeText(this, "Plugin not found", Toast.LENGTH_LONG).show();
                finish();
            } else {
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });
                // The engine receives this Activity as the global "Activity" before the plugin
                // script is evaluated.
                jsEngine = new JSEngine(this);
                jsEngine.setGlobal("Activity", this);
                try {
                    jsEngine.evalFileOrUrl(appFile.getAbsolutePath());
                    pluginTitle = jsEngine.getString("getTitle");
                    pluginIcon = jsEngine.getString("getIcon");
                } catch (Throwable throwable) {
                    Toast.makeText(this, throwable.getMessage(), Toast.LENGTH_LONG).show();
                    finish();
                    return;
                }

                title.setText(pluginTitle);
                Ion.with(this).load(pluginIcon).intoImageView(icon);

                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new AsyncTask() {
                            @Override
                            protected Object doInBackground(Object[] objects) {
                                // This deletes the whole folder named by the data string; the
                                // listener is set only after that name passed the checks above.
                                Util.delete(new File(TotalApp.getPluginPath(UninstallPluginActivity.this) + "/" + dataString));
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(UninstallPluginActivity.this, "Plugin " + pluginTitle + " uninstalled", Toast.LENGTH_LONG).show();
                                        finish();
                                    }
                                });
                                return null;
                            }
                        }.execute();
                    }
                });
            }
        }
    }
}
