/*
 * Hosts the app's screens in a navigation drawer and leaves the news, sync and action bar actions
 * to a subclass through abstract hooks. A drawer tap closes the drawer and then either calls a
 * hook (positions 8 and 9) or calls openFragment. openFragment replaces content_frame, may push a
 * back stack entry, and then calls setScreenTitleAndActionBar. After Back, a back stack listener
 * maps the shown fragment to its position through screens, so the title and action bar follow it.
 * drawerItems, screens and the switch in openFragment are all indexed by the same positions, and
 * drawerItems is only filled in onCreate.
 */
package apps.com.lucren.soccerlibrary.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import apps.com.lucren.soccerlibrary.R;
import apps.com.lucren.soccerlibrary.fragments.LeagueTableFragment;
import apps.com.lucren.soccerlibrary.fragments.NewsFragment;
import apps.com.lucren.soccerlibrary.fragments.NextMatchFragment;
import apps.com.lucren.soccerlibrary.fragments.PlayersFragment;
import apps.com.lucren.soccerlibrary.fragments.ResultsFragment;
import apps.com.lucren.soccerlibrary.fragments.SettingsFragment;
import apps.com.lucren.soccerlibrary.fragments.TitlesFragment;
import apps.com.lucren.soccerlibrary.fragments.WallpaperFragment;
import apps.com.lucren.soccerlibrary.utils.Utils;

import java.util.Arrays;
import java.util.List;

/**
 * Drawer activity: the screens open in content_frame, which sits in snackbar_layout for the
 * snackbars. Entries 0 to 7 are screens; the last two call the news sources and sync hooks.
 */
public abstract class BaseActivityNavigationDrawer extends AppCompatActivity {

    /**
     * Closed on every drawer tap, before the chosen action runs.
     */
    private DrawerLayout drawerLayout;
    /**
     * Ties the drawer to the action bar's home button; it is created in onCreate and synced in
     * onPostCreate.
     */
    private ActionBarDrawerToggle drawerToggle;
    /**
     * Indexed by drawer position, both for the list labels and for setTitle, so entry i must name
     * the screen at position i.
     */
    private String[] drawerItems;
    /** The screens of drawer positions 0 to 7, as openFragment makes them. */
    private static final List<Class<?>> screens = Arrays.<Class<?>>asList(NextMatchFragment.class,
            ResultsFragment.class, LeagueTableFragment.class, PlayersFragment.class, NewsFragment.class,
            TitlesFragment.class, WallpaperFragment.class, SettingsFragment.class);

    /**
     * Called for drawer position 8 instead of opening a screen.
     */
    public abstract void openNewsSourcesDialog();

    /**
     * Called for drawer position 9.
     */
    public abstract void syncAction();

    /**
     * Applied whenever position 4, News, gets its title.
     */
    public abstract void setNewsActionBar();

    /**
     * Applied to every screen position except 4 and 7.
     */
    public abstract void setDefaultActionBar();

    /**
     * Applied to position 7, Settings.
     */
    public abstract void clearActionBar();

    /**
     * openFragment calls this the first time News opens while the "News" sync state is false, then
     * sets that flag to true.
     */
    public abstract void syncNews();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before the findViewById calls below, which look up views in this layout.
        setContentView(R.layout.activity_navigation_drawer);

        drawerItems = getResources().getStringArray(R.array.drawer_items);
        drawerLayout = findViewById(R.id.drawer_layout);
        ListView drawerList = findViewById(R.id.left_drawer);
        drawerList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, drawerItems));
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Closing first means every choice, including the dialog and the sync, hides the
                // drawer.
                drawerLayout.closeDrawers();
                // Positions 8 and 9 are actions, not screens. Any other position goes to
                // openFragment, which ignores values outside 0 to 7; for example, tapping entry 3
                // opens PlayersFragment on the back stack.
                if (position == 8)
                    openNewsSourcesDialog();
                else if (position == 9)
                    syncAction();
                else
                    openFragment(position, true);
            }
        });

        // Added as a drawer listener so its home icon follows the drawer opening and closing.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        // Shows the home button whose taps onOptionsItemSelected hands to drawerToggle.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Back shows an earlier screen again: it gets its own title and action bar.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // This is the fragment left in content_frame after the change. The null check and
                // the screens lookup skip anything that is not one of the eight screens.
                Fragment shown = getSupportFragmentManager().findFragmentById(R.id.content_frame);
                // indexOf gives the drawer position because screens lists the classes in switch
                // order; a shown ResultsFragment gives 1, so the title becomes drawerItems[1].
                if (shown != null && screens.contains(shown.getClass()))
                    setScreenTitleAndActionBar(screens.indexOf(shown.getClass()));
            }
        });
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after the drawer's state is restored, so the toggle icon matches whether the drawer
        // is open.
        drawerToggle.syncState();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes home-button taps; any other item goes to the superclass.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    /**
     * Shows the screen at a drawer position in content_frame, with its title and action bar mode.
     */
    public void openFragment(int position, boolean addToBackStack) {
        Fragment fragment;
        switch (position) {
            case 0: fragment = NextMatchFragment.newInstance(); break;
            case 1: fragment = ResultsFragment.newInstance(); break;
            case 2: fragment = LeagueTableFragment.newInstance(); break;
            case 3: fragment = PlayersFragment.newInstance(); break;
            case 4: fragment = NewsFragment.newInstance(); break;
            case 5: fragment = TitlesFragment.newInstance(); break;
            case 6: fragment = WallpaperFragment.newInstance(); break;
            case 7: fragment = SettingsFragment.newInstance(); break;
            // Returning here means no transaction, no title change and no news sync for such
            // positions.
            default: return;
        }

        // replace removes whatever content_frame holds, so only one screen is shown at a time.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, fragment);
        // Without this entry, Back does not return to the screen that was replaced.
        if (addToBackStack)
            transaction.addToBackStack(null);
        // commit runs later, so the title below comes from the position and not from the shown
        // fragment.
        transaction.commit();
        setScreenTitleAndActionBar(position);

        // The flag makes syncNews run only until "News" is set to false again: a first News open
        // syncs, and a second open with the flag true does not.
        if (position == 4 && !Utils.getInstance().getSyncState("News")) {
            syncNews();
            Utils.getInstance().setSyncState("News", true);
        }
    }

    /**
     * Sets the title and action bar mode of the screen at a drawer position.
     */
    private void setScreenTitleAndActionBar(int position) {
        // position must index drawerItems; the callers pass only 0 to 7.
        setTitle(drawerItems[position]);
        if (position == 4)
            setNewsActionBar();
        else if (position == 7)
            clearActionBar();
        else
            setDefaultActionBar();
    }

    /**
     * Makes a shown News screen's view again, which reads the database again. Detach and attach
     * are two transactions, so the screen stays the one that the back stack knows.
     */
    public void reloadNewsFragment() {
        Fragment shown = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // Does nothing when another screen, or none, is in content_frame.
        if (shown instanceof NewsFragment) {
            // commitNow runs each step at once, so the view is torn down before attach rebuilds
            // it. The state-loss variant also lets it run after the activity has saved its state.
            getSupportFragmentManager().beginTransaction().detach(shown).commitNowAllowingStateLoss();
            getSupportFragmentManager().beginTransaction().attach(shown).commitNowAllowingStateLoss();
        }
    }
}
