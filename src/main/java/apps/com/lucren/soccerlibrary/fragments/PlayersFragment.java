/*
 * Shows the squad list in a RecyclerView, filled from the local database or, when a sync is due,
 * from a JSON download. onViewCreated builds the list around the shared players list, then chooses
 * a path. With no network, or with the "Players" sync flag set, it reads the table, and it starts
 * a PlayersLoadTask only when that table is empty and the network is up. Otherwise it downloads at
 * once. The task fetches the text on a worker thread, then onPostExecute passes it to savePlayers
 * to rewrite the table and on to getPlayersFromDatabase to refill the list. An empty table clears
 * the flag, so the next view creation tries the download again.
 */
package apps.com.lucren.soccerlibrary.fragments;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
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
import apps.com.lucren.soccerlibrary.adapters.PlayersAdapter;
import apps.com.lucren.soccerlibrary.database.DbPlayer;
import apps.com.lucren.soccerlibrary.database.databaseHelper;
import apps.com.lucren.soccerlibrary.objects.Player;
import apps.com.lucren.soccerlibrary.utils.Utils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.recyclerview.animators.SlideInUpAnimator;

import org.json.JSONArray;
import org.json.JSONException;

public class PlayersFragment extends Fragment {

    private RecyclerView recyclerView;
    private PlayersAdapter adapter;
    /**
     * Created once in onCreate and handed to the adapter. Rows are only ever put into this same
     * instance, so the adapter sees them after notifyDataSetChanged.
     */
    private List<Player> players;
    private RecyclerView.LayoutManager layoutManager;
    private ConstraintLayout preparingDataLayout;

    databaseHelper dbHelper;
    /**
     * Holds the last started download so onDestroyView can cancel it. It stays null when the data
     * came straight from the table.
     */
    PlayersLoadTask loadTask = null;

    /**
     * Creates the fragment with an empty argument bundle. Nothing in this class reads it.
     */
    public static PlayersFragment newInstance() {
        PlayersFragment fragment = new PlayersFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        players = new ArrayList<>();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_players, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops a running download when the fragment's view goes. A cancelled AsyncTask never
        // reaches onPostExecute, so the table is not rebuilt for a view that is gone.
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

        // Taken before any read or write, because both getPlayersFromDatabase and the task's
        // savePlayers go through this helper.
        dbHelper =  databaseHelper.getInstance(getActivity());

        ScrollView container = view.findViewById(R.id.trophy_container);
        preparingDataLayout = view.findViewById(R.id.preparingData);

        recyclerView = view.findViewById(R.id.my_recycler_view);
        recyclerView.setHasFixedSize(true);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            recyclerView.setNestedScrollingEnabled(false);
        }
        recyclerView.setScrollingTouchSlop(RecyclerView.TOUCH_SLOP_DEFAULT);
        // New rows slide up with a slight overshoot (tension 1), and adds and removes each take
        // 500 ms.
        recyclerView.setItemAnimator(new SlideInUpAnimator(new OvershootInterpolator(1f)));
        recyclerView.getItemAnimator().setAddDuration(500);
        recyclerView.getItemAnimator().setRemoveDuration(500);
        layoutManager = new LinearLayoutManager(getContext());

        recyclerView.setLayoutManager(layoutManager);

        // Must be attached before the database read below, since getPlayersFromDatabase calls
        // adapter.notifyDataSetChanged.
        adapter = new PlayersAdapter(players, getContext());
        recyclerView.setAdapter(adapter);

