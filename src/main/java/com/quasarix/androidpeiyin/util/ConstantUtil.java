/*
 * Holds fixed defaults and key strings for the selected anchor, background music and speech
 * settings, along with small helpers. The helpers map emotion style names to Chinese labels and
 * drawable ids, mask phone numbers, do decimal arithmetic through BigDecimal, format numbers and
 * build random ids. No mutable state is shared: every method works only on its arguments and the
 * static constants, so calls may come in any order.
 */
package com.quasarix.androidpeiyin.util;

import android.text.TextUtils;

import com.quasarix.androidpeiyin.R;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Random;
import java.util.UUID;

/**
 * All fields are static and final, and the three style lookups are instance methods, so a plain
 * new ConstantUtil() is enough to call them; the masking, arithmetic, formatting and id helpers
 * are static and need no instance.
 */
public class ConstantUtil {

    // 默认主播id
    public static final int defaultSelectedZhuBoId=13;
    // 默认主播头像
    public static final String defaultSelectedZhuBoImageUrl="https://media.example/DUOLE/FILES/2022-03-19/579f9f5b49054a598c6cb20642623ebc_202203191505164706573189120.png";
    // 默认主播名字
    public static final String defaultSelectedZhuBoName="云溪";
    // 默认主播发音人
    public static final String defaultSelectedZhuBoVoice="zh-CN-YunxiNeural";
    // 默认主播情绪名称，以&分隔
    public static final String defaultSelectedZhuBoMoraleStyle="angry&assistant&cheerful&depressed&disgruntled&embarrassed&fearful&sad&serious&narration-relaxed";
    // 默认主播各情绪的演示语音列表（JSON）
    public static final String defaultSelectedZhuBoMoraleStyleUrl=" [\n" +
            "            {\n" +
            "              \"id\": 44,\n" +
            "              \"zhuboId\": \"13\",\n" +
            "              \"zhuboName\": \"云溪\",\n" +
            "              \"resultAudioUrl\": \"https://media.example/DUOLE/FILES/2022-05-29/0a9b811cf2a64008b71d8d94aacfb034_202205291530826110084841472.mp3\",\n" +
            "              \"isEnable\": 1,\n" +
            "              \"historyId\": \"9440\",\n" +
            "              \"createTime\": 1653996059000,\n" +
            "              \"zhuboMoraleStyle\": \"angry\",\n" +
            "              \"reserve\": \"\",\n" +
            "              \"reserve1\": \"\",\n" +
            "              \"reserve2\": \"请你放开她！这位先生！\"\n" +
            "            },\n" +
            "            {\n" +
            "              \"id\": 45,\n" +
            "              \"zhuboId\": \"13\",\n" +
            "              \"zhuboName\": \"云溪\",\n" +
            "              \"resultAudioUrl\": \"https://media.example/DUOLE/FILES/2022-05-29/0550177e79534222824b24f7413e4358_202205291530822247571259392.mp3\",\n" +
            "              \"isEnable\": 1,\n" +
            "              \"historyId\": \"9424\",\n" +
            "              \"createTime\": 1653996222000,\n" +
            "              \"zhuboMoraleStyle\": \" \",\n" +
            "              \"reserve\": \"\",\n" +
            "              \"reserve1\": \"\",\n" +
            "              \"reserve2\": \"重大事件考验一个人的能力，细小事件考验一个人的品格。\"\n" +
            "            },\n" +
            "            {\n" +
            "              \"id\": 46,\n" +
            "              \"zhuboId\": \"13\",\n" +
            "              \"zhuboName\": \"云溪\",\n" +
            "              \"resultAudioUrl\": \"https://media.example/DUOLE/FILES/2022-05-29/fe0df059e96e4714a7954d7f8c99549c_202205291530827076699947008.mp3\",\n" +
            "              \"isEnable\": 1,\n" +
            "              \"historyId\": \"9443\",\n" +
            "              \"createTime\": 1653996269000,\n" +
            "              \"zhuboMoraleStyle\": \"assistant\",\n" +
            "              \"reserve\": \"\",\n" +
            "              \"reserve1\": \"\",\n" +
            "              \"reserve2\": \"深圳明天多云转阴有阵雨，请市民朋友们，外出，请记得带上雨具。\"\n" +
            "            },\n" +
            "            {\n" +
            "              \"id\": 47,\n" +
            "              \"zhuboId\": \"13\",\n" +
            "              \"zhuboName\": \"云溪\",\n" +
            "              \"resultAudioUrl\": \"https://media.example/DUOLE/FILES/2022-05-29/ecf0383e19354c06a24e923d55bdde95_202205291530828202623107072.mp3\",\n" +
            "              \"isEnable\": 1,\n" +
            "              \"historyId\": \"9446\",\n" +
            "              \"createTime\": 1653996305000,\n" +
            "              \"zhuboMoraleStyle\": \"cheerful\",\n" +
            "              \"reserve\": \"\",\n" +
            "              \"reserve1\": \"\",\n" +
            "              \"reserve2\": \"哈哈哈，我终于考上了，太不容易了\"\n" +
            "            },\n" +
            "            {\n" +
            "              \"id\": 48,\n" +
            "              \"zhuboId\": \"13\",\n" +
            "              \"zhuboName\": \"云溪\",\n" +
            "              \"resultAudioUrl\": \"https://media.example/DUOLE/FILES/2022-05-29/00d7b39882ff4596878df558d9d5867c_202205291530829211114143744.mp3\",\n" +
            "              \"isEnable\": 1,\n" +
            "              \"historyId\": \"9447\",\n" +
            "              \"createTime\": 1653996353000,\n" +
            "              \"zhuboMoraleStyle\": \"depressed\",\n" +
            "              \"reserve\": \"\",\n" +
            "              \"reserve1\": \"\",\n" +
            "              \"reserve2\": \"明天又下雨，天天下雨，什么事都做不了\"\n" +
            "            },\n" +
            "            {\n" +
            "              \"id\": 49,\n" +
            "              \"zhuboId\": \"13\",\n" +
            "              \"zhuboName\": \"云溪\",\n" +
            "              \"resultAudioUrl\": \"https://media.example/DUOLE/FILES/2022-05-29/ba5e39f9e09e4b1a890c26290c8f4f2f_202205291530830909161340928.mp3\",\n" +
            "              \"isEnable\": 1,\n" +
            "              \"historyId\": \"9449\",\n" +
            "              \"createTime\": 1653996409000,\n" +
            "              \"zhuboMoraleStyle\": \"embarrassed\",\n" +
            "              \"reserve\": \"\",\n" +
            "              \"reserve1\": \"\",\n" +
            "              \"reserve2\": \"不好意思..不好意思，认错人了\"\n" +
            "            },\n" +
            "            {\n" +
            "              \"id\": 50,\n" +
            "              \"zhuboId\": \"13\",\n" +
            "              \"zhuboName\": \"云溪\",\n" +
            "              \"resultAudioUrl\": \"https://media.example/DUOLE/FILES/2022-05-29/b7e32c54b37e4d0887ad8b44f888568e_202205291530832517614010368.mp3\",\n" +
            "              \"isEnable\": 1,\n" +
            "              \"historyId\": \"9450\",\n" +
            "              \"createTime\": 1653996455000,\n" +
            "              \"zhuboMoraleStyle\": \"fearful\",\n" +
            "              \"reserve\": \"\",\n" +
            "              \"reserve1\": \"\",\n" +
            "              \"reserve2\": \"忘记带口罩出门了，真害怕一会儿路上没买到口罩..\"\n" +
            "            },\n" +
            "            {\n" +
            "              \"id\": 51,\n" +
            "              \"zhuboId\": \"13\",\n" +
            "              \"zhuboName\": \"云溪\",\n" +
            "              \"resultAudioUrl\": \"https://media.example/DUOLE/FILES/2022-05-29/a4d120f02864464eb80435fd1be70cc0_202205291530833107282821120.mp3\",\n" +
            "              \"isEnable\": 1,\n" +
            "              \"historyId\": \"9451\",\n" +
            "              \"createTime\": 1653996522000,\n" +
            "              \"zhuboMoraleStyle\": \"sad\",\n" +
            "              \"reserve\": \"\",\n" +
            "              \"reserve1\": \"\",\n" +
            "              \"reserve2\": \"这就是..命,我无法接受..这样的结果..\"\n" +
            "            },\n" +
            "            {\n" +
            "              \"id\": 52,\n" +
            "              \"zhuboId\": \"13\",\n" +
            "              \"zhuboName\": \"云溪\",\n" +
            "              \"resultAudioUrl\": \"https://media.example/DUOLE/FILES/2022-05-29/f8814a2243614b31a71f561d921d2780_202205291530834757074550784.mp3\",\n" +
            "              \"isEnable\": 1,\n" +
            "              \"historyId\": \"9454\",\n" +
            "              \"createTime\": 1653996558000,\n" +
            "              \"zhuboMoraleStyle\": \"serious\",\n" +
            "              \"reserve\": \"\",\n" +
            "              \"reserve1\": \"\",\n" +
            "              \"reserve2\": \"头痛的厉害，哎！难受啊！\"\n" +
            "            },\n" +
            "            {\n" +
            "              \"id\": 53,\n" +
            "              \"zhuboId\": \"13\",\n" +
            "              \"zhuboName\": \"云溪\",\n" +
            "              \"resultAudioUrl\": \"https://media.example/DUOLE/FILES/2022-05-29/cc9960e7294d4170a0c65d55abc7068e_202205291530836038145015808.mp3\",\n" +
            "              \"isEnable\": 1,\n" +
            "              \"historyId\": \"9456\",\n" +
            "              \"createTime\": 1653996593000,\n" +
            "              \"zhuboMoraleStyle\": \"narration-relaxed\",\n" +
            "              \"reserve\": \"\",\n" +
            "              \"reserve1\": \"\",\n" +
            "              \"reserve2\": \"马上放假了，我要好好的为我假期做安排\"\n" +
            "            },\n" +
            "            {\n" +
            "              \"id\": 54,\n" +
            "              \"zhuboId\": \"13\",\n" +
            "              \"zhuboName\": \"云溪\",\n" +
            "              \"resultAudioUrl\": \"https://media.example/DUOLE/FILES/2022-05-29/05dc22fcd2c645cfa0a898074203b101_202205291530829821792223232.mp3\",\n" +
            "              \"isEnable\": 1,\n" +
            "              \"historyId\": \"9448\",\n" +
            "              \"createTime\": 1653996619000,\n" +
            "              \"zhuboMoraleStyle\": \"disgruntled\",\n" +
            "              \"reserve\": \"\",\n" +
            "              \"reserve1\": \"\",\n" +
            "              \"reserve2\": \"你刚才不是这样说的，怎么一会儿一个说法呢\"\n" +
            "            }\n" +
            "          ]";
    // 默认主播简介
    public static final String defaultSelectedZhuBoIntro="热门主播";
    // 默认语种来源
    public static final String defaultSelectedFrom="microsoft";
    public static final String defaultMusicUrl="https://media.example/DUOLE/FILES/2022-03-22/27bfe4f4ca7940b6854a29fd2f49dd19_202203221506162653268017152.png";
    /**
     * The strings from here to bgm_volume are key names rather than values, and each equals its
     * own field name; changing a literal changes the key for every user of that constant, while
     * renaming only the field changes nothing at run time.
     */
    public static final String selectedZhuBoId="selectedZhuBoId";
    public static final String selectedZhuBoImageUrl="selectedZhuBoImageUrl";
    public static final String selectedZhuBoName="selectedZhuBoName";
    public static final String selectedZhuBoVoice="selectedZhuBoVoice";
    public static final String selectedZhuBoMoraleStyle="selectedZhuBoMoraleStyle";
    public static final String selectedZhuBoMoraleStyleUrl="selectedZhuBoMoraleStyleUrl";
    public static final String selectedZhuBoIntro="selectedZhuBoIntro";

