/*
 * Keeps a Resources object built for one of the app's numbered languages, so strings can be looked
 * up in that language whatever the device locale. updateResources maps the id to a Locale and
 * builds the Resources. When the id differs from the one saved in SharePreference under
 * language_key, it notifies every registered ILanguageCall and then saves the new id. getResources
 * rebuilds from the saved id whenever ContextUtil reports a different current Activity, and
 * getString reads whatever was built last. locleToId turns a two-letter language code back into an
 * id.
 */
package com.welvivel.fishfinder.tsbk.tools;

import android.app.Activity;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;

import java.util.ArrayList;
import java.util.Locale;

public class LanguageMg {
    /**
     * This is the Activity the current mResources was built for, compared by identity in
     * getResources.
     */
    private Activity mCurrentActivity;
    private Resources mResources;
    private static LanguageMg instance;
    /**
     * Listeners are kept in registration order until onDestory clears them all.
     */
    private ArrayList<ILanguageCall> mListCall = new ArrayList<>();

    public static LanguageMg getOb() {
        if (instance == null) {
            instance = new LanguageMg();
        }
        return instance;
    }

    /*----------- 配置设置 -----------*/
    protected final int FF788_LANGUAGE_ENGLISH = 0;       //英语
    /**
     * Ids 0 to 22 are the values saved under language_key and passed to updateResources; getLocale
     * and locleToId both map them, and 0 is their fallback.
     */
    protected final int FF788_LANGUAGE_CHINESE = 1;        //中文
    protected final int FF788_LANGUAGE_RUSSIA = 2;        //俄罗斯语
    protected final int FF788_LANGUAGE_FRANCE = 3;        //法语
    protected final int FF788_LANGUAGE_DEUTSCH = 4;        //德语
    protected final int FF788_LANGUAGE_JAPANESE = 5;        //日语
    protected final int FF788_LANGUAGE_KOREA = 6;            //韩文
    protected final int FF788_LANGUAGE_NEDERLANDS = 7;    //荷兰语
    protected final int FF788_LANGUAGE_SVENSKA = 8;        //瑞典语
    protected final int FF788_LANGUAGE_POLSKA = 9;        //波兰语
    protected final int FF788_LANGUAGE_SUOMI = 10;        //芬兰语
    protected final int FF788_LANGUAGE_GREECE = 11;        //希腊语
    protected final int FF788_LANGUAGE_SPANISH = 12;        //西班牙语
    protected final int FF788_LANGUAGE_ITALIANO = 13;    //意大利语
    protected final int FF788_LANGUAGE_DANSK = 14;        //丹麦语
    protected final int FF788_LANGUAGE_CZECH = 15;        //捷克语
    protected final int FF788_LANGUAGE_PORTUGUESE = 16;    //葡萄牙语
    protected final int FF788_LANGUAGE_TURKISH = 17;        //土耳其语
    protected final int FF788_LANGUAGE_SLOVAKIAN = 18;    //斯洛伐克语
    protected final int FF788_LANGUAGE_UKRAINIAN = 19;    //乌克兰语
    protected final int FF788_LANGUAGE_INDONESIA = 20;    //印尼语
    protected final int FF788_LANGUAGE_ROMANIAN = 21;    //罗马尼亚语
    protected final int FF788_LANGUAGE_HUNGARIAN = 22;    //匈牙利语


    public void updateResources(int languageId) {
        Log.i("sonar", "updateResources lid = " + languageId);
        Resources resources = ContextUtil.getContext().getResources();
        Configuration config = resources.getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();
        AssetManager am = resources.getAssets();
        // The chosen locale is set on the application resources' configuration, and a new
        // Resources is built over the same assets and display metrics, so only the language
        // differs.
        config.locale = getLocale(languageId);
        mResources = new Resources(am, dm, config);
        mResources.updateConfiguration(config, dm);
        // With nothing saved, the last id reads as 1, so a first call with 1 notifies no one and
        // saves nothing.
        int lastId = SharePreference.getOb().getIntConfig("language_key", FF788_LANGUAGE_CHINESE);
        // Listeners run before the new id is saved, so one reading language_key inside onLanguage
        // still sees the old id. For example, with 1 saved, updateResources(3) calls onLanguage(3)
        // and then saves 3, and a second updateResources(3) notifies no one.
        if (lastId != languageId) {
            onCall(languageId);
            SharePreference.getOb().setIntConfig("language_key", languageId);
        }

    }

