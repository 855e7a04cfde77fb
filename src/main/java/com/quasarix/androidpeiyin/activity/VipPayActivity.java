/*
 * Runs the membership purchase screen: it loads the plans, loads the available payment methods,
 * starts an order for the chosen plan and method, and then asks the server for that order's
 * payment state. Each step is a numbered request whose work is done in doInBackground and whose
 * JSON reply is handled in onSuccess under the same code: 53 for plans, 56 for payment methods, 57
 * to start payment, 64 for order state. Loading runs as a chain: the delayed start fires 53, a
 * good 53 reply fires 56, and a tap on a payment row fires 57. The PayWebActivity callback fires
 * 64. The chosen plan, the chosen payment method and the order number are kept in fields between
 * these requests, so 57 needs 53 and 56 to have filled them first, and 64 needs a reply from 57.
 */
package com.quasarix.androidpeiyin.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quasarix.androidpeiyin.R;
import com.quasarix.androidpeiyin.ZZApplication;
import com.quasarix.androidpeiyin.adapter.multitype.MultiTypeAdapter;
import com.quasarix.androidpeiyin.adapter.multitype.OnLoadMoreListener;
import com.quasarix.androidpeiyin.util.CommonUtil;
import com.quasarix.androidpeiyin.util.PreventDoubleClickUtil;
import com.quasarix.androidpeiyin.util.SharedPreferencesSettings;
import com.quasarix.androidpeiyin.util.StatusBarCompat;
import com.quasarix.androidpeiyin.util.StatusBarUtil;
import com.quasarix.androidpeiyin.util.entity.LoadingBean;
import com.quasarix.androidpeiyin.util.entity.LoadingEndBean;
import com.quasarix.androidpeiyin.util.entity.LoadingEndViewBinder;
import com.quasarix.androidpeiyin.util.entity.LoadingViewBinder;
import com.quasarix.androidpeiyin.util.entity.VipFootEntity;
import com.quasarix.androidpeiyin.util.entity.VipFootViewBinder;
import com.quasarix.androidpeiyin.util.entity.VipHeadEntity;
import com.quasarix.androidpeiyin.util.entity.VipHeadViewBinder;
import com.quasarix.androidpeiyin.util.entity.VipPayWayEntity;
import com.quasarix.androidpeiyin.util.entity.VipSpecViewBinder;
import com.quasarix.androidpeiyin.util.entity.VipSpecsEntity;
import com.quasarix.androidpeiyin.util.network.http.HttpException;
import com.quasarix.androidpeiyin.widgets.DialogMaker;
import com.quasarix.androidpeiyin.widgets.RecyclerViewNoBugGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VipPayActivity extends BaseActivity implements View.OnClickListener {
    private RecyclerView recyclerView;
    /**
     * With one span the grid has a single column, so every row, whether header or plan, takes the
     * full width.
     */
    private static final int SPAN_COUNT = 1;
    protected MultiTypeAdapter adapter;
    protected boolean canLoadMore = false;
    /**
     * Set to true once the first load is scheduled, but it is only checked in onCreate, so it does
     * not guard later requests.
     */
    protected boolean isLoadingData = false;
    /**
     * Adapter rows in display order: one VipHeadEntity, then one VipSpecsEntity per plan from
     * request 53. The plan click listener reads and changes this same list.
     */
    List<Object> items = new ArrayList<>();
    private int page = 1;
    private int pagesize = 1000;
    private ImageView iv_back;
    /**
     * Sent as the return address argument of startPay; nothing here sets it to anything other than
     * empty.
     */
    private String returnUrl="";
    /**
     * The plan request 57 pays for. The first plan of the 53 reply sets it, and a tap on another
     * plan replaces it.
     */
    private VipSpecsEntity selectedVipSpecsEntity;
    /**
     * Overwritten for each payment method row in the 56 reply, so afterwards it holds the name
     * from the last row.
     */
    String configName="";
    private View ll_pay,ll_wechat,ll_alipay;
    private VipPayWayEntity selectedVipPayWayEntity;
    /**
     * Each stays null until the 56 reply holds a row of its type (2 for the Alipay row, 1 for the
     * WeChat row). The matching click copies it into selectedVipPayWayEntity.
     */
    private VipPayWayEntity aliVipPayWayEntity,wchatVipPayWayEntity;
    /**
     * Order number taken from the 57 reply and sent by request 64 to query payment state.
     */
    private String out_trade_no;
    private SharedPreferencesSettings sps;

    public static void start(Context context) {
        Intent intent = new Intent(context, VipPayActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing instance from the back stack and clears the
        // activities above it, so a second call does not stack another copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_payment);
        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);

        ZZApplication.getInstance().addActivity(VipPayActivity.this);
        StatusBarCompat.translucentStatusBar(VipPayActivity.this);
        // Adds a margin above the back button so it is not covered by the status bar after
        // translucentStatusBar.
        StatusBarUtil.setMargin(VipPayActivity.this, findViewById(R.id.iv_back));
        sps=new SharedPreferencesSettings(this);
        ll_pay=findViewById(R.id.ll_pay);
        ll_wechat=findViewById(R.id.ll_wechat);
        ll_alipay=findViewById(R.id.ll_alipay);
        ll_wechat.setOnClickListener(this);
        ll_alipay.setOnClickListener(this);
        recyclerView = findViewById(R.id.recyclerview_payment);
        recyclerView.setHasFixedSize(true);
        adapter = new MultiTypeAdapter();
        VipSpecViewBinder vipSpecViewBinder = new VipSpecViewBinder();
        adapter.register(VipHeadEntity.class, new VipHeadViewBinder());
        adapter.register(VipFootEntity.class, new VipFootViewBinder());
        adapter.register(VipSpecsEntity.class, vipSpecViewBinder);
        adapter.register(LoadingBean.class, new LoadingViewBinder());
        adapter.register(LoadingEndBean.class, new LoadingEndViewBinder());

        // Works like a radio group, matched by plan id. Tapping the plan with id 7 marks that
        // entity selected and clears every other VipSpecsEntity in items, then redraws the whole
        // list.
        vipSpecViewBinder.setItemClickListener(new VipSpecViewBinder.onItemClickListener() {

            @Override
            public void onupdate(VipSpecsEntity vipSpecsEntity) {
                selectedVipSpecsEntity=vipSpecsEntity;
                for (Object object:items) {
                    if(object instanceof VipSpecsEntity){
                        VipSpecsEntity vipSpecsEntity2= (VipSpecsEntity) object;
                        if(vipSpecsEntity2.getId()==vipSpecsEntity.getId()){
                            vipSpecsEntity2.setSelected(true);
                        }else{
                            vipSpecsEntity2.setSelected(false);
                        }
                    }
                }
                // Re-setting the same list and calling a full notify redraws every row's selected
                // state, not just the two rows that changed.
                adapter.setItems(items);
                adapter.notifyDataSetChanged();
            }
        });
        // Uses the project's own GridLayoutManager subclass with the single span.
        GridLayoutManager layoutManager = new RecyclerViewNoBugGridLayoutManager(VipPayActivity.this, SPAN_COUNT);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

            @Override
            public int getSpanSize(int position) {
                items.get(position);
                // 每一项都占1个单位
                return SPAN_COUNT;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
            }
        });

        // The first load waits 600 ms on the main thread. The progress dialog shown here stays
        // open through 53 and is only closed by the 56 reply, a failed 53, or onFailure.
        if (!isLoadingData) {
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    // Resets the page counter before the first load; it is not sent with request
                    // 53.
                    page = 1;
                    DialogMaker.showProgressDialog(VipPayActivity.this, getString(R.string.text_load), false);
                    request(53);
                    isLoadingData = true;
                }
            }, 600);
        }
    }


    @Override
    public void onClick(View v) {
        // Back closes the screen. Each payment row first picks its method, then starts order
        // request 57, and noDoubleClick stops a quick second tap from starting two orders.
        switch (v.getId()) {
            case R.id.iv_back: {
                    finish();
            }
            break;
            case R.id.ll_wechat: {
                if (PreventDoubleClickUtil.noDoubleClick()) {
                    // If request 56 had no payType 1 row, this assigns null, and request 57 reads
                    // it from selectedVipPayWayEntity.
                    selectedVipPayWayEntity=wchatVipPayWayEntity;
                    DialogMaker.showProgressDialog(VipPayActivity.this, getString(R.string.text_load), false);
                    request(57);
                }
            }
            break;
            case R.id.ll_alipay: {
                if (PreventDoubleClickUtil.noDoubleClick()) {
                    selectedVipPayWayEntity=aliVipPayWayEntity;
                    DialogMaker.showProgressDialog(VipPayActivity.this, getString(R.string.text_load), false);
                    request(57);
                }
            }
            break;
            default:
                break;
        }
    }


    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        // For codes 53 and 56 a failed HTTP call is logged and rethrown rather than returned, so
        // it goes to onFailure and not to onSuccess.
        switch (requestCode) {
            case 53:
                try {
                    return action.getPaySpecs();
                } catch (HttpException e) {
                    e.printStackTrace();
                    throw e;// 失败时交给 onFailure
                }
            case 56://查询可使用的支付方式
                try {
                    return action.getPayTypeList();
                } catch (HttpException e) {
                    e.printStackTrace();
                    throw e;// 失败时交给 onFailure
                }
            case 57://支付
                // The plan id and config id are made into strings by concatenation; plan id 3 and
                // config id 12 are sent as "3" and "12".
                return action.startPay(selectedVipSpecsEntity.getId()+"",selectedVipPayWayEntity.getConfigId()+"","充值会员",returnUrl);
            case 64://支付状态查询
                return action.queryOrder(out_trade_no);
        }
        // An unknown code returns null, and onSuccess ignores a null result.
        return null;
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        // A null result returns without closing the progress dialog.
        if (result == null) {
            return;
        }
        switch (requestCode) {
            case 53: {
                // Every reply is cast to String and parsed as a JSON object with a code field;
                // only "200" counts as success.
                String json = (String) result;
                try {
                    JSONObject object = new JSONObject(json);
                    // optString turns a numeric 200 into "200", so the code may come as a string
                    // or a number.
                    if ("200".equals(object.optString("code"))) {
                        VipHeadEntity vipHeadEntity=new VipHeadEntity();
                        // The header row is added before any plan rows, so it always shows first
                        // in the list.
                        items.add(vipHeadEntity);
                        try {
                            // Each field is read with a strict getter. A missing or badly typed
                            // field throws, so that plan and all later plans are skipped, while
                            // plans parsed before it stay in items and are still shown.
                            JSONArray jsonArray = object.getJSONArray("data");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject board = jsonArray.getJSONObject(i);
                                int id = board.getInt("id");
                                String specsName = board.getString("specsName");
                                int specsMoney = board.getInt("specsMoney");
                                String createTime = board.getString("createTime");
                                int isEnable = board.getInt("isEnable");
                                String apkNo = board.getString("apkNo");
                                int specsDay = board.getInt("specsDay");

                                VipSpecsEntity vipSpecsEntity = new VipSpecsEntity();
                                vipSpecsEntity.setId(id);
                                vipSpecsEntity.setSpecsName(specsName);
                                vipSpecsEntity.setSpecsMoney(specsMoney);
                                vipSpecsEntity.setCreateTime(createTime);
                                // Only the value 1 marks a plan as enabled; 0 or any other value
                                // marks it disabled.
                                if (1 == isEnable) {
                                    vipSpecsEntity.setEnable(true);
                                } else {
                                    vipSpecsEntity.setEnable(false);
                                }
                                vipSpecsEntity.setApkNo(apkNo);
                                vipSpecsEntity.setSpecsDay(specsDay);
                                // The first plan of the reply is preselected, so request 57 has a
                                // plan even if the user never taps one. If the array is empty,
                                // selectedVipSpecsEntity stays null.
                                if(i==0){
                                    vipSpecsEntity.setSelected(true);
                                    selectedVipSpecsEntity=vipSpecsEntity;
                                }else{
                                    vipSpecsEntity.setSelected(false);
                                }
                                items.add(vipSpecsEntity);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        adapter.setItems(items);
                        adapter.notifyDataSetChanged();

                        //查询可使用的支付方式
                        request(56);

                    } else {
                        // A non-200 reply ends the chain here: the dialog closes, the server
                        // message is shown, and no payment methods are loaded.
                        DialogMaker.dismissProgressDialog();
                        Toast.makeText(VipPayActivity.this, object.optString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    DialogMaker.dismissProgressDialog();
                    e.printStackTrace();
                }
                break;
            }
            case 56://查询可使用的支付方式
                // Closed before parsing, so a parse error does not leave the dialog open.
                DialogMaker.dismissProgressDialog();
                try {
                    String result2 = (String) result;
                    JSONObject object = new JSONObject(result2);
                    if (object.getString("code").equals("200")) {
                        JSONArray jsonArray = object.getJSONArray("data");
                        // An empty list hides the whole payment area, and no payment row can be
                        // tapped.
                        if(jsonArray.length()==0){
                            ll_pay.setVisibility(View.GONE);
                        }else{
                            ll_pay.setVisibility(View.VISIBLE);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject board = jsonArray.getJSONObject(i);
                                int configId = board.getInt("configId");
                                configName = board.getString("configName");
                                int payType = board.getInt("payType");
                                int payScene = board.getInt("payScene");

                                // Only types 2 and 1 make a payment row visible; other types are
                                // read but ignored. If several rows share a type, the last one
                                // wins.
                                if(payType==2){
                                    ll_alipay.setVisibility(View.VISIBLE);
                                    aliVipPayWayEntity=new VipPayWayEntity();
                                    aliVipPayWayEntity.setConfigId(configId);
                                    aliVipPayWayEntity.setConfigName(configName);
                                    aliVipPayWayEntity.setPayType(payType);
                                    aliVipPayWayEntity.setPayScene(payScene);
                                }
                                if(payType==1){
                                    ll_wechat.setVisibility(View.VISIBLE);
                                    wchatVipPayWayEntity=new VipPayWayEntity();
                                    wchatVipPayWayEntity.setConfigId(configId);
                                    wchatVipPayWayEntity.setConfigName(configName);
                                    wchatVipPayWayEntity.setPayType(payType);
                                    wchatVipPayWayEntity.setPayScene(payScene);
                                }
                            }
                        }
                    } else {
                        Toast.makeText(VipPayActivity.this, object.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;

            case 57://开始支付 获取支付信息
                DialogMaker.dismissProgressDialog();
                try{
                    String result3 = (String) result;
                    JSONObject jsonObject=new JSONObject(result3);
                    // Read from the stored choice; request 57 used the same entity.
                    if(jsonObject.getString("code").equals("200")){
                        int configId=selectedVipPayWayEntity.getConfigId();
                        JSONObject dataJson=jsonObject.getJSONObject("data");
                        // If the reply has both keys, orderLsh is read second and overwrites
                        // out_trade_no.
                        if(dataJson.has("out_trade_no")){
                            out_trade_no=dataJson.getString("out_trade_no");
                        }
                        if(dataJson.has("orderLsh")){
                            out_trade_no=dataJson.getString("orderLsh");
                        }
                        // The payment address PayWebActivity loads. A missing ordersign throws
                        // before any screen is opened.
                        String url=dataJson.getString("ordersign");

                        String referer="";
                        // The referer depends on whether the method's config name contains the
                        // refferCfg string resource, and is then passed to PayWebActivity.
                        if(selectedVipPayWayEntity.getConfigName().contains(getResources().getString(R.string.refferCfg))){
                            referer="http://referer-one.example";
                        }else{
                            referer="http://referer-two.example";

                        }
                        // Type 2 opens the page with type AliPay; every other type, including 1,
                        // opens it with type WeiXin.
                        if(selectedVipPayWayEntity.getPayType()==2){//支付宝
                            Log.e("xxx","selectedVipPayWayEntity.getPayType()==>"+selectedVipPayWayEntity.getPayType());
                            Intent intent=new Intent(this,PayWebActivity.class);
                            intent.putExtra("url",url);
                            intent.putExtra("title","wap");
                            intent.putExtra("type","AliPay");
                            intent.putExtra("referer",referer);
                            startActivity(intent);
                            // The callback is registered through a static method of
                            // PayWebActivity, and this instance's callback replaces any earlier
                            // one. When PayWebActivity calls payStatusQuery, request 64 asks about
                            // the out_trade_no stored from this reply.
                            PayWebActivity.setOnItemClickListener(new PayWebActivity.OnItemClickListener() {
                                @Override
                                public void payStatusQuery() {
                                    //跳转查询支付状态接口
                                    DialogMaker.showProgressDialog(VipPayActivity.this, getString(R.string.text_load), false);
                                    request(64);
                                }
                            });
                        }else{
                            Log.e("xxx","selectedVipPayWayEntity.getPayType()2==>"+selectedVipPayWayEntity.getPayType());
                            Intent intent=new Intent(this,PayWebActivity.class);
                            intent.putExtra("url",url);
                            intent.putExtra("title","wap");
                            intent.putExtra("type","WeiXin");
                            intent.putExtra("referer",referer);
                            startActivity(intent);
                            PayWebActivity.setOnItemClickListener(new PayWebActivity.OnItemClickListener() {
                                @Override
                                public void payStatusQuery() {
                                    //跳转查询支付状态接口
                                    DialogMaker.showProgressDialog(VipPayActivity.this, getString(R.string.text_load), false);
                                    request(64);
                                }
                            });
                        }
                    }else{
                        Toast.makeText(VipPayActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();

                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

                break;
            case 64://支付状态查询
                DialogMaker.dismissProgressDialog();
                try{
                    String result4 = (String) result;
                    JSONObject jsonObject=new JSONObject(result4);
                    if(jsonObject.getString("code").equals("200")){
                        JSONObject dataJson=jsonObject.getJSONObject("data");
                        // Only payState "2" counts as paid and stores vipState "1" in shared
                        // preferences. Any other state shows the not-paid dialog and leaves
                        // vipState unchanged.
                        String payState=dataJson.getString("payState");
                        CommonUtil commonUtil=new CommonUtil();
                        if("2".equals(payState)){
                            sps.setPreferenceValue("vipState","1");//标识开通会员
                            commonUtil.showNormalDialog("订单支付完成！",this);
                        }else{
                            commonUtil.showNormalDialog("订单未支付！",this);

                        }
                    }else{
                        Toast.makeText(VipPayActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onFailure(int requestCode, int errorCode, Object result) {
        // Every failure only closes the progress dialog; no message is shown and items, the
        // selections and the order number stay as they were.
        DialogMaker.dismissProgressDialog();
    }


}
