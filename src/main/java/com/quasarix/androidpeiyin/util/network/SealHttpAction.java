/*
 * Turns each backend call into one blocking method that builds a request, sends it through the
 * inherited httpManager and returns the server's reply as an unparsed string. Every URL is the
 * fixed base address plus a path. Most methods put their fields in a JSON object and post it as a
 * UTF-8 application/json body; a few post with only a query string, and getAppAd alone uses GET.
 * sendSms and parseVideo first AES-encrypt their JSON to Base64 with a fixed key, and several
 * payloads mix in values from ZZApplication or the userCode saved in SharedPreferences. Errors
 * while building a payload are printed and swallowed, so the request still goes out with whatever
 * was built.
 */
package com.quasarix.androidpeiyin.util.network;

import android.content.Context;

import com.quasarix.androidpeiyin.ZZApplication;
import com.quasarix.androidpeiyin.util.AES;
import com.quasarix.androidpeiyin.util.SharedPreferencesSettings;
import com.quasarix.androidpeiyin.util.log.Logger;
import com.quasarix.androidpeiyin.util.network.http.HttpException;

import java.net.URLEncoder;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * Apart from the context and settings set in the constructor, it keeps no state between calls.
 * Each method builds its URL, JSON and entity in locals, so calls do not affect one another
 * through this object.
 */
public class SealHttpAction extends BaseAction {
    /**
     * Used both as the entity's content type and as the explicit type argument to post, so the two
     * always match for JSON-body requests.
     */
    private final String CONTENT_TYPE = "application/json";
    /**
     * Charset for turning the JSON text into the body bytes; non-ASCII field values such as
     * Chinese text are sent as multi-byte UTF-8.
     */
    private final String ENCODING = "utf-8";
    /**
     * Created in the constructor and read only by parseVideo, for the stored userCode.
     */
    private SharedPreferencesSettings sps;
    /**
     * Handed to the httpManager overloads that take a context; the post(url) overload used by the
     * query-string-only methods is called without it.
     */
    private Context mContext;

    /**
     * Public action string for broadcasts; nothing in this class sends or reads it.
     */
    public static final String BROADCAST_ACTION_CLOSE_CHANGE_PASSWORD_FIRSST = "com.quasarix.androidpeiyin.BROADCAST_ACTION_CLOSE_CHANGE_PASSWORD_FIRSST";
    /**
     * Every endpoint in this class is this base plus a path, including the encrypted sendSms and
     * parseVideo calls, so changing it moves all requests at once.
     */
    public static final String BXC_PRE_BASE_URL = "https://api.example:8099";

    /**
     * These request codes are public ints that nothing inside this class reads. Their values
     * follow no order by name or endpoint, so look a code up by its name rather than guessing it
     * from neighbours.
     */
    public static final int REQUEST_CODE_getReceiveRunGold = 23;
    public static final int REQUEST_CODE_getVeryDayData_run = 22;
    public static final int REQUEST_CODE_goldDoubling = 21;
    public static final int REQUEST_CODE_getVeryDayData = 19;
    public static final int REQUEST_CODE_getReceiveGold = 20;
    public static final int REQUEST_CODE_GetUserData = 18;
    public static final int REQUEST_CODE_download = 49;
    public static final int REQUEST_CODE_submitOpinionFeedback = 48;
    public static final int REQUEST_CODE_HEAD_CATEGORY = 51;
    public static final int REQUEST_CODE_HEAD_HOME = 50;
    public static final int REQUEST_CODE_CUSTOMER_AD_NEW = 69;
    public static final int REQUEST_CODE_CUSTOMER_AD = 52;
    public static final int REQUEST_CODE_RECHARGES = 53;
    public static final int REQUEST_CODE_ONE_KEY_LOGIN = 54;
    public static final int REQUEST_CODE_USER_CHANGE_INFO = 55;
    public static final int REQUEST_CODE_getPayTypeList = 56;
    public static final int REQUEST_CODE_PAY = 57;
    public static final int REQUEST_CODE_IMAGE_HOME = 1;
    public static final int REQUEST_CODE_IMAGE_CATEGORY = 2;
    public static final int REQUEST_CODE_IMAGE_CATEGORY_IMAGE_LIST = 4;
    public static final int REQUEST_CODE_IMAGE_HORIZONTAL = 6;
    public static final int REQUEST_CODE_VIDEO_SEARCH = 5;
    public static final int REQUEST_CODE_VIDEO = 3;
    public static final int REQUEST_CODE_USER_INFO = 4;
    public static final int REQUEST_CODE_UPDATE = 7;
    public static final int REQUEST_CODE_AD = 8;
    public static final int REQUEST_CODE_GET_HOME = 9;
    public static final int REQUEST_CODE_SIZE_HOME = 65537;
    public static final int REQUEST_CODE_GET_VIDEO_SHORT = 70;
    public static final int REQUEST_CODE_LOGIN = 16;
    public static final int REQUEST_CODE_SENDSMS = 17;
    public static final int REQUEST_CODE_REGISTER = 67;
    public static final int REQUEST_CODE_FORGOT = 68;
    public static final int REQUEST_CODE_FORGOT_FIRST = 66;
    public static final int REQUEST_CODE_GET_BGMS = 72;
    public static final int REQUEST_CODE_MAKE = 73;
    public static final int REQUEST_CODE_MP3_2_MP4 = 96;
    public static final int REQUEST_CODE_HISTORY_LIST = 81;
    public static final int REQUEST_CODE_HISTORY_BY_ID = 80;
    public static final int REQUEST_CODE_HISTORY_DELETE = 83;
    public static final int REQUEST_CODE_GET_DEMO = 84;
    public static final int REQUEST_CODE_GET_DEMO_AND_SUBS = 85;
    public static final int REQUEST_CODE_GET_DEMO_BY_ZHUBO = 86;
    public static final int REQUEST_CODE_GET_ZHUBOS_CLASS = 87;
    public static final int REQUEST_CODE_TblTeamProfit = 24;
    public static final int REQUEST_CODE_QUERY = 64;
    public static final int REQUEST_CODE_SEND_SMS = 65;
    public static final int REQUEST_CODE_OCR = 82;
    public static final int REQUEST_CODE_REMOVE_ACCOUNT = 88;
    public static final int REQUEST_CODE_GET_ZHUBOS = 71;
    public static final int REQUEST_CODE_DICT_MSG= 89;
    public static final int REQUEST_CODE_getWithdrawalSpecs = 25;
    public static final int REQUEST_CODE_withdrawalApply = 32;
    public static final int REQUEST_CODE_getGoldSpecs = 33;
    public static final int REQUEST_CODE_getGoldSpecsExchangeList = 34;
    public static final int REQUEST_CODE_goldSpecsExchange = 35;
    public static final int REQUEST_CODE_getWithdrawalList = 36;
    public static final int REQUEST_CODE_getMyTeam = 38;
    public static final int REQUEST_CODE_getRecommendRewardList = 39;
    public static final int REQUEST_CODE_getRecommendTaskList = 40;
    public static final int REQUEST_CODE_getUserNewsList = 41;