    public static final String selectedZhuBoFrom="selectedZhuBoFrom";//语种
    public static final String selectedDemoText="selectedDemoText";//演示编辑的文字

    public static final String selectedMusicImageUrl="selectedMusicImageUrl";//选中的背景音乐的封面地址
    public static final String selectedMusicName="selectedMusicName";//选中的背景音乐的名称
    public static final String selectedMusicLength="selectedMusicLength";//选中的背景音乐的时长
    public static final String selectedMusicUrl="selectedMusicUrl";//选中的背景音乐的地址

    public static final String speech_rate="speech_rate";//语速
    public static final String pitch_rate="pitch_rate";//音调
    public static final String volume="volume";//音量
    public static final String bgm_volume="bgm_volume";//背景音乐音量

    //自定义广播,用于外部调取关闭该页面
    public static final String broadcast_close_page="com.quasarix.androidpeiyin.CLOSE_PAGE";

    //广播，取消播放背景音乐
    public static final String broadcast_cancel_bgm="com.quasarix.androidpeiyin.CANCEL_BGM";

    /**
     * 获取主播情绪的中文名称
     * @param qingxu 情绪英文名称
     * @return 中文名称，未知时为"默认"
     */
    public String getZhuboQingxuName(String qingxu) {

        // Any style with no case below keeps this label. That includes an empty string and a
        // different letter case such as "Angry", since String switch matching is exact.
        String res = "默认";
        // Switching on a String throws NullPointerException for null, so callers must pass a
        // non-null name. The 29 cases here must stay in step with the same 29 in
        // getZhuboQingxuLogo and getZhuboQingxuLogoLong. Each of the ten '&'-separated names in
        // defaultSelectedZhuBoMoraleStyle has a case, while the demo JSON entry whose
        // zhuboMoraleStyle is a single space falls through to the default label.
        switch (qingxu) {
            case "angry":
                res = "生气";
                break;
            case "assistant":
                res = "助理";
                break;
            case "cheerful":
                res = "高兴";
                break;
            case "customerservice":
                res = "客服";
                break;
            case "depressed":
                res = "忧郁";
                break;
            case "disgruntled":
                res = "不满";
                break;
            case "embarrassed":
                res = "尴尬";
                break;
            case "fearful":
                res = "担忧";
                break;
            case "sad":
                res = "难过";
                break;
            case "serious":
                res = "严重";
                break;
            case "affectionate":
                res = "关爱";
                break;
            case "calm":
                res = "冷静";
                break;
            case "chat":
                res = "闲聊";
                break;
            case "hopeful":
                res = "希望";
                break;
            case "gentle":
                res = "绅士";
                break;
            case "excited":
                res = "兴奋";
                break;
            case "envious":
                res = "羡慕";
                break;
            case "empathetic":
                res = "同感";
                break;
            case "whispering":
                res = "耳语";
                break;
            case "friendly":
                res = "友好";
                break;
            case "unfriendly":
                res = "冷漠";
                break;
            case "newscast":
                res = "新闻";
                break;
            case "shouting":
                res = "咆哮";
                break;
            case "lyrical":
                res = "抒情";
                break;
            case "narration-professional":
                res = "叙事";
                break;
            // Example: narration-relaxed is the last name in the default style list; it gives 放松
            // here and the relaxed narration drawable in both logo lookups.
            case "narration-relaxed":
                res = "放松";
                break;
            case "newscast-casual":
                res = "休闲";
                break;
            case "newscast-formal":
                res = "正式";
                break;
            case "terrified":
                res = "恐惧";
                break;
        }
        // Every case ends in break, so at most one assignment replaces the default, and the result
        // is never null.
        return res;

    }

