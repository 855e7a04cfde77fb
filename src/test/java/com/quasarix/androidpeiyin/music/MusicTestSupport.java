package com.quasarix.androidpeiyin.music;

import static org.junit.Assert.assertEquals;
import static com.quasarix.androidpeiyin.TestSupport.click;
import static com.quasarix.androidpeiyin.TestSupport.forgetLastClicks;
import static com.quasarix.androidpeiyin.TestSupport.iconOf;
import static com.quasarix.androidpeiyin.TestSupport.layOut;
import static com.quasarix.androidpeiyin.TestSupport.row;
import static com.quasarix.androidpeiyin.TestSupport.waitUntil;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.quasarix.androidpeiyin.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/** Helpers of the demo and music tests: the host's media, the lists of the pager screens. */
final class MusicTestSupport {
    private MusicTestSupport() {
    }

    /** Length the host's media player gives every source. */
    static int mediaMs = 60000;
    static final List<ShadowMediaPlayer> players = new ArrayList<>();

    /** The host plays any URL or path for mediaMs; the players made are kept to look at. Also forgets the last clicks. */
    static void hostMedia() {
        forgetLastClicks();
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

    /** The row's play button starts the URL and shows stop, then pauses it and shows play again. */
    static void assertPlaysAndPauses(RecyclerView list, int position, String url) {
        click(row(list, position).findViewById(R.id.iv_player));
        assertEquals(ShadowMediaPlayer.State.STARTED, state(url));
        assertEquals(R.drawable.ic_stop_play, iconOf(row(list, position), R.id.iv_player));
        click(row(list, position).findViewById(R.id.iv_player));
        assertEquals(ShadowMediaPlayer.State.PAUSED, state(url));
        assertEquals(R.drawable.ic_start_play, iconOf(row(list, position), R.id.iv_player));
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
        return layOut(list);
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
