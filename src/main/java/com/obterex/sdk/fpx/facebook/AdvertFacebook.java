/*
 * Sends app events and purchases to the Facebook AppEventsLogger through the AdvertTemplate plugin
 * interface. attachBaseContext keeps the Context and reads the event-name mapping from the
 * config's "extr.ad_mapping". track looks each event up in that mapping, and init subscribes to
 * FPX events so that platform purchases are logged from the stored product list. Every logger is
 * created from the stored Context, so attachBaseContext has to run before track or any purchase
 * event.
 */
package com.obterex.sdk.fpx.facebook;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.appevents.AppEventsLogger;
import com.milavia.sdk.base.log.FunLog;
import com.obterex.sdk.fpx.advert.AdvertTemplate;
import com.obterex.sdk.fpx.advert.AdvertWrapperInternal;
import com.obterex.sdk.fpx.core.data.FPXData;
import com.obterex.sdk.fpx.core.data.FPXProductData;
import com.obterex.sdk.fpx.core.msg_notify.FPXEventHandler;
import com.obterex.sdk.fpx.core.wrapper.permission.PermissionInfo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AdvertFacebook extends AdvertTemplate {
    private Context mContext;
    /**
     * Maps caller event names to ids; it starts empty, so track ignores every event until a
     * mapping is parsed.
     */
    private Map<String, String> eventMap = new HashMap<String, String>();

    static {
        FunLog.logVersion("fpx.ads.facebook", "1.13.0", "2.13.1", "1ed375e70ff1da3e2d361079ddddb09707955cf1");
    }

    public static AdvertFacebook getInstance() {
        return InstanceImpl.mInstance;
    }

    private static class InstanceImpl {
        private static final AdvertFacebook mInstance = new AdvertFacebook();
    }

    @Override
    public void attachBaseContext(final Context mContext, final String config) {
        this.mContext = mContext;
        // An empty config, a missing "extr" object or a parse error keeps the current mapping, and
        // only the error is logged.
        if (TextUtils.isEmpty(config)) {
            FunLog.e("配置参数获取失败!");
        } else {
            try {
                JSONObject jsonObject = new JSONObject(config);
                JSONObject extr = jsonObject.getJSONObject("extr");
                eventMap = AdvertWrapperInternal.getInstance().parseMapping(extr.optString("ad_mapping"));
            } catch (JSONException e) {
                FunLog.e("配置参数获取失败：" + e.getMessage());
            }
        }
    }

    @Override
    public void init() {
        super.init();
        // Each call to init registers another handler; only events tagged "platform_purchase" are
        // handled.
        FPXEventHandler.register(fpxEvent -> {
            if (fpxEvent.tag().equals("platform_purchase")) {
                try {
                    Bundle params = new Bundle();
                    List<FPXProductData> fpxData = FPXData.getInstance().getProductList();
                    if (fpxData != null && fpxData.size() > 0) {
                        // Every product whose productId equals the event's "productId" is logged
                        // as one purchase, using the product list's amount and currency rather
                        // than the event's; e.g. amount "4.99" with "USD" logs 4.99 USD. A bad
                        // amount or currency code throws, and the catch logs it.
                        for (FPXProductData data : fpxData) {
                            if (data.productId.equals(fpxEvent.data().get("productId"))) {
                                params.putInt("fb_num_items", 1);
                                params.putString("fb_content_type", (String) fpxEvent.data().get("productName"));
                                params.putString("fb_content_id", (String) fpxEvent.data().get("productId"));
                                params.putString("fb_currency", data.currency);//货币类型,例如 USD
                                AppEventsLogger.newLogger(mContext)
                                        .logPurchase(new BigDecimal(data.amount), Currency.getInstance(data.currency), params);
                            }
                        }
                    } else {
                        FunLog.e("AdvertFacebook EVENT_PURCHASE_TAG fpxData is null");
                    }
                } catch (Exception e) {
                    FunLog.e("AdvertFacebook EVENT_PURCHASE_TAG:" + e);
                }
            }
        });
    }

    @Override
    public void track(String eventName, Map<String, Object> eventValue) {
        AppEventsLogger logger = AppEventsLogger.newLogger(mContext);
        String eventID = eventMap.get(eventName);
        Bundle params;

        FunLog.d("AD AdvertFacebook track  eventName==" + eventID);
        // An event with no mapped id returns here without logging anything.
        if (eventID == null) return;
        switch (eventID) {
            // The event map must supply "price" as a decimal and "currency" as an ISO 4217 code;
            // e.g. 0.99 and "USD" log a 0.99 USD purchase, while other values make BigDecimal or
            // Currency throw.
            case "ad_payment":
                params = new Bundle();
                params.putInt("fb_num_items", 1);
                params.putString("fb_content_type", String.valueOf(eventValue.get("productName")));
                params.putString("fb_content_id", String.valueOf(eventValue.get("productId")));
                params.putString("fb_currency", String.valueOf(eventValue.get("currency")));//货币类型,例如 USD
                logger.logPurchase(new BigDecimal(String.valueOf(eventValue.get("price"))), Currency.getInstance(String.valueOf(eventValue.get("currency"))), params);
                break;
            default:
                // Any other mapped id: the event is logged under its original name, not the id,
                // with the whole value map turned into one string by String.valueOf under a key
                // equal to that name.
                if (eventMap.containsKey(eventName)) {
                    params = new Bundle();
                    params.putString(eventName, String.valueOf(eventValue));
                    logger.logEvent(eventName, params);
                } else {
                    FunLog.d("AdvertFacebook: eventID :" + eventName + " not found,plz check 「event_id」");
                }
                break;
        }

    }

    @Override
    public List<PermissionInfo> providerPermission() {
        // This plugin asks for no runtime permissions and returns a new empty list on each call.
        return new ArrayList<>();
    }

    @Override
    public String getAdvertName() {
        return "facebook-" + "advert";
    }

    @Override
    public String getAdvertVersion() {
        return "1.0.1[4.5]";
    }
}