    /**
     * 获取主播情绪的logo png
     * @param qingxu 情绪英文名称
     * @return drawable资源id
     */
    public int getZhuboQingxuLogo(String qingxu) {

        // Unmatched or empty style names fall back to the default emotion drawable rather than 0,
        // so the result is always one of the R.drawable ids listed here.
        int res = R.drawable.ic_emo_default;
        // This has the same null rule and the same case list as getZhuboQingxuName. A style added
        // to one lookup but not the others shows its own label with the default icon, or the
        // default label with its own icon.
        switch (qingxu) {
            case "angry":
                res = R.drawable.ic_emo_angry;
                break;
            case "assistant":
                res = R.drawable.ic_emo_assistant;
                break;
            case "cheerful":
                res = R.drawable.ic_emo_cheerful;
                break;
            case "customerservice":
                res = R.drawable.ic_emo_customerservice;
                break;
            case "depressed":
                res = R.drawable.ic_emo_depressed;
                break;
            case "disgruntled":
                res = R.drawable.ic_emo_disgruntled;
                break;
            case "embarrassed":
                res = R.drawable.ic_emo_embarrassed;
                break;
            case "fearful":
                res = R.drawable.ic_emo_fearful;
                break;
            case "sad":
                res = R.drawable.ic_emo_sad;
                break;
            case "serious":
                res = R.drawable.ic_emo_serious;
                break;
            case "affectionate":
                res = R.drawable.ic_emo_affectionate;
                break;
            case "calm":
                res = R.drawable.ic_emo_calm;
                break;
            case "chat":
                res = R.drawable.ic_emo_chat;
                break;
            case "hopeful":
                res = R.drawable.ic_emo_hopeful;
                break;
            case "gentle":
                res = R.drawable.ic_emo_gentle;
                break;
            case "excited":
                res = R.drawable.ic_emo_excited;
                break;
            case "envious":
                res = R.drawable.ic_emo_envious;
                break;
            case "empathetic":
                res = R.drawable.ic_emo_empathetic;
                break;
            case "whispering":
                res = R.drawable.ic_emo_whispering;
                break;
            case "friendly":
                res = R.drawable.ic_emo_friendly;
                break;
            case "unfriendly":
                res = R.drawable.ic_emo_unfriendly;
                break;
            case "newscast":
                res = R.drawable.ic_emo_newscast;
                break;
            case "shouting":
                res = R.drawable.ic_emo_shouting;
                break;
            case "lyrical":
                res = R.drawable.ic_emo_lyrical;
                break;
            case "narration-professional":
                res = R.drawable.ic_emo_narration_professional;
                break;
            case "narration-relaxed":
                res = R.drawable.ic_emo_arration_relaxed;
                break;
            case "newscast-casual":
                res = R.drawable.ic_emo_newscast_casual;
                break;
            case "newscast-formal":
                res = R.drawable.ic_emo_newscast_formal;
                break;
            case "terrified":
                res = R.drawable.ic_emo_terrified;
                break;
        }
        return res;

    }