        // Example paths: offline with the flag unset reads the table, and an empty table just
        // hides the overlay. Online with the flag set reads the table and downloads only if it is
        // empty. Online with the flag unset skips to the download in the else branch.
        if (!Utils.getInstance().isNetworkAvailable(getActivity(), getContext()) || Utils.getInstance().getSyncState("Players")) {

            if(!getPlayersFromDatabase()) {

                if (Utils.getInstance().isNetworkAvailable(getActivity(), getContext())) {

                    loadTask = new PlayersLoadTask();
                    loadTask.execute();
                }
                // Without a download the loading overlay is hidden here; a download hides it when
                // it ends.
                else
                    preparingDataLayout.setVisibility(View.GONE);
            }

        }else{

            // Here the table is not read first, so the overlay stays visible and the list stays
            // empty until onPostExecute.
            loadTask = new PlayersLoadTask();
            loadTask.execute();

        }


    }



    /**
     * Inner class, so it uses the fragment's resources, dbHelper and list. doInBackground runs on
     * a worker thread; onPostExecute runs on the main thread after it.
     */
    class PlayersLoadTask extends AsyncTask<Object, Void, String> {

        @Override
        protected void onPostExecute(String result) {
            try {

                // The table is replaced only by an answer that parses. If parsing throws, the
                // stored table and the sync flag stay unchanged.
                savePlayers(result);


            } catch (Throwable e) {
                e.printStackTrace();
            }
            // Runs whether saving worked or not, so the list shows whatever is now stored, new
            // rows or the earlier ones. An empty table also clears the sync flag here.
            getPlayersFromDatabase();
            // Hidden even when getPlayersFromDatabase found nothing, which would otherwise leave
            // the overlay up.
            preparingDataLayout.setVisibility(View.GONE);
        }

        @Override
        protected String doInBackground(Object... params) {
            // Raises this worker thread's priority for the length of the download.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_DISPLAY);
            URL url = null;
            try {
                // If the resource string is not a valid URL, the exception is only logged and url
                // stays null when it is passed to getDataFromServer.
                url = new URL(getResources().getString(R.string.playersUrl));
            }catch(MalformedURLException e1){
                e1.printStackTrace();
            }
            return Utils.getInstance().getDataFromServer(url);

        }
    }



    /**
     * Expects an array of arrays, each inner array holding at least nine values in the order name,
     * number, position code, age, price, height, leg, contract start and contract end. For
     * example, a row ["A","9","S","24","5M",...] is stored with position "Striker", age "24 yrs"
     * and price "5M €". The outer array is parsed before deleteAllPlayers, so text that is not a
     * JSON array throws with the table untouched.
     */
    private void savePlayers(String json) throws JSONException {

        JSONArray jArray = new JSONArray(json);
        dbHelper.deleteAllPlayers();

        for (int i = 0; i < jArray.length(); i++) {

            JSONArray jArrayDetails = jArray.getJSONArray(i);

            DbPlayer player = new DbPlayer();

            player.name = jArrayDetails.getString(0);
            player.number = jArrayDetails.getString(1);
            player.position  = translatePosition(jArrayDetails.getString(2));
            player.age = jArrayDetails.getString(3) + " yrs";
            player.price = jArrayDetails.getString(4) + " €";
            player.height = jArrayDetails.getString(5);
            player.leg = jArrayDetails.getString(6);
            player.contract_start = jArrayDetails.getString(7);
            player.contract_end = jArrayDetails.getString(8);
            dbHelper.addPlayer(player);
        }

        // Only a non-empty answer marks the players as synced and copies the value under
        // players_cfg_version_tmp into players_cfg_version. An empty array leaves the table empty
        // and the flag as it was, and the following getPlayersFromDatabase then clears the flag.
        if(jArray.length() != 0){
            Utils.getInstance().setSyncState("Players", true);
            Utils.getInstance().setIntPreference(getString(R.string.players_cfg_version),
                    Utils.getInstance().getIntPreferenceVal(getString(R.string.players_cfg_version_tmp)));
        }

    }

    /**
     * Replaces the shown list with every stored row and returns false when the table is empty.
     */
    public Boolean getPlayersFromDatabase() {

        List<DbPlayer> playerList = dbHelper.getAllPlayers();
        // Cleared and refilled in place, because the adapter holds this same list instance.
        players.clear();

        for (int i = 0; i < playerList.size(); i++) {

            Log.d("Players", "fg set age " + playerList.get(i).age);
            Log.d("Players", "fg set height " + playerList.get(i).height);
            Log.d("Players", "fg set leg " + playerList.get(i).leg);


            // Copies each stored row field by field into a Player, including image, which
            // savePlayers never assigns.
            players.add(new Player(playerList.get(i).name,
                    playerList.get(i).number,
                    playerList.get(i).position,
                    playerList.get(i).age,
                    playerList.get(i).price,
                    playerList.get(i).height,
                    playerList.get(i).leg,
                    playerList.get(i).contract_start,
                    playerList.get(i).contract_end,
                    playerList.get(i).image));

        }

        // On an empty table the list has already been cleared, but the adapter is not notified and
        // the overlay is left to the caller.
        if (playerList.size() == 0) {

            Utils.getInstance().setSyncState("Players", false);
            return false;
        } else {

            adapter.notifyDataSetChanged();
            preparingDataLayout.setVisibility(View.GONE);

            return true;
        }


    }

    /**
     * Maps short position codes to display names by exact, case-sensitive match. A lower-case "s"
     * or an unlisted code such as "GK" is returned unchanged.
     */
    private String translatePosition(String p) {

        switch (p) {

            case "K":
                return "Keeper";

            case "D":
                return "Defender";

            case "CB":
                return "Center Back";

            case "LB":
                return "Left Back";

            case "RB":
                return "Right Back";

            case "M":
                return "Midfielder";

            case "DM":
                return "Defensive Mid";

            case "CM":
                return "Center Mid";

            case "LM":
                return "Left Mid";

            case "RM":
                return "Right Mid";

            case "LW":
                return "Left Wing";

            case "RW":
                return "Right Wing";

            case "AM":
                return "Attack Mid";

            case "CF":
                return "Center Forward";

            case "S":
                return "Striker";

            default:
                return p;
        }
    }


}
