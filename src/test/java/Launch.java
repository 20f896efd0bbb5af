import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.soldano.lolservicestatus.MainActivity;
import com.soldano.lolservicestatus.PostCatcher;
import com.soldano.lolservicestatuseuwonly.R;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: Robolectric has no screen, so this opens MainActivity on the forum stand-in over the sample
 * data and plays the steps given in -Dsteps, printing what each screen shows. Its helpers serve the tests.
 * mvn -B test -Dtest=Launch -Dsteps="choose 1; open 0; share 2; refresh"
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    static HttpServer forum;

    @Test
    public void run() throws Exception {
        startForum(Paths.get("stubs/forum/threads.txt"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        awaitList(main, null);
        print(main);
        for (String step : System.getProperty("steps", "").split(";")) {
            String[] words = step.trim().split(" ");
            if (words[0].isEmpty()) {
                continue;
            }
            System.out.println("> " + step.trim());
            int n = words.length > 1 ? Integer.parseInt(words[1]) : 0;
            Adapter before = list(main).getAdapter();
            switch (words[0]) {
                case "choose":
                    choose(main, n);
                    break;
                case "cancel":
                    cancel();
                    break;
                case "refresh":
                    shadowOf(main).clickMenuItem(R.id.action_refresh);
                    awaitList(main, before);
                    break;
                case "open":
                    PostCatcher post = open(main, n);
                    System.out.println("window title: " + post.getActionBar().getTitle());
                    System.out.println("post_title: " + text(post, R.id.post_title));
                    System.out.println("post_text: " + text(post, R.id.post_text));
                    break;
                case "share":
                    Intent chooser = share(main, n);
                    System.out.println("chooser: " + chooser.getStringExtra(Intent.EXTRA_TITLE));
                    System.out.println("shared: " + shared(chooser));
                    break;
                default:
                    throw new IllegalArgumentException("unknown step: " + step);
            }
            print(main);
        }
        forum.stop(0);
    }

    /** Starts the forum stand-in on a free port over the data file and points the JVM's proxy at it. */
    static void startForum(Path data) throws IOException {
        if (forum != null) {
            forum.stop(0);
        }
        forum = ForumServer.start(0, data);
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(forum.getAddress().getPort()));
    }

    /** Idles the main looper until the condition holds, for 10 seconds at most. */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(10)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Waits until a fetch replaces the list's adapter that was there before. */
    static void awaitList(MainActivity main, Adapter before) throws InterruptedException {
        await(() -> list(main).getAdapter() != before);
    }

    static ListView list(MainActivity main) {
        return main.findViewById(R.id.main_list);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The open dialog, or null. */
    static AlertDialog dialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Picks choice n in the open server dialog, first opening it with the menu if none is open, and waits for its list. */
    static void choose(MainActivity main, int n) throws InterruptedException {
        if (dialog() == null) {
            shadowOf(main).clickMenuItem(R.id.action_choose);
        }
        Adapter before = list(main).getAdapter();
        shadowOf(dialog()).clickOnItem(n);
        awaitList(main, before);
    }

    /** Clicks the open dialog's Cancel and lets it close. */
    static void cancel() {
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Each list row as its views show it: "title | preview". */
    static List<String> rows(MainActivity main) {
        List<String> rows = new ArrayList<>();
        ListView list = list(main);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.listview_row_title)).getText() + " | "
                    + ((TextView) row.findViewById(R.id.listview_row_description)).getText());
        }
        return rows;
    }

    /** Taps row n and opens PostCatcher, once its post is shown, with the intent MainActivity started. */
    static PostCatcher open(MainActivity main, int n) throws InterruptedException {
        shadowOf(list(main)).performItemClick(n);
        Intent intent = shadowOf(main).getNextStartedActivity();
        PostCatcher post = Robolectric.buildActivity(PostCatcher.class, intent).setup().get();
        await(() -> !text(post, R.id.post_title).isEmpty());
        return post;
    }

    /** Long-presses row n and gives the chooser it started. */
    static Intent share(MainActivity main, int n) {
        ListView list = list(main);
        list.getOnItemLongClickListener().onItemLongClick(list, null, n, n);
        return shadowOf(main).getNextStartedActivity();
    }

    static String shared(Intent chooser) {
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    static void print(MainActivity main) {
        System.out.println("label: " + text(main, R.id.currentServerTxt));
        AlertDialog dialog = dialog();
        if (dialog != null) {
            System.out.println("dialog: " + shadowOf(dialog).getTitle() + " "
                    + Arrays.toString(shadowOf(dialog).getItems()));
        }
        List<String> rows = rows(main);
        for (int i = 0; i < rows.size(); i++) {
            System.out.println("row " + i + ": " + rows.get(i));
        }
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
    }
}
