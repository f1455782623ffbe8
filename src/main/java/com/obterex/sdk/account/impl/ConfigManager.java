/*
 * Keeps the SDK's account configuration in one lazily created shared instance: the server config
 * object, the build info (key, secret, language) and a sandbox flag. Config JSON and country-code
 * JSON are persisted to shared preferences by saveConfig and saveCscList, and getFpConfigCache and
 * getFpCscList read them back. getConfig loads the stored config when none is in memory, then
 * edits its login and bind type lists in place to match whether the QQ and WeChat apps are
 * installed. isNeedHttpRequest uses the refresh time and language written by saveConfig to decide
 * whether the config must be fetched again. When no fetch is needed, it fills a missing country
 * list from the stored one.
 */
package com.obterex.sdk.account.impl;

import android.text.TextUtils;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunJson;
import com.milavia.sdk.base.utils.FunSPref;
import com.obterex.sdk.account.FPInfo;
import com.obterex.sdk.account.bean.FPConfig;
import com.obterex.sdk.account.social.impl.QHelper;
import com.obterex.sdk.account.social.impl.WXHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigManager {

    /**
     * Created on the first call to getInstance and reused afterwards; the null check and creation
     * run without synchronization.
     */
    private static ConfigManager instance;

    public static ConfigManager getInstance() {
        if (instance == null) {
            instance = new ConfigManager();
        }
        return instance;
    }

    /**
     * Held in memory once set or loaded; getConfig and isNeedHttpRequest change its lists and
     * country list in place, so those edits persist for later callers until setConfig replaces the
     * object.
     */
    private FPConfig fpConfig;
    private boolean isSandbox = false;

    public boolean isSandbox() {
        return isSandbox;
    }

    public void setSandbox(boolean sandbox) {
        isSandbox = sandbox;
    }

    /**
     * Starts as a default FPInfo, and setBuildInfo ignores null, so this field is never null.
     */
    private FPInfo buildInfo = new FPInfo();

    public void setBuildInfo(FPInfo buildInfo) {
        if (buildInfo != null) {
            this.buildInfo = buildInfo;
        }
    }

    public FPInfo getBuildInfo() {
        return buildInfo;
    }

    /**
     * 设置配置FPConfig
     */
    public void setConfig(FPConfig fpConfig) {
        // Null is ignored, so a loaded config can be replaced but not cleared through this method.
        if (fpConfig != null) {
            this.fpConfig = fpConfig;
        }
    }

    // 获取配置FPConfig
    public FPConfig getConfig() {

        // Preferences are read only while no config is in memory; when nothing is stored, a fresh
        // empty FPConfig is returned without being kept, so the next call tries the store again.
        if (fpConfig == null) {
            fpConfig = getInstance().getFpConfigCache();
        }
        if (fpConfig == null) {
            return new FPConfig();
        }

        try {
            //检测QQ是否安装
            if (QHelper.getInstance().isInstallQQ()) {
                // The store is parsed again here and used as the reference: QQ is put back into
                // the login list only if the saved server config offered it and it is not already
                // present, which undoes an earlier removal once QQ is installed again. The bind
                // list is never restored this way.
                if (getInstance().getFpConfigCache().loginSupportTypeList.contains(ConstantInternal.LoginType.KEY_LOGIN_TYPE_QQ) && !fpConfig.loginSupportTypeList.contains(ConstantInternal.LoginType.KEY_LOGIN_TYPE_QQ)) {
                    fpConfig.loginSupportTypeList.add(ConstantInternal.LoginType.KEY_LOGIN_TYPE_QQ);
                }
            } else {
                // With QQ not installed it is taken out of both the login list and the bind list
                // of the in-memory config.
                if (fpConfig.loginSupportTypeList.contains(ConstantInternal.LoginType.KEY_LOGIN_TYPE_QQ)) {
                    fpConfig.loginSupportTypeList.remove(ConstantInternal.LoginType.KEY_LOGIN_TYPE_QQ);
                }
                if (fpConfig.bindSupportTypeList.contains(ConstantInternal.LoginType.KEY_LOGIN_TYPE_QQ)) {
                    fpConfig.bindSupportTypeList.remove(ConstantInternal.LoginType.KEY_LOGIN_TYPE_QQ);
                }
            }
            //检测WX是否安装
            if (WXHelper.getInstance().isInstallWX()) {
                // Same rule for WeChat: it is added back to the login list only when the stored
                // config lists it and the current list lacks it.
                if (getInstance().getFpConfigCache().loginSupportTypeList.contains(ConstantInternal.LoginType.KEY_LOGIN_TYPE_WECHAT) && !fpConfig.loginSupportTypeList.contains(ConstantInternal.LoginType.KEY_LOGIN_TYPE_WECHAT)) {
                    fpConfig.loginSupportTypeList.add(ConstantInternal.LoginType.KEY_LOGIN_TYPE_WECHAT);
                }
            } else {
                if (fpConfig.loginSupportTypeList.contains(ConstantInternal.LoginType.KEY_LOGIN_TYPE_WECHAT)) {
                    fpConfig.loginSupportTypeList.remove(ConstantInternal.LoginType.KEY_LOGIN_TYPE_WECHAT);
                }
                if (fpConfig.bindSupportTypeList.contains(ConstantInternal.LoginType.KEY_LOGIN_TYPE_WECHAT)) {
                    fpConfig.bindSupportTypeList.remove(ConstantInternal.LoginType.KEY_LOGIN_TYPE_WECHAT);
                }
            }
        } catch (Exception e) {
            // Any exception, for example when the stored config is empty and getFpConfigCache
            // returns null above, ends the checks and returns fpConfig with only the edits made
            // before the throw.
            return fpConfig;
        }

        return fpConfig;
    }

    /**
     * 判断是否需要请求
     */
    public boolean isNeedHttpRequest() {
        // 获取上次刷新时间
        long lastRefreshTime = FunSPref.getLong(FunSdk.getAppContext(), ConstantInternal.Shared.CONFIG_REFRESH_TIME, 0L);

        //刷新前使用的语言
        String refreshLang = FunSPref.getStr(FunSdk.getAppContext(), ConstantInternal.Shared.CONFIG_REFRESH_LANG, "");

        // 若key和secret并未填写，则不需要重新刷新
        if (buildInfo == null || buildInfo.ApiKey.isEmpty() || buildInfo.AppSecret == null || buildInfo.AppSecret.isEmpty()) {
            // Without an ApiKey and an AppSecret no request is made, and because this check runs
            // before the language and time checks it takes priority over both.
            FunLog.d("[ConfigManager|isNeedHttpRequest] base params error，not http request");
            return false;
        }

        // 若缓存的语言和当前语言不一致，重新刷新
        if (!refreshLang.equals(buildInfo.lang)) {
            // refreshLang defaults to an empty string when nothing was saved, so a first run with
            // a non-empty language returns true here; saveConfig writes the language this compares
            // against.
            FunLog.d("[ConfigManager|isNeedHttpRequest] lang change，need http request");
            return true;
        }

        // 距离上次刷新时间超过24小时的，重新刷新
        long time = 24 * 60 * 60 * 1000;
        // time is 24 × 60 × 60 × 1000 = 86,400,000 ms. With no saved time, the default of 0 makes
        // the difference the whole current epoch time, so a refresh is requested; a save 25 hours
        // ago gives 90,000,000 > 86,400,000 and refreshes, while 23 hours gives 82,800,000 and
        // does not.
        if (System.currentTimeMillis() - lastRefreshTime > time) {
            FunLog.d("[ConfigManager|isNeedHttpRequest] cache time over，need http request");
            return true;
        }

        // Loads and adjusts the config through getConfig and keeps the result in fpConfig; if
        // nothing is stored, the empty FPConfig that getConfig returns is what gets kept.
        FPConfig cache = getConfig();
        fpConfig = cache;
        // 没有缓存时，重新刷新
        if (cache == null) {
            FunLog.d("[ConfigManager|isNeedHttpRequest] cache is null，need http request");
            return true;
        }

        // 缓存存在但国家列表为空
        if (cache.cscList == null || cache.cscList.size() == 0) {
            // 读取缓存的国家列表
            JSONArray cacheArr = FunJson.toJArray(getInstance().getFpCscList());
            // The country list is stored apart from the config by saveCscList, so a config without
            // one is completed from that store; each array entry becomes a CscCountry from its csc
            // and name strings, and optString yields an empty string for a missing key.
            if (cacheArr.length() > 0) {
                // 缓存中存在，解析至对象中
                List<FPConfig.CscCountry> newCacheCscList = new ArrayList<>();
                for (int i = 0; i < cacheArr.length(); i++) {
                    JSONObject obj = cacheArr.optJSONObject(i);
                    FPConfig.CscCountry tempCscCountry = new FPConfig.CscCountry(
                            obj.optString("csc"),
                            obj.optString("name"));
                    newCacheCscList.add(tempCscCountry);
                }
                // 写入配置
                cache.cscList = newCacheCscList;
            }
        }

        // Reaching this line means key and secret are set, the language matches the one saved and
        // the last save is at most a day old, so the cached config is used.
        FunLog.d("[ConfigManager|isNeedHttpRequest] use cache,not need http request");
        return false;
    }

    /**
     * 获取配置文件中的默认登录方式
     */
    public ConstantInternal.LoginType getDefaultLoginType() {
        // 设置默认登录方式
        if (fpConfig != null) {
            // Reads the fpConfig field directly rather than calling getConfig, so before a config
            // is set or loaded the result is email; a code that getByCode maps to null also falls
            // back to email.
            ConstantInternal.LoginType loginType = ConstantInternal.LoginType.getByCode(fpConfig.defaultLoginType);
            if (loginType != null) {
                return loginType;
            }
        }
        return ConstantInternal.LoginType.KEY_LOGIN_TYPE_EMAIL;
    }

    // 默认兜底国家列表
    public static final String DEFAULT_CSC = "[{\"csc\":\"244\",\"name\":\"Angola\"},{\"csc\":\"93\",\"name\":\"Afghanistan\"},{\"csc\":\"355\",\"name\":\"Albania\"},{\"csc\":\"213\",\"name\":\"Algeria\"},{\"csc\":\"376\",\"name\":\"Andorra\"},{\"csc\":\"1264\",\"name\":\"Anguilla\"},{\"csc\":\"1268\",\"name\":\"Antigua and Barbuda\"},{\"csc\":\"54\",\"name\":\"Argentina\"},{\"csc\":\"374\",\"name\":\"Armenia\"},{\"csc\":\"61\",\"name\":\"Australia\"},{\"csc\":\"43\",\"name\":\"Austria\"},{\"csc\":\"994\",\"name\":\"Azerbaijan\"},{\"csc\":\"1242\",\"name\":\"The Bahamas\"},{\"csc\":\"973\",\"name\":\"Bahrain\"},{\"csc\":\"880\",\"name\":\"Bangladesh\"},{\"csc\":\"1246\",\"name\":\"Barbados\"},{\"csc\":\"375\",\"name\":\"Belarus\"},{\"csc\":\"32\",\"name\":\"Belgium\"},{\"csc\":\"501\",\"name\":\"Belize\"},{\"csc\":\"229\",\"name\":\"Benin\"},{\"csc\":\"1441\",\"name\":\"Bermuda\"},{\"csc\":\"591\",\"name\":\"Bolivia\"},{\"csc\":\"267\",\"name\":\"Botswana\"},{\"csc\":\"55\",\"name\":\"Brazil\"},{\"csc\":\"673\",\"name\":\"Brunei\"},{\"csc\":\"359\",\"name\":\"Bulgaria\"},{\"csc\":\"226\",\"name\":\"Burkina Faso\"},{\"csc\":\"95\",\"name\":\"Myanmar\"},{\"csc\":\"257\",\"name\":\"Burundi\"},{\"csc\":\"237\",\"name\":\"Cameroon\"},{\"csc\":\"1\",\"name\":\"Canada\"},{\"csc\":\"1345\",\"name\":\"Cayman Islands\"},{\"csc\":\"236\",\"name\":\"Central African Republic\"},{\"csc\":\"235\",\"name\":\"Chad\"},{\"csc\":\"56\",\"name\":\"Chile\"},{\"csc\":\"86\",\"name\":\"China\"},{\"csc\":\"57\",\"name\":\"Colombia\"},{\"csc\":\"243\",\"name\":\"the DRC\"},{\"csc\":\"682\",\"name\":\"Cook Islands\"},{\"csc\":\"506\",\"name\":\"Costa Rica\"},{\"csc\":\"53\",\"name\":\"Cuba\"},{\"csc\":\"357\",\"name\":\"Cyprus\"},{\"csc\":\"420\",\"name\":\"Czech Republic\"},{\"csc\":\"45\",\"name\":\"Denmark\"},{\"csc\":\"253\",\"name\":\"Djibouti\"},{\"csc\":\"1767\",\"name\":\"Dominican Republic\"},{\"csc\":\"593\",\"name\":\"Ecuador\"},{\"csc\":\"20\",\"name\":\"Egypt\"},{\"csc\":\"503\",\"name\":\"El Salvador\"},{\"csc\":\"372\",\"name\":\"Estonia\"},{\"csc\":\"251\",\"name\":\"Ethiopia\"},{\"csc\":\"679\",\"name\":\"Fiji\"},{\"csc\":\"358\",\"name\":\"Finland\"},{\"csc\":\"33\",\"name\":\"France\"},{\"csc\":\"594\",\"name\":\"French Guiana\"},{\"csc\":\"241\",\"name\":\"Gabon\"},{\"csc\":\"220\",\"name\":\"The Gambia\"},{\"csc\":\"995\",\"name\":\"Georgia\"},{\"csc\":\"49\",\"name\":\"Germany\"},{\"csc\":\"233\",\"name\":\"Ghana\"},{\"csc\":\"350\",\"name\":\"Gibraltar\"},{\"csc\":\"30\",\"name\":\"Greece\"},{\"csc\":\"1473\",\"name\":\"Grenada\"},{\"csc\":\"1671\",\"name\":\"Guam\"},{\"csc\":\"502\",\"name\":\"Guatemala\"},{\"csc\":\"224\",\"name\":\"Guinea\"},{\"csc\":\"592\",\"name\":\"Guyana\"},{\"csc\":\"509\",\"name\":\"Haiti\"},{\"csc\":\"504\",\"name\":\"Honduras\"},{\"csc\":\"852\",\"name\":\"Hong Kong\"},{\"csc\":\"36\",\"name\":\"Hungary\"},{\"csc\":\"354\",\"name\":\"Iceland\"},{\"csc\":\"91\",\"name\":\"India\"},{\"csc\":\"62\",\"name\":\"Indonesia\"},{\"csc\":\"98\",\"name\":\"Iran\"},{\"csc\":\"964\",\"name\":\"Iraq\"},{\"csc\":\"353\",\"name\":\"Ireland\"},{\"csc\":\"972\",\"name\":\"Israel\"},{\"csc\":\"39\",\"name\":\"Italy\"},{\"csc\":\"225\",\"name\":\"Côte d'Ivoire\"},{\"csc\":\"1876\",\"name\":\"Jamaica\"},{\"csc\":\"81\",\"name\":\"Japan\"},{\"csc\":\"962\",\"name\":\"Jordan\"},{\"csc\":\"855\",\"name\":\"Cambodia\"},{\"csc\":\"7\",\"name\":\"Kazakhstan\"},{\"csc\":\"254\",\"name\":\"Kenya\"},{\"csc\":\"82\",\"name\":\"South Korea\"},{\"csc\":\"965\",\"name\":\"Kuwait\"},{\"csc\":\"996\",\"name\":\"Kyrgyzstan\"},{\"csc\":\"856\",\"name\":\"Laos\"},{\"csc\":\"371\",\"name\":\"Latvia\"},{\"csc\":\"961\",\"name\":\"Lebanon\"},{\"csc\":\"266\",\"name\":\"Lesotho\"},{\"csc\":\"231\",\"name\":\"Liberia\"},{\"csc\":\"218\",\"name\":\"Libya\"},{\"csc\":\"423\",\"name\":\"Liechtenstein\"},{\"csc\":\"370\",\"name\":\"Lithuania\"},{\"csc\":\"352\",\"name\":\"Luxembourg\"},{\"csc\":\"853\",\"name\":\"Macao\"},{\"csc\":\"261\",\"name\":\"Madagascar\"},{\"csc\":\"265\",\"name\":\"Malawi\"},{\"csc\":\"60\",\"name\":\"Malaysia\"},{\"csc\":\"960\",\"name\":\"Maldives\"},{\"csc\":\"223\",\"name\":\"Mali\"},{\"csc\":\"356\",\"name\":\"Malta\"},{\"csc\":\"1670\",\"name\":\"Mariana Islands\"},{\"csc\":\"596\",\"name\":\"Martinique\"},{\"csc\":\"230\",\"name\":\"Mauritius\"},{\"csc\":\"52\",\"name\":\"Mexico\"},{\"csc\":\"373\",\"name\":\"Moldova\"},{\"csc\":\"377\",\"name\":\"Monaco\"},{\"csc\":\"976\",\"name\":\"Mongolia\"},{\"csc\":\"1664\",\"name\":\"Montserrat\"},{\"csc\":\"212\",\"name\":\"Morocco\"},{\"csc\":\"258\",\"name\":\"Mozambique\"},{\"csc\":\"264\",\"name\":\"Namibia\"},{\"csc\":\"674\",\"name\":\"Nauru\"},{\"csc\":\"977\",\"name\":\"Nepal\"},{\"csc\":\"599\",\"name\":\"Netherlands Antilles\"},{\"csc\":\"31\",\"name\":\"Netherlands\"},{\"csc\":\"64\",\"name\":\"New Zealand\"},{\"csc\":\"505\",\"name\":\"Nicaragua\"},{\"csc\":\"227\",\"name\":\"Niger\"},{\"csc\":\"234\",\"name\":\"Nigeria\"},{\"csc\":\"850\",\"name\":\"North Korea\"},{\"csc\":\"47\",\"name\":\"Norway\"},{\"csc\":\"968\",\"name\":\"Oman\"},{\"csc\":\"92\",\"name\":\"Pakistan\"},{\"csc\":\"507\",\"name\":\"Panama\"},{\"csc\":\"675\",\"name\":\"Papua New Guinea\"},{\"csc\":\"595\",\"name\":\"Paraguay\"},{\"csc\":\"51\",\"name\":\"Peru\"},{\"csc\":\"63\",\"name\":\"Philippines\"},{\"csc\":\"48\",\"name\":\"Poland\"},{\"csc\":\"689\",\"name\":\"French Polynesia\"},{\"csc\":\"351\",\"name\":\"Portugal\"},{\"csc\":\"1787\",\"name\":\"Puerto Rico\"},{\"csc\":\"974\",\"name\":\"Qatar\"},{\"csc\":\"262\",\"name\":\"Réunion\"},{\"csc\":\"40\",\"name\":\"Romania\"},{\"csc\":\"7\",\"name\":\"Russia\"},{\"csc\":\"1784\",\"name\":\"Saint Vincent and the Grenadines\"},{\"csc\":\"684\",\"name\":\"American Samoa\"},{\"csc\":\"685\",\"name\":\"Samoa\"},{\"csc\":\"378\",\"name\":\"San Marino\"},{\"csc\":\"239\",\"name\":\"Sao Tome and Principe\"},{\"csc\":\"966\",\"name\":\"Saudi Arabia\"},{\"csc\":\"221\",\"name\":\"Senegal\"},{\"csc\":\"248\",\"name\":\"Seychelles\"},{\"csc\":\"232\",\"name\":\"Sierra Leone\"},{\"csc\":\"65\",\"name\":\"Singapore\"},{\"csc\":\"421\",\"name\":\"Slovakia\"},{\"csc\":\"386\",\"name\":\"Slovenia\"},{\"csc\":\"677\",\"name\":\"Solomon Islands\"},{\"csc\":\"252\",\"name\":\"Somalia\"},{\"csc\":\"27\",\"name\":\"South Africa\"},{\"csc\":\"34\",\"name\":\"Spain\"},{\"csc\":\"94\",\"name\":\"Sri Lanka\"},{\"csc\":\"1784\",\"name\":\"Saint Vincent and the Grenadines\"},{\"csc\":\"249\",\"name\":\"Sudan\"},{\"csc\":\"597\",\"name\":\"Suriname\"},{\"csc\":\"268\",\"name\":\"Eswatini\"},{\"csc\":\"46\",\"name\":\"Sweden\"},{\"csc\":\"41\",\"name\":\"Switzerland\"},{\"csc\":\"963\",\"name\":\"Syria\"},{\"csc\":\"886\",\"name\":\"Taiwan\"},{\"csc\":\"992\",\"name\":\"Tajikistan\"},{\"csc\":\"255\",\"name\":\"Tanzania\"},{\"csc\":\"66\",\"name\":\"Thailand\"},{\"csc\":\"228\",\"name\":\"Togo\"},{\"csc\":\"676\",\"name\":\"Tonga\"},{\"csc\":\"1868\",\"name\":\"Trinidad and Tobago\"},{\"csc\":\"216\",\"name\":\"Tunisia\"},{\"csc\":\"90\",\"name\":\"Turkey\"},{\"csc\":\"993\",\"name\":\"Turkmenistan\"},{\"csc\":\"256\",\"name\":\"Uganda\"},{\"csc\":\"380\",\"name\":\"Ukraine\"},{\"csc\":\"971\",\"name\":\"United Arab Emirates\"},{\"csc\":\"44\",\"name\":\"United Kingdom\"},{\"csc\":\"1\",\"name\":\"United States\"},{\"csc\":\"598\",\"name\":\"Uruguay\"},{\"csc\":\"998\",\"name\":\"Uzbekistan\"},{\"csc\":\"58\",\"name\":\"Venezuela\"},{\"csc\":\"84\",\"name\":\"Vietnam\"},{\"csc\":\"967\",\"name\":\"Yemen\"},{\"csc\":\"263\",\"name\":\"Zimbabwe\"},{\"csc\":\"260\",\"name\":\"Zambia\"},{\"csc\":\"970\",\"name\":\"Palestine\"}]";

    /**
     * 保存完整的config配置文件
     */
    public void saveConfig(String saveJson) {
        // Writes the config JSON, the current time and the current build language together;
        // isNeedHttpRequest reads exactly these three values, so each save restarts the 24-hour
        // window and records the language the config was fetched for.
        FunLog.d("[ApiHelper|saveConfig] saveJson:*** {0} ***", saveJson);
        FunSPref.putStr(FunSdk.getAppContext(), ConstantInternal.Shared.CONFIG_SP, saveJson);
        FunSPref.putLong(FunSdk.getAppContext(), ConstantInternal.Shared.CONFIG_REFRESH_TIME, System.currentTimeMillis());
        FunSPref.putStr(FunSdk.getAppContext(), ConstantInternal.Shared.CONFIG_REFRESH_LANG, buildInfo.lang);
    }

    /**
     * 获取本地存储的Fp配置文件
     */
    public FPConfig getFpConfigCache() {
        // TextUtils.isEmpty treats both a null and an empty stored string as nothing saved, and
        // the method then returns null, which getConfig turns into an empty FPConfig.
        String localFPConfig = FunSPref.getStr(FunSdk.getAppContext(), ConstantInternal.Shared.CONFIG_SP);
        if (TextUtils.isEmpty(localFPConfig)) {
            return null;
        }

        FunLog.i("[CnAccountInternal|getFpConfig] history:[{0}]", localFPConfig);
        JSONObject localConfigObj = FunJson.toJObject(localFPConfig);
        // Each call parses a new FPConfig, so changes made to a returned object never reach the
        // store; getConfig relies on this to compare the in-memory login lists with the saved
        // ones.
        FPConfig localFpConfig = new FPConfig();
        localFpConfig.parseFromResponseBodyData(localConfigObj);
        return localFpConfig;
    }

    /**
     * 保存国家列表
     */
    public void saveCscList(String saveJson) {
        FunLog.d("[ApiHelper|saveCscList] saveJson:*** {0} ***", saveJson);
        // Stored under its own key, separate from the config, and without updating the refresh
        // time or language that decide whether to fetch again.
        FunSPref.putStr(FunSdk.getAppContext(), ConstantInternal.Shared.CSC_COUNTRY_SP, saveJson);
    }

    /**
     * 获取csc列表
     */
    public String getFpCscList() {
        // Returns an empty string when no country list has been saved, which isNeedHttpRequest
        // passes to FunJson.toJArray.
        return FunSPref.getStr(FunSdk.getAppContext(), ConstantInternal.Shared.CSC_COUNTRY_SP, "");
    }

    /**
     * Uses the fpConfig field rather than getConfig, so until setConfig, getConfig or
     * isNeedHttpRequest has put a config in memory only the language test can make this true.
     */
    public boolean isKorea(){
        boolean isKorea=false;
        try {
            // The result is true if either the config location is KR or the build language is
            // "ko". The language is tested first; a missing config object then throws, and the
            // catch turns that into false.
            if ("ko".equals(getInstance().getBuildInfo().lang)||"KR".equals(this.fpConfig.location.country)) {
                isKorea=true;
            }
        }catch (Throwable e){

        }
        return isKorea;
    }
}
