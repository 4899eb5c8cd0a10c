/*
 * Collects subtitle search fields (query, tag, IMDb id, movie hash, byte size and a
 * comma-separated language list) and sends them as query parameters to the "/ost" path of the
 * configured server through Ion. The fields are prefilled from launch-intent extras, and the
 * language field falls back to the saved "subtitle_lang" preference. A JSON reply is stored in the
 * static LAST_RESULT and the result screen is opened. When this screen was itself started for a
 * result, the result screen is started with request code 10, and an OK answer from it is passed
 * back to the caller before this screen closes.
 */
package me.lanvania.total.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.nortetra.easyform.EasyTextInputLayout;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.mopub.mobileads.MoPubInterstitial;

import java.util.ArrayList;
import java.util.Collections;

import me.lanvania.total.TotalApp;
import me.lanvania.total.helper.Util;
import me.lanvania.total.pro.R;

public class OpenSubtitlesActivity extends AppCompatActivity  {

    private static final String TAG = "OpenSubtitles";
    private TotalApp app;
    private SharedPreferences sharedPref;

    EasyTextInputLayout language;
    private EasyTextInputLayout query;
    private EasyTextInputLayout tag;
    private EasyTextInputLayout imdbid;
    private EasyTextInputLayout filehash;
    private EasyTextInputLayout filesize;
    private MoPubInterstitial mopubInt;
    private InterstitialAd admobFull;

    private Button submit;

    /**
     * Holds the JSON text of the latest reply. onResult sets it before starting the result screen,
     * whose intent carries only the query string, and it stays set after this activity ends.
     */
    public static String LAST_RESULT = null;

    private void log(String m){
        Log.v(TAG, m);
    }


    /**
     * Reads the query field again when the reply arrives, so edits made while the request ran are
     * what the result screen receives.
     */
    final void onResult(JsonObject result){

        Intent intent = new Intent(this, OpenSubtitlesResultActivity.class);

        intent.putExtra("query", query.getEditText().getText().toString());

        LAST_RESULT = result.toString();

        // getCallingActivity is non-null only when this screen was started for a result, so only
        // then is the result screen chained with code 10 for onActivityResult to forward.
        if (this.getCallingActivity() != null) {
            startActivityForResult(intent, 10);
        } else {
            startActivity(intent);
        }

    }

