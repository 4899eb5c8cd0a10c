/*
 * Checks that an ad placed far into a long list survives a garbage collection. A bare adapter of
 * 300 empty rows is wrapped by AdmobRecylerAdapter, an ad view is set at position 200, and
 * System.gc() runs. The wrapped count must still be 300 rows plus the one ad, 301.
 */
package me.lanvania.total.ui.view;

import static me.lanvania.total.ui.fragment.BrowsingScreens.home;
import static org.junit.Assert.assertEquals;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import me.lanvania.total.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdmobRecylerAdapterTest {

    @Test
    public void anAdFarDownALongListStaysAfterAGarbageCollection() {
        MainActivity a = home();
        RecyclerView list = new RecyclerView(a);
        list.setLayoutManager(new LinearLayoutManager(a));
        // Rows hold nothing; only the count of 300 matters, which puts position 200 far down the
        // list.
        RecyclerView.Adapter<RecyclerView.ViewHolder> items = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(new View(a)) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 300;
            }
        };
        AdmobRecylerAdapter ads = new AdmobRecylerAdapter(items, a, list);
        list.setAdapter(ads);
        ads.setAd(200, new View(a));
        System.gc();
        assertEquals(301, ads.getItemCount());
    }
}
