/*
 * Shows one pager page holding a zoomable image, or a preview image plus a play button for a
 * video, described by the newline-separated string passed to setData. Call setData before the view
 * is created. onCreateView splits that string, then loads the chosen url with Ion into the
 * TouchImageView. It hides the loading spinner when the load ends. Taps toggle the host activity's
 * system UI, and each touch move reports the zoom state to ImageViewActivity. onSaveInstanceState
 * stores the string so a recreated page can rebuild its view.
 */
package me.lanvania.total.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import me.lanvania.total.TotalApp;
import me.lanvania.total.data.source.Datasource;
import me.lanvania.total.pro.R;
import me.lanvania.total.ui.activity.ImageViewActivity;
import me.lanvania.total.ui.activity.UtilityActivity;
import me.lanvania.total.ui.view.TouchImageView;

public class ImagePagerFragment extends Fragment {
    private static final String BUNDLE_DATA = "data";
    // Newline separated: source url, title, mime type and, for videos, a preview image url; null
    // in a page the system recreates until the saved state gives it back
    private String data;

    public String getTitle(){
        // Returns the second line, e.g. "a.jpg\nBeach\nimage/jpeg" gives "Beach"; returns an empty
        // string when no data is set.
        return data==null?"":data.split("\n")[1];
    }
    public ImagePagerFragment(){}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_imageview, container, false);
        // The saved copy is used only when setData has not already supplied data, so a value set
        // directly wins.
        if (savedInstanceState != null && data == null && savedInstanceState.containsKey(BUNDLE_DATA))
            data = savedInstanceState.getString(BUNDLE_DATA);

        if (data != null) {
            final TouchImageView imageView = (TouchImageView) view.findViewById(R.id.imageView);
            final String[] parts = data.split("\n");
            try {
                view.findViewById(R.id.loading_image).setVisibility(View.VISIBLE);
                String url = parts[0];
                // The third line is the mime type; "video/mp4" takes this branch, while
                // "image/png" keeps the source url.
                if(parts[2].startsWith("video")){
                    ImageButton button = (ImageButton) view.findViewById(R.id.toggle_play_button);
                    button.setVisibility(View.VISIBLE);
                    // For videos the image shown is the fourth-line preview; with only three lines
                    // the url becomes empty, so no image appears.
                    url = parts.length==4?parts[3]:"";
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((UtilityActivity)getActivity()).startMedia(new Datasource(parts[0], new ArrayMap<String, String>()));
                        }
                    });
                }
                // Spaces are escaped before loading, e.g. "my pic.jpg" becomes "my%20pic.jpg".
                Ion.with(imageView.getContext()).load(url.replace(" ", "%20"))
                        .intoImageView(imageView).setCallback(
                                new FutureCallback<ImageView>() {
                                    @Override
                                    public void onCompleted(Exception e, ImageView result) {
                                        // The spinner is hidden whether the load succeeded or
                                        // failed.
                                        view.findViewById(R.id.loading_image).setVisibility(View.GONE);
                                        // Stops here once the fragment is detached and has no
                                        // context.
                                        if (getContext() == null) return;
                                        TotalApp app = (TotalApp)getContext().getApplicationContext();
                                    }
                                }
                        );
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getActivity() != null) {
                            UtilityActivity activity = (UtilityActivity) getActivity();
                            // Action bar visibility stands in for the system UI state: hidden bar
                            // shows the UI, visible bar hides it.
                            if (!activity.getSupportActionBar().isShowing())
                                activity.showSystemUI();
                            else
                                activity.hideSystemUI();
                        }
                    }
                });
                // Fires on each move; the cast requires the host to be an ImageViewActivity.
                imageView.setOnTouchImageViewListener(new TouchImageView.OnTouchImageViewListener() {
                    @Override
                    public void onMove() {
                        ((ImageViewActivity) getActivity()).setInZoom(imageView.isZoomed());
                    }
                });
            } catch (Exception e) {
                // Reached, for example, when data has fewer than three lines; the view is still
                // returned with the spinner visible.
                e.printStackTrace();
            }
        }
        return view;
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is written when the view was never created.
        if (getView() != null)
            outState.putString(BUNDLE_DATA, this.data);
    }
    /**
     * Takes effect only if called before onCreateView, which reads the field once.
     */
    public void setData(String data){
        this.data = data;
    }
}