    /**
     * Each field is sent verbatim, so a blank field goes out as an empty parameter rather than
     * being left out. Calling this again, as the retry dialog does, rereads the fields and opens a
     * new progress dialog.
     */
    final void onSubmit()
    {
        final TotalApp app = (TotalApp) getApplication();

        // The literal is only the fallback for when the "server_host" setting is absent.
        final String server = app.getSetting("server_host", "http://subtitles.example");

        // Indeterminate spinner; it is dismissed first in the callback, whether the request
        // succeeded or failed.
        final MaterialDialog dialog = new MaterialDialog.Builder(this)
                .progress(true, Integer.MAX_VALUE)
                .content(R.string.loading)
                .build();
        dialog.show();

        Builders.Any.B future = Ion.with(getApplication())
                .load(server + "/ost")
                .addQuery("query", query.getEditText().getText().toString())
                .addQuery("tag", tag.getEditText().getText().toString())
                .addQuery("imdbid", imdbid.getEditText().getText().toString())
                .addQuery("moviehash", filehash.getEditText().getText().toString())
                .addQuery("moviebytesize", filesize.getEditText().getText().toString())
                .addQuery("lang", language.getEditText().getText().toString());

        future.asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {
                dialog.dismiss();

                // A failure shows a retry dialog whose action reruns the whole submit and logs the
                // error message as a tracked event. If both the exception and the result are null,
                // the spinner just closes and nothing else happens.
                if(e != null){
                    Util.createRetryDialog(OpenSubtitlesActivity.this,
                            getString(R.string.error_dialog_title), e.getMessage(), new Runnable() {
                        @Override
                        public void run() {
                            onSubmit();
                        }
                    }).show();
                    app.trackButtonHit("sub error: " + e.getMessage());

                }else if(result != null){
                    onResult(result);
                }
            }
        });
    }

    /**
     * Only request code 10 is handled. An OK result is forwarded unchanged to this screen's caller
     * and the form closes, while any other result leaves the form open for another search.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode)
        {
            case 10:
                if (resultCode == RESULT_OK)
                {
                    this.setResult(resultCode, data);
                    this.finish();
                }
                break;
        }
    }


    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_opensubtitles);

        app = (TotalApp) this.getApplication();
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        query = (EasyTextInputLayout) findViewById(R.id.query);
        tag = (EasyTextInputLayout) findViewById(R.id.tag);
        imdbid = (EasyTextInputLayout) findViewById(R.id.imdbid);
        filehash = (EasyTextInputLayout) findViewById(R.id.filehash);
        filesize = (EasyTextInputLayout) findViewById(R.id.filesize);
        language = (EasyTextInputLayout) findViewById(R.id.language);

        submit = (Button) findViewById(R.id.submit);

        // Each present extra overwrites its field. Only the language has a fallback, the stored
        // preference, with an empty string when that is unset.
        if(getIntent() != null){
            if(getIntent().hasExtra("query")){
                query.getEditText().setText(getIntent().getStringExtra("query"));
            }

            if(getIntent().hasExtra("tag")){
                tag.getEditText().setText(getIntent().getStringExtra("tag"));
            }

            if(getIntent().hasExtra("imdbid")){
                imdbid.getEditText().setText(getIntent().getStringExtra("imdbid"));
            }

            if(getIntent().hasExtra("filehash")){
                filehash.getEditText().setText(getIntent().getStringExtra("filehash"));
            }

            if(getIntent().hasExtra("filesize")){
                filesize.getEditText().setText(getIntent().getStringExtra("filesize"));
            }

            if(getIntent().hasExtra("language")){
                language.getEditText().setText(getIntent().getStringExtra("language"));

            } else {
                language.getEditText().setText(sharedPref.getString("subtitle_lang", ""));
            }
        }



        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Focusing the language field opens a multi-choice dialog instead of the keyboard. The
        // field's comma-separated codes are matched against language_values, and each match
        // becomes a preselected index; unknown codes are dropped. For example, "eng,xx" with "eng"
        // at index 3 preselects only index 3.
        language.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {

                    final String[] selected = language.getEditText().getText().toString().split(",");
                    final String[] langKeys = getResources().getStringArray(R.array.language_values);

                    ArrayList<String> langGroupFirst = new ArrayList<>();
                    Collections.addAll(langGroupFirst, langKeys);


                    ArrayList<Integer> preselected = new ArrayList<>();

                    for(String s : selected){
                        if(langGroupFirst.contains(s)){
                            preselected.add(langGroupFirst.indexOf(s));
                        }
                    }

                    Integer prev[] = new Integer[preselected.size()];

                    new MaterialDialog.Builder(OpenSubtitlesActivity.this)
                            .title(R.string.subtitle_languages)
                            .items(R.array.language_entries)
                            .itemsIds(R.array.language_values)
                            .itemsCallbackMultiChoice(preselected.toArray(prev),
                                    new MaterialDialog.ListCallbackMultiChoice() {
                                        @Override
                                        public boolean onSelection(MaterialDialog dialog, Integer[] which, CharSequence[] text) {
                                            return false;
                                        }
                                    })
                            .positiveText(R.string.OK)
                            .negativeText(R.string.cancel)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    // Indices map back to codes through langKeys, so
                                    // language_entries and language_values must list languages in
                                    // the same order. For example, indices 0 and 3 become
                                    // "code0,code3".
                                    final ArrayList<String> langCode = new ArrayList<String>();

                                    Integer[] selected = dialog.getSelectedIndices();

                                    for(int which2 : selected){
                                        langCode.add(langKeys[which2]);
                                    }

                                    language.getEditText().setText(TextUtils.join(",", langCode));

                                }
                            })
                            .onAny(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    language.clearFocus();
                                }
                            })
                            .show();
                }
            }
        });


        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSubmit();
            }
        });
    }
}
