/*
 * Shows match results with team crests, filled from the local database or from a JSON download.
 * onViewCreated builds the list around the shared matches list, then chooses a path. With no
 * network, or with the "Results" sync flag set, it reads the table and downloads only when the
 * table is empty and the network is up; otherwise it downloads straight away. A ResultsLoadTask
 * fetches the text on a worker thread, and onPostExecute passes it to saveResults, which rewrites
 * the table and picks a crest drawable per team with getTeamImageRes, and then to
 * getResultsFromDatabase to refill the list. An empty table clears the flag so that a later view
 * creation downloads again.
 */
package apps.com.lucren.soccerlibrary.fragments;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ScrollView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apps.com.lucren.soccerlibrary.R;
import apps.com.lucren.soccerlibrary.adapters.ResultsAdapter;
import apps.com.lucren.soccerlibrary.database.DbMatchResult;
import apps.com.lucren.soccerlibrary.database.databaseHelper;
import apps.com.lucren.soccerlibrary.objects.MatchResult;
import apps.com.lucren.soccerlibrary.utils.Utils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.recyclerview.animators.SlideInUpAnimator;

import org.json.JSONArray;
import org.json.JSONException;

public class ResultsFragment extends Fragment {

    private RecyclerView recyclerView;
    private ResultsAdapter adapter;
    /**
     * The list is typed as Object and shared with the adapter, and holds the stored rows.
     */
    private List<Object> matches = new ArrayList<>();
    private RecyclerView.LayoutManager layoutManager;
    private ConstraintLayout preparingDataLayout;

    databaseHelper dbHelper;
    /**
     * The last started download, kept so onDestroyView can cancel it. It stays null when the table
     * satisfied the view.
     */
    ResultsLoadTask loadTask = null;

    public static ResultsFragment newInstance() {
        ResultsFragment fragment = new ResultsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_results, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling keeps onPostExecute from running, so the results table is not rebuilt after
        // the fragment's view is gone.
        if(loadTask!= null)
            loadTask.cancel(true);
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Needed before either the read below or the task's save, as both go through this helper.
        dbHelper =  databaseHelper.getInstance(getActivity());
        ScrollView container = view.findViewById(R.id.results_container);
        preparingDataLayout = view.findViewById(R.id.preparingData);

        recyclerView = view.findViewById(R.id.my_recycler_view);
        recyclerView.setHasFixedSize(true);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            recyclerView.setNestedScrollingEnabled(false);
        }
        recyclerView.setScrollingTouchSlop(RecyclerView.TOUCH_SLOP_DEFAULT);
        // Rows slide up with a slight overshoot, and adds and removes last 500 ms each.
        recyclerView.setItemAnimator(new SlideInUpAnimator(new OvershootInterpolator(1f)));
        recyclerView.getItemAnimator().setAddDuration(500);
        recyclerView.getItemAnimator().setRemoveDuration(500);
        layoutManager  = new LinearLayoutManager(getContext());

        recyclerView.setLayoutManager(layoutManager);

        // Attached before the read below, because getResultsFromDatabase notifies this adapter
        // when rows are found.
        adapter = new ResultsAdapter(matches, getContext());
        recyclerView.setAdapter(adapter);

