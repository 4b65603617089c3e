/*
 * Tests AssetPackManagerWrapper against a local store. The "assetpacks.store" property points at a
 * temporary folder in which each subfolder is a pack of zero-filled files. Status and download
 * callbacks arrive through the main looper, so each test idles before it checks them. Download
 * updates are recorded as "name:status:done/total:error" strings. Tests compare them with exact
 * codes and byte counts taken from the pack sizes.
 */
package com.unity3d.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Pack names differ between tests: the wrapper is one per process, as in the engine. */
@RunWith(RobolectricTestRunner.class)
public class AssetPackManagerWrapperTest {
    @Rule
    public TemporaryFolder store = new TemporaryFolder();
    private IAssetPackManager packs;

    @Before
    public void setUp() {
        // Set before getInstance in every test, and each test gets a new temporary root.
        System.setProperty("assetpacks.store", store.getRoot().getPath());
        packs = AssetPackManagerWrapper.getInstance(RuntimeEnvironment.getApplication());
    }

    /** A pack in the store with one file of each given size. */
    private void pack(String name, int... sizes) throws IOException {
        // Files are named file0, file1 and so on, with the given sizes in bytes.
        File dir = store.newFolder(name);
        for (int i = 0; i < sizes.length; i++) {
            Files.write(new File(dir, "file" + i).toPath(), new byte[sizes[i]]);
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static IAssetPackManagerDownloadStatusCallback recorder(List<String> updates) {
        // For example, level1 with files of 4 and 6 bytes gives a total of 10.
        return (name, status, total, done, progress, error) -> updates.add(name + ":" + status + ":" + done + "/" + total + ":" + error);
    }

    @Test
    public void queryPackStatesReportsAllOrTheMissingPack() throws IOException {
        pack("maps", 3);
        pack("music", 2, 3);
        List<String> results = new ArrayList<>();
        IAssetPackManagerStatusQueryCallback callback = (total, names, statuses, errors) ->
                results.add(total + " " + Arrays.toString(names) + " " + Arrays.toString(statuses) + " " + Arrays.toString(errors));
        packs.queryPackStates(new String[]{"maps", "music"}, callback);
        packs.queryPackStates(new String[]{"maps", "nope"}, callback);
        idle();
        // The total 8 is 3 + 2 + 3 bytes over both packs. When one name is missing, only that name
        // is reported, with total 0 and error -2, and "maps" is left out.
        assertEquals(List.of("8 [maps, music] [8, 8] [0, 0]", "0 [nope] [0] [-2]"), results);
    }

    @Test
    public void downloadStatusFetchesFollowsAndStopsListening() throws IOException {
        pack("level1", 4, 6);
        pack("level2", 1);
        List<String> updates = new ArrayList<>();
        packs.queryPackDownloadStatus(new String[]{"level1"}, recorder(updates));
        idle();
        assertEquals("level1:1:0/10:0", updates.get(0));
        assertEquals("level1:4:10/10:0", updates.get(updates.size() - 1));
        // 4/10 is the point after the first file, of 4 bytes, was done, so progress advances per
        // file.
        assertTrue(updates.contains("level1:2:4/10:0"));

        // The shared listener is gone: the first callback hears nothing of the next pack.
        updates.clear();
        List<String> others = new ArrayList<>();
        // level1 is already fetched and reports its final state at once. The missing name gets
        // error -2, and level2 is fetched with 1/1 bytes.
        packs.queryPackDownloadStatus(new String[]{"level2", "level1", "nope"}, recorder(others));
        idle();
        assertEquals(List.of(), updates);
        assertTrue(others.containsAll(List.of("level1:4:10/10:0", "nope:0:0/0:-2", "level2:4:1/1:0")));
    }

    @Test
    public void packPathOnlyOnceDownloaded() throws IOException {
        pack("fonts", 5);
        // An unfetched pack gives an empty string, not null.
        assertEquals("", packs.getPackPath("fonts"));
        packs.queryPackDownloadStatus(new String[]{"fonts"}, recorder(new ArrayList<>()));
        idle();
        // After the fetch, the path is a folder that holds the pack's files at their sizes.
        assertEquals(5, new File(packs.getPackPath("fonts"), "file0").length());
    }

    @Test
    public void registeredListenerHearsUpdatesUntilUnregistered() throws IOException {
        pack("sky", 2);
        pack("sea", 2);
        List<String> updates = new ArrayList<>();
        // The returned token is what unregisterListener takes back.
        Object listener = packs.registerDownloadListener(recorder(updates));
        packs.queryPackDownloadStatus(new String[]{"sky"}, recorder(new ArrayList<>()));
        idle();
        // The registered listener hears another call's download through to its final state.
        assertEquals("sky:4:2/2:0", updates.get(updates.size() - 1));
        packs.unregisterListener(listener);
        updates.clear();
        packs.queryPackDownloadStatus(new String[]{"sea"}, recorder(new ArrayList<>()));
        idle();
        assertEquals(List.of(), updates);
    }

    @Test
    public void cancelStopsAFetchAndRemoveDeletesAPack() throws IOException {
        pack("video", 7);
        List<String> updates = new ArrayList<>();
        packs.queryPackDownloadStatus(new String[]{"video"}, recorder(updates));
        // Cancelled before idling, so no file is copied. The updates show only the first state and
        // the cancelled state, each with 0 of 7 bytes.
        packs.cancelPacks(new String[]{"video"});
        idle();
        assertEquals(List.of("video:1:0/7:0", "video:6:0/7:0"), updates);
        assertEquals("", packs.getPackPath("video"));

        // A new query fetches the cancelled pack again, from the start.
        packs.queryPackDownloadStatus(new String[]{"video"}, recorder(updates));
        idle();
        assertTrue(new File(packs.getPackPath("video")).isDirectory());
        // Removal clears the path again, back to an empty string.
        packs.removePack("video");
        assertEquals("", packs.getPackPath("video"));
    }

    @Test
    public void mobileDataConfirmationFollowsTheButton() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Boolean> answers = new ArrayList<>();
        // Positive is clicked first, then negative, so the answers must be true and then false.
        for (int button : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
            packs.showMobileDataConfirmation(activity, answers::add);
            ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
            idle();
        }
        assertArrayEquals(new Boolean[]{true, false}, answers.toArray());
    }
}
