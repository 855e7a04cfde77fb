package com.quasarix.androidpeiyin.music;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.quasarix.androidpeiyin.R;
import com.quasarix.androidpeiyin.util.PreventDoubleClickUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Helpers of the demo and music tests: clicks, waiting for the worker thread and the stand-in, the host's media. */
final class MusicTestSupport {
    private MusicTestSupport() {
    }

    /** Length the host's media player gives every source. */
    static int mediaMs = 60000;
    static final List<ShadowMediaPlayer> players = new ArrayList<>();

    /**
     * The host plays any URL or path for mediaMs; the players made are kept to look at. Also forgets
     * the click throttle's last clicks: they are static, and this test's clock starts again from zero.
     */
    static void hostMedia() {
        try {
            java.lang.reflect.Field f = PreventDoubleClickUtil.class.getDeclaredField("lastClicks");
            f.setAccessible(true);
            java.util.Arrays.fill((long[]) f.get(null), -100000L);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        mediaMs = 60000;
        players.clear();
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(mediaMs, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    static ShadowMediaPlayer.State state(String source) {
        ShadowMediaPlayer.State s = null;
        for (ShadowMediaPlayer p : players) {
            if (DataSource.toDataSource(source).equals(p.getDataSource())) {
                s = p.getState();
            }
        }
        return s;
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A click a second after the last one (past the double-click throttle), then the UI settles. */
    static void click(View v) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue("clickable " + v, v.performClick());
        idle();
    }

    /** Runs the main looper until the condition holds (the worker thread and the stand-in answer). */
    static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** The list of tab i of a pager screen, once it has rows. */
    static RecyclerView tabList(View root, int i) throws InterruptedException {
        ViewPager pager = root.findViewById(R.id.view_pager);
        waitUntil("tabs", () -> pager.getAdapter() != null && pager.getAdapter().getCount() > i);
        if (pager.getCurrentItem() != i) {
            pager.setCurrentItem(i, false);
        }
        FragmentPagerAdapter adapter = (FragmentPagerAdapter) pager.getAdapter();
        waitUntil("tab view", () -> adapter.getItem(i).getView() != null);
        RecyclerView list = adapter.getItem(i).getView().findViewById(R.id.recycler_view);
        return list(list);
    }

    /** Waits for rows and lays the list out so its rows are views. */
    static RecyclerView list(RecyclerView list) throws InterruptedException {
        waitUntil("rows", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    static View row(RecyclerView list, int i) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    static int icon(View row) {
        ImageView player = row.findViewById(R.id.iv_player);
        return shadowOf(player.getDrawable()).getCreatedFromResId();
    }

    /** Fetches a URL of the stand-in; returns its bytes. */
    static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** The phone's media store: the host's audio rows (path, duration ms, size). */
    static void mediaStore(Object[]... rows) {
        MediaRows.rows = rows;
        Robolectric.setupContentProvider(MediaRows.class, MediaStore.AUTHORITY);
    }

    public static class MediaRows extends ContentProvider {
        static Object[][] rows;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA,
                    MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DURATION,
                    MediaStore.Audio.Media.SIZE});
            for (int i = 0; i < rows.length; i++) {
                c.addRow(new Object[]{i + 1, rows[i][0], "artist", "title", rows[i][1], rows[i][2]});
            }
            return c;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
