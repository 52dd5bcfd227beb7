/*
 * Drives the playlist manager page inside MainActivity under Robolectric: adding URL sources
 * through the add dialog, picking files through FileDialog, editing and deleting through the
 * long-press menu, and importing from ACTION_VIEW intents. Package-visible static helpers launch
 * the activity, advance the main looper, find a page's view and read the rows currently laid out
 * in its RecyclerView. Stored sources are checked through DBHelper's playlist table, and a
 * MockWebServer rule serves the M3U text for the URL import. The last test reads
 * LocalBroadcastManager's private action map by reflection, so it can count receivers across an
 * activity recreation.
 */
package com.zallalio.iptv_player.ui.fragments;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.os.Looper.getMainLooper;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.github.clans.fab.FloatingActionButton;
import com.zallalio.database.DBHelper;
import com.zallalio.filedialog.FileDialog;
import com.zallalio.iptv_player.R;
import com.zallalio.iptv_player.model.Sourse;
import com.zallalio.iptv_player.ui.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class ManagerPageFragmentTest {

    /**
     * CHANNELS expects "One HD", so the comma inside the quoted group-title must not be read as
     * the start of the name.
     */
    static final String M3U = "#EXTM3U\n#EXTINF:-1 group-title=\"a,b\",One HD\nhttp://127.0.0.1:9/1\n"
            + "#EXTINF:-1,Two\nhttp://127.0.0.1:9/2\n#EXTINF:-1,Three news\nhttp://127.0.0.1:9/3\n";
    /**
     * Each row shows its 1-based playlist position, then a period, then the name.
     */
    static final List<String> CHANNELS = asList("1. One HD", "2. Two", "3. Three news");

    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Starts fresh for each test; only the URL view-intent test queues a response on it.
     */
    @Rule public MockWebServer server = new MockWebServer();

    static MainActivity launch() {
        return start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    static MainActivity start(Intent intent) {
        // setup() runs create, start and resume, and idling afterwards lets the work those steps
        // posted finish.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    static void idle() {
        // Advances the main looper by one second of virtual time, so delayed posts due within that
        // second run as well as immediate ones.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Returns the view of the first top-level fragment of the given type, or null if there is
     * none; child fragments are not searched.
     */
    static View page(MainActivity activity, Class<?> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) return f.getView();
        return null;
    }

    /** The names shown in the page's list, in order. */
    static List<String> rows(View page) {
        // Idling first lets pending adapter changes lay out; only attached children are read, so
        // rows scrolled out of view would be missing.
        idle();
        RecyclerView rv = page.findViewById(R.id.rv_items);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++)
            rows.add(((TextView) rv.getChildAt(i).findViewById(R.id.text)).getText().toString());
        return rows;
    }

    /** The letter on a channel row's tile (the TextDrawable stand-in keeps it in its text field). */
    public static String tile(View row) throws Exception {
        // Reads the private field by reflection, so this helper depends on TextDrawable keeping a
        // field named text.
        Field text = TextDrawable.class.getDeclaredField("text");
        text.setAccessible(true);
        return (String) text.get(((ImageView) row.findViewById(R.id.img)).getDrawable());
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 100 times with a 50 ms sleep and an idle after each, about five seconds of
        // real time, so results posted from background threads reach the main looper; the final
        // assert fails if the condition never held.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    static List<Sourse> stored() {
        // Tests read index 0 as the first source inserted, so they rely on the order in which
        // getList returns rows.
        return DBHelper.getPlaylist().getList(ColorGenerator.MATERIAL);
    }

    /** Types into the open CustomDialog and taps its accept button. */
    private static void fill(String name, String url) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.name)).setText(name);
        ((EditText) dialog.findViewById(R.id.url)).setText(url);
        // Idling after the accept lets the page's list refresh before the caller reads it.
        dialog.findViewById(R.id.button_accept).performClick();
        idle();
    }

    @Test
    public void addedUrlSourceIsListedStoredAndKeptAfterRestart() {
        View page = page(launch(), ManagerPageFragment.class);
        // fab1 opens the dialog that adds a URL source.
        page.findViewById(R.id.fab1).performClick();
        fill("Sports", "http://127.0.0.1:9/sports.m3u");
        // An empty name gets a blank tile and row instead of crashing the list.
        page.findViewById(R.id.fab1).performClick();
        fill("", "http://127.0.0.1:9/x.m3u");

        // The source with an empty name shows as a row holding a single space.
        assertEquals(asList("Sports", " "), rows(page));
        assertEquals("http://127.0.0.1:9/sports.m3u", stored().get(0).getUrl());
        // A second launch reads the sources back from the database, so seeing the same rows shows
        // they were persisted.
        assertEquals(asList("Sports", " "), rows(page(launch(), ManagerPageFragment.class)));
    }

    @Test
    public void fileDialogBrowsesFoldersAndThePickedFileIsListedAndStored() throws Exception {
        File lists = tmp.newFolder("lists");
        // The listing checked below keeps b.PLS and drops notes.txt, so file filtering ignores the
        // case of extensions and hides other file types.
        for (String name : new String[] {"b.PLS", "a.m3u", "notes.txt"}) new File(lists, name).createNewFile();
        File top = tmp.newFile("top.xspf");
        MainActivity activity = launch();
        View page = page(activity, ManagerPageFragment.class);

        page.findViewById(R.id.fab2).performClick();
        // The manager page starts the picker for a result, and the recorded intent is reused to
        // build FileDialog by hand.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(FileDialog.class.getName(), pick.getComponent().getClassName());
        FileDialog dialog = Robolectric.buildActivity(FileDialog.class,
                pick.putExtra("START_PATH", tmp.getRoot().getPath())).setup().get();
        ListView list = dialog.findViewById(R.id.list);
        // "../" comes first, then folders with a trailing slash, then files.
        assertEquals(asList("../", "lists/", "top.xspf"), items(list));
        // Position 1 is "lists/", so this click enters that folder.
        list.performItemClick(null, 1, 1);
        assertEquals(asList("../", "a.m3u", "b.PLS"), items(list));
        // Position 0 is "../", which returns to the root, as the path label confirms.
        list.performItemClick(null, 0, 0);
        assertEquals(tmp.getRoot().getPath(), ((TextView) dialog.findViewById(R.id.path)).getText().toString());
        // Position 2 at the root is top.xspf; picking a file finishes the dialog, and the manager
        // page lists and stores its path.
        list.performItemClick(null, 2, 2);

        assertTrue(dialog.isFinishing());
        assertEquals(asList("top.xspf"), rows(page));
        assertEquals(top.getPath(), stored().get(0).getUrl());
        // A file source is stored with isURL false.
        assertFalse(stored().get(0).isURL());
    }

    private static List<String> items(ListView list) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) items.add((String) list.getAdapter().getItem(i));
        return items;
    }

    @Test
    public void longPressEditsAUrlSourceAndDeletesAFileSource() {
        // The first source is a URL and the second a file, so one long-press path can edit and the
        // other can only delete.
        DBHelper.getPlaylist().insert("1", "Old", "http://127.0.0.1:9/old.m3u", true);
        DBHelper.getPlaylist().insert("2", "local.m3u", "/nowhere/local.m3u", false);
        View page = page(launch(), ManagerPageFragment.class);
        RecyclerView rv = page.findViewById(R.id.rv_items);
        View edit = page.findViewById(R.id.edit);

        // The long-press opens the menu whose edit button is clicked next; idling between the
        // steps lets the menu's views update.
        rv.getChildAt(0).performLongClick();
        idle();
        edit.performClick();
        idle();
        // The edit dialog opens pre-filled with the stored name.
        assertEquals("Old", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.name)).getText().toString());
        fill("New", "http://127.0.0.1:9/new.m3u");
        assertEquals(asList("New", "local.m3u"), rows(page));
        // The second text line on a row shows the source's URL.
        assertEquals("http://127.0.0.1:9/new.m3u", ((TextView) rv.getChildAt(0).findViewById(R.id.text2)).getText().toString());
        assertEquals("New", stored().get(0).getName());
        assertEquals("http://127.0.0.1:9/new.m3u", stored().get(0).getUrl());

        // A file source offers no edit, only the delete menu's main button.
        rv.getChildAt(1).performLongClick();
        idle();
        // A file source hides the edit button.
        assertEquals(View.GONE, edit.getVisibility());
        ViewGroup delete = page.findViewById(R.id.delete);
        // The delete menu's main button is picked by type, as every FloatingActionButton in the
        // group other than edit.
        for (int i = 0; i < delete.getChildCount(); i++)
            if (delete.getChildAt(i) instanceof FloatingActionButton && delete.getChildAt(i) != edit)
                delete.getChildAt(i).performClick();
        assertEquals(asList("New"), rows(page));
        assertEquals(1, stored().size());
    }

    @Test
    public void viewIntentOfAUrlAddsAndOpensItOnceStorageIsGranted() throws Exception {
        server.enqueue(new MockResponse().setBody(M3U));
        String url = server.url("/news.m3u").toString();
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(url))).setup();
        idle();
        // With no storage permission granted, the first start only asks for it and stores nothing.
        assertEquals(READ_EXTERNAL_STORAGE, shadowOf(controller.get()).getLastRequestedPermission().requestedPermissions[0]);
        assertTrue(stored().isEmpty());

        // Granted, the next start with the same intent imports it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE);
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(url))).setup().get();
        idle();
        // The imported source is named after the last path segment of the URL.
        assertEquals(asList("news.m3u"), rows(page(activity, ManagerPageFragment.class)));
        assertEquals(url, stored().get(0).getUrl());
        // The channel list is fetched from the mock server off the main thread, so the test polls
        // until the three parsed rows appear.
        waitFor(() -> rows(page(activity, ChannelsFragment.class)).equals(CHANNELS));
    }

    @Test
    public void viewIntentOfAFileAddsItByItsNameAndOpensItOnceAcrossRecreation() throws Exception {
        File file = tmp.newFile("home.pls");
        try (FileWriter w = new FileWriter(file)) {
            // A two-entry PLS file; the list shows the TitleN values as names, numbered by their
            // FileN order.
            w.write("[playlist]\nFile1=http://127.0.0.1:9/a\nTitle1=Alpha\nFile2=http://127.0.0.1:9/b\nTitle2=Beta\n");
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE);
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(file))).setup();
        idle();
        final MainActivity activity = controller.get();

        assertEquals(asList("home.pls"), rows(page(activity, ManagerPageFragment.class)));
        assertFalse(stored().get(0).isURL());
        waitFor(() -> rows(page(activity, ChannelsFragment.class)).equals(asList("1. Alpha", "2. Beta")));

        // Recreated, the launcher keeps the one source and the one open list, and the old page
        // no longer listens for picked files.
        int listening = pickListeners();
        controller.recreate();
        idle();
        assertEquals(1, stored().size());
        // Only top-level fragments are counted, so a second channel list opened by the new
        // activity would make this count 2.
        int lists = 0;
        for (Fragment f : controller.get().getSupportFragmentManager().getFragments())
            if (f instanceof ChannelsFragment) lists++;
        assertEquals(1, lists);
        // An unchanged count shows that recreating the activity did not leave an extra receiver
        // registered for picked files.
        assertEquals(listening, pickListeners());
    }

    /** The receivers registered for the picker's "path_file" broadcast. */
    private static int pickListeners() throws Exception {
        Field actions = LocalBroadcastManager.class.getDeclaredField("mActions");
        actions.setAccessible(true);
        return ((Map<?, List<?>>) actions.get(LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()))).get("path_file").size();
    }
}
