/*
 * Shows the league table in a list, read from the local database or, when the network is up and
 * the "Table" sync flag in Utils is unset, fetched from the server first. onViewCreated builds the
 * RecyclerView around the shared teams list and then picks a path. On the fetch path,
 * LeagueTableLoadTask downloads on a background thread, and its onPostExecute stores the JSON
 * through saveLeagueTable and saveTeam. getLeagueTableFromDatabase then copies the stored rows
 * into teams for the adapter. The loading layout stays visible until one of these paths hides it,
 * and dbHelper, teams, adapter and loadingLayout are only set in onViewCreated, so every other
 * method needs it to have run first.
 */
package apps.com.lucren.soccerlibrary.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apps.com.lucren.soccerlibrary.R;
import apps.com.lucren.soccerlibrary.adapters.LeagueTableAdapter;
import apps.com.lucren.soccerlibrary.database.DbTeam;
import apps.com.lucren.soccerlibrary.database.databaseHelper;
import apps.com.lucren.soccerlibrary.objects.TableTeam;
import apps.com.lucren.soccerlibrary.utils.Utils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.recyclerview.animators.SlideInLeftAnimator;

import org.json.JSONArray;
import org.json.JSONException;

public class LeagueTableFragment extends Fragment {

    private RecyclerView recyclerView;
    private LeagueTableAdapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Handed to the adapter at creation; getLeagueTableFromDatabase appends to it and then calls
     * notifyDataSetChanged rather than giving the adapter a new list.
     */
    private List<TableTeam> teams;
    private databaseHelper dbHelper;

    private ConstraintLayout loadingLayout;
    private String logTag = "LeagueTableFragment";
    /**
     * Holds the latest fetch so onDestroyView can cancel it; it stays null when onViewCreated
     * starts no fetch.
     */
    LeagueTableLoadTask loadTask=null;


