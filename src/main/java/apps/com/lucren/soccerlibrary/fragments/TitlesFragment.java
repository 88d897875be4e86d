/*
 * Shows a list of trophies, each with a name, number and years string, filled from the local
 * database or from a JSON download. onViewCreated builds the list around the shared trophies list.
 * With no network, or with the "Trophies" sync flag set, it reads the table and downloads only if
 * it is empty and the network is up; otherwise it downloads at once. A TitlesLoadTask fetches the
 * text on a worker thread, then onPostExecute stores it with saveTrophies and refills the list
 * with getTitlesFromDatabase.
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
import apps.com.lucren.soccerlibrary.adapters.TitlesAdapter;
import apps.com.lucren.soccerlibrary.database.DbTrophy;
import apps.com.lucren.soccerlibrary.database.databaseHelper;
import apps.com.lucren.soccerlibrary.objects.Trophy;
import apps.com.lucren.soccerlibrary.utils.Utils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.recyclerview.animators.SlideInUpAnimator;

import org.json.JSONArray;
import org.json.JSONException;

public class TitlesFragment extends Fragment {

    private RecyclerView recyclerView;
    private TitlesAdapter adapter;
    private List<Trophy> trophies;
    private RecyclerView.LayoutManager layoutManager;
    private ConstraintLayout preparingDataLayout;

    databaseHelper dbHelper;
    /**
     * The last started download, cancelled in onDestroyView. It stays null when stored trophies
     * were enough.
     */
    TitlesFragment.TitlesLoadTask loadTask = null;

    public static TitlesFragment newInstance() {
        TitlesFragment fragment = new TitlesFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        trophies = new ArrayList<>();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_trophy, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling stops onPostExecute, so no table change happens after the view is gone.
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

        // Obtained before any read or save, since both paths use it.
        dbHelper =  databaseHelper.getInstance(getActivity());
        ScrollView container = view.findViewById(R.id.trophy_container);
        preparingDataLayout = view.findViewById(R.id.preparingData);

        recyclerView = view.findViewById(R.id.my_recycler_view);
        recyclerView.setHasFixedSize(true);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            recyclerView.setNestedScrollingEnabled(false);
        }
        recyclerView.setScrollingTouchSlop(RecyclerView.TOUCH_SLOP_DEFAULT);
        recyclerView.setItemAnimator(new SlideInUpAnimator(new OvershootInterpolator(1f)));
        // New rows slide up with a slight overshoot over 500 ms, and removals take the same time.
        recyclerView.getItemAnimator().setAddDuration(500);
        recyclerView.getItemAnimator().setRemoveDuration(500);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        // Attached before the read below, which calls notifyDataSetChanged on it.
        adapter = new TitlesAdapter(trophies, getContext());
        recyclerView.setAdapter(adapter);

        // Online with the flag set, stored trophies are shown and fetched only when none exist.
        // Offline with nothing stored, the overlay is hidden over an empty list. Online with the
        // flag unset, the download starts without a read.
        if (!Utils.getInstance().isNetworkAvailable(getActivity(), getContext()) || Utils.getInstance().getSyncState("Trophies")) {

            if(!getTitlesFromDatabase()) {

                if (Utils.getInstance().isNetworkAvailable(getActivity(), getContext())) {

                    loadTask = new TitlesFragment.TitlesLoadTask();
                    loadTask.execute();
                }
                // A download hides the overlay when it completes.
                else
                    preparingDataLayout.setVisibility(View.GONE);
            }

        }else{

            // No read happens on this path, so the overlay stays visible until onPostExecute.
            loadTask = new TitlesFragment.TitlesLoadTask();
            loadTask.execute();

        }

    }

    /**
     * Inner class, so it uses the fragment's resources, dbHelper and list. doInBackground runs on
     * a worker thread, onPostExecute on the main thread.
     */
    class TitlesLoadTask extends AsyncTask<Object, Void, String> {

        @Override
        protected void onPostExecute(String result) {
            try {

                // Stored trophies are replaced by the downloaded ones once they parse.
                saveTrophies(result);


            } catch (Throwable e) {
                // Errors are only logged, and the stored trophies are shown.
                e.printStackTrace();
            }
            getTitlesFromDatabase();
            // Hidden even when no trophies exist, which getTitlesFromDatabase leaves to its
            // caller.
            preparingDataLayout.setVisibility(View.GONE);
        }

        @Override
        protected String doInBackground(Object... params) {
            // The worker thread's priority is raised for the download.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_DISPLAY);
            URL url = null;
            try {
                // A malformed resource URL is only logged, and a null url goes on to
                // getDataFromServer.
                url = new URL(getResources().getString(R.string.trophiesUrl));
            }catch(MalformedURLException e1){
                e1.printStackTrace();
            }
            return Utils.getInstance().getDataFromServer(url);

        }
    }

    /**
     * Replaces the shown list with the stored trophies and returns false when none are stored,
     * which also clears the sync flag.
     */
    public Boolean getTitlesFromDatabase() {

        List<DbTrophy> trophyList = dbHelper.getAllTrophies();
        // Cleared and refilled in place, because the adapter holds this same list.
        trophies.clear();

        for (int i = 0; i < trophyList.size(); i++) {

            trophies.add(new Trophy(
                    trophyList.get(i).name,
                    trophyList.get(i).number,
                    trophyList.get(i).years
            ));
        }

        // With no rows the cleared list is not announced to the adapter, and the overlay is left
        // as it is.
        if (trophyList.size() == 0) {

            Utils.getInstance().setSyncState("Trophies", false);
            return false;
        } else {

            adapter.notifyDataSetChanged();

            preparingDataLayout.setVisibility(View.GONE);

            return true;
        }

    }

    /**
     * Each inner array needs at least three strings: name at 0, number at 1 and years at 2. The
     * outer array is parsed before deleteAllTrophies, so text that is not a JSON array throws and
     * leaves the table as it was.
     */
    private void saveTrophies(String json) throws JSONException {


        JSONArray jArray = new JSONArray(json);
        dbHelper.deleteAllTrophies();

        for (int i = 0; i < jArray.length(); i++) {

            JSONArray jArrayDetails = jArray.getJSONArray(i);

            DbTrophy trophy = new DbTrophy();

            trophy.name = jArrayDetails.getString(0);
            trophy.number = jArrayDetails.getString(1);
            trophy.years = jArrayDetails.getString(2);

            dbHelper.addTrophy(trophy);

        }
        // Only a non-empty answer sets the "Trophies" flag and copies a version preference. An
        // empty array leaves the table empty, and getTitlesFromDatabase then clears the flag.
        if(jArray.length() != 0){
            Utils.getInstance().setSyncState("Trophies", true);
            Utils.getInstance().setIntPreference(getString(R.string.players_cfg_version),
                    Utils.getInstance().getIntPreferenceVal(getString(R.string.players_cfg_version_tmp)));
        }

    }

}