    public String getString(int id) {

        // This uses the last built Resources without the activity check, and it returns an empty
        // string until getResources or updateResources has run.
        if (mResources != null) {
            return mResources.getString(id);
        }

        return "";
    }

    public Resources getResources() {
        // Rebuilt whenever the current Activity changes. When no value is stored, it defaults to
        // id 1, as in updateResources.
        if (mResources == null || mCurrentActivity != ContextUtil.getCurrentActivity()) {
            mCurrentActivity = ContextUtil.getCurrentActivity();
            int local = SharePreference.getOb().getIntConfig("language_key", FF788_LANGUAGE_CHINESE);
            // The saved id equals lastId inside updateResources, so this rebuild never notifies
            // listeners.
            updateResources(local);
        }

        return mResources;
    }

    public void setILanCall(ILanguageCall iLanCall) {
        // The identity check means registering the same listener twice keeps one entry, so it is
        // called once per change.
        for (int i = 0; i < mListCall.size(); i++) {
            if (iLanCall == mListCall.get(i)) {
                return;
            }
        }
        mListCall.add(iLanCall);
    }

    public void onDestory() {

        // After this, language changes reach no one until listeners register again.
        if (mListCall != null) {
            mListCall.clear();
        }
    }

    public void onCall(int lid) {
        // Listeners are called on the caller's thread, in registration order.
        for (int i = 0; i < mListCall.size(); i++) {
            mListCall.get(i).onLanguage(lid);
        }
    }

    public interface ILanguageCall {
        void onLanguage(int lid);
    }

    protected Locale getLocale(int nID) {
        // Locales are language-only with no country, and ids outside 1 to 22, including 0, keep
        // this English default.
        Locale locale = Locale.ENGLISH;

        switch (nID) {
            case FF788_LANGUAGE_RUSSIA:
                locale = new Locale("ru");
                break;

            case FF788_LANGUAGE_CHINESE:
                locale = new Locale("zh");
                break;

            case FF788_LANGUAGE_FRANCE:
                locale = new Locale("fr");
                break;

            case FF788_LANGUAGE_DEUTSCH:
                locale = new Locale("de");
                break;

            case FF788_LANGUAGE_JAPANESE:
                locale = new Locale("ja");
                break;

            case FF788_LANGUAGE_KOREA:
                locale = new Locale("ko");
                break;

            case FF788_LANGUAGE_NEDERLANDS:            //荷兰
                locale = new Locale("nl");
                break;

            case FF788_LANGUAGE_SVENSKA:    //瑞典语
                locale = new Locale("sv");
                break;

            case FF788_LANGUAGE_POLSKA:    //波兰
                locale = new Locale("pl");
                break;

            case FF788_LANGUAGE_SUOMI:    //芬兰语
                locale = new Locale("fi");
                break;

            case FF788_LANGUAGE_GREECE:    //希腊
                locale = new Locale("el");
                break;

            case FF788_LANGUAGE_SPANISH:    //西班牙
                locale = new Locale("es");
                break;

            case FF788_LANGUAGE_ITALIANO:    //意大利
                locale = new Locale("it");
                break;

            case FF788_LANGUAGE_DANSK:    //丹麦
                locale = new Locale("da");
                break;

            case FF788_LANGUAGE_CZECH:
                locale = new Locale("cs");
                break;

            case FF788_LANGUAGE_PORTUGUESE:
                locale = new Locale("pt");
                break;

            case FF788_LANGUAGE_TURKISH:
                locale = new Locale("tr");
                break;

            case FF788_LANGUAGE_SLOVAKIAN:
                locale = new Locale("sk");
                break;

            case FF788_LANGUAGE_UKRAINIAN:    //乌克兰
                locale = new Locale("uk");
                break;

            case FF788_LANGUAGE_INDONESIA:
                locale = new Locale("id");
                break;

            case FF788_LANGUAGE_ROMANIAN:
                locale = new Locale("ro");
                break;

            case FF788_LANGUAGE_HUNGARIAN:
                locale = new Locale("hu");
                break;

            default:
                break;
        }

        return locale;
    }