    /**
     * The argument bundle is empty, and nothing in this class reads arguments.
     */
    public static LeagueTableFragment newInstance() {
        LeagueTableFragment fragment = new LeagueTableFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

        /**
         * Appends every stored team to teams as a TableTeam, field by field, in the order saveTeam
         * stored them. Returns false on an empty database without touching the loading layout, so
         * the caller decides whether to fetch or hide it. With rows it notifies the adapter, hides
         * the loading layout and returns true.
         */
        public Boolean getLeagueTableFromDatabase(){
        List<DbTeam> leagueTeams = dbHelper.getAllLeagueTeams();
        boolean succeed=false;
        for(int ii=0;ii<leagueTeams.size();ii++) {
                teams.add(new TableTeam(
                        leagueTeams.get(ii).team,
                        leagueTeams.get(ii).played,
                        leagueTeams.get(ii).win,
                        leagueTeams.get(ii).draw,
                        leagueTeams.get(ii).loss,
                        leagueTeams.get(ii).forward,
                        leagueTeams.get(ii).against,
                        leagueTeams.get(ii).goaldiff,
                        leagueTeams.get(ii).points));
            }
            // An empty table marks "Table" as unsynced, so onViewCreated fetches it again.
            if(leagueTeams.size() == 0) {
                Utils.getInstance().setSyncState("Table",succeed);
                return succeed;
            } // no data found
            else
            adapter.notifyDataSetChanged();
            // Only the non-empty case reaches this line, because the empty case has already
            // returned.
            loadingLayout.setVisibility(View.GONE);
        return true;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(logTag, "onActivityCreated");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.d(logTag, "onAttach");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(logTag, "onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        Log.d(logTag, "onCreateView");
        return inflater.inflate(R.layout.fragment_league_table, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(logTag, "onDestroy");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(logTag, "onDestroyView");
        // Cancelling here keeps onPostExecute from running against a view that is gone.
        // doInBackground may still finish its network call.
        if (loadTask != null)
            loadTask.cancel(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d(logTag, "onDetach");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(logTag, "onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(logTag, "onResume");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d(logTag, "onSaveInstanceState");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(logTag, "onStart");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(logTag, "onStop");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(logTag, "onViewCreated");
        // dbHelper is assigned here, so getLeagueTableFromDatabase and saveLeagueTable can only
        // run after the view is created.
        dbHelper=databaseHelper.getInstance(getActivity());

        loadingLayout=view.findViewById(R.id.preparingData);
        // A new list for each created view, so a re-created view starts from an empty table
        // instead of the previous rows.
        teams = new ArrayList<>();


        recyclerView= view.findViewById(R.id.my_recycler_view);
        recyclerView.setHasFixedSize(true);
        // Nested scrolling is turned off only on Lollipop and older.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            recyclerView.setNestedScrollingEnabled(false);
        }
        recyclerView.setScrollingTouchSlop(RecyclerView.TOUCH_SLOP_DEFAULT);
        recyclerView.setItemAnimator(new SlideInLeftAnimator());
        // Item add and remove animations each last 5000 ms.
        recyclerView.getItemAnimator().setAddDuration(5000);
        recyclerView.getItemAnimator().setRemoveDuration(5000);
        layoutManager=new LinearLayoutManager(this.getContext());
        recyclerView.setLayoutManager(layoutManager);


        adapter =new LeagueTableAdapter(teams,this.getContext());
        recyclerView.setAdapter(adapter);

        // Online and unsynced fetches from the server; every other case reads the database first.
        // Example: online with the flag already true and rows stored shows those rows with no
        // fetch at all.
        if(Utils.getInstance().isNetworkAvailable(getActivity(),getContext()) && !Utils.getInstance().getSyncState("Table")) {
            loadTask = new LeagueTableLoadTask();
            loadTask.execute();
        }
        else
        {
            // An empty database while online triggers one more fetch, which hides the loading
            // layout when it ends. If offline, the loading layout is hidden and nothing is shown.
            if(!getLeagueTableFromDatabase() && Utils.getInstance().isNetworkAvailable(getActivity(),getContext())) {
                loadTask = new LeagueTableLoadTask(); //try again...
                loadTask.execute();
            }
            else
                loadingLayout.setVisibility(View.GONE); // hide loading progress bar
        }
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        Log.d(logTag, "onViewStateRestored");
    }

    /**
     * doInBackground runs on a worker thread and only does the download; onPostExecute runs on the
     * main thread, where saving and touching the views happen.
     */
    class LeagueTableLoadTask extends AsyncTask<Object,Void,String> {
        @Override
        protected String doInBackground(Object... objects) {
            // THREAD_PRIORITY_BACKGROUND is 10 and THREAD_PRIORITY_MORE_FAVORABLE is -1, so the
            // thread runs at 9, one step above plain background.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND+android.os.Process.THREAD_PRIORITY_MORE_FAVORABLE);

            java.net.URL address=null;
            try {
                // A malformed URL is only logged, so address stays null and is passed on as null.
                address = new URL(getResources().getString(R.string.leagueurl));
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            return Utils.getInstance().getDataFromServer(address);
        }

        @Override
        protected void onPostExecute(String s) {
            try {
                // Stored teams are replaced only by a response that parses; otherwise the stored
                // table is shown again.
                saveLeagueTable(s);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            // Runs whether or not saving succeeded, so the stored table is shown and the loading
            // layout hidden in both cases.
            getLeagueTableFromDatabase();
            loadingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Expects a JSON array of rows, one array per team, which replace the stored teams. Each row is
     * stored as it is parsed, so a bad row leaves the earlier rows saved.
     */
    private void saveLeagueTable(String response) throws JSONException {

        // Parsing happens before the delete, so a response that is not a JSON array throws here
        // and the stored teams remain.
        JSONArray jsonResponse = new JSONArray(response);
        dbHelper.deleteAllLeagueTeams();
        for(int ii=0;ii<jsonResponse.length();ii++) {
            saveTeam(jsonResponse.getJSONArray(ii));
        }
        //the server sends an empty json array in case of no data
        if(jsonResponse.length()!=0) {
            // Only a non-empty array sets "Table" synced and copies the temporary config version
            // into the stored one; an empty array leaves the table empty and unsynced, so the next
            // view creation fetches again.
            Utils.getInstance().setSyncState("Table", true);
            Utils.getInstance().setIntPreference(getString(R.string.league_table_cfg_version),
                    Utils.getInstance().getIntPreferenceVal(getString(R.string.league_table_cfg_version_tmp)));
        }
    }

    /**
     * Reads row positions 0 to 8 into team, played, win, draw, loss, forward, against, goaldiff
     * and points, all as strings. A row with fewer than 9 entries throws JSONException before
     * addLeagueTeam, so nothing of that row is stored.
     */
    private void saveTeam(JSONArray jArray) throws JSONException {
        DbTeam aTeam = new DbTeam();
        aTeam.team = jArray.getString(0);
        aTeam.played = jArray.getString(1);
        aTeam.win = jArray.getString(2);
        aTeam.draw =  jArray.getString(3);
        aTeam.loss =  jArray.getString(4);
        aTeam.forward =  jArray.getString(5);
        aTeam.against =  jArray.getString(6);
        aTeam.goaldiff =  jArray.getString(7);
        aTeam.points =  jArray.getString(8);

        dbHelper.addLeagueTeam(aTeam);
    }

}
