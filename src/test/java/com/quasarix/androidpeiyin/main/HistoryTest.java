/*
 * Tests the history tab under Robolectric, using records first made on the server with make. It
 * covers the list shown newest first, opening a record, deleting one, a refresh refused for an
 * expired token, paging in pages of 20 with an end marker, and the prompt shown when logged out.
 * openHistory builds the main screen and switches to the second tab, and rows are read through the
 * support helpers row, layOut and findText. Refreshes are triggered by calling
 * OrderFragment.onRefresh directly. Paging is driven by laying the list out shorter than its rows
 * and scrolling far past its end.
 */
package com.quasarix.androidpeiyin.main;

import static com.quasarix.androidpeiyin.TestSupport.*;
import static com.quasarix.androidpeiyin.main.MainTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quasarix.androidpeiyin.R;
import com.quasarix.androidpeiyin.activity.LoginMainActivity;
import com.quasarix.androidpeiyin.activity.NewMainActivity;
import com.quasarix.androidpeiyin.activity.PeiyinResultActivity;
import com.quasarix.androidpeiyin.fragment.OrderFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The history tab (OrderFragment in NewMainActivity): the list, open a record, delete one; the logged-out view. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    @Before
    public void before() throws Exception {
        setUp();
    }

    private static NewMainActivity openHistory() {
        NewMainActivity a = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        click(a.findViewById(R.id.rb_tab2));
        return a;
    }

    /**
     * Returns the tv_make_content text of the row at the given adapter position.
     */
    private static String contentAt(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.tv_make_content)).getText().toString();
    }

    /** Scrolls the list down to its end once, as a finger does. */
    private static void scrollToEnd(RecyclerView list) {
        layOut(list).layout(0, 0, 1080, 1000); // shorter than the rows, so it scrolls
        // One large scrollBy reaches the bottom in a single step. The 100 ms idle then runs the
        // work the scroll posted on the main looper.
        list.scrollBy(0, 100000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void opensAndDeletesARecord() throws Exception {
        registerAndLogin("secret1");
        // Records are made oldest first, and the list shows them newest first. The stored
        // #!1000ms# marker comes back displayed as [停顿1.0秒].
        make("第一条配音#!1000ms#内容");
        String second = make("第二条配音内容");
        NewMainActivity a = openHistory();
        RecyclerView list = a.findViewById(R.id.recycler_view);
        waitUntil("two records", () -> list.getAdapter().getItemCount() == 2);
        assertEquals(View.VISIBLE, a.findViewById(R.id.refresh_layout).getVisibility());
        assertEquals("第二条配音内容", contentAt(list, 0));
        assertEquals("第一条配音[停顿1.0秒]内容", contentAt(list, 1));

        click(row(list, 0));
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(PeiyinResultActivity.class.getName(), open.getComponent().getClassName());
        // Clicking a row opens the result screen with that record's historyId, which must equal
        // the id make returned for it.
        assertEquals(second, open.getStringExtra("historyId"));

        // In this code, btn_view_detail asks to delete the row. Confirming with the positive
        // button deletes it, and the list drops to a single row.
        click(row(list, 0).findViewById(R.id.btn_view_detail));
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        waitToast("删除成功");
        waitUntil("one record", () -> list.getAdapter().getItemCount() == 1);
        assertEquals("第一条配音[停顿1.0秒]内容", contentAt(list, 0));
    }

    @Test
    public void aRefreshTheServerRefusesKeepsTheRecords() throws Exception {
        registerAndLogin("secret1");
        make("第一条配音内容");
        NewMainActivity a = openHistory();
        RecyclerView list = a.findViewById(R.id.recycler_view);
        waitUntil("the record", () -> list.getAdapter().getItemCount() == 1);
        prefs().edit().putString("tokenid", "expired").commit(); // the server knows the token no more
        a.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof OrderFragment)
                .forEach(f -> ((OrderFragment) f).onRefresh()); // the pull's call
        idle();
        SwipeRefreshLayout pull = a.findViewById(R.id.refresh_layout);
        // The refused refresh must stop the spinner without clearing the row already shown.
        waitUntil("the refused refresh", () -> !pull.isRefreshing());
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("第一条配音内容", contentAt(list, 0));
    }

    @Test
    public void pagesToTheEndAndPullRefreshShowsANewRecord() throws Exception {
        registerAndLogin("secret1");
        // 21 records fill one page of 20 and leave one for the second page.
        for (int i = 0; i < 21; i++) {
            make("，，，，，，"); // no audio can be made of it: the stand-in keeps the record at once
        }
        NewMainActivity a = openHistory();
        RecyclerView list = a.findViewById(R.id.recycler_view);
        waitUntil("the first page", () -> list.getAdapter().getItemCount() == 20);
        String end = a.getString(R.string.no_more);
        // The scroll repeats inside the wait until the second page arrives. Then 22 rows are the
        // 21 records plus the no_more marker at position 21.
        waitUntil("both pages and the end marker", () -> {
            layOut(list).layout(0, 0, 1080, 1000); // shorter than the rows, so it scrolls
            list.scrollBy(0, 100000);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return list.getAdapter().getItemCount() == 22 && findText(row(list, 21), end) != null;
        });

        // After the refresh, the list must hold just the first page of 20 again, with the new
        // record on top.
        make("。。。。。。");
        a.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof OrderFragment)
                .forEach(f -> ((OrderFragment) f).onRefresh()); // the pull's call
        waitUntil("the new record first", () -> list.getAdapter().getItemCount() == 20 && "。。。。。。".equals(contentAt(list, 0)));
    }

    @Test
    public void pagingGoesOnAfterLeavingAndReturningAndAfterADelete() throws Exception {
        registerAndLogin("secret1");
        // 22 records make a full page of 20 plus two more.
        for (int i = 0; i < 22; i++) {
            make("，，，，，，");
        }
        NewMainActivity a = openHistory();
        RecyclerView list = a.findViewById(R.id.recycler_view);
        waitUntil("the first page", () -> list.getAdapter().getItemCount() == 20);
        scrollToEnd(list);
        waitUntil("the second page", () -> list.getAdapter().getItemCount() == 22);

        click(a.findViewById(R.id.rb_tab1));
        click(a.findViewById(R.id.rb_tab2));
        // The count must be exactly 20, so coming back to the tab loads the first page again
        // without appending a second copy of it.
        waitUntil("the first page again, once", () -> list.getAdapter().getItemCount() == 20);

        click(row(list, 0).findViewById(R.id.btn_view_detail));
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        waitToast("删除成功");
        String end = a.getString(R.string.no_more);
        // After the delete, paging must still reach the end. Scrolling repeats until the list
        // holds 21 rows with the no_more marker at position 20.
        waitUntil("the last record and the end marker", () -> {
            scrollToEnd(list);
            return list.getAdapter().getItemCount() == 21 && findText(row(list, 20), end) != null;
        });
    }

    @Test
    public void loggedOutShowsTheLoginPrompt() {
        // Without a login, the prompt is visible and the refreshable list is GONE, and clicking
        // the prompt opens the login screen.
        NewMainActivity a = openHistory();
        View prompt = a.findViewById(R.id.layout_nologin);
        assertEquals(View.VISIBLE, prompt.getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.refresh_layout).getVisibility());
        click(prompt);
        assertEquals(LoginMainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
