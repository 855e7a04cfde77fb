/*
 * Shows the signed-in user's history records in a paged, swipe-refreshable RecyclerView and lets
 * the user delete one. Lifecycle and visibility callbacks reset page to 1 and call getData, which
 * checks stored login values and then either issues a list request or shows the login prompt.
 * Scrolling to the end appends a LoadingBean and fetches the next page. doInBackground makes the
 * HTTP call chosen by the request code, and onSuccess parses the JSON into HistoryEntity objects
 * in the shared items list, then shows the normal, no-data or no-login panel. The flags
 * isLoadingData and canLoadMore keep refreshes and page loads from overlapping.
 */
package com.quasarix.androidpeiyin.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quasarix.androidpeiyin.R;
import com.quasarix.androidpeiyin.activity.LoginMainActivity;
import com.quasarix.androidpeiyin.adapter.multitype.MultiTypeAdapter;
import com.quasarix.androidpeiyin.adapter.multitype.OnLoadMoreListener;
import com.quasarix.androidpeiyin.util.PreventDoubleClickUtil;
import com.quasarix.androidpeiyin.util.SharedPreferencesSettings;
import com.quasarix.androidpeiyin.util.StatusBarCompat;
import com.quasarix.androidpeiyin.util.TimeUtils;
import com.quasarix.androidpeiyin.util.entity.HistoryEntity;
import com.quasarix.androidpeiyin.util.entity.HistoryViewBinder;
import com.quasarix.androidpeiyin.util.entity.LoadingBean;
import com.quasarix.androidpeiyin.util.entity.LoadingEndBean;
import com.quasarix.androidpeiyin.util.entity.LoadingEndViewBinder;
import com.quasarix.androidpeiyin.util.entity.LoadingViewBinder;
import com.quasarix.androidpeiyin.util.entity.ZhuBoEntity;
import com.quasarix.androidpeiyin.util.network.SealHttpAction;
import com.quasarix.androidpeiyin.util.network.http.HttpException;
import com.quasarix.androidpeiyin.widgets.RecyclerViewNoBugGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderFragment extends BaseAsyncLazyFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Filled in initView, first from the "category" argument and then from the stored "category"
     * preference, with the argument as that preference's default.
     */
    private String categoryStr = "";
    /**
     * With one span, every row fills the full width, so the grid lays out as a single column.
     */
    private static final int SPAN_COUNT = 1;

    protected SwipeRefreshLayout swipeRefreshLayout;
    protected RecyclerView recyclerView;
    protected MultiTypeAdapter adapter;
    protected View layout_nodate;
    protected View layout_nologin;

    private SharedPreferencesSettings sps;

    private View rl_progress;
    /**
     * Set to true by onRefresh and doLoadDataAgain once a list load has begun, and cleared in
     * onSuccess and onFailure; while it is true, both methods return without loading.
     */
    protected boolean isLoadingData = false;
    /**
     * The same list is given to adapter.setItems and read by the span lookup, so lookup positions
     * match adapter rows. It holds HistoryEntity rows, optionally followed by one LoadingBean or
     * LoadingEndBean footer.
     */
    List<Object> items = new ArrayList<>();


    /**
     * Pages are 1-based with 20 records each. page is advanced only in doLoadDataAgain; every
     * other load starts again from 1.
     */
    private int page = 1;
    private int pagesize = 20;
    /**
     * Becomes true only after a non-empty page has been added. onLoadMore clears it before calling
     * doLoadDataAgain, so reaching the end of the list starts one page load, not several.
     */
    protected boolean canLoadMore = false;

    /**
     * historyId and historyEntity carry the record chosen in the delete dialog to doInBackground,
     * which sends the id, and to onSuccess, which removes the entity from items.
     */
    private String historyId = "";
    private HistoryEntity historyEntity;

    public OrderFragment() {
        // Required empty public constructor
    }

    /**
     * The "category" argument stored here is read back in initView.
     */
    public static OrderFragment newInstance(String categoryStr) {
       OrderFragment fragment = new OrderFragment();
        Bundle args = new Bundle();
        args.putString("category", categoryStr);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_order;
    }

    @Override
    protected void initView() {

        Bundle args = getArguments();
        if (args != null) {
            categoryStr = args.getString("category");
        }

        // getData reads the login values through the same settings object.
        sps = new SharedPreferencesSettings(getActivity());
        // A stored preference takes priority; the argument is used only when no "category" value
        // is stored.
        categoryStr = sps.getPreferenceValue("category", categoryStr);

        rl_progress = findView(R.id.rl_progress);
        layout_nodate = findView(R.id.layout_nodate);
        layout_nologin = findView(R.id.layout_nologin);
        layout_nologin.setOnClickListener(this);
        swipeRefreshLayout = findView(R.id.refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);

        recyclerView = findView(R.id.recycler_view);
        // Set the fixed size can improve the performance further
        recyclerView.setHasFixedSize(true);
        adapter = new MultiTypeAdapter();
        HistoryViewBinder historyViewBinder = new HistoryViewBinder();
        // Only the delete and menu callbacks do any work; onUseClick has an empty body.
        historyViewBinder.setItemClickListener(new HistoryViewBinder.onItemClickListener() {
            @Override
            public void onUseClick(ZhuBoEntity entity) {

            }

            @Override
            public void onDeleteClick(HistoryEntity entity) {
                // The dialog cannot be dismissed by tapping outside it, so the user must press one
                // of the two buttons, and only the positive button sends a request.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setCancelable(false);
                builder.setTitle("提示");
                builder.setMessage("您要删除本条配音记录吗?");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The numeric id is turned into a string for the delete call. The entity
                        // object is kept so the success handler can remove that same object from
                        // items.
                        historyId = "" + entity.getId();
                        historyEntity = entity;
                        request(SealHttpAction.REQUEST_CODE_HISTORY_DELETE);
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });
                builder.show();
            }

            @Override
            public void showNormalPopupMenu(View v, final HistoryEntity entity) {
                //        1.构造函数，第二个参数就是被绑定的控件
                PopupMenu popupMenu = new PopupMenu(getActivity(),v);
//        2.通过getMenuInflate方法将自定义的menu文件加载到弹出窗口中
                popupMenu.getMenuInflater().inflate(R.menu.menu_order_more,popupMenu.getMenu());
//        3.添加自定义菜单项的点击事件
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        return false;
                    }
                });
                popupMenu.show();
            }
        });


        // Each item class is mapped to its binder, so the adapter picks the row layout from the
        // runtime class of each entry in items.
        adapter.register(HistoryEntity.class,historyViewBinder);
        adapter.register(LoadingBean.class, new LoadingViewBinder());
        adapter.register(LoadingEndBean.class, new LoadingEndViewBinder());

        GridLayoutManager layoutManager = new RecyclerViewNoBugGridLayoutManager(getActivity(), SPAN_COUNT);
        // Footer beans return SPAN_COUNT and records return 1. Because SPAN_COUNT is 1, every row
        // is full width, and the branches only matter if the column count is changed.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                Object item = items.get(position);

                if (item instanceof LoadingBean) {
                    return SPAN_COUNT;
                } else if (item instanceof LoadingEndBean) {
                    return SPAN_COUNT;
                } else {
                    return 1;
                }
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Load-more fires only when canLoadMore is true, so it waits until the previous page has
        // succeeded with at least one record.
        recyclerView.addOnScrollListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (canLoadMore) {
                    canLoadMore = false;
                    doLoadDataAgain();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume picks up a login made in LoginMainActivity. The reload starts
        // again from page 1, as a refresh does, so pages already shown are not appended twice.
        page = 1;
        getData();
    }

    /**
     * Setting up the view also resets to page 1 and loads data, so the first display can reach
     * getData both here and from onResume.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setStatusBar();
        page = 1;
        getData();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The check for isResumed means a hint given before the fragment resumes starts no load;
        // onResume handles that case.
        if (isVisibleToUser && isResumed()) {
            setStatusBar();
            page = 1;
            getData();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only the change to shown reloads; hiding the fragment leaves the list and the status bar
        // alone.
        if (!hidden) {
            setStatusBar();
            page = 1;
            getData();
        }
    }
    /**
     * Called from each path that brings the fragment on screen, so the status bar color is set
     * whenever the list becomes visible.
     */
    private void setStatusBar() {
        StatusBarCompat.setStatusBarColor(getActivity(), getActivity().getResources().getColor(R.color.purple_700));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_nologin: {
                // LoginMainActivity opens only when noDoubleClick returns true. After login,
                // onResume reloads the list.
                if (PreventDoubleClickUtil.noDoubleClick()) {
                    Intent intent = new Intent(getActivity(), LoginMainActivity.class);
                    startActivity(intent);
                }
            }
            break;
        }
    }

    public void onShowLoading() {
        // Posting the change to the view's message queue applies it on the UI thread, after any
        // pending layout work on the view.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
            }
        });
    }

    public void onHideLoading() {
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onRefresh() {
        // The spinner shows at once, and the page 1 request replaces the list in onSuccess. A
        // second pull while a load is running does nothing.
        if (!isLoadingData) {
            onShowLoading();

            page = 1;
            getData();
            isLoadingData = true;
        }
    }


    public void doLoadDataAgain() {
        // The LoadingBean footer appears at once. The page increment and the request wait 100 ms,
        // so the footer is drawn before the next page is fetched.
        if (!isLoadingData) {
            items.add(new LoadingBean());
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // page advances only here. For example, after page 1 shows 20 records, a
                    // scroll to the end requests page 2 with pagesize 20.
                    page++;
                    getData();
                    isLoadingData = true;
                }
            }, 100);
        }
    }

    @Override
    public Object doInBackground(int requestCode, String id) {
        switch (requestCode) {

            case SealHttpAction.REQUEST_CODE_HISTORY_LIST://获取配音记录
                try {
                    return action.getPeiyinHistoryList(page, pagesize);
                } catch (HttpException e) {
                    e.printStackTrace();
                }
                break;

            case SealHttpAction.REQUEST_CODE_HISTORY_DELETE://删除配音记录
                try {
                    return action.peiYinMakeDeleteById(historyId);
                } catch (HttpException e) {
                    e.printStackTrace();
                }
                break;
        }
        return null;
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        try {
            // The loading flags are reset before the null check, so a request that failed in
            // doInBackground still releases the guard in onRefresh and doLoadDataAgain.
            // After a page load canLoadMore stays false until a non-empty page has been added; a
            // delete leaves it as it was.
            isLoadingData = false;
            if (requestCode == SealHttpAction.REQUEST_CODE_HISTORY_LIST) {
                canLoadMore = false;
            }
            onHideLoading();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (result == null) {
            return;
        }
        switch (requestCode) {

            case SealHttpAction.REQUEST_CODE_HISTORY_LIST://获取配音记录
                // Both request codes return the response as a String, which is parsed as JSON
                // below.
                String resultStr = (String) result;
                try {
                    JSONObject jsonObject = new JSONObject(resultStr);
                    String code = jsonObject.getString("code");
                    // Any other code leaves the shown records as they are.
                    if ("200".equals(code)) {
                        // Page 1 means a refresh, so old records are dropped before parsing.
                        if (page == 1) {
                            items.clear();
                        }
                        JSONObject dataInfo = jsonObject.getJSONObject("data");
                        JSONArray jsonArray = dataInfo.getJSONArray("list");
                        // An empty page ends paging through onShowNoMore and returns before the
                        // adapter is updated, so canLoadMore stays false.
                        if (jsonArray.length() == 0) {
                            onShowNoMore();
                            return;
                        }
                        // Before new records are appended, the trailing load-more footer is
                        // removed, but only when the list has more than one entry.
                        if (items.size() > 0 && items.size() > 1 && items.get(items.size() - 1) instanceof LoadingBean) {
                            items.remove(items.size() - 1);
                        }
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject entityObject = jsonArray.getJSONObject(i);

                            int id = entityObject.getInt("id");
                            String zhuboId = entityObject.getString("zhuboId");
                            String resultAudioUrl = entityObject.getString("resultAudioUrl");
                            String makeSpeed = entityObject.getString("makeSpeed");
                            String makeVolume = entityObject.getString("makeVolume");
                            String makeIntonation = entityObject.getString("makeIntonation");
                            String makeMusicUrl = entityObject.getString("makeMusicUrl");
                            String userId = entityObject.getString("userId");
                            String userPhone = entityObject.getString("userPhone");
                            int isEnable = entityObject.getInt("isEnable");
                            String remark = entityObject.getString("remark");
                            String reserve = entityObject.getString("reserve");
                            String makeMusicVolume = entityObject.getString("makeMusicVolume");
                            String makeContent = entityObject.getString("makeContent");
                            String time = entityObject.getString("createTime");
                            // createTime is stored already converted by TimeUtils.timeStamp2Date,
                            // not as the raw value.
                            String createtime = TimeUtils.timeStamp2Date(time, null);

                            HistoryEntity historyEntity = new HistoryEntity();

                            historyEntity.setId(id);
                            historyEntity.setResultAudioUrl(resultAudioUrl);
                            historyEntity.setMakeSpeed(makeSpeed);
                            historyEntity.setZhuboId(zhuboId);
                            historyEntity.setMakeVolume(makeVolume);
                            historyEntity.setMakeIntonation(makeIntonation);
                            historyEntity.setMakeMusicUrl(makeMusicUrl);
                            historyEntity.setUserId(userId);
                            historyEntity.setUserPhone(userPhone);
                            historyEntity.setIsEnable(isEnable);
                            historyEntity.setRemark(remark);
                            historyEntity.setReserve(reserve);
                            historyEntity.setMakeMusicVolume(makeMusicVolume);
                            historyEntity.setMakeContent(makeContent);
                            historyEntity.setCreateTime(createtime);

                            // Every record must carry a tblPeiyinZhubo object. A missing key
                            // throws JSONException, which the catch below handles; the adapter is
                            // then not refreshed and canLoadMore stays false.
                            JSONObject tblPeiyinZhuboObject = entityObject.getJSONObject("tblPeiyinZhubo");

                            int id1 = tblPeiyinZhuboObject.getInt("id");
                            String zhuboFrom = tblPeiyinZhuboObject.getString("zhuboFrom");
                            String zhuboName = tblPeiyinZhuboObject.getString("zhuboName");
                            String zhuboIntro = tblPeiyinZhuboObject.getString("zhuboIntro");
                            String zhuboVoice = tblPeiyinZhuboObject.getString("zhuboVoice");
                            int peiyinClassId = tblPeiyinZhuboObject.getInt("peiyinClassId");
                            String zhuboImageUrl = tblPeiyinZhuboObject.getString("zhuboImageUrl");
                            String zhuboSupportLanguage = tblPeiyinZhuboObject.getString("zhuboSupportLanguage");
                            int isEnable1 = tblPeiyinZhuboObject.getInt("isEnable");
                            String zhuboPingzhi = tblPeiyinZhuboObject.getString("zhuboPingzhi");
                            String remark1 = tblPeiyinZhuboObject.getString("remark");
                            String reserve1 = tblPeiyinZhuboObject.getString("reserve");
                            int zhuboGender = tblPeiyinZhuboObject.getInt("zhuboGender");
                            String zhuboMoraleStyle = tblPeiyinZhuboObject.getString("zhuboMoraleStyle");
                            int isVipFeatured = tblPeiyinZhuboObject.getInt("isVipFeatured");
                            int peiyinSort = tblPeiyinZhuboObject.getInt("peiyinSort");

                            ZhuBoEntity zhuBoEntity = new ZhuBoEntity();
                            zhuBoEntity.setId(id1);
                            zhuBoEntity.setZhuboFrom(zhuboFrom);
                            zhuBoEntity.setZhuboName(zhuboName);
                            zhuBoEntity.setZhuboIntro(zhuboIntro);
                            zhuBoEntity.setZhuboVoice(zhuboVoice);
                            zhuBoEntity.setPeiyinClassId(peiyinClassId);
                            zhuBoEntity.setZhuboImageUrl(zhuboImageUrl);
                            zhuBoEntity.setZhuboSupportLanguage(zhuboSupportLanguage);
                            zhuBoEntity.setIsEnable(isEnable1);
                            zhuBoEntity.setZhuboPingzhi(zhuboPingzhi);
                            zhuBoEntity.setRemark(remark1);
                            zhuBoEntity.setReserve(reserve1);
                            zhuBoEntity.setZhuboGender(zhuboGender);
                            zhuBoEntity.setZhuboMoraleStyle(zhuboMoraleStyle);
                            zhuBoEntity.setIsVipFeatured(isVipFeatured);
                            zhuBoEntity.setPeiyinSort(peiyinSort);
                            historyEntity.setZhuBoEntity(zhuBoEntity);

                            items.add(historyEntity);
                        }
                        // The same items list is passed in again, so the adapter and the span
                        // lookup keep sharing one list.
                        adapter.setItems(items);
                        adapter.notifyDataSetChanged();
                        // Set only after the loop finishes without an exception, which re-arms the
                        // scroll listener for the next page.
                        canLoadMore = true;
                        if (items.size() > 0) {
                            showNormal();
                        } else {
                            showNoData();
                        }

                    }

                } catch (Exception e) {
                    // A bad response is only logged; the panels and the items already shown stay
                    // as they were.
                    e.printStackTrace();
                }
                break;
            case SealHttpAction.REQUEST_CODE_HISTORY_DELETE://删除配音记录
                String resultStr0 = (String) result;
                try {
                    JSONObject jsonObject = new JSONObject(resultStr0);
                    String code = jsonObject.getString("code");
                    if ("200".equals(code)) {
                        // Removal matches the entity kept from the dialog. If the list is empty
                        // afterwards, the no-data panel replaces the list.
                        items.remove(historyEntity);
                        adapter.setItems(items);
                        adapter.notifyDataSetChanged();
                        if (items.size() > 0) {
                            showNormal();
                        } else {
                            showNoData();
                        }
                        // The toast appears only when the server returns code "200"; any other
                        // code changes nothing on screen.
                        Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onFailure(int requestCode, int errorCode, Object result) {
        try {
            isLoadingData = false;
            canLoadMore = false;
            onHideLoading();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onShowNoMore() {
        // For example, with 20 records and a trailing LoadingBean (21 entries), the footer is
        // swapped for a LoadingEndBean. With no such footer, as on an empty refresh, the no-data
        // panel is shown instead.
        if (items.size() > 0 && items.size() > 1 && items.get(items.size() - 1) instanceof LoadingBean) {
            items.remove(items.size() - 1);
            items.add(new LoadingEndBean());
            adapter.notifyDataSetChanged();
        } else {
            showNoData();
        }
        // Stays false until a later non-empty page sets it, so the end-of-list footer does not
        // trigger more loads.
        canLoadMore = false;
    }

    public void getData() {
        // Both the token and the phone must be non-empty for a request to be sent; if either is
        // missing, the login prompt is shown.
        String tokenid = sps.getPreferenceValue("tokenid", "");
        String userPhone = sps.getPreferenceValue("userPhone", "");
        if (!TextUtils.isEmpty(tokenid) && !TextUtils.isEmpty(userPhone)) {
            request(SealHttpAction.REQUEST_CODE_HISTORY_LIST);
        }else {
            showNoLogin();
        }


    }


    /**
     * In each of these three methods the progress view is hidden and exactly one of the list, the
     * no-data layout or the no-login layout is visible.
     */
    public void showNoData() {
        rl_progress.setVisibility(View.GONE);
        swipeRefreshLayout.setVisibility(View.GONE);
        layout_nodate.setVisibility(View.VISIBLE);
        layout_nologin.setVisibility(View.GONE);
    }

    /**
     * This panel is clickable and opens the login screen through onClick.
     */
    public void showNoLogin() {
        rl_progress.setVisibility(View.GONE);
        swipeRefreshLayout.setVisibility(View.GONE);
        layout_nodate.setVisibility(View.GONE);
        layout_nologin.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the swipe-refresh container that holds the RecyclerView and hides both empty-state
     * layouts.
     */
    public void showNormal() {
        rl_progress.setVisibility(View.GONE);
        swipeRefreshLayout.setVisibility(View.VISIBLE);
        layout_nodate.setVisibility(View.GONE);
        layout_nologin.setVisibility(View.GONE);
    }
}
