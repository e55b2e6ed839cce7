/*
 * Shared helpers for the profile tests, built on ServerTestBase and its server. Before each test,
 * Glide's registry gets a string loader placed ahead of the others. It answers every https address
 * with the bytes of one PNG from the app's drawables and records the address in cdn. After each
 * test Glide is torn down, so the next test registers its loader again. The static helpers read
 * view text, pop started intents, find fragments, wait for the thread pool to go idle, build a
 * Buddy from the server's list answer, and open the person screen or a link the way a row click or
 * the system would.
 */
package com.velbetro.sayhi.profile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;
import com.easyroid.theme.base.ServerTestBase;
import com.melrabex.chatroulette.structs.Buddy;
import com.velbetro.sayhi.TrackingInstant;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * The profile screens against the server stand-in, located by it. The image CDN is stood in
 * too: Glide gets one small PNG for every https address, and the addresses are recorded.
 */
public abstract class ProfileTestBase extends ServerTestBase {
    /**
     * Ends at referrer=, so tests either append the encoded referrer or compare with startsWith.
     */
    static final String MARKET = "market://details?id=com.velbetro.sayhi&referrer=";
    /**
     * Glide calls loadData on its own threads while tests read the list, which is why a
     * copy-on-write list holds the addresses.
     */
    static final List<String> cdn = new CopyOnWriteArrayList<>();

    @Before
    public void standInCdn() throws Exception {
        // Cleared first, so fetched only sees addresses requested during the current test.
        cdn.clear();
        // The path is relative to the working directory, so tests must run from the module's root.
        final byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/zbind_group.png"));
        final ModelLoader<String, InputStream> loader = new ModelLoader<String, InputStream>() {
            @Override
            public LoadData<InputStream> buildLoadData(@NonNull String url, int w, int h, @NonNull Options o) {
                return new LoadData<>(new ObjectKey(url), new DataFetcher<InputStream>() {
                    @Override
                    public void loadData(@NonNull Priority p, @NonNull DataCallback<? super InputStream> cb) {
                        // The address is recorded before the bytes are handed over, so it is in
                        // cdn by the time the image is decoded.
                        cdn.add(url);
                        cb.onDataReady(new ByteArrayInputStream(png));
                    }
                    @Override public void cleanup() {}
                    @Override public void cancel() {}
                    @NonNull @Override public Class<InputStream> getDataClass() { return InputStream.class; }
                    // The data source is reported as REMOTE, the same as a network fetch.
                    @NonNull @Override public DataSource getDataSource() { return DataSource.REMOTE; }
                });
            }
            // Only https strings are taken; other strings fall through to Glide's later loaders.
            @Override public boolean handles(@NonNull String url) { return url.startsWith("https://"); }
        };
        // prepend puts this factory before Glide's own String-to-InputStream loaders, so it wins
        // for https addresses.
        Glide.get(RuntimeEnvironment.getApplication()).getRegistry().prepend(String.class, InputStream.class,
                new ModelLoaderFactory<String, InputStream>() {
                    @NonNull @Override public ModelLoader<String, InputStream> build(@NonNull MultiModelLoaderFactory f) { return loader; }
                    @Override public void teardown() {}
                });
    }

    @After
    public void tearDownGlide() {
        // Glide.tearDown drops the Glide singleton, and with it the loader prepended for this
        // test.
        Glide.tearDown();
    }

    static boolean fetched(String pathEnd) {
        // Matches by suffix, so callers pass only the end of the address.
        return cdn.stream().anyMatch(u -> u.endsWith(pathEnd));
    }

    static String text(Activity a, int id) {
        // The view must be a TextView, or the cast throws.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String started(Activity a) {
        // getNextStartedActivity removes the intent it returns, so each call sees the next start;
        // null means nothing more was started.
        final Intent it = shadowOf(a).getNextStartedActivity();
        return it == null ? null : it.getDataString();
    }

    static <T extends Fragment> T fragment(FragmentActivity a, Class<T> c) {
        // Returns the first attached fragment of the class, or null if none is attached.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (c.isInstance(f)) return c.cast(f);
        }
        return null;
    }

    /** Waits until the requests on the pool have answered and their results are bound. */
    static void waitForRequests() throws InterruptedException {
        // Waits until THREAD_POOL, which must be a ThreadPoolExecutor for this cast, reports no
        // active tasks.
        waitFor(() -> ((ThreadPoolExecutor) TrackingInstant.THREAD_POOL).getActiveCount() == 0);
    }

    /** A row of the people list as the server sends it, made into the Buddy that a row click hands on. */
    static Buddy row(String id, String country) throws Exception {
        // Reads the whole list answer for the country (a Scanner with the \A delimiter returns all
        // input) and takes its d array.
        final JSONArray d = new JSONObject(new Scanner(new URL(server.url() + "aq?gt=ft&c=" + country).openStream())
                .useDelimiter("\\A").next()).getJSONArray("d");
        for (int i = 0; i < d.length(); i++) {
            // Rows are matched on their h field; the first match becomes the Buddy.
            if (d.getJSONObject(i).getString("h").equals(id)) return Buddy.createFromJSON(d.getJSONObject(i));
        }
        // The failure message is the id when no row has it.
        throw new AssertionError(id);
    }

    /** Opens a person's screen with the intent a row click makes. */
    static ProfileOthersInstantActivity open(Buddy b) {
        // The Buddy goes in the chrl.dt extra, and the cast picks the Parcelable overload of
        // putExtra.
        return Robolectric.buildActivity(ProfileOthersInstantActivity.class, new Intent(RuntimeEnvironment
                .getApplication(), ProfileOthersInstantActivity.class).putExtra("chrl.dt", (Parcelable) b)).setup().get();
    }

    /** Opens a link as the system does: in the activity that the manifest's intent filters pick. */
    static <T extends Activity> T openLink(Class<T> c, String url) {
        // The BROWSABLE category is added so only activities whose filters accept links resolve.
        final Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE);
        // Resolution uses the manifest's intent filters, and nothing resolving would throw here
        // with a NullPointerException.
        link.setComponent(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0)
                .activityInfo.getComponentName());
        // Fails if the link routes to a different activity than the caller expects.
        assertEquals(c.getName(), link.getComponent().getClassName());
        return Robolectric.buildActivity(c, link).setup().get();
    }
}
