/*
 * Shows stored news items in a list, read only from the local database, with no download here.
 * onViewCreated builds the RecyclerView around newsItems and calls getNewsFromDatabase with "ALL".
 * That call may swap this source for the sources selected in SoccerMainActivity's static filter
 * lists, removes old news, refills newsItems in place and refreshes the adapter through
 * updateNewsItem. getNewsFromDatabase is public and can be called again to reload, but it relies
 * on dbHelper, the adapter and loadingLayout set in onViewCreated.
 */
package apps.com.lucren.soccerlibrary.fragments;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apps.com.lucren.soccerlibrary.R;
import apps.com.lucren.soccerlibrary.activity.SoccerMainActivity;
import apps.com.lucren.soccerlibrary.adapters.NewsAdapter;
import apps.com.lucren.soccerlibrary.database.DbNews;
import apps.com.lucren.soccerlibrary.database.databaseHelper;
import apps.com.lucren.soccerlibrary.objects.NewsItem;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.recyclerview.animators.SlideInLeftAnimator;

public class NewsFragment extends Fragment {
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    private ConstraintLayout loadingLayout;

    databaseHelper dbHelper;
    /**
     * Positions into SoccerMainActivity.syncedNewsSourcesToFilter, taken from
     * newsFilterItemsSelected on each load and cast to int when used.
     */
    ArrayList newsFilterItems;

    /**
     * The same list object goes to NewsAdapter, so it is cleared and refilled in place and never
     * replaced.
     */
    private List<Object> newsItems = new ArrayList<>();


    public static NewsFragment newInstance() {

        NewsFragment fragment = new NewsFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * When filter positions are selected, the passed source is replaced by a quoted,
     * comma-separated list of source names. Example: positions [2, 0] with synced names A, B, C
     * give "C","A" with the quotes included. With no selection the passed value, "ALL" from
     * onViewCreated, is used unchanged.
     */
    public void  getNewsFromDatabase(String newsSource) {
        List<DbNews> news;
        newsFilterItems= SoccerMainActivity.newsFilterItemsSelected;
        // Names are copied into an array so the selected positions can be looked up directly; a
        // position outside it throws ArrayIndexOutOfBoundsException.
        String[] syncedSourceNames=new String[SoccerMainActivity.syncedNewsSourcesToFilter.size()];
        for(int ii=0;ii<SoccerMainActivity.syncedNewsSourcesToFilter.size();ii++)
            syncedSourceNames[ii]=SoccerMainActivity.syncedNewsSourcesToFilter.get(ii).toString();
        if (newsFilterItems != null && !newsFilterItems.isEmpty()) {
            Log.d("NewsFilter","Filtered news.");
            StringBuilder strFilter = new StringBuilder("\"");
            for (int ii = 0; ii < newsFilterItems.size(); ii++) {
                if (ii > 0)
                    strFilter.append(",\"");
                strFilter.append(syncedSourceNames[(int) newsFilterItems.get(ii)]);
                strFilter.append("\"");
            }
            newsSource = strFilter.toString();
        }
        Log.d("NewsFilter","newsSource ="+newsSource);

        dbHelper.deleteOldNews();  //delete old news from DB

        news = dbHelper.getNews(newsSource);

        // The database work above still runs when detached; only the list and view updates are
        // skipped, since updateNewsItem needs getActivity().
        if(isAdded()) {
            newsItems.clear();
            try {
                for (int ii = 0; ii < news.size(); ii++) {
                        newsItems.add(new NewsItem(
                                news.get(ii).title,
                                news.get(ii).site,
                                news.get(ii).date,
                                news.get(ii).shrtDescription,
                                news.get(ii).link,
                                R.mipmap.ic_launcher,
                                news.get(ii).image));
                    // Called once per added item, so the adapter is notified as each row is
                    // appended.
                    updateNewsItem();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            // Runs also when news is empty or a row failed, so an attached fragment always gets
            // its adapter refreshed and the loading layout hidden.
            updateNewsItem();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
            return inflater.inflate(R.layout.fragment_news, container, false);
        }

     @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        dbHelper=databaseHelper.getInstance(getActivity());

        ScrollView scrollView=view.findViewById(R.id.news_container);
        loadingLayout=view.findViewById(R.id.preparingData);

        recyclerView= view.findViewById(R.id.my_recycler_view);
        recyclerView.setHasFixedSize(true);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            recyclerView.setNestedScrollingEnabled(false);
        }
        recyclerView.setScrollingTouchSlop(RecyclerView.TOUCH_SLOP_DEFAULT);
            recyclerView.setItemAnimator(new SlideInLeftAnimator());
            recyclerView.getItemAnimator().setAddDuration(1000);
            recyclerView.getItemAnimator().setRemoveDuration(500);


        layoutManager=new LinearLayoutManager(this.getContext());
        recyclerView.setLayoutManager(layoutManager);
        adapter=new NewsAdapter(newsItems,this.getContext());
        recyclerView.setAdapter(adapter);
            getNewsFromDatabase("ALL");  //ALL
    }

    /**
     * notifyDataSetChanged is posted to the UI thread, but the loading layout is hidden directly,
     * so this method still has to be called on the main thread.
     */
    public void updateNewsItem(){

        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }

         loadingLayout.setVisibility(View.GONE);
    }

}