    /**
     * Both fields are set here, before any request method can run; sps opens the shared settings
     * through the given context.
     */
    public SealHttpAction(Context context){
        super(context);
        mContext = context;
        sps = new SharedPreferencesSettings(context);
    }

    /**
     * Posts with no body and carries everything in the data query parameter. msgNo is sent as
     * text, so 3 becomes "3". HttpException from the transport propagates, and the reply is
     * returned unparsed.
     */
    public String sendSms(String userPhone,int msgNo) throws HttpException  {
        JSONObject reqObj = new JSONObject();
        String url;
        String response = "";
        String inputStr = "";
        try {
            reqObj.put("userPhone",userPhone);
            reqObj.put("msgNo",String.valueOf(msgNo));
        }catch (Exception e){
            e.printStackTrace();
        }
        Logger.e("xxx","sendSms input:"+reqObj.toString());
        // AES with the fixed key, output as Base64. Whatever reads the data parameter needs the
        // same key to recover the JSON, so both sides must change together.
        inputStr = AES.encryptToBase64(reqObj.toString(), "AES_KEY_16_BYTES");
        try {
            // Base64 can contain '+', '/' and '=', which would be misread in a query string, so
            // URLEncoder turns them into %2B, %2F and %3D. If encoding throws, the raw Base64 is
            // sent instead.
            inputStr = URLEncoder.encode(inputStr,"UTF-8");
        }catch (Exception e){
            e.printStackTrace();
        }
        Logger.e("xxx","sendSms2 input:"+inputStr);
        // The encrypted payload travels in the URL rather than a body, which is why it was
        // URL-encoded above.
        url = BXC_PRE_BASE_URL + "/user/sendSms?data="+inputStr;
        response = httpManager.post(url);
        Logger.e("xxx","sendSms output:"+response);
        return response;
    }

