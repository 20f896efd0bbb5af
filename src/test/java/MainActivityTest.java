/*
 * Exercises MainActivity and PostCatcher end to end against ForumServer, which is loaded with a
 * thread file written fresh for each test. Before each test, the file is written and the forum is
 * started through Launch. MainActivity's static fields are reset, and the test waits until the
 * activity's first fetch sets a list adapter. The tests then act through Launch's helpers and
 * check the label, the dialog, the rows, toasts, started intents and saved preferences. After each
 * test, the forum is stopped.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Adapter;

import com.soldano.lolservicestatus.MainActivity;
import com.soldano.lolservicestatus.ParsingArrayAdapter;
import com.soldano.lolservicestatus.PostCatcher;
import com.soldano.lolservicestatuseuwonly.R;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The app's jobs, through MainActivity and PostCatcher on the forum stand-in over this test's threads. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Gives each test its own file, which is removed after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * ForumServer reads this file again on every request, so lines appended during a test show on
     * the next fetch.
     */
    Path data;
    ActivityController<MainActivity> controller;
    MainActivity main;

    @Before
    public void startApp() throws Exception {
        // Each line holds server, board, thread id, title and post HTML, separated by tabs, as
        // ForumServer expects.
        List<String> threads = new ArrayList<>(Arrays.asList(
                "euw\t10\t1\tFirst\t<p>One<br>two</p><p>three</p>",
                "euw\t10\t2\tSecond\t<p>Second post</p>",
                "euw\t10\t3\tLong\t<p>Long post</p>"));
        // Thread 3 ends with 11 posts, so the board page computes (11 + 9) / 10 = 2 pages and adds
        // page links 1 and 2 after the thread's own link.
        for (int i = 0; i < 10; i++) {
            threads.add("euw\t10\t3\tLong\t<p>Reply</p>");
        }
        // This post has no paragraph tag: its preview is the raw text, and its opened post text
        // stays empty.
        threads.add("euw\t10\t4\tBare\tNo paragraph");
        // ForumServer only serves this line when the request host's second label is "na".
        threads.add("na\t20\t5\tAmerican\t<p>NA post</p>");
        data = Files.write(folder.newFile("threads.txt").toPath(), threads);
        // Stops any running forum, starts one on a free port and sets the http.proxyHost and
        // http.proxyPort properties to it.
        Launch.startForum(data);
        // MainActivity keeps its state static: each test starts from its values at a fresh launch.
        field(MainActivity.class, "openingCount").set(null, 0);
        // These reset values give the "Server: -" label that the start test expects.
        field(MainActivity.class, "selectedServer").set(null, "-");
        field(MainActivity.class, "selectedLink").set(null, "");
        // setup() runs the activity through create, start and resume.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // With null as the earlier adapter, this returns as soon as any adapter is set.
        Launch.awaitList(main, null);
    }

    @After
    public void stopForum() {
        // Launch.forum is static and shared, so stopping it here frees the port between tests.
        Launch.forum.stop(0);
    }

    /**
     * Opens a private field for reflection; for a static field, get and set take null as the
     * instance.
     */
    static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    @Test
    public void startShowsLabelServerDialogAndEmptyList() throws Exception {
        assertEquals("Server: -", Launch.text(main, R.id.currentServerTxt));
        assertEquals(R.drawable.actionbar_background, actionBarBackground());
        AlertDialog dialog = Launch.dialog();
        assertEquals("Select A Server:", shadowOf(dialog).getTitle());
        assertEquals(Arrays.asList("North America", "EU West", "EU North-East"),
                Arrays.asList(shadowOf(dialog).getItems()));
        // the fetch before any choice has no URL: the list stays empty
        assertEquals(0, Launch.rows(main).size());

        // Clicks the dialog's negative button, then idles the looper so the dismissal takes
        // effect.
        Launch.cancel();
        assertNull(Launch.dialog());
        assertEquals(0, Launch.rows(main).size());
    }

    @Test
    public void choosingServerLabelsSavesAndListsItsBoardInPageOrder() throws Exception {
        // Choice 1 is "EU West" in the dialog's item order.
        Launch.choose(main, 1);

        assertEquals("Server: EUW", Launch.text(main, R.id.currentServerTxt));
        assertEquals("euw", PreferenceManager.getDefaultSharedPreferences(main).getString("Current_server", null));
        // the long thread's page links 1 and 2 make no rows
        assertEquals(Arrays.asList("First | One two three", "Second | Second post", "Long | Long post",
                "Bare | No paragraph"), Launch.rows(main));

        // a kept thread link beyond the preview rows shows an empty preview
        Launch.list(main).setAdapter(new ParsingArrayAdapter(main, new ArrayList<>(Arrays.asList("Extra")),
                new ArrayList<String>(), new ArrayList<>(Arrays.asList("showthread.php?t=9")), "euw"));
        // The preview list is empty while one link is given, so the row's preview shows empty.
        assertEquals(Arrays.asList("Extra | "), Launch.rows(main));
    }

    @Test
    public void refreshListsThreadsAddedSince() throws Exception {
        Launch.choose(main, 1);
        // APPEND keeps the earlier lines, so thread 9 comes last in file order: index 4, after the
        // four earlier rows.
        Files.write(data, Arrays.asList("euw\t10\t9\tNew\t<p>Just posted</p>"), StandardOpenOption.APPEND);
        // Taken before the refresh, so awaitList waits for the adapter that replaces it.
        Adapter before = Launch.list(main).getAdapter();

        shadowOf(main).clickMenuItem(R.id.action_refresh);
        assertEquals("Refreshing threads...", ShadowToast.getTextOfLatestToast());
        Launch.awaitList(main, before);

        assertEquals("New | Just posted", Launch.rows(main).get(4));
    }

    @Test
    public void menuServerActionListsTheOtherBoard() throws Exception {
        Launch.choose(main, 1);

        shadowOf(main).clickMenuItem(R.id.action_choose);
        assertEquals("Choose your server...", ShadowToast.getTextOfLatestToast());
        assertEquals("Select A Server:", shadowOf(Launch.dialog()).getTitle());
        // Choice 0 is "North America", whose only thread is the "na" line.
        Launch.choose(main, 0);

        assertEquals("Server: NA", Launch.text(main, R.id.currentServerTxt));
        assertEquals("na", PreferenceManager.getDefaultSharedPreferences(main).getString("Current_server", null));
        assertEquals(Arrays.asList("American | NA post"), Launch.rows(main));
    }

    @Test
    public void tappingThreadOpensItsFirstParagraphAndUpLeadsBack() throws Exception {
        Launch.choose(main, 1);

        // Taps row 0, builds PostCatcher from the intent MainActivity started, and waits until its
        // title is filled.
        PostCatcher post = Launch.open(main, 0);
        Intent intent = post.getIntent();
        assertEquals("Opening selected thread...", ShadowToast.getTextOfLatestToast());
        assertEquals("showthread.php?t=1", intent.getStringExtra(MainActivity.LINK));
        assertEquals("First", intent.getStringExtra(MainActivity.TITLE));
        assertEquals("euw", intent.getStringExtra(MainActivity.SERVER));
        assertEquals("First", post.getActionBar().getTitle());
        assertEquals("First", Launch.text(post, R.id.post_title));
        // Only the first paragraph is shown, with its br as a line break; "three", in the second
        // paragraph, is left out.
        assertEquals("One\ntwo", Launch.text(post, R.id.post_text));

        // the Up arrow is on and leads to the list, PostCatcher's parent in the manifest
        assertTrue(shadowOf(post).clickMenuItem(android.R.id.home));
        assertEquals(MainActivity.class.getName(), post.getParentActivityIntent().getComponent().getClassName());
    }

    @Test
    public void threadWithoutParagraphLeavesPostEmpty() throws Exception {
        Launch.choose(main, 1);

        // Row 3 is the "Bare" thread, which has no paragraph.
        PostCatcher post = Launch.open(main, 3);

        assertEquals("Bare", Launch.text(post, R.id.post_title));
        assertEquals("", Launch.text(post, R.id.post_text));
    }

    @Test
    public void longPressSharesTheChosenServersLink() throws Exception {
        // After choosing NA, row 0 is thread 5, so the shared link ends in t=5.
        Launch.choose(main, 0);

        Intent chooser = Launch.share(main, 0);

        assertEquals("Share via", chooser.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals("text/plain", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        assertEquals("http://forums.na.leagueoflegends.com/board/showthread.php?t=5", Launch.shared(chooser));
    }

    @Test
    public void resumeReadsTheSavedServerBack() throws Exception {
        // commit() writes the value before the pause and resume that follow.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putString("Current_server", "eune").commit();

        // Pausing and then resuming makes the activity read the saved server back on resume.
        controller.pause().resume();

        assertEquals("eune", field(MainActivity.class, "selectedServer").get(null));
    }

    /**
     * Reads the private mBackground field of the action bar container and returns the resource id
     * that Robolectric's shadow recorded for that drawable.
     */
    int actionBarBackground() throws Exception {
        View container = main.getWindow().getDecorView().findViewById(
                main.getResources().getIdentifier("action_bar_container", "id", "android"));
        Drawable background = (Drawable) field(container.getClass(), "mBackground").get(container);
        return shadowOf(background).getCreatedFromResId();
    }
}