    /**
     * 获取主播情绪的logo资源id（long类型）
     * @param qingxu 情绪英文名称
     * @return drawable资源id
     */
    public long getZhuboQingxuLogoLong(String qingxu) {

        // The id is held as an int and widened to long on return, so for any input the result
        // equals getZhuboQingxuLogo's; for "angry", both give the angry drawable's id.
        int res = R.drawable.ic_emo_default;
        // This repeats the switch in getZhuboQingxuLogo case for case, so edits there must be
        // repeated here.
        switch (qingxu) {
            case "angry":
                res = R.drawable.ic_emo_angry;
                break;
            case "assistant":
                res = R.drawable.ic_emo_assistant;
                break;
            case "cheerful":
                res = R.drawable.ic_emo_cheerful;
                break;
            case "customerservice":
                res = R.drawable.ic_emo_customerservice;
                break;
            case "depressed":
                res = R.drawable.ic_emo_depressed;
                break;
            case "disgruntled":
                res = R.drawable.ic_emo_disgruntled;
                break;
            case "embarrassed":
                res = R.drawable.ic_emo_embarrassed;
                break;
            case "fearful":
                res = R.drawable.ic_emo_fearful;
                break;
            case "sad":
                res = R.drawable.ic_emo_sad;
                break;
            case "serious":
                res = R.drawable.ic_emo_serious;
                break;
            case "affectionate":
                res = R.drawable.ic_emo_affectionate;
                break;
            case "calm":
                res = R.drawable.ic_emo_calm;
                break;
            case "chat":
                res = R.drawable.ic_emo_chat;
                break;
            case "hopeful":
                res = R.drawable.ic_emo_hopeful;
                break;
            case "gentle":
                res = R.drawable.ic_emo_gentle;
                break;
            case "excited":
                res = R.drawable.ic_emo_excited;
                break;
            case "envious":
                res = R.drawable.ic_emo_envious;
                break;
            case "empathetic":
                res = R.drawable.ic_emo_empathetic;
                break;
            case "whispering":
                res = R.drawable.ic_emo_whispering;
                break;
            case "friendly":
                res = R.drawable.ic_emo_friendly;
                break;
            case "unfriendly":
                res = R.drawable.ic_emo_unfriendly;
                break;
            case "newscast":
                res = R.drawable.ic_emo_newscast;
                break;
            case "shouting":
                res = R.drawable.ic_emo_shouting;
                break;
            case "lyrical":
                res = R.drawable.ic_emo_lyrical;
                break;
            case "narration-professional":
                res = R.drawable.ic_emo_narration_professional;
                break;
            case "narration-relaxed":
                res = R.drawable.ic_emo_arration_relaxed;
                break;
            case "newscast-casual":
                res = R.drawable.ic_emo_newscast_casual;
                break;
            case "newscast-formal":
                res = R.drawable.ic_emo_newscast_formal;
                break;
            case "terrified":
                res = R.drawable.ic_emo_terrified;
                break;
        }
        return res;

    }

