/*
 * Shows upcoming matches in a list and, when online, a live-score card, with a button that
 * rebuilds the whole view. onViewCreated wires the views and adapter. If online and "Matches" is
 * unsynced it runs NextMatchesLoadTask; otherwise it reads the database through
 * getMatchesFromDatabase and fetches when that is empty and the network is up. A fetched JSON
 * array is stored by saveMatches, which turns team names into drawables with getTeamDrawable, and
 * the list is then read back from the database. Separately, LiveScoreLoadTask fetches a
 * comma-separated score line and either fills the card or hides it. The matches list is shared
 * with the adapter and is cleared and refilled in place.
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
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apps.com.lucren.soccerlibrary.R;
import apps.com.lucren.soccerlibrary.adapters.NextMatchAdapter;
import apps.com.lucren.soccerlibrary.database.DbMatch;
import apps.com.lucren.soccerlibrary.database.databaseHelper;
import apps.com.lucren.soccerlibrary.objects.Match;
import apps.com.lucren.soccerlibrary.utils.Utils;

import com.bumptech.glide.Glide;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.recyclerview.animators.SlideInUpAnimator;

import org.json.JSONArray;
import org.json.JSONException;

public class NextMatchFragment extends Fragment implements View.OnClickListener{
    private RecyclerView recyclerView;
    private NextMatchAdapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    databaseHelper dbHelper;
    private ConstraintLayout loadingLayout;
    private TextView noMatchesText;

    /**
     * Passed to NextMatchAdapter once; getMatchesFromDatabase clears and refills this same list,
     * so it must not be reassigned.
     */
    private List<Object> matches = new ArrayList<>();
    /**
     * Kept so onDestroyView can cancel the matches fetch; null until onViewCreated starts one.
     */
    NextMatchesLoadTask matchesTask=null;
    LiveScoreLoadTask liveScoreTask=null;
    private LinearLayout liveScoreLayout;
    private TextView homeTeamText;
    private TextView homeScoreText;
    private TextView awayTeamText;
    private TextView awayScoreText;
    private TextView liveTimeText;
    private ImageView homeImage;
    private ImageView awayImage;
    private Button refreshButton;
    /**
     * Captured in onViewCreated and used later by LiveScoreLoadTask to load team images with
     * Glide.
     */
    private Context context;

    /**
     * The bundle is empty, and nothing in this class reads arguments.
     */
    public static NextMatchFragment newInstance() {
        NextMatchFragment fragment= new NextMatchFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;

    }
    /**
     * Fills the adapter list with the stored matches only. Returns false, marks
     * "Matches" unsynced and shows the "no matches" text when the database is empty.
     */
    public Boolean getMatchesFromDatabase(){
        List<DbMatch> dbMatches= dbHelper.getAllMatches();
        boolean succeed=false;
        matches.clear();
        for(int ii=0;ii<dbMatches.size();ii++) {
            matches.add(new Match(
                    dbMatches.get(ii).teamHome,
                    dbMatches.get(ii).teamAway,
                    dbMatches.get(ii).date,
                    dbMatches.get(ii).competition,
                    dbMatches.get(ii).imgTeamHome,
                    dbMatches.get(ii).imgTeamAway));
        }
        if(dbMatches.size()==0){
            Utils.getInstance().setSyncState("Matches",succeed);
            // The loading layout is left visible here; onViewCreated or onPostExecute decides
            // whether to fetch again or hide it.
            noMatchesText.setVisibility(View.VISIBLE);
            return succeed;
        } //No matches found
        else
        {
            noMatchesText.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
            loadingLayout.setVisibility(View.GONE);
        }
        return true;
    }
    /**
     * Only refreshButton is given this listener, so every click here is a refresh.
     */
    @Override
    public void onClick(View v) {
        // Detaching and then re-attaching destroys the view and creates it again, so onViewCreated
        // runs again and rechecks the sync state and live score. They are two transactions: within
        // one, the fragment library keeps the view.
        getFragmentManager().beginTransaction().detach(this).commitNow();
        getFragmentManager().beginTransaction().attach(this).commitNow();

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_next_match, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the matches task is cancelled here, with the view it fills. The live-score task can
        // still finish and update views after the view is gone.
        if(matchesTask!=null)
            matchesTask.cancel(true);
    }

    @Override
    public void onStart() {
        super.onStart();
    } 

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        dbHelper=databaseHelper.getInstance(getActivity());

        ScrollView scrollView=view.findViewById(R.id.nextmatch_container);
        noMatchesText=view.findViewById(R.id.noMatches);

        liveScoreLayout=view.findViewById(R.id.livescore_card);
        homeTeamText=view.findViewById(R.id.textViewHome);
        homeScoreText=view.findViewById(R.id.textViewScoreHome);
        awayTeamText=view.findViewById(R.id.textViewAway);
        awayScoreText=view.findViewById(R.id.textViewScoreAway);
        liveTimeText=view.findViewById(R.id.livescoreTime);
        homeImage=view.findViewById(R.id.imageViewHome);
        awayImage=view.findViewById(R.id.imageViewAway);
        // The button registered below as the refresh trigger.
        refreshButton=view.findViewById(R.id.button2);

        loadingLayout=view.findViewById(R.id.preparingData);
        refreshButton.setOnClickListener(this);
        recyclerView= view.findViewById(R.id.my_recycler_view);
        recyclerView.setHasFixedSize(true);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            recyclerView.setNestedScrollingEnabled(false);
        }
        recyclerView.setScrollingTouchSlop(RecyclerView.TOUCH_SLOP_DEFAULT);
        // Items slide up with an overshoot of tension 1 and take 500 ms to add or remove.
        recyclerView.setItemAnimator(new SlideInUpAnimator(new OvershootInterpolator(1f)));
        recyclerView.getItemAnimator().setAddDuration(500);
        recyclerView.getItemAnimator().setRemoveDuration(500);

        context= getContext();

        layoutManager=new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);

        adapter=new NextMatchAdapter(matches,context);
        recyclerView.setAdapter(adapter);

        // Example: online, flag true and two stored matches shows the two with no fetch. Online,
        // flag true but an empty table clears the flag inside getMatchesFromDatabase and fetches.
        // Offline with an empty table shows the no-matches text and hides the loading layout.
        if(Utils.getInstance().isNetworkAvailable(getActivity(), getContext()) && !Utils.getInstance().getSyncState("Matches")) {
            matchesTask = new NextMatchesLoadTask();
            matchesTask.execute();
        }
        else{
            if(!getMatchesFromDatabase() && Utils.getInstance().isNetworkAvailable(getActivity(),getContext())) {
                matchesTask = new NextMatchesLoadTask(); //try again...
                matchesTask.execute();
            }
            else
                loadingLayout.setVisibility(View.GONE); // hide loading progress bar
        }

        // The live score is requested on every view creation while online, regardless of which
        // path the matches took; offline, the card keeps the visibility set by the layout.
        if(Utils.getInstance().isNetworkAvailable(getActivity(), context)) {
            liveScoreTask = new LiveScoreLoadTask();
            liveScoreTask.execute();
        }



}
    /**
     * Compares the name with the team01 to team25 string resources in order and returns the
     * drawable of the first equal one, or noclub when none is equal. The comparison is exact and
     * case-sensitive, so a name with an extra space gets noclub, and a null name throws
     * NullPointerException.
     */
    private int getTeamDrawable(String team){

        return team.equals(getString(R.string.team01))?R.drawable.team01:
                team.equals(getString(R.string.team02))?R.drawable.team02:
                        team.equals(getString(R.string.team03))?R.drawable.team03:
                                team.equals(getString(R.string.team04))?R.drawable.team04:
                                        team.equals(getString(R.string.team05))?R.drawable.team05:
                                                team.equals(getString(R.string.team06))?R.drawable.team06:
                                                        team.equals(getString(R.string.team07))?R.drawable.team07:
                                                                team.equals(getString(R.string.team08))?R.drawable.team08:
                                                                        team.equals(getString(R.string.team09))?R.drawable.team09:
                                                                                team.equals(getString(R.string.team10))?R.drawable.team10:
                                                                                        team.equals(getString(R.string.team11))?R.drawable.team11:
                                                                                                team.equals(getString(R.string.team12))?R.drawable.team12:
                                                                                                        team.equals(getString(R.string.team13))?R.drawable.team13:
                                                                                                                team.equals(getString(R.string.team14))?R.drawable.team14:
                                                                                                                        team.equals(getString(R.string.team15))?R.drawable.team15:
                                                                                                                                team.equals(getString(R.string.team16))?R.drawable.team16:
                                                                                                                                        team.equals(getString(R.string.team17))?R.drawable.team17:
                                                                                                                                                team.equals(getString(R.string.team18))?R.drawable.team18:
                                                                                                                                                        team.equals(getString(R.string.team19))?R.drawable.team19:
                                                                                                                                                                team.equals(getString(R.string.team20))?R.drawable.team20:
                                                                                                                                                                        team.equals(getString(R.string.team21))?R.drawable.team21:
                                                                                                                                                                                team.equals(getString(R.string.team22))?R.drawable.team22:
                                                                                                                                                                                        team.equals(getString(R.string.team23))?R.drawable.team23:
                                                                                                                                                                                                team.equals(getString(R.string.team24))?R.drawable.team24:
                                                                                                                                                                                                        team.equals(getString(R.string.team25))?R.drawable.team25:

                                                                                                                                                                                                                R.drawable.noclub;

    }
    /**
     * Each row is read as [date, competition, home team, away team]. The images are resolved to
     * drawable ids when saving, so they are stored with the match. Rows are saved one at a time,
     * so a bad row throws after the earlier rows are stored and before the sync flag is set.
     */
    private void saveMatches(String response) throws JSONException {

        JSONArray jsonResponse = new JSONArray(response);
        dbHelper.deleteAllMatches();  //the stored matches are replaced only by an answer that parses
        JSONArray jArray;
        for(int ii=0;ii<jsonResponse.length();ii++) {
            jArray=jsonResponse.getJSONArray(ii);
            DbMatch aMatch=new DbMatch();
            aMatch.teamHome = jArray.getString(2);
            aMatch.teamAway = jArray.getString(3);
            aMatch.date = jArray.getString(0);
            aMatch.competition = jArray.getString(1);
            aMatch.imgTeamHome=getTeamDrawable(jArray.getString(2));
           aMatch.imgTeamAway=getTeamDrawable(jArray.getString(3));
            dbHelper.addMatch(aMatch);
        }

        //the server sends an empty json array in case of no data
        if(jsonResponse.length()!=0) {
            Utils.getInstance().setSyncState("Matches",true);
            Utils.getInstance().setIntPreference(getString(R.string.next_match_cfg_version),
                    Utils.getInstance().getIntPreferenceVal(getString(R.string.next_match_cfg_version_tmp)));
        }

    }


    /**
     * doInBackground only downloads; onPostExecute runs on the main thread, where it saves and
     * updates the views.
     */
    class NextMatchesLoadTask extends AsyncTask<Object,Void,String> {
        @Override //Override this method, Perform the computation
        protected String doInBackground(Object... objects) {
            // Runs the download at THREAD_PRIORITY_URGENT_DISPLAY, a high foreground priority.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_DISPLAY);

            java.net.URL address=null;
            try {
                address = new URL(getResources().getString(R.string.nextMatchesUrl));
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            // A malformed URL leaves address null, and that null is passed on unchanged.
            return Utils.getInstance().getDataFromServer(address);

        }

        @Override
        protected void onPostExecute(String responseObj ) {
            try {
                // A failed request or a parse failure keeps the stored matches.
                saveMatches(responseObj);  //insert new data
            } catch (Throwable e) {
                e.printStackTrace();
            }
            // Reading back shows the stored matches even when saving failed, and on an empty table
            // it clears the sync flag and shows the no-matches text.
            getMatchesFromDatabase();  //read from db and show the data
            loadingLayout.setVisibility(View.GONE);
        }

    }
    //live score
    class LiveScoreLoadTask extends AsyncTask<Object,Void,String> {
        /**
         * Every failure, including a malformed URL, is caught here and gives an empty string
         * instead of an exception.
         */
        @Override //Override this method, Perform the computation
        protected String doInBackground(Object... objects) {
            String data = "";
            java.net.URL address=null;
            try {
                address = new URL(getResources().getString(R.string.LiveScoresUrl));
                data = Utils.getInstance().getDataFromServer(address);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return data;
        }

        @Override
        protected void onPostExecute(String responseObj ) {
        try {
            Log.d("Livescore","data = /"+responseObj+"/");
            // A response starting with "nul" hides the card. Any other response needs at least
            // five comma-separated fields: home team, home score, time, away score, away team.
            // Example: "A,2,67,1,B" shows A 2, B 1 at 67. Fewer fields throw
            // ArrayIndexOutOfBoundsException and end in the catch, which hides the card. The empty
            // string from a failed fetch splits into one field and also ends hidden, and a null
            // response fails at startsWith and lands in the same catch.
            if(responseObj.startsWith("nul")) {
                Log.d("Livescore","livescoreLayout.setVisibility"+" "+" GONE ");
                liveScoreLayout.setVisibility(View.GONE);
            }
            else {
                Log.d("Livescore","livescoreLayout.setVisibility"+" "+" VISIBLE ");
                liveScoreLayout.setVisibility(View.VISIBLE);
                String[] data = responseObj.split(",");
                homeTeamText.setText(data[0]);
                homeScoreText.setText(data[1]);
                liveTimeText.setText(data[2]);
                awayScoreText.setText(data[3]);
                awayTeamText.setText(data[4]);
                // The logos come from the same name lookup used for saved matches, so an unknown
                // name shows noclub.
                Glide.with(context).load(getTeamDrawable(data[0])).into(homeImage);
                Glide.with(context).load(getTeamDrawable(data[4])).into(awayImage);
            }
        } catch (Throwable e) {
                // Any failure while parsing or filling the card hides the whole card rather than
                // leaving it half filled.
                liveScoreLayout.setVisibility(View.GONE);
                e.printStackTrace();
            }
        }

    }

//end live score
}
