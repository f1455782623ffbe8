/*
 * Forwards the SDK's tracking events to Firebase Analytics. attachBaseContext has to run first: it
 * creates the FirebaseAnalytics instance and fills eventMap from the "ad_mapping" string inside
 * the config's "extr" object. track then looks up each caller event id in that map. Depending on
 * the name it finds, it logs a standard Firebase event, logs a custom event, or writes only a log
 * line. A single instance is shared through getInstance.
 */
package com.obterex.sdk.fpx.firebase;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.milavia.sdk.base.log.FunLog;
import com.obterex.sdk.fpx.advert.AdvertTemplate;
import com.obterex.sdk.fpx.advert.AdvertWrapperInternal;
import com.obterex.sdk.fpx.core.wrapper.permission.PermissionInfo;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class AdvertFirebase extends AdvertTemplate {

    /**
     * Holder-class singleton: mInstance is built when getInstance first touches InstanceImpl, and
     * class initialization runs it once.
     */
    private static class InstanceImpl {
        private static final AdvertFirebase mInstance = new AdvertFirebase();
    }

    public static AdvertFirebase getInstance() {
        return InstanceImpl.mInstance;
    }

    static {
        FunLog.logVersion("fpx.ads.firebase", "1.9.0", "2.0.0", "36ca05e9961eb9dad4a1e38c822c3310fe2b5ade");
    }

    private Context mContext;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Maps caller event ids to event names. It starts empty, so until a config parses, every id is
     * unmapped and track only logs. A successful parse replaces the whole map.
     */
    private Map<String, String> eventMap = new HashMap<>();

    @Override
    public void attachBaseContext(Context base, String data) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(base);
        mContext = base;
        // A null or empty config leaves eventMap empty, though the FirebaseAnalytics instance
        // above has already been created.
        if (TextUtils.isEmpty(data)) {
            FunLog.e("配置参数获取失败!");
        } else {
            try {
                // getJSONObject throws JSONException when "extr" is absent, which the catch below
                // handles.
                JSONObject jExtData = new JSONObject(data).getJSONObject("extr");
                eventMap = AdvertWrapperInternal.getInstance().parseMapping(jExtData.optString("ad_mapping"));
            } catch (JSONException e) {
                FunLog.e("配置参数获取失败：" + e.getMessage());
            }
        }

    }

    @Override
    public void track(String eventId, Map<String, Object> params) {
        Bundle bundle = new Bundle();
        // Example: with the mapping "pay" -> "PURCHASE", track("pay", params) logs a Firebase
        // purchase built from params. SIGN_UP and LOGIN never read params.
        String eventName = eventMap.get(eventId);
        FunLog.d("AD track  eventName==" + eventName);
        // Unmapped event ids fall through to the "not found" log
        switch (eventName == null ? "" : eventName) {
            case "SIGN_UP":
                bundle.putString(FirebaseAnalytics.Param.METHOD, "google");
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SIGN_UP, bundle);
                break;
            case "PURCHASE":
                // String.valueOf turns a missing currency into the text "null" rather than
                // failing.
                bundle.putString(FirebaseAnalytics.Param.CURRENCY, String.valueOf(params.get("currency")));
                // requireNonNull never trips because String.valueOf never returns null. A missing
                // or non-numeric amount makes parseDouble throw, and the price is then left out.
                try {
                    bundle.putDouble(FirebaseAnalytics.Param.PRICE, Double.parseDouble(Objects.requireNonNull(String.valueOf(params.get("amount")))));
                } catch (NumberFormatException e) {
                    FunLog.e("AdvertFirebase: invalid amount " + params.get("amount"));
                }
                bundle.putString(FirebaseAnalytics.Param.PROMOTION_ID, String.valueOf(params.get("goods_id")));
                // Each purchase is reported with a quantity of exactly 1.
                bundle.putLong(FirebaseAnalytics.Param.QUANTITY, 1);
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.PURCHASE, bundle);
                break;
            case "LOGIN":
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.LOGIN, bundle);
                break;
            case "LEVEL_UP":
                // A missing role_level becomes "null", and parseLong throws NumberFormatException
                // on it; the level is then left out.
                try {
                    bundle.putLong(FirebaseAnalytics.Param.LEVEL, Long.parseLong(String.valueOf(params.get("role_level"))));
                } catch (NumberFormatException e) {
                    FunLog.e("AdvertFirebase: invalid role_level " + params.get("role_level"));
                }
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.LEVEL_UP, bundle);
                break;
            case "CREAT_ROLE":
                // The role name is sent under a parameter key equal to the custom event name.
                bundle.putString("CREAT_ROLE", String.valueOf(params.get("role_name")));
                mFirebaseAnalytics.logEvent("CREAT_ROLE", bundle);
                break;
            // Reached for a mapped id whose name has no case above, and for an unmapped id, which
            // arrives as "". A mapped id is logged under the caller's own id, not the mapped name,
            // with the whole params map turned into one string parameter.
            default:
                if (eventMap.containsKey(eventId)) {
                    bundle.putString(eventId, String.valueOf(params));
                    mFirebaseAnalytics.logEvent(eventId, bundle);
                } else {
                    FunLog.d("AdvertFirebase: eventID :" + eventId + " not found,plz check 「event_id」");
                }
                break;
        }

    }

    @Override
    public List<PermissionInfo> providerPermission() {
        // This integration asks for no runtime permissions.
        return new ArrayList<>();
    }


    @Override
    public String getAdvertName() {
        return "firebase-advert";
    }

    @Override
    public String getAdvertVersion() {
        return "28.3.0";
    }

}
