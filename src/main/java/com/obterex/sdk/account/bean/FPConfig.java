/*
 * Holds the account login configuration read from a server response. parseFromResponseBodyData
 * copies each key into the fields and forces the default login type to phone or email. It also
 * saves the agreement texts and brand image URL to shared preferences, and starts a download of
 * the brand image when that URL changes. The login and bind type lists are built from integer
 * codes and may gain one extra type when the social helper's flag is set. getCscList works apart
 * from parsing: the first time it finds the list empty, it fills the calling-code list from an
 * embedded JSON table.
 */
package com.obterex.sdk.account.bean;

import android.text.TextUtils;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.FunJson;
import com.milavia.sdk.base.utils.FunSPref;
import com.obterex.sdk.account.impl.ConstantInternal;
import com.obterex.sdk.account.social.impl.HuaweiHelper;
import com.obterex.sdk.img_loader.ImgLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FPConfig {

    /**
     * Filled by parseFromResponseBodyData in response order, skipping codes that getByCode does
     * not recognise. Entries are appended, so a second parse on the same instance repeats them.
     */
    public List<ConstantInternal.LoginType> loginSupportTypeList = new ArrayList<>();

    /**
     * Starts as the email code; after parsing it holds only the phone code or the email code.
     */
    public int defaultLoginType = ConstantInternal.LoginType.KEY_LOGIN_TYPE_EMAIL.getCode();

    public String defaultMobileCsc;

    public String mobileCscUrl;

    public String privacyAgreement;

    public String userAgreement;
    public String brandImageUrl;

    public String tipsUrl;

    public boolean switchPassportNeedChooseRole;

    public boolean showStartNewGame;

    public boolean showAccountDelete;

    /**
     * These true defaults last only until parsing: optBoolean returns false for absent keys, so a
     * response without show_login_toast or show_device_login turns them off.
     */
    public boolean showLoginToast = true;
    public boolean showDeviceLogin = true;

    /**
     * Parsing never touches this list; getCscList fills it on first use.
     */
    public List<CscCountry> cscList = new ArrayList<>();

    public List<ConstantInternal.LoginType> bindSupportTypeList = new ArrayList<>();

    public String icon;

    /**
     * Created up front so callers can read its fields without a null check; they stay null unless
     * the response has a location object.
     */
    public Location location = new Location();

    /**
     * Copies the known keys from data into this instance and returns it for chaining. Call it once
     * per instance, since the type lists are not cleared first.
     */
    public FPConfig parseFromResponseBodyData(JSONObject data) {
        defaultLoginType = data.optInt("default_login_type");
        // Any code other than phone becomes email. A missing key gives 0, which becomes the email
        // code unless 0 is the phone code.
        if (defaultLoginType != ConstantInternal.LoginType.KEY_LOGIN_TYPE_PHONE.getCode()) {
            defaultLoginType = ConstantInternal.LoginType.KEY_LOGIN_TYPE_EMAIL.getCode();
        }
        defaultMobileCsc = data.optString("default_mobile_csc");
        switchPassportNeedChooseRole = data.optBoolean("switch_passport_need_choose_role");
        mobileCscUrl = data.optString("mobile_csc_country_list_url");
        icon = data.optString("icon");

        privacyAgreement = data.optString("privacy_agreement");
        userAgreement = data.optString("user_agreement");
        // The agreement strings are saved unconditionally, as empty strings when the keys are
        // missing, so the latest response overwrites earlier values.
        FunSPref.putStr(FunSdk.getActivity(), "privacy_agreement", privacyAgreement);
        FunSPref.putStr(FunSdk.getActivity(), "user_agreement", userAgreement);

        tipsUrl = data.optString("tips_url");
        showStartNewGame = data.optBoolean("show_start_new_game");
        showAccountDelete = data.optBoolean("show_account_delete");
        showLoginToast = data.optBoolean("show_login_toast");
        showDeviceLogin = data.optBoolean("show_device_login");
        brandImageUrl = data.optString("brand_image_url");
        // Compares against the URL saved by an earlier parse, so the image is fetched only when
        // the server sends a new, non-empty URL; resending the same URL starts no download.
        String userCenterIconUrl = FunSPref.getStr(FunSdk.getAppContext(), ConstantInternal.Shared.USER_CENTER_ICON_URL, "");
        if(!TextUtils.isEmpty(brandImageUrl) && !userCenterIconUrl.equals(brandImageUrl)) {
            // The new URL is stored before the download starts. The local path, a file under
            // USER_CENTER_ICON_PATH in the files directory, is stored only from the download
            // callback.
            FunSPref.putStr(FunSdk.getAppContext(), ConstantInternal.Shared.USER_CENTER_ICON_URL, brandImageUrl);
            File localImage = new File(FunSdk.getAppContext().getFilesDir(), ConstantInternal.Shared.USER_CENTER_ICON_PATH);
            ImgLoader.download(brandImageUrl, localImage, (localFile, remoteUrl) ->
                    FunSPref.putStr(FunSdk.getAppContext(), ConstantInternal.Shared.USER_CENTER_ICON_PATH, localFile.getPath()));
        }

        // Each code is mapped to a LoginType; unknown codes map to null and are dropped, so a list
        // of one known and one unknown code yields a one-item list.
        JSONArray temp = FunJson.optJArray(data, "login_support_type_list");
        for (int i = 0; i < temp.length(); i++) {
           ConstantInternal.LoginType loginType = ConstantInternal.LoginType.getByCode(temp.optInt(i));
            if (loginType != null) {
                loginSupportTypeList.add(loginType);
            }
        }
        // Bind types use the same mapping and filtering as the login types above.
        temp = FunJson.optJArray(data, "bind_support_type_list");
        for (int i = 0; i < temp.length(); i++) {
            ConstantInternal.LoginType loginType = ConstantInternal.LoginType.getByCode(temp.optInt(i));
            if (loginType != null) {
                bindSupportTypeList.add(loginType);
            }
        }
        // When the social helper's flag is set, the type with code 19 is appended to both lists
        // after the server's entries, even if the server already listed it.
        if (HuaweiHelper.getInstance().getUseHuawei()) {
            ConstantInternal.LoginType loginType = ConstantInternal.LoginType.getByCode(19);
            if (loginType != null) {
                loginSupportTypeList.add(loginType);
                bindSupportTypeList.add(loginType);
            }
        }

        // When location is absent, continent and country keep their previous values, which are
        // null on a fresh instance.
        JSONObject locationInfo = FunJson.optJObject(data, "location");
        if (locationInfo != null) {
            location.continent = FunJson.optString(locationInfo, "continent");
            location.country = FunJson.optString(locationInfo, "country");
        }
        return this;
    }

    /**
     * Returns the cached list when it is non-empty. Otherwise it rebuilds the list from the
     * embedded table, which also covers the case where the public field was set to null.
     */
    public List<CscCountry> getCscList() {
        if (cscList == null || cscList.size() == 0) {
            cscList = new ArrayList<>();
            try {
                // Codes are not unique: 1 is shared by Canada and the United States, and 7 by
                // Kazakhstan and Russia, so a country can't be found from its code alone.
                String cscCountry = "[{\"csc\":\"244\",\"name\":\"Angola\"},{\"csc\":\"93\",\"name\":\"Afghanistan\"},{\"csc\":\"355\",\"name\":\"Albania\"},{\"csc\":\"213\",\"name\":\"Algeria\"},{\"csc\":\"376\",\"name\":\"Andorra\"},{\"csc\":\"1264\",\"name\":\"Anguilla\"},{\"csc\":\"1268\",\"name\":\"Antigua and Barbuda\"},{\"csc\":\"54\",\"name\":\"Argentina\"},{\"csc\":\"374\",\"name\":\"Armenia\"},{\"csc\":\"61\",\"name\":\"Australia\"},{\"csc\":\"43\",\"name\":\"Austria\"},{\"csc\":\"994\",\"name\":\"Azerbaijan\"},{\"csc\":\"1242\",\"name\":\"The Bahamas\"},{\"csc\":\"973\",\"name\":\"Bahrain\"},{\"csc\":\"880\",\"name\":\"Bangladesh\"},{\"csc\":\"1246\",\"name\":\"Barbados\"},{\"csc\":\"375\",\"name\":\"Belarus\"},{\"csc\":\"32\",\"name\":\"Belgium\"},{\"csc\":\"501\",\"name\":\"Belize\"},{\"csc\":\"229\",\"name\":\"Benin\"},{\"csc\":\"1441\",\"name\":\"Bermuda\"},{\"csc\":\"591\",\"name\":\"Bolivia\"},{\"csc\":\"267\",\"name\":\"Botswana\"},{\"csc\":\"55\",\"name\":\"Brazil\"},{\"csc\":\"673\",\"name\":\"Brunei\"},{\"csc\":\"359\",\"name\":\"Bulgaria\"},{\"csc\":\"226\",\"name\":\"Burkina Faso\"},{\"csc\":\"95\",\"name\":\"Myanmar\"},{\"csc\":\"257\",\"name\":\"Burundi\"},{\"csc\":\"237\",\"name\":\"Cameroon\"},{\"csc\":\"1\",\"name\":\"Canada\"},{\"csc\":\"1345\",\"name\":\"Cayman Islands\"},{\"csc\":\"236\",\"name\":\"Central African Republic\"},{\"csc\":\"235\",\"name\":\"Chad\"},{\"csc\":\"56\",\"name\":\"Chile\"},{\"csc\":\"86\",\"name\":\"China\"},{\"csc\":\"57\",\"name\":\"Colombia\"},{\"csc\":\"243\",\"name\":\"the DRC\"},{\"csc\":\"682\",\"name\":\"Cook Islands\"},{\"csc\":\"506\",\"name\":\"Costa Rica\"},{\"csc\":\"53\",\"name\":\"Cuba\"},{\"csc\":\"357\",\"name\":\"Cyprus\"},{\"csc\":\"420\",\"name\":\"Czech Republic\"},{\"csc\":\"45\",\"name\":\"Denmark\"},{\"csc\":\"253\",\"name\":\"Djibouti\"},{\"csc\":\"1767\",\"name\":\"Dominican Republic\"},{\"csc\":\"593\",\"name\":\"Ecuador\"},{\"csc\":\"20\",\"name\":\"Egypt\"},{\"csc\":\"503\",\"name\":\"El Salvador\"},{\"csc\":\"372\",\"name\":\"Estonia\"},{\"csc\":\"251\",\"name\":\"Ethiopia\"},{\"csc\":\"679\",\"name\":\"Fiji\"},{\"csc\":\"358\",\"name\":\"Finland\"},{\"csc\":\"33\",\"name\":\"France\"},{\"csc\":\"594\",\"name\":\"French Guiana\"},{\"csc\":\"241\",\"name\":\"Gabon\"},{\"csc\":\"220\",\"name\":\"The Gambia\"},{\"csc\":\"995\",\"name\":\"Georgia\"},{\"csc\":\"49\",\"name\":\"Germany\"},{\"csc\":\"233\",\"name\":\"Ghana\"},{\"csc\":\"350\",\"name\":\"Gibraltar\"},{\"csc\":\"30\",\"name\":\"Greece\"},{\"csc\":\"1473\",\"name\":\"Grenada\"},{\"csc\":\"1671\",\"name\":\"Guam\"},{\"csc\":\"502\",\"name\":\"Guatemala\"},{\"csc\":\"224\",\"name\":\"Guinea\"},{\"csc\":\"592\",\"name\":\"Guyana\"},{\"csc\":\"509\",\"name\":\"Haiti\"},{\"csc\":\"504\",\"name\":\"Honduras\"},{\"csc\":\"852\",\"name\":\"Hong Kong\"},{\"csc\":\"36\",\"name\":\"Hungary\"},{\"csc\":\"354\",\"name\":\"Iceland\"},{\"csc\":\"91\",\"name\":\"India\"},{\"csc\":\"62\",\"name\":\"Indonesia\"},{\"csc\":\"98\",\"name\":\"Iran\"},{\"csc\":\"964\",\"name\":\"Iraq\"},{\"csc\":\"353\",\"name\":\"Ireland\"},{\"csc\":\"972\",\"name\":\"Israel\"},{\"csc\":\"39\",\"name\":\"Italy\"},{\"csc\":\"225\",\"name\":\"C\u00f4te d'Ivoire\"},{\"csc\":\"1876\",\"name\":\"Jamaica\"},{\"csc\":\"81\",\"name\":\"Japan\"},{\"csc\":\"962\",\"name\":\"Jordan\"},{\"csc\":\"855\",\"name\":\"Cambodia\"},{\"csc\":\"7\",\"name\":\"Kazakhstan\"},{\"csc\":\"254\",\"name\":\"Kenya\"},{\"csc\":\"82\",\"name\":\"South Korea\"},{\"csc\":\"965\",\"name\":\"Kuwait\"},{\"csc\":\"996\",\"name\":\"Kyrgyzstan\"},{\"csc\":\"856\",\"name\":\"Laos\"},{\"csc\":\"371\",\"name\":\"Latvia\"},{\"csc\":\"961\",\"name\":\"Lebanon\"},{\"csc\":\"266\",\"name\":\"Lesotho\"},{\"csc\":\"231\",\"name\":\"Liberia\"},{\"csc\":\"218\",\"name\":\"Libya\"},{\"csc\":\"423\",\"name\":\"Liechtenstein\"},{\"csc\":\"370\",\"name\":\"Lithuania\"},{\"csc\":\"352\",\"name\":\"Luxembourg\"},{\"csc\":\"853\",\"name\":\"Macao\"},{\"csc\":\"261\",\"name\":\"Madagascar\"},{\"csc\":\"265\",\"name\":\"Malawi\"},{\"csc\":\"60\",\"name\":\"Malaysia\"},{\"csc\":\"960\",\"name\":\"Maldives\"},{\"csc\":\"223\",\"name\":\"Mali\"},{\"csc\":\"356\",\"name\":\"Malta\"},{\"csc\":\"1670\",\"name\":\"Mariana Islands\"},{\"csc\":\"596\",\"name\":\"Martinique\"},{\"csc\":\"230\",\"name\":\"Mauritius\"},{\"csc\":\"52\",\"name\":\"Mexico\"},{\"csc\":\"373\",\"name\":\"Moldova\"},{\"csc\":\"377\",\"name\":\"Monaco\"},{\"csc\":\"976\",\"name\":\"Mongolia\"},{\"csc\":\"1664\",\"name\":\"Montserrat\"},{\"csc\":\"212\",\"name\":\"Morocco\"},{\"csc\":\"258\",\"name\":\"Mozambique\"},{\"csc\":\"264\",\"name\":\"Namibia\"},{\"csc\":\"674\",\"name\":\"Nauru\"},{\"csc\":\"977\",\"name\":\"Nepal\"},{\"csc\":\"599\",\"name\":\"Netherlands Antilles\"},{\"csc\":\"31\",\"name\":\"Netherlands\"},{\"csc\":\"64\",\"name\":\"New Zealand\"},{\"csc\":\"505\",\"name\":\"Nicaragua\"},{\"csc\":\"227\",\"name\":\"Niger\"},{\"csc\":\"234\",\"name\":\"Nigeria\"},{\"csc\":\"850\",\"name\":\"North Korea\"},{\"csc\":\"47\",\"name\":\"Norway\"},{\"csc\":\"968\",\"name\":\"Oman\"},{\"csc\":\"92\",\"name\":\"Pakistan\"},{\"csc\":\"507\",\"name\":\"Panama\"},{\"csc\":\"675\",\"name\":\"Papua New Guinea\"},{\"csc\":\"595\",\"name\":\"Paraguay\"},{\"csc\":\"51\",\"name\":\"Peru\"},{\"csc\":\"63\",\"name\":\"Philippines\"},{\"csc\":\"48\",\"name\":\"Poland\"},{\"csc\":\"689\",\"name\":\"French Polynesia\"},{\"csc\":\"351\",\"name\":\"Portugal\"},{\"csc\":\"1787\",\"name\":\"Puerto Rico\"},{\"csc\":\"974\",\"name\":\"Qatar\"},{\"csc\":\"262\",\"name\":\"R\u00e9union\"},{\"csc\":\"40\",\"name\":\"Romania\"},{\"csc\":\"7\",\"name\":\"Russia\"},{\"csc\":\"1784\",\"name\":\"Saint Vincent and the Grenadines\"},{\"csc\":\"684\",\"name\":\"American Samoa\"},{\"csc\":\"685\",\"name\":\"Samoa\"},{\"csc\":\"378\",\"name\":\"San Marino\"},{\"csc\":\"239\",\"name\":\"Sao Tome and Principe\"},{\"csc\":\"966\",\"name\":\"Saudi Arabia\"},{\"csc\":\"221\",\"name\":\"Senegal\"},{\"csc\":\"248\",\"name\":\"Seychelles\"},{\"csc\":\"232\",\"name\":\"Sierra Leone\"},{\"csc\":\"65\",\"name\":\"Singapore\"},{\"csc\":\"421\",\"name\":\"Slovakia\"},{\"csc\":\"386\",\"name\":\"Slovenia\"},{\"csc\":\"677\",\"name\":\"Solomon Islands\"},{\"csc\":\"252\",\"name\":\"Somalia\"},{\"csc\":\"27\",\"name\":\"South Africa\"},{\"csc\":\"34\",\"name\":\"Spain\"},{\"csc\":\"94\",\"name\":\"Sri Lanka\"},{\"csc\":\"1784\",\"name\":\"Saint Vincent and the Grenadines\"},{\"csc\":\"249\",\"name\":\"Sudan\"},{\"csc\":\"597\",\"name\":\"Suriname\"},{\"csc\":\"268\",\"name\":\"Eswatini\"},{\"csc\":\"46\",\"name\":\"Sweden\"},{\"csc\":\"41\",\"name\":\"Switzerland\"},{\"csc\":\"963\",\"name\":\"Syria\"},{\"csc\":\"886\",\"name\":\"Taiwan\"},{\"csc\":\"992\",\"name\":\"Tajikistan\"},{\"csc\":\"255\",\"name\":\"Tanzania\"},{\"csc\":\"66\",\"name\":\"Thailand\"},{\"csc\":\"228\",\"name\":\"Togo\"},{\"csc\":\"676\",\"name\":\"Tonga\"},{\"csc\":\"1868\",\"name\":\"Trinidad and Tobago\"},{\"csc\":\"216\",\"name\":\"Tunisia\"},{\"csc\":\"90\",\"name\":\"Turkey\"},{\"csc\":\"993\",\"name\":\"Turkmenistan\"},{\"csc\":\"256\",\"name\":\"Uganda\"},{\"csc\":\"380\",\"name\":\"Ukraine\"},{\"csc\":\"971\",\"name\":\"United Arab Emirates\"},{\"csc\":\"44\",\"name\":\"United Kingdom\"},{\"csc\":\"1\",\"name\":\"United States\"},{\"csc\":\"598\",\"name\":\"Uruguay\"},{\"csc\":\"998\",\"name\":\"Uzbekistan\"},{\"csc\":\"58\",\"name\":\"Venezuela\"},{\"csc\":\"84\",\"name\":\"Vietnam\"},{\"csc\":\"967\",\"name\":\"Yemen\"},{\"csc\":\"263\",\"name\":\"Zimbabwe\"},{\"csc\":\"260\",\"name\":\"Zambia\"},{\"csc\":\"970\",\"name\":\"Palestine\"}]";
                JSONArray array = FunJson.toJArray(cscCountry);
                if (array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObject = array.optJSONObject(i);
                        // Codes are kept as digit strings without a leading plus sign.
                        CscCountry ci = new CscCountry(jsonObject.optString("csc"), jsonObject.optString("name"));
                        cscList.add(ci);
                    }
                }
            } catch (Throwable throwable) {
                // Any failure is printed and swallowed. Entries added before it stay in the list,
                // and if none were added, the empty list makes the next call try again.
                throwable.printStackTrace();
            }

        }
        return cscList;
    }

    /**
     * Pairs a calling-code string with a display name for one country in getCscList.
     */
    public static class CscCountry {
        public String csc;
        public String name;

        public CscCountry(String csc, String name) {
            this.csc = csc;
            this.name = name;
        }
    }

    /**
     * Continent and country strings taken from the response's location object.
     */
    public static class Location {
        public String continent;
        public String country;
    }
}