    /**
     * 手机号码显示做处理，第4到第7位替换为*
     * @param str
     * @return
     */
    public static String mobile(String str) {

        // TextUtils.isEmpty treats null and "" alike, so both return "" instead of throwing.
        if (TextUtils.isEmpty(str)) {
            return "";
        } else {
            // toCharArray returns a new array, so the masking below leaves the caller's string
            // unchanged.
            char[] chars = str.toCharArray();
            // Zero-based positions 3 to 6, the fourth to seventh characters, become '*':
            // "12345678901" becomes "123****8901". A non-empty string shorter than seven
            // characters makes one of these writes throw ArrayIndexOutOfBoundsException, so
            // callers must pass at least seven characters.
            chars[3] = '*';
            chars[4] = '*';
            chars[5] = '*';
            chars[6] = '*';
            return new String(chars);
        }
    }

    /**
     * 提供精确的加法运算。
     *
     * @param v1 被加数
     * @param v2 加数
     *
     * @return 两个参数的和
     */
    public static double add(double v1, double v2) {

        // Double.toString gives the shortest decimal text that maps back to the same double, so
        // BigDecimal starts from exactly 0.1 rather than the binary value just above it. Example:
        // add(0.1, 0.2) sums exactly 0.1 and 0.2 and returns 0.3, whereas 0.1 + 0.2 in double
        // arithmetic gives 0.30000000000000004.
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        // The exact sum is turned back into the nearest double, so digits beyond double precision
        // are still lost there. NaN or infinite inputs make the BigDecimal constructor throw
        // NumberFormatException, because Double.toString yields "NaN" or "Infinity".
        return b1.add(b2).doubleValue();
    }