        // Online with the flag set, the stored results are shown and a download happens only if
        // none exist. Offline, an empty table hides the overlay and the list stays empty. Online
        // with the flag unset, the download runs at once.
        if (!Utils.getInstance().isNetworkAvailable(getActivity(), getContext()) || Utils.getInstance().getSyncState("Results")) {

            if(!getResultsFromDatabase()) {

                if (Utils.getInstance().isNetworkAvailable(getActivity(), getContext())) {

                    loadTask = new ResultsLoadTask();
                    loadTask.execute();
                }
                // A download that has just been started hides the overlay when it ends.
                else
                    preparingDataLayout.setVisibility(View.GONE);
            }

        }else{

            // The table is not read on this path, so the overlay stays up until onPostExecute
            // hides it.
            loadTask = new ResultsLoadTask();
            loadTask.execute();

        }

    }

    /**
     * Inner class, so it reaches the fragment's resources, dbHelper and list. doInBackground runs
     * off the main thread, onPostExecute on it.
     */
    class ResultsLoadTask extends AsyncTask<Object, Void, String> {

        @Override
        protected void onPostExecute(String result) {
            try {

                // Stored results are replaced only by an answer that parses. A failure keeps them.
                saveResults(result);


            } catch (Throwable e) {
                e.printStackTrace();
            }
            // Runs after any outcome of saving, so the list shows new rows or the earlier ones. An
            // empty table also clears the "Results" flag.
            getResultsFromDatabase();
            // Hidden even when no rows exist, because getResultsFromDatabase leaves the overlay
            // alone in that case.
            preparingDataLayout.setVisibility(View.GONE);
        }

        @Override
        protected String doInBackground(Object... params) {
            // The download thread gets a raised priority.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_DISPLAY);
            URL url = null;
            try {
                // A malformed resource URL is only logged, and url reaches getDataFromServer as
                // null.
                url = new URL(getResources().getString(R.string.resultsUrl));
            }catch(MalformedURLException e1){
                e1.printStackTrace();
            }
            return Utils.getInstance().getDataFromServer(url);

        }
    }


    /**
     * Each inner array holds at least five strings: date at 0, competition at 1, home team at 2,
     * score at 3 and away team at 4. For example, ["d","Cup","X","2-1","Y"] stores home X, away Y
     * and score "2-1", with a crest resolved for each name. The outer array is parsed before
     * deleteAllMatchResults, so text that is not a JSON array throws with the stored results
     * untouched.
     */
    private void saveResults(String json) throws JSONException {


        JSONArray jArray = new JSONArray(json);
        dbHelper.deleteAllMatchResults();

        for (int i = 0; i < jArray.length(); i++) {

            JSONArray jArrayDetails = jArray.getJSONArray(i);

            DbMatchResult result = new DbMatchResult();

            // The team names are kept in locals for the crest lookups below.
            String teamHome = jArrayDetails.getString(2);
            String teamAway = jArrayDetails.getString(4);


            result.teamHome = jArrayDetails.getString(2);
            result.teamAway = jArrayDetails.getString(4);
            result.date = jArrayDetails.getString(0);
            result.score = jArrayDetails.getString(3);
            result.competition = jArrayDetails.getString(1);
            // Stores a drawable resource id as an int, chosen by name, so the row carries its
            // crest without a lookup at display time.
            result.imgTeamHome = getTeamImageRes(teamHome);
            result.imgTeamAway = getTeamImageRes(teamAway);

            dbHelper.addMatchResult(result);

        }

        // Only a non-empty answer sets the "Results" flag and copies results_cfg_version_tmp into
        // results_cfg_version. An empty array leaves the table empty, and getResultsFromDatabase
        // then clears the flag.
        if(jArray.length() != 0){
            Utils.getInstance().setSyncState("Results", true);
            Utils.getInstance().setIntPreference(getString(R.string.results_cfg_version),
                    Utils.getInstance().getIntPreferenceVal(getString(R.string.results_cfg_version_tmp)));
        }

    }

    /**
     * Replaces the shown list with the stored rows and returns whether any existed.
     */
    public Boolean getResultsFromDatabase() {

        List<DbMatchResult> matchResultsList = dbHelper.getAllMatchResults();
        // Cleared and refilled in place, because the adapter holds this same list.
        matches.clear();

        for (int i = 0; i < matchResultsList.size(); i++) {

            // Each stored row becomes a MatchResult with the crest ids saved earlier.
            matches.add(new MatchResult(
                    matchResultsList.get(i).teamHome,
                    matchResultsList.get(i).teamAway,
                    matchResultsList.get(i).date,
                    matchResultsList.get(i).score,
                    matchResultsList.get(i).competition,
                    matchResultsList.get(i).imgTeamHome,
                    matchResultsList.get(i).imgTeamAway));
        }

        // When nothing is stored the list is already cleared, but the adapter is not notified and
        // the overlay is left to the caller.
        if (matchResultsList.size() == 0) {

            Utils.getInstance().setSyncState("Results", false);
            return false;
        } else {

            adapter.notifyDataSetChanged();
            preparingDataLayout.setVisibility(View.GONE);

            return true;
        }

    }

    /**
     * Compares the name with twenty team strings in order, and the first exact, case-sensitive
     * match picks its drawable. For example, a name equal to R.string.team03 gives
     * R.drawable.team03. Any other name, including an empty one, gets R.drawable.noclub.
     */
    private int getTeamImageRes(String team) {

        return team.equals(getString(R.string.team01)) ? R.drawable.team01 :
               team.equals(getString(R.string.team02)) ? R.drawable.team02 :
               team.equals(getString(R.string.team03)) ? R.drawable.team03 :
               team.equals(getString(R.string.team04)) ? R.drawable.team04 :
               team.equals(getString(R.string.team05)) ? R.drawable.team05 :
               team.equals(getString(R.string.team06)) ? R.drawable.team06 :
               team.equals(getString(R.string.team07)) ? R.drawable.team07 :
               team.equals(getString(R.string.team08)) ? R.drawable.team08 :
               team.equals(getString(R.string.team09)) ? R.drawable.team09 :
               team.equals(getString(R.string.team10)) ? R.drawable.team10 :
               team.equals(getString(R.string.team11)) ? R.drawable.team11 :
               team.equals(getString(R.string.team12)) ? R.drawable.team12 :
               team.equals(getString(R.string.team13)) ? R.drawable.team13 :
               team.equals(getString(R.string.team14)) ? R.drawable.team14 :
               team.equals(getString(R.string.team15)) ? R.drawable.team15 :
               team.equals(getString(R.string.team16)) ? R.drawable.team16 :
               team.equals(getString(R.string.team17)) ? R.drawable.team17 :
               team.equals(getString(R.string.team18)) ? R.drawable.team18 :
               team.equals(getString(R.string.team19)) ? R.drawable.team19 :
               team.equals(getString(R.string.team20)) ? R.drawable.team20 :
                       R.drawable.noclub;
    }

}
