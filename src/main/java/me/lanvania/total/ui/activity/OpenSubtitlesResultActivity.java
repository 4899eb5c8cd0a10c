/*
 * Turns the JSON text held in OpenSubtitlesActivity.LAST_RESULT into one map per element of its
 * "data" array and lists them, file name over language, in a two-line list. A missing "data" array
 * gives an empty list plus a toast. Taps index the same rows list the adapter shows, and the tap
 * ends the activity with the chosen row packed into the result intent.
 */
package me.lanvania.total.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import me.lanvania.total.pro.R;

/**
 * Lists the subtitles found by the last search (OpenSubtitlesActivity.LAST_RESULT, a JSON object
 * whose "data" array holds SubFileName, LanguageName, SubDownloadLink and SubEncoding). A pick
 * returns RESULT_OK with the subtitle's link as data and its "encoding" and "title" as extras.
 */
public class OpenSubtitlesResultActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("query"));

        final ArrayList<Map<String, String>> rows = new ArrayList<>();
        JsonObject result = new JsonParser().parse(OpenSubtitlesActivity.LAST_RESULT).getAsJsonObject();
        JsonArray data = result.has("data") ? result.getAsJsonArray("data") : new JsonArray();
        for (JsonElement element : data) {
            JsonObject subtitle = element.getAsJsonObject();
            Map<String, String> row = new HashMap<>();
            for (String key : new String[]{"SubFileName", "LanguageName", "SubDownloadLink", "SubEncoding"}) {
                // A missing key becomes "", so every row holds all four keys and the later reads
                // and the isEmpty check never see null.
                row.put(key, subtitle.has(key) ? subtitle.get(key).getAsString() : "");
            }
            rows.add(row);
        }
        if (rows.isEmpty()) {
            Toast.makeText(this, R.string.no_items, Toast.LENGTH_SHORT).show();
        }

        ListView list = new ListView(this);
        list.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                new String[]{"SubFileName", "LanguageName"}, new int[]{android.R.id.text1, android.R.id.text2}));
        // The position indexes rows directly because SimpleAdapter shows rows in the same order.
        list.setOnItemClickListener((parent, view, position, id) -> {
            Map<String, String> row = rows.get(position);
            Intent intent = new Intent();
            intent.setData(Uri.parse(row.get("SubDownloadLink")));
            intent.putExtra("title", row.get("SubFileName"));
            // Without an "encoding" extra, UtilityActivity falls back to its "subtitle_encoding"
            // setting.
            if (!row.get("SubEncoding").isEmpty()) {
                intent.putExtra("encoding", row.get("SubEncoding"));
            }
            setResult(RESULT_OK, intent);
            finish();
        });
        setContentView(list);
    }
}