    /**
     * 提供精确的减法运算。
     *
     * @param v1 被减数
     * @param v2 减数
     *
     * @return 两个参数的差
     */
    public static double sub(double v1, double v2) {

        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        // This uses the same conversion as add: sub(1.0, 0.9) subtracts exactly 0.9 from 1.0 and
        // returns 0.1, while 1.0 - 0.9 in doubles gives 0.09999999999999998.
        return b1.subtract(b2).doubleValue();
    }

    /**
     * 提供精确的乘法运算。
     *
     * @param v1 被乘数
     * @param v2 乘数
     *
     * @return 两个参数的积
     */
    public static double mul(double v1, double v2) {

        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        // BigDecimal.multiply keeps every digit, with a scale equal to the sum of both scales.
        // Example: mul(1.1, 3) computes 1.1 × 3.0 = 3.30 exactly and returns 3.3, where 1.1 * 3 in
        // doubles gives 3.3000000000000003.
        return b1.multiply(b2).doubleValue();
    }

    // 默认除法运算精度
    private static final int DEF_DIV_SCALE = 10;

    /**
     * 提供（相对）精确的除法运算，当发生除不尽的情况时，精确到
     * 小数点以后10位，以后的数字四舍五入。
     *
     * @param v1 被除数
     * @param v2 除数
     *
     * @return 两个参数的商
     */
    public static double div(double v1, double v2) {

        // This delegates with ten decimal places, so div(1, 3) gives 0.3333333333. Without a
        // scale, BigDecimal.divide would throw for a non-terminating quotient such as this one.
        return div(v1, v2, DEF_DIV_SCALE);
    }