    public int locleToId(String strLocle) {
        Log.i("Language", "locle key = " + strLocle);
        int nID = FF788_LANGUAGE_ENGLISH;

        // Matching is exact and case-sensitive, so a region-qualified tag such as zh-CN or an
        // unknown code falls through to 0, as do null, the empty string and en.
        if (strLocle == null || strLocle.equals("")) {
            nID = FF788_LANGUAGE_ENGLISH;
        } else if (strLocle.equals("zh")) {//中文
            nID = FF788_LANGUAGE_CHINESE;
        } else if (strLocle.equals("ru")) {//俄文
            nID = FF788_LANGUAGE_RUSSIA;
        } else if (strLocle.equals("fr")) {//法文
            nID = FF788_LANGUAGE_FRANCE;
        } else if (strLocle.equals("de")) {//德文
            nID = FF788_LANGUAGE_DEUTSCH;
        } else if (strLocle.equals("ja")) {//日文
            nID = FF788_LANGUAGE_JAPANESE;
        } else if (strLocle.equals("ko")) {//韩文
            nID = FF788_LANGUAGE_KOREA;
        } else if (strLocle.equals("nl")) {//荷兰语
            nID = FF788_LANGUAGE_NEDERLANDS;
        } else if (strLocle.equals("sv")) {//瑞典语
            nID = FF788_LANGUAGE_SVENSKA;
        } else if (strLocle.equals("pl")) {//波兰
            nID = FF788_LANGUAGE_POLSKA;
        } else if (strLocle.equals("fi")) {//芬兰语
            nID = FF788_LANGUAGE_SUOMI;
        } else if (strLocle.equals("el")) {//希腊
            nID = FF788_LANGUAGE_GREECE;
        } else if (strLocle.equals("es")) {//西班牙
            nID = FF788_LANGUAGE_SPANISH;
        } else if (strLocle.equals("it")) {//意大利
            nID = FF788_LANGUAGE_ITALIANO;
        } else if (strLocle.equals("da")) {//丹麦
            nID = FF788_LANGUAGE_DANSK;
        } else if (strLocle.equals("cs")) {//捷克
            nID = FF788_LANGUAGE_CZECH;
        } else if (strLocle.equals("pt")) {//葡萄牙
            nID = FF788_LANGUAGE_PORTUGUESE;
        } else if (strLocle.equals("tr")) {//土耳其语
            nID = FF788_LANGUAGE_TURKISH;
        } else if (strLocle.equals("sk")) {//斯洛伐克语
            nID = FF788_LANGUAGE_SLOVAKIAN;
        } else if (strLocle.equals("uk")) {//乌克兰语
            nID = FF788_LANGUAGE_UKRAINIAN;
        } else if (strLocle.equals("id")) {//印尼
            nID = FF788_LANGUAGE_INDONESIA;
        } else if (strLocle.equals("ro")) {//罗马尼亚语
            nID = FF788_LANGUAGE_ROMANIAN;
        } else if (strLocle.equals("hu")) {//匈牙利语
            nID = FF788_LANGUAGE_HUNGARIAN;
        } else if (strLocle.equals("en")) {//英文

        }

        return nID;
    }

}
