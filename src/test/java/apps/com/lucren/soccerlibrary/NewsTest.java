/*
 * Tests the News screen end to end. One RSS feed, one Atom feed and an image body are served, the
 * activity is launched, and News is opened from the drawer. The tests then check the rows in the
 * database and in the RecyclerView. openNews waits on the adapter count because the sync runs in
 * the background and fills the list later. Source switches and the max_news_items preference are
 * set through Utils before News is opened. The last test drives the filter and sources dialogs and
 * the visit and share buttons of a card.
 */
package apps.com.lucren.soccerlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import apps.com.lucren.soccerlibrary.activity.SoccerMainActivity;
import apps.com.lucren.soccerlibrary.database.DbNews;
import apps.com.lucren.soccerlibrary.database.databaseHelper;
import apps.com.lucren.soccerlibrary.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The News screen, the news sync of the activity and the feed reader. */
public class NewsTest extends AppTestBase {

    /**
     * One day in milliseconds, 24 * 3600 * 1000 = 86,400,000. The L suffix makes this product
     * long, and so daysAgo * DAY is long too, which lets day(30) subtract 2,592,000,000 without
     * int overflow.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    private SoccerMainActivity activity;

    /**
     * Builds an RSS pubDate for now minus daysAgo days. The English locale keeps day and month
     * names the same on any machine. For example, rssDate(2) is two days before the test runs.
     */
    private static String rssDate(int daysAgo) {
        return new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.ENGLISH).format(new Date(System.currentTimeMillis() - daysAgo * DAY));
    }

    /**
     * Formats now minus daysAgo days as yyyy-MM-dd HH:mm, the form the stored news dates are
     * matched against. Replacing the space with T and adding :00Z turns this value into an Atom
     * timestamp.
     */
    private static String day(int daysAgo) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH).format(new Date(System.currentTimeMillis() - daysAgo * DAY));
    }

    /**
     * Serves two feeds whose items are one, two and three days old, so newest first means the Atom
     * item, then the two RSS items. The first RSS description is escaped HTML holding an img tag,
     * which the sync must unescape and strip, and whose image it must fetch.
     */
    private void serveFeeds() {
        serve("/news-rss.xml", "<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>Club News</title>"
                + "<item><title>Derby won</title><link>http://127.0.0.1:8765/derby.html</link><pubDate>" + rssDate(2) + "</pubDate>"
                + "<description>&lt;p&gt;&lt;img src=\"http://127.0.0.1:8765/news1.png\"/&gt;Won 2-1 in 2026 &amp;amp; top.&lt;/p&gt;</description></item>"
                + "<item><title>New contract</title><link>http://127.0.0.1:8765/contract.html</link><pubDate>" + rssDate(3) + "</pubDate>"
                + "<description>Signed until 2030.</description></item></channel></rss>");
        serve("/news-atom.xml", "<?xml version=\"1.0\"?><feed xmlns=\"http://www.w3.org/2005/Atom\"><title>Wire</title>"
                + "<entry><title>Cup draw</title><link href=\"http://127.0.0.1:8765/draw.html\" type=\"text/html\"/>"
                + "<published>" + day(1).replace(' ', 'T') + ":00Z</published>"
                + "<content type=\"html\">&lt;b&gt;Draw&lt;/b&gt; made</content></entry></feed>");
        // Registers raw bytes, decoded from Base64 with default flags, under the image path named
        // in the RSS description. The image fetch then gets a body, so stored.get(1).image can be
        // non-null.
        bodies.put("/news1.png", android.util.Base64.decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR4nGP4z8DwHwAFAAH/iZk9HQAAAABJRU5ErkJggg==", 0));
    }

    private RecyclerView newsList() {
        return activity.findViewById(R.id.my_recycler_view);
    }

    /**
     * Drawer position 4 opens News. The wait ends only when the adapter holds exactly the given
     * number of rows, which is how each test knows the sync and the reload have finished.
     */
    private void openNews(int items) {
        openFromDrawer(activity, 4);
        idleUntil(() -> newsList() != null && newsList().getAdapter().getItemCount() == items);
    }

    @Test
    public void openingNewsSyncsEveryFeedIntoTheDatabaseAndShowsItNewestFirst() {
        serveFeeds();
        activity = launch();
        openNews(3);
        idle();

        // getNews("ALL") returns the items of every source, newest first, and the three indexes
        // below rely on that order.
        List<DbNews> stored = databaseHelper.getInstance(activity).getNews("ALL");
        assertEquals("Cup draw", stored.get(0).title);
        assertEquals("http://127.0.0.1:8765/draw.html", stored.get(0).link);
        // The stored site is the configured source name, not the feed's own title element.
        assertEquals("Football Wire", stored.get(0).site);
        // Only the first ten characters, the yyyy-MM-dd part, are compared.
        assertEquals(day(1).substring(0, 10), stored.get(0).date.substring(0, 10));
        assertEquals("Derby won", stored.get(1).title);
        // The description loses its tags and the escaped ampersand entity, leaving the text
        // between a leading and a trailing space.
        assertEquals(" Won 2-1 in 2026 top. ", stored.get(1).longDescription);
        // The RSS pubDate is stored reformatted as yyyy-MM-dd HH:mm.
        assertTrue(stored.get(1).date.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        assertNotNull(stored.get(1).image);
        // Rows join their texts with " | ", so the first card shows the title, then the site, then
        // the date.
        assertTrue(rowTexts(newsList()).get(0).startsWith("Cup draw | Football Wire | "));
    }

    @Test
    public void aSyncRoundReloadsNewsOnceEverySourceIsDone() {
        serveFeeds();
        activity = launch();
        openNews(3);
        idle();
        int[] reloads = {0};
        // Counts each fragment view creation from here on. The false flag leaves out fragments of
        // child managers, and registering after openNews keeps the first load out of the count.
        activity.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager manager, Fragment fragment, View view, Bundle state) {
                reloads[0]++;
            }
        }, false);

        // Clearing the log makes the wait below see only the requests of this round.
        requests.clear();
        activity.syncNews();
        idleUntil(() -> requested("/news-atom.xml") && requested("/news-rss.xml"));
        idle();
        // Two sources finishing must rebuild the News view once, not once per source.
        assertEquals(1, reloads[0]);
    }

    @Test
    public void anAtomLinkWithItsAddressInAnAttributeIsStored() {
        // The first entry's link has a separate closing tag, and the second is self-closing with
        // rel before href. Both must yield the href value.
        serve("/news-atom.xml", "<?xml version=\"1.0\"?><feed xmlns=\"http://www.w3.org/2005/Atom\"><title>Wire</title>"
                + "<entry><title>Cup draw</title><link href=\"http://127.0.0.1:8765/draw.html\" type=\"text/html\"></link>"
                + "<published>" + day(1).replace(' ', 'T') + ":00Z</published><content>Draw</content></entry>"
                + "<entry><title>New kit</title><link rel=\"alternate\" href=\"http://127.0.0.1:8765/kit.html\"/>"
                + "<published>" + day(2).replace(' ', 'T') + ":00Z</published><content>Kit</content></entry></feed>");
        activity = launch();
        // Switching the RSS source off leaves only the two Atom entries, which openNews(2) waits
        // for.
        Utils.getInstance().setNewsSourcePreference("Club News", false);

        openNews(2);
        List<DbNews> stored = databaseHelper.getInstance(activity).getNews("ALL");
        assertEquals("http://127.0.0.1:8765/draw.html", stored.get(0).link);
        assertEquals("http://127.0.0.1:8765/kit.html", stored.get(1).link);
    }

    @Test
    public void aSwitchedOffSourceIsSkippedAndEachFeedKeepsAtMostMaxNewsItems() {
        serveFeeds();
        activity = launch();
        Utils.getInstance().setNewsSourcePreference("Football Wire", false);
        // A limit of one item per feed, so the RSS feed keeps only its first item.
        Utils.getInstance().setDefaultStringPreferenceVal("max_news_items", "1");

        openNews(1);
        idle();
        // The switched-off source is never requested.
        assertFalse(requested("/news-atom.xml"));
        assertEquals("Derby won", databaseHelper.getInstance(activity).getNews("ALL").get(0).title);
        assertEquals(1, databaseHelper.getInstance(activity).getNews("ALL").size());
    }

    @Test
    public void newsOlderThanTheKeptAgeIsPrunedWhenNewsIsRead() {
        activity = launch();
        databaseHelper db = databaseHelper.getInstance(activity);
        // Thirty days back is beyond the kept age here, while one day back is within it, and
        // reading News removes the old row.
        db.addNews(new DbNews("Club News", "http://a", "Old", day(30), null, "old", "old"));
        db.addNews(new DbNews("Club News", "http://b", "Recent", day(1), null, "recent", "recent"));

        openNews(1);
        assertEquals("Recent", db.getNews("ALL").get(0).title);
    }

    @Test
    public void theFilterAndSourcesDialogsAndTheCardButtons() {
        activity = launch();
        databaseHelper db = databaseHelper.getInstance(activity);
        db.addNews(new DbNews("Club News", "http://127.0.0.1:8765/a.html", "Club item", day(1), null, "a", "a"));
        db.addNews(new DbNews("Football Wire", "http://127.0.0.1:8765/b.html", "Wire item", day(2), null, "b", "b"));
        openNews(2);

        // Filter on the first source only, then see all again.
        shadowOf(activity).clickMenuItem(R.id.action_newsFilter);
        AlertDialog filter = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView sources = filter.getListView();
        // Clicking position 1 toggles the tick of the second source, leaving Club News as the only
        // ticked source.
        sources.performItemClick(sources.getAdapter().getView(1, null, sources), 1, 1);
        filter.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        openNews(1);
        assertTrue(rowTexts(newsList()).get(0).startsWith("Club item"));
        // The neutral button of the same dialog clears the filter, and openNews(2) then waits for
        // both rows again.
        filter.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        openNews(2);

        // The sources dialog saves a tick at once; OK rebuilds the filter and reopens News.
        shadowOf((ListView) activity.findViewById(R.id.left_drawer)).performItemClick(8);
        AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(choose.isShowing());
        ListView names = choose.getListView();
        names.performItemClick(names.getAdapter().getView(1, null, names), 1, 1);
        assertFalse(Utils.getInstance().getNewsSourcePreference("Football Wire"));
        choose.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        openNews(1);
        // After OK, the filter list holds only the one source still switched on.
        assertEquals(1, SoccerMainActivity.syncedNewsSourcesToFilter.size());

        // The single card left belongs to Club News, so its buttons use that item's link.
        View card = newsList().getChildAt(0);
        card.findViewById(R.id.visit_website_news_magazine).performClick();
        Intent visit = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, visit.getAction());
        assertEquals(Uri.parse("http://127.0.0.1:8765/a.html"), visit.getData());
        card.findViewById(R.id.share_news_magazine).performClick();
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The share text starts with the item's link, followed by the " by Soccer Club" suffix.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("http://127.0.0.1:8765/a.html by Soccer Club"));
    }
}