    /**
     * 提供（相对）精确的除法运算。当发生除不尽的情况时，由scale参数指定
     * 精度，以后的数字四舍五入。
     *
     * @param v1    被除数
     * @param v2    除数
     * @param scale 表示需要精确到小数点以后几位。
     *
     * @return 两个参数的商
     */
    public static double div(double v1, double v2, int scale) {

        // The check runs before any arithmetic, so a negative scale fails with this message. A
        // scale of 0 is allowed and rounds to a whole number: div(7, 2, 0) computes 3.5 and gives
        // 4.0.
        if (scale < 0) {
            throw new IllegalArgumentException("The scale must be a positive integer or zero");
        }
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        // ROUND_HALF_UP rounds a dropped 5 away from zero: div(2, 3, 2) gives 0.67, and div(-1, 8,
        // 2), exactly -0.125, gives -0.13. A divisor of 0 makes divide throw ArithmeticException
        // instead of returning Infinity.
        return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * 提供精确的小数位四舍五入处理。
     *
     * @param v     需要四舍五入的数字
     * @param scale 小数点后保留几位
     * @return 四舍五入后的结果
     */
    public static double round(double v, int scale) {

        // The same rule as div applies: a negative scale is refused here, and 0 rounds to a whole
        // number.
        if (scale < 0) {
            throw new IllegalArgumentException("The scale must be a positive integer or zero");
        }
        // Starting from the Double.toString text matters here. round(1.005, 2) sees exactly 1.005
        // and gives 1.01, whereas the double's own binary value lies just below 1.005 and would
        // round to 1.00.
        BigDecimal b = new BigDecimal(Double.toString(v));
        BigDecimal one = new BigDecimal("1");
        // Dividing by one changes only the scale, so the value is rounded half up to the given
        // number of places: round(2.5, 0) gives 3.0, and round(-2.5, 0) gives -3.0.
        return b.divide(one, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * double转string保留2位小数
     */
    public static String DF(double val) {

        // A new formatter is made on each call, so callers never share a DecimalFormat instance.
        // The pattern always prints two decimals and at least one integer digit: DF(3) is "3.00"
        // and DF(0.5) is "0.50". DecimalFormat rounds HALF_EVEN by default, so DF(0.125) is "0.12"
        // while round(0.125, 2) gives 0.13. Symbols follow the default locale.
        DecimalFormat df = new DecimalFormat("0.00");
        return df.format(val);
    }

    /**
     * 数字字符串转为千分位格式，保留2位小数
     */
    public static String DFF(String val) {

        // Only the last grouping interval in the pattern counts, so digits are grouped in threes:
        // "1234567.891" becomes "1,234,567.89". With only # before the point no integer digit is
        // forced, so "0.5" comes out as ".50". Separators follow the default locale.
        DecimalFormat formatter = new DecimalFormat();
        formatter.applyPattern("#,###,###,###.00");
        // parseDouble throws NumberFormatException for non-numeric text and NullPointerException
        // for null; leading and trailing whitespace is accepted.
        return formatter.format(Double.parseDouble(val));
    }


    /**
     * 生成唯一标识：uuid + 毫秒数 + 20位随机数字
     */
    public static String getID() {

        //uuid
        String uuid = UUID.randomUUID().toString();

        //毫秒数
        String time = String.valueOf(System.currentTimeMillis());

        // Twenty decimal digits, each from 0 to 9 via nextInt(10), are appended one at a time.
        // Leading zeros are kept, so this part is always exactly 20 characters.
        String str = "";
        for (int i = 0; i < 20; i++) {
            str += String.valueOf(new Random().nextInt(10));
        }
        // The result joins the 36-character hyphenated UUID, the decimal milliseconds and the 20
        // digits with no separators. Only the UUID and the digit suffix have fixed lengths; the
        // length of the millisecond part depends on the clock value.
        return uuid + time + str;
    }

}