    /**
     * Posts eight caller values plus two set here as a plain JSON body, with no encryption. It
     * returns the reply unparsed and lets HttpException propagate.
     */
    public String register(String userPhone,String userPassword,String userName,String code,String smsLsh,String gender,String apkNo,String versionId) throws HttpException  {
        JSONObject reqObj = new JSONObject();
        String url;
        String response = "";
        StringEntity entity = null;
        try {
            reqObj.put("userName",userName);
            reqObj.put("userPhone",userPhone);
            reqObj.put("userPassword",userPassword);
            reqObj.put("smsLsh",smsLsh);
            reqObj.put("code",code);
            reqObj.put("versionId",versionId);
            reqObj.put("apkNo",apkNo);
            reqObj.put("gender",gender);
            // The birthDay field carries ZZApplication.qudao, not a date from the caller;
            // updateUserData is where a real birthDay argument is sent.
            reqObj.put("birthDay",ZZApplication.qudao);
            reqObj.put("userPlat","1");//1=安卓
        }catch (Exception e){
            e.printStackTrace();
        }
        // Only the phone number is written to the log; the password and the other fields are not.
        Logger.e("xxx","register input:userPhone="+userPhone);

        try {
            // If this throws, entity stays null and the post below is still made with it.
            entity = new StringEntity(reqObj.toString(), ENCODING);
            entity.setContentType(CONTENT_TYPE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        url = BXC_PRE_BASE_URL + "/user/register";
        response = httpManager.post(mContext,url, entity, CONTENT_TYPE);
        Logger.e("xxx","register output:"+response);
        return response;
    }
    /**
     * Posts with neither body nor query, so nothing in this method says which user's data comes
     * back.
     */
    public String getUserData() throws HttpException  {
        String url;
        String response = "";
        url = BXC_PRE_BASE_URL + "/user/getUserData";
        response = httpManager.post(url);
        Logger.e("xxx","getUserData output:"+response);
        return response;
    }

    /*-----------------------------------getAppAd---------------------------*/
    public String getAppAd() throws HttpException  {
        // The only GET in the class. switchKey is platSign and qudao joined by an underscore, so
        // "a" and "b" give switchKey=a_b. Both values are appended without URL encoding, so they
        // must already be URL-safe.
        String url;
        String response = "";
        url = BXC_PRE_BASE_URL + "/task/appSwitch?switchKey="+ ZZApplication.platSign+"_"+ZZApplication.qudao;
        response = httpManager.get(mContext,url,null,null);
        Logger.e("xxx","getAppAd output:"+response);
        return response;
    }

    /*-----------------------------------去除视频连接水印---------------------------*/
    public String parseVideo(String srcVideoUrl) throws HttpException  {
        // Sends its payload doubly wrapped. The inner object is encrypted to Base64 and placed as
        // the single data field of an outer JSON object, which is posted as the body.
        String url;
        String response = "";
        StringEntity entity = null;
        JSONObject param = new JSONObject();
        String encodeData = "";
        // When no userCode has been stored, the given default is sent as userid, and the request
        // still goes out.
        String userCode = sps.getPreferenceValue("userCode","");
        try {
            param.put("srcVideoUrl",srcVideoUrl);
            param.put("userid",userCode);
            param.put("plat_no", ZZApplication.platSign);
        }catch (Exception e){
            e.printStackTrace();
        }
        // Same key as sendSms. The result is not URL-encoded here because it travels inside a JSON
        // body, where Base64 characters need no escaping.
        encodeData = AES.encryptToBase64(param.toString(),"AES_KEY_16_BYTES");
        JSONObject reqObj = new JSONObject();
        try {
            reqObj.put("data",encodeData);
        }catch (Exception e){
            e.printStackTrace();
        }
        // Logged under the text "register input", so search for that label when tracing this call.
        Logger.e("xxx","register input:"+reqObj.toString());

        try {
            entity = new StringEntity(reqObj.toString(), ENCODING);
            entity.setContentType(CONTENT_TYPE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        url = BXC_PRE_BASE_URL + "/qushuiyin/videoQuShuiYinNew";
        response = httpManager.post(mContext,url, entity, CONTENT_TYPE);
        Logger.e("xxx","parseVideo output:"+response);
        return response;
    }

    /*-----------------------------------充值列表---------------------------*/
    public String getPaySpecs() throws HttpException  {
        // Bare POST to the path with no body or query; the reply comes back unparsed, and
        // HttpException propagates.
        String url;
        String response = "";
        url = BXC_PRE_BASE_URL + "/pay/getPaySpecs";
        response = httpManager.post(url);
        Logger.e("xxx","getPaySpecs output:"+response);
        return response;
    }

    /*-----------------------------------首页轮播---------------------------*/
    public String getBannerList() throws HttpException  {
        String url;
        String response = "";
        // apkNo is filled from platSign and appended without URL encoding, like the switchKey in
        // getAppAd.
        url = BXC_PRE_BASE_URL + "/config/getBannerList?apkNo="+ZZApplication.platSign;
        response = httpManager.post(url);
        Logger.e("xxx","getBannerList output:"+response);
        return response;
    }

    /*-----------------------------------一键登陆---------------------------*/
    public String quickLogin(String apkNo,String token,String ymAppKey,String versionId) throws HttpException  {
        // Posts the one-tap login token with the app identifiers as a JSON body and returns the
        // reply unparsed.
        String url;
        String response = "";
        StringEntity entity = null;
        // These lines and the input line below log the identifiers, but never the token itself.
        Logger.e("xxx","quickLogin appNo:"+apkNo);
        Logger.e("xxx","quickLogin ymAppKey:"+ymAppKey);
        Logger.e("xxx","quickLogin versionId:"+versionId);
        JSONObject reqObj = new JSONObject();
        try {
            reqObj.put("apkNo",apkNo);
            reqObj.put("token",token);
            reqObj.put("ymAppKey",ymAppKey);
            reqObj.put("versionId",versionId);
            // Here the key is birthday with a lower-case d, unlike register's birthDay, and it
            // again carries ZZApplication.qudao.
            reqObj.put("birthday",ZZApplication.qudao);
        }catch (Exception e){
            e.printStackTrace();
        }
        Logger.e("xxx","quickLogin input:apkNo="+apkNo);

        try {
            entity = new StringEntity(reqObj.toString(), ENCODING);
            entity.setContentType(CONTENT_TYPE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        url = BXC_PRE_BASE_URL + "/user/quickLogin";
        response = httpManager.post(mContext,url, entity, CONTENT_TYPE);
        Logger.e("xxx","quickLogin output:"+response);
        return response;
    }

    /*-----------------------------------更改个人信息---------------------------*/
    public String updateUserData(String userName,String gender,String birthDay,String userUrl) throws HttpException  {
        // Posts the four profile fields exactly as given, without checking them, and logs the
        // whole payload, including userUrl.
        String url;
        String response = "";
        StringEntity entity = null;
        JSONObject reqObj = new JSONObject();
        try {
            reqObj.put("userName",userName);
            reqObj.put("gender",gender);
            reqObj.put("birthDay",birthDay);
            reqObj.put("userUrl",userUrl);
        }catch (Exception e){
            e.printStackTrace();
        }
        Logger.e("xxx","updateUserData input:"+reqObj.toString());

        try {
            entity = new StringEntity(reqObj.toString(), ENCODING);
            entity.setContentType(CONTENT_TYPE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        url = BXC_PRE_BASE_URL + "/user/updateUserData";
        response = httpManager.post(mContext,url, entity, CONTENT_TYPE);
        Logger.e("xxx","updateUserData output:"+response);
        return response;
    }

    /*-----------------------------------支付方式列表---------------------------*/
    public String getPayTypeList() throws HttpException  {
        // Bare POST with no body or query, in the same shape as getPaySpecs.
        String url;
        String response = "";
        url = BXC_PRE_BASE_URL + "/pay/getPayTypeList";
        response = httpManager.post(url);
        Logger.e("xxx","getPayTypeList output:"+response);
        return response;
    }

    /*-----------------------------------统一下单---------------------------*/
    public String startPay(String specsId,String configId,String body,String returnUrl) {
        // Unlike most methods here, it catches HttpException itself and returns null when the
        // transport fails, so callers must test for null rather than catch.
        String url;
        String response = null;
        StringEntity entity = null;
        JSONObject reqObj = new JSONObject();
        try {
            reqObj.put("specsId",specsId);
            reqObj.put("configId",configId);
            reqObj.put("body",body);
            reqObj.put("returnUrl",returnUrl);
            // thirdNo carries ZZApplication.qudao, not a caller argument.
            reqObj.put("thirdNo",ZZApplication.qudao);
        }catch (Exception e){
            e.printStackTrace();
        }
        Logger.e("xxx","startPay input:"+reqObj.toString());

        try {
            entity = new StringEntity(reqObj.toString(), ENCODING);
            entity.setContentType(CONTENT_TYPE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // On HttpException, response keeps its initial null, which is then both logged and
        // returned.
        try {
            url = BXC_PRE_BASE_URL + "/pay/unifiedOrder";
            response = httpManager.post(mContext,url, entity, CONTENT_TYPE);
        } catch (HttpException e) {
            e.printStackTrace();
        }
        Logger.e("xxx","startPay output:"+response);

        return response;
    }

    /*-----------------------------------查询订单---------------------------*/
    public String queryOrder(String orderNo) {
        // Sends the caller's order number under the key outTradeNo. Like startPay, it returns null
        // instead of throwing when the transport fails.
        String url;
        String response = null;
        StringEntity entity = null;
        JSONObject reqObj = new JSONObject();
        try {
            reqObj.put("outTradeNo",orderNo);
        }catch (Exception e){
            e.printStackTrace();
        }
        Logger.e("xxx","queryOrder input:"+reqObj.toString());

        try {
            entity = new StringEntity(reqObj.toString(), ENCODING);
            entity.setContentType(CONTENT_TYPE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            url = BXC_PRE_BASE_URL + "/pay/queryOrder";
            response = httpManager.post(mContext,url, entity, CONTENT_TYPE);
        } catch (HttpException e) {
            e.printStackTrace();
        }
        Logger.e("xxx","queryOrder output:"+response);

        return response;
    }

    /*-----------------------------------用户登录---------------------------*/
    public String login2(String userPhone,String passWord) throws HttpException  {
        // Posts the phone and password as a JSON body. appNo comes from platSign rather than from
        // a parameter.
        String url;
        String response = "";
        StringEntity entity = null;
        JSONObject reqObj = new JSONObject();
        try {
            reqObj.put("userPhone",userPhone);
            reqObj.put("passWord",passWord);
            reqObj.put("appNo",ZZApplication.platSign);
        }catch (Exception e){
            e.printStackTrace();
        }
        // Only the phone number is logged, not the password.
        Logger.e("xxx","login2 input:userPhone="+userPhone);

        try {
            entity = new StringEntity(reqObj.toString(), ENCODING);
            entity.setContentType(CONTENT_TYPE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        url = BXC_PRE_BASE_URL + "/user/userPhoneLogin";
        response = httpManager.post(mContext,url, entity, CONTENT_TYPE);
        Logger.e("xxx","login2 output:"+response);
        return response;
    }

    /*-----------------------------------忘记密码----------------------------------*/
    public String forgotPasswordWithoutLogin(String phone,String pass,String msgCode,String smsLsh) throws HttpException  {
        // Resets the password with an SMS code: msgCode goes into code, pass into newPassword, and
        // smsLsh is passed through as given. appNo again comes from platSign.
        String url;
        String response = "";
        StringEntity entity = null;
        JSONObject reqObj = new JSONObject();
        try {
            reqObj.put("userPhone",phone);
            reqObj.put("newPassword",pass);
            reqObj.put("smsLsh",smsLsh);
            reqObj.put("code",msgCode);
            reqObj.put("appNo",ZZApplication.platSign);
        }catch (Exception e){
            e.printStackTrace();
        }
        Logger.e("xxx","forgotPasswordWithoutLogin input:userPhone="+phone);

        try {
            entity = new StringEntity(reqObj.toString(), ENCODING);
            entity.setContentType(CONTENT_TYPE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        url = BXC_PRE_BASE_URL + "/user/resetPwd";
        response = httpManager.post(mContext,url, entity, CONTENT_TYPE);
        Logger.e("xxx","forgotPasswordWithoutLogin output:"+response);
        return response;
    }

    /*-----------------------------------修改密码-----------------------------------------*/
    public String updatePwd(String newPwd) throws HttpException  {
        // Sends only the new password, under passWord, so nothing in the body names the user. The
        // log line before the post omits the value.
        String url;
        String response = "";
        StringEntity entity = null;
        JSONObject reqObj = new JSONObject();
        try {
            reqObj.put("passWord",newPwd);
        }catch (Exception e){
            e.printStackTrace();
        }
        Logger.e("xxx","updatePwd input");

        try {
            entity = new StringEntity(reqObj.toString(), ENCODING);
            entity.setContentType(CONTENT_TYPE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        url = BXC_PRE_BASE_URL + "/user/updatePwd";
        response = httpManager.post(mContext,url, entity, CONTENT_TYPE);
        Logger.e("xxx","updatePwd output:"+response);
        return response;
    }

    /*-----------------------------------主播分类and主播列表-----------------------------------------*/
    public String getPeiYinClassAndZhuBoList() throws HttpException  {
        // No field is ever put, so the posted body is the text {}. The path ends in a trailing 2
        // that the method name lacks.
        String url;
        String response = "";
        StringEntity entity = null;
        JSONObject reqObj = new JSONObject();
        Logger.e("xxx","getPeiYinClassAndZhuBoList input:"+reqObj.toString());

        try {
            entity = new StringEntity(reqObj.toString(), ENCODING);
            entity.setContentType(CONTENT_TYPE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        url = BXC_PRE_BASE_URL + "/peiyin/getPeiYinClassAndZhuBoList2";
        response = httpManager.post(mContext,url, entity, CONTENT_TYPE);
        Logger.e("xxx","getPeiYinClassAndZhuBoList output:"+response);
        return response;
    }

    /*-----------------------------------主播分类列表-----------------------------------------*/
    public String getPeiYinClassList() throws HttpException  {
        // Also posts the empty object {}, to the path without the trailing 2.
        String url;
        String response = "";
        StringEntity entity = null;
        JSONObject reqObj = new JSONObject();
        Logger.e("xxx","getPeiYinClassList input:"+reqObj.toString());

        try {
            entity = new StringEntity(reqObj.toString(), ENCODING);
            entity.setContentType(CONTENT_TYPE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        url = BXC_PRE_BASE_URL + "/peiyin/getPeiYinClassList";
        response = httpManager.post(mContext,url, entity, CONTENT_TYPE);
        Logger.e("xxx","getPeiYinClassList output:"+response);
        return response;
    }

    /*-----------------------------------获取分类主播---------------------------*/
    public String getPeiyinZhuboList2(String classId) throws HttpException  {
        // Asks for page 1 with pageSize 1000, so one call returns at most 1000 entries of the
        // class, and nothing beyond that is fetched. pageSize and pageNum go out as JSON numbers,
        // classId as a string.
        String url;
        String response = "";
        StringEntity entity = null;
        JSONObject reqObj = new JSONObject();
        try {
            reqObj.put("peiyin_class_id",classId);
            reqObj.put("pageSize",1000);
            reqObj.put("pageNum",1);
        }catch (Exception e){
            e.printStackTrace();
        }
        Logger.e("xxx","getPeiyinZhuboList2 input:"+reqObj.toString());

        try {
            entity = new StringEntity(reqObj.toString(), ENCODING);
            entity.setContentType(CONTENT_TYPE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        url = BXC_PRE_BASE_URL + "/peiyin/getPeiyinZhuboList2";
        response = httpManager.post(mContext,url, entity, CONTENT_TYPE);
        Logger.e("xxx","getPeiyinZhuboList2 output:"+response);
        return response;
    }

    /*-----------------------------------获取背景音乐数据-----------------------------------------*/
    public String getPeiyinMusicTypeAndMusicsData() throws HttpException  {
        // Posts {}, and the reply is returned as is for the caller to split into types and tracks.
        String url;
        String response = "";
        StringEntity entity = null;
        JSONObject reqObj = new JSONObject();
        Logger.e("xxx","getPeiyinMusicTypeAndMusicsData input:"+reqObj.toString());

        try {
            entity = new StringEntity(reqObj.toString(), ENCODING);
            entity.setContentType(CONTENT_TYPE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        url = BXC_PRE_BASE_URL + "/peiyin/getPeiyinMusicTypeAndMusicsData";
        response = httpManager.post(mContext,url, entity, CONTENT_TYPE);
        Logger.e("xxx","getPeiyinMusicTypeAndMusicsData output:"+response);
        return response;
    }

    /*-----------------------------------制作配音-----------------------------------------*/
    public String PeiYinMake(String zhubo_id,String make_content,String make_speed,String make_volume,String make_intonation,String make_music_volume,String make_music_url,String zhubo_morale_style) throws HttpException  {
        // All eight tuning values are strings passed through unchanged and unchecked here. Their
        // units and ranges come from whoever builds them, and the whole payload, including
        // make_content, is logged.
        String url;
        String response = "";
        StringEntity entity = null;
        JSONObject reqObj = new JSONObject();
        try {
            reqObj.put("zhubo_id",zhubo_id);
            reqObj.put("make_content",make_content);
            reqObj.put("make_speed",make_speed);
            reqObj.put("make_volume",make_volume);
            reqObj.put("make_intonation",make_intonation);
            reqObj.put("make_music_volume",make_music_volume);
            reqObj.put("make_music_url",make_music_url);
            reqObj.put("zhubo_morale_style",zhubo_morale_style);
        }catch (Exception e){
            e.printStackTrace();
        }
        Logger.e("xxx","PeiYinMake input:"+reqObj.toString());

        try {
            entity = new StringEntity(reqObj.toString(), ENCODING);
            entity.setContentType(CONTENT_TYPE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        url = BXC_PRE_BASE_URL + "/peiyin/PeiYinMake";
        response = httpManager.post(mContext,url, entity, CONTENT_TYPE);
        Logger.e("xxx","PeiYinMake output:"+response);
        return response;
    }

    /*-----------------------------------查询制作结果-----------------------------------------*/
    public String PeiYinMakeQueryById(String history_id) throws HttpException  {
        // Same body shape as peiYinMakeDeleteById; only the path differs, so sending an id to the
        // wrong method deletes instead of querying.
        String url;
        String response = "";
        StringEntity entity = null;
        JSONObject reqObj = new JSONObject();
        try {
            reqObj.put("history_id",history_id);
        }catch (Exception e){
            e.printStackTrace();
        }
        Logger.e("xxx","PeiYinMakeQueryById input:"+reqObj.toString());

        try {
            entity = new StringEntity(reqObj.toString(), ENCODING);
            entity.setContentType(CONTENT_TYPE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        url = BXC_PRE_BASE_URL + "/peiyin/PeiYinMakeQueryById";
        response = httpManager.post(mContext,url, entity, CONTENT_TYPE);
        Logger.e("xxx","PeiYinMakeQueryById output:"+response);
        return response;
    }

    /*-----------------------------------配音历史记录-----------------------------------------*/
    public String getPeiyinHistoryList(int pageNum,int pageSize) throws HttpException  {
        // pageNum and pageSize go out as JSON numbers exactly as given, with no bounds check; the
        // fixed-page lookups in this class use 1 for the first page.
        String url;
        String response = "";
        StringEntity entity = null;
        JSONObject reqObj = new JSONObject();
        try {
            reqObj.put("pageNum",pageNum);
            reqObj.put("pageSize",pageSize);
        }catch (Exception e){
            e.printStackTrace();
        }
        Logger.e("xxx","getPeiyinHistoryList input:"+reqObj.toString());

        try {
            entity = new StringEntity(reqObj.toString(), ENCODING);
            entity.setContentType(CONTENT_TYPE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        url = BXC_PRE_BASE_URL + "/peiyin/getPeiyinHistoryList";
        response = httpManager.post(mContext,url, entity, CONTENT_TYPE);
        Logger.e("xxx","getPeiyinHistoryList output:"+response);
        return response;
    }

    /*-----------------------------------识别图片OCR-----------------------------------------*/
    public String imageOcr(String imgUrl,String mode) throws HttpException  {
        // Sends a URL, not image bytes, so the image must already be reachable at imgUrl; mode is
        // forwarded unchanged.
        String url;
        String response = "";
        StringEntity entity = null;
        JSONObject reqObj = new JSONObject();
        try {
            reqObj.put("imgUrl",imgUrl);
            reqObj.put("mode",mode);
        }catch (Exception e){
            e.printStackTrace();
        }
        Logger.e("xxx","imageOcr input:"+reqObj.toString());

        try {
            entity = new StringEntity(reqObj.toString(), ENCODING);
            entity.setContentType(CONTENT_TYPE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        url = BXC_PRE_BASE_URL + "/peiyin/aliOCR";
        response = httpManager.post(mContext,url, entity, CONTENT_TYPE);
        Logger.e("xxx","imageOcr output:"+response);
        return response;
    }

    /*-----------------------------------删除一条配音记录-----------------------------------------*/
    public String peiYinMakeDeleteById(String history_id) throws HttpException  {
        // Takes the same history_id body as PeiYinMakeQueryById but posts to the delete path.
        String url;
        String response = "";
        StringEntity entity = null;
        JSONObject reqObj = new JSONObject();
        try {
            reqObj.put("history_id",history_id);
        }catch (Exception e){
            e.printStackTrace();
        }
        Logger.e("xxx","peiYinMakeDeleteById input:"+reqObj.toString());

        try {
            entity = new StringEntity(reqObj.toString(), ENCODING);
            entity.setContentType(CONTENT_TYPE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        url = BXC_PRE_BASE_URL + "/peiyin/PeiYinMakeDeleteById";
        response = httpManager.post(mContext,url, entity, CONTENT_TYPE);
        Logger.e("xxx","peiYinMakeDeleteById output:"+response);
        return response;
    }

    /*-----------------------------------配音示例-----------------------------------------*/
    public String getPeiYinDemoClassAndList() throws HttpException  {
        // Posts {} to a path ending in 2, as getPeiYinClassAndZhuBoList does for anchors.
        String url;
        String response = "";
        StringEntity entity = null;
        JSONObject reqObj = new JSONObject();
        Logger.e("xxx","getPeiYinDemoClassAndList input:"+reqObj.toString());

        try {
            entity = new StringEntity(reqObj.toString(), ENCODING);
            entity.setContentType(CONTENT_TYPE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        url = BXC_PRE_BASE_URL + "/peiyin/getPeiYinDemoClassAndList2";
        response = httpManager.post(mContext,url, entity, CONTENT_TYPE);
        Logger.e("xxx","getPeiYinDemoClassAndList output:"+response);
        return response;
    }

    /**
     * Posts {} and fetches only the demo classes; the lists are fetched per class by
     * getPeiYinDemoListByClassId2.
     */
    public String getPeiYinDemoClassList() throws HttpException  {
        String url;
        String response = "";
        StringEntity entity = null;
        JSONObject reqObj = new JSONObject();
        Logger.e("xxx","getPeiYinDemoClassList input:"+reqObj.toString());

        try {
            entity = new StringEntity(reqObj.toString(), ENCODING);
            entity.setContentType(CONTENT_TYPE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        url = BXC_PRE_BASE_URL + "/peiyin/getPeiYinDemoClassList";
        response = httpManager.post(mContext,url, entity, CONTENT_TYPE);
        Logger.e("xxx","getPeiYinDemoClassList output:"+response);
        return response;
    }

    /**
     * Fixed to page 1 with pageSize 1000, like getPeiyinZhuboList2, so one call returns at most
     * 1000 demos of the class.
     */
    public String getPeiYinDemoListByClassId2(String demo_class_id) throws HttpException  {
        String url;
        String response = "";
        StringEntity entity = null;
        JSONObject reqObj = new JSONObject();
        try {
            reqObj.put("demo_class_id",demo_class_id);
            reqObj.put("pageSize",1000);
            reqObj.put("pageNum",1);
        }catch (Exception e){
            e.printStackTrace();
        }
        Logger.e("xxx","getPeiYinDemoListByClassId2 input:"+reqObj.toString());

        try {
            entity = new StringEntity(reqObj.toString(), ENCODING);
            entity.setContentType(CONTENT_TYPE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        url = BXC_PRE_BASE_URL + "/peiyin/getPeiYinDemoListByClassId2";
        response = httpManager.post(mContext,url, entity, CONTENT_TYPE);
        Logger.e("xxx","getPeiYinDemoListByClassId2 output:"+response);
        return response;
    }

    /**
     * pageSize is 100 here, not the 1000 used by the class lookups, so one call returns at most
     * 100 demos. The path ends in 2 although the method name does not.
     */
    public String getPeiYinDemoListByZhuBoId(String zhubo_id) throws HttpException  {
        String url;
        String response = "";
        StringEntity entity = null;
        JSONObject reqObj = new JSONObject();
        try {
            reqObj.put("zhubo_id",zhubo_id);
            reqObj.put("pageSize",100);
            reqObj.put("pageNum",1);
        }catch (Exception e){
            e.printStackTrace();
        }
        Logger.e("xxx","getPeiYinDemoListByZhuBoId input:"+reqObj.toString());

        try {
            entity = new StringEntity(reqObj.toString(), ENCODING);
            entity.setContentType(CONTENT_TYPE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        url = BXC_PRE_BASE_URL + "/peiyin/getPeiYinDemoListByZhuBoId2";
        response = httpManager.post(mContext,url, entity, CONTENT_TYPE);
        Logger.e("xxx","getPeiYinDemoListByZhuBoId output:"+response);
        return response;
    }

    /*-----------------------------------提交反馈意见-----------------------------------------*/
    public String submitOpinionFeedback(String opinionContent) throws HttpException  {
        // The feedback text is the only field and is logged in full before the post.
        String url;
        String response = "";
        StringEntity entity = null;
        JSONObject reqObj = new JSONObject();
        try {
            reqObj.put("opinionContent",opinionContent);
        }catch (Exception e){
            e.printStackTrace();
        }
        Logger.e("xxx","submitOpinionFeedback input:"+reqObj.toString());

        try {
            entity = new StringEntity(reqObj.toString(), ENCODING);
            entity.setContentType(CONTENT_TYPE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        url = BXC_PRE_BASE_URL + "/own/submitOpinionFeedback";
        response = httpManager.post(mContext,url, entity, CONTENT_TYPE);
        Logger.e("xxx","submitOpinionFeedback output:"+response);
        return response;
    }
    /*-----------------------------------注销账户-----------------------------------------*/
    public String removeAccount(String userPhone) throws HttpException  {
        // The account is named only by the phone number the caller passes. The reply is returned
        // unparsed, and HttpException propagates.
        String url;
        String response = "";
        StringEntity entity = null;
        JSONObject reqObj = new JSONObject();
        try {
            reqObj.put("userPhone",userPhone);
        }catch (Exception e){
            e.printStackTrace();
        }
        Logger.e("xxx","removeAccount input:"+reqObj.toString());

        try {
            entity = new StringEntity(reqObj.toString(), ENCODING);
            entity.setContentType(CONTENT_TYPE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        url = BXC_PRE_BASE_URL + "/user/removeAccount";
        response = httpManager.post(mContext,url, entity, CONTENT_TYPE);
        Logger.e("xxx","removeAccount output:"+response);
        return response;
    }

    /*-----------------------------------获取其它消息-----------------------------------------*/
    public String getDictMsg() throws HttpException  {
        // dictKey is a fixed literal, so every call asks for the same dictionary entry; it is a
        // bare POST with no body.
        String url;
        String response = "";
        url = BXC_PRE_BASE_URL + "/config/getDictList?dictKey="+"zizhupeiyin_msg";
        response = httpManager.post(url);
        Logger.e("xxx","getDictMsg output:"+response);
        return response;
    }

    /*-----------------------------------音频合成视频-----------------------------------------*/
    public String audio2video(String audioUrl) throws HttpException  {
        // Only audioUrl comes from the caller; the still image and the frame size are fixed in the
        // body.
        String url;
        String response = "";
        StringEntity entity = null;
        JSONObject reqObj = new JSONObject();
        try {
            reqObj.put("audioUrl",audioUrl);
            reqObj.put("imageUrl","http://media.example:8088/uploadfile/3FF1895A6927D237216F276607049640.jpg");
            // Sent as strings, a height of 900 and a width of 1600 give a 16:9 frame, since
            // 1600/900 = 16/9.
            reqObj.put("videoHigh","900");
            reqObj.put("videoWidth","1600");
        }catch (Exception e){
            e.printStackTrace();
        }
        Logger.e("xxx","audio2video input:"+reqObj.toString());

        try {
            entity = new StringEntity(reqObj.toString(), ENCODING);
            entity.setContentType(CONTENT_TYPE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        url = BXC_PRE_BASE_URL + "/video/audio2video";
        response = httpManager.post(mContext,url, entity, CONTENT_TYPE);
        Logger.e("xxx","audio2video output:"+response);
        return response;
    }
}
