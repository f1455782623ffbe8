/*
 * Process-wide holder of the current game, user and product state. Game and user data are single
 * objects that updates change in place by copying fields, so references handed out earlier see the
 * updates until clear swaps in fresh objects. Products live in one list that addProduct or
 * refreshProductList fills, and that getProductList restores from the "fpx_product_list"
 * preference when it finds the list empty.
 */
package com.obterex.sdk.fpx.core.data;

import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.DeviceUtils;
import com.milavia.sdk.base.utils.FunJson;
import com.obterex.sdk.fpx.core.utils.PreferenceTools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class FPXData {
    private FPXGameData mGameData = new FPXGameData();
    private FPXDeviceData mDeviceData = new FPXDeviceData();
    private FPXUserData mUserData = new FPXUserData();
    private List<FPXProductData> mProductData = new ArrayList<>();

    private static class InstanceImpl {
        private static final FPXData mInstance = new FPXData();
    }

    public static FPXData getInstance() {
        return FPXData.InstanceImpl.mInstance;
    }

    public FPXGameData getGameData() {
        return mGameData;
    }

    public String getDeviceDataString() {
        return DeviceUtils.getDeviceInfos();
    }

    @Deprecated
    public FPXDeviceData getDeviceData() {
        // Rebuilds the device data on every call and replaces the object returned by earlier
        // calls.
        mDeviceData = com.obterex.sdk.fpx.core.utils.DeviceUtils.getDeviceInfo();
        return mDeviceData;
    }

    public DeviceUtils.FPDeviceInfo getDeviceDataNew() {
        return DeviceUtils.getDeviceInfo();
    }

    public FPXUserData getUserData() {
        return mUserData;
    }

    public void updateGameData(FPXGameData data) {
        this.mGameData.update(data);
    }

    public void updateUserData(FPXUserData data) {
        this.mUserData.update(data);
    }

    public void addProduct(FPXProductData data) {
        // contains uses FPXProductData.equals, which compares only productId, so a second product
        // with the same id is ignored even if its other fields differ.
        if (!mProductData.contains(data)) {
            mProductData.add(data);
        }
    }

    /**
     * Product List, restored from the preference cache when empty
     */
    public List<FPXProductData> getProductList() {
        // The list field is never reassigned, so the restore runs only while the list is empty.
        if (mProductData == null || mProductData.isEmpty()) {
            String productCache = PreferenceTools.getString("fpx_product_list", "");
            if (!productCache.isEmpty()) {
                try {
                    JSONArray ja = FunJson.toJArray(productCache);
                    // Each array element is read as a string and parsed on its own. A
                    // JSONException stops the loop, and products added before it stay in the list.
                    for (int i = 0; i < ja.length(); i++) {
                        // 1. read json
                        String json = ja.getString(i);
                        // 2. parse json
                        FPXProductData productData = new FPXProductData();
                        productData.parseJson(json);
                        mProductData.add(productData);
                    }
                } catch (JSONException e) {
                    FunLog.d("[DATA|ProductList] getProductList fail:" + e.getMessage());
                }
            }
        }
        // Returns the live list, not a copy, so changes made by callers change the shared state.
        return mProductData;
    }

    /**
     * Refresh product List<FPXProductData>
     */
    public void refreshProductList(List<FPXProductData> data) {
        // Null or empty input is ignored, so this method can never empty the current list.
        if (data != null && data.size() > 0) {
            mProductData.clear();
            mProductData.addAll(data);
        }
    }

    public void clear() {
        // The product list is not reset here.
        if (mGameData != null) {
            mGameData = new FPXGameData();
        }
        if (mUserData != null) {
            mUserData = new FPXUserData();
        }
    }
}
