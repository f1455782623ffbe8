/*
 * Keeps the product list held by FPXData filled and up to date for payment lookups. init first
 * checks that a payment domain is configured. It then seeds FPXData from the local product config
 * if the list is empty, and asks PlatformApi for the product list, calling itself again on failure
 * while retryCount is below 3. getProductList, getFPXProduct and refreshLocalProduct all work on
 * the list that FPXData returns.
 */
package com.obterex.sdk.fpx.platform.product;

import com.milavia.sdk.base.log.FunLog;
import com.obterex.sdk.fpx.core.data.FPXData;
import com.obterex.sdk.fpx.core.data.FPXProductData;
import com.obterex.sdk.fpx.core.wrapper.BaseWrapperManager;
import com.obterex.sdk.fpx.platform.api.PlatformApi;
import com.obterex.sdk.fpx.platform.info.pay.FpxProduct;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class ProductManager {

    private ProductManager() {

    }

    /**
     * Holder-class idiom: the JVM creates mInstance lazily and only once, on the first getInstance
     * call, with no explicit locking.
     */
    private static class InstanceImpl {
        private static final ProductManager mInstance = new ProductManager();
    }

    public static ProductManager getInstance() {
        return ProductManager.InstanceImpl.mInstance;
    }

    static final int MAX_RETRY_COUNT = 3;

    /**
     * Counts failed remote fetches across repeated init calls; nothing here resets it, so once it
     * reaches 3 every later failure only logs.
     */
    int retryCount = 0;

    public void init() {
        FunLog.d("[ProductManager|init] 开始拉取商品信息");

        String fpxPayUrl = BaseWrapperManager.getInstance().getHttpDomainUrl("payment");

        // An empty payment domain means the payment service is not configured, so neither local
        // seeding nor the remote request runs.
        if (fpxPayUrl.isEmpty()) {
            FunLog.d("[ProductManager|init] 未配置FPX Payment服务");
            return;
        }
        // Seeding before the request lets lookups find local products while the fetch is pending;
        // on a retry it adds nothing if the list is already filled.
        localProductInit();

        PlatformApi.getProductList(result -> {

            // A code of 1 marks success, and that branch only logs the data. Any other code calls
            // init again, which issues a fresh request, and retryCount is bumped after that call
            // returns.
            if (result.code != 1) {

                if (retryCount < 3) {
                    FunLog.d("[ProductManager|init] 拉取商品列表失败 开始重试 retryCount：" + retryCount);
                    init();
                    retryCount++;
                } else {
                    FunLog.d("[ProductManager|init] 拉取商品列表失败 检查服务是否正常");
                }

            } else {
                FunLog.d("[ProductManager|init] 拉取商品列表成功：" + result.data.toString());
            }

        });
    }

    private void localProductInit() {
        // Seeds only when nothing is stored yet, so repeated init calls do not add the local
        // products twice.
        if (FPXData.getInstance().getProductList().isEmpty()) {
            FunLog.d("[ProductManager|init] 开启local product缓存");
            JSONArray jsonArray = BaseWrapperManager.getInstance().getProductLocalConfig();
            if (jsonArray != null) {
                // Each array entry is read as text with optString and parsed into its own
                // FPXProductData before being added.
                for (int i = 0; i < jsonArray.length(); i++) {
                    String jsonString = jsonArray.optString(i);

                    FPXProductData productData = new FPXProductData();
                    productData.parseJson(jsonString);

                    FPXData.getInstance().addProduct(productData);
                }
            }

        }

    }

    public interface OnProductCallback {
        void onResult(List<FPXProductData> products);
    }

    /**
     * Answers straight from FPXData when it already holds products. Otherwise it fetches from the
     * platform, appends the result into that same list object and then calls back. On a failed
     * fetch the callback still runs, with the empty list, and a null callback is allowed.
     */
    public void getProductList(OnProductCallback callback) {

        List<FPXProductData> products = FPXData.getInstance().getProductList();

        //如果products length == 0 去查询product list
        if (products.isEmpty()) {
            PlatformApi.getProductList(result -> {
                if (result.code == 1) {
                    // A successful result's data is cast to FpxProduct, so success responses must
                    // carry that type.
                    products.addAll(((FpxProduct) result.data).list);
                }
                if (callback != null) {
                    callback.onResult(products);
                }
            });
        } else {
            if (callback != null) {
                callback.onResult(products);
            }
        }
    }

    /**
     * Linear search that returns the first stored product whose productId equals the argument, or
     * null when none matches.
     */
    public FPXProductData getFPXProduct(String productId) {
        List<FPXProductData> products = FPXData.getInstance().getProductList();
        for (FPXProductData product : products) {
            if (product.productId.equals(productId)) {
                return product;
            }
        }

        FunLog.d("[ProductManager] getFPXProduct: not found  Local Product");
        return null;
    }

    /**
     * For each stored product, every entry of newProductList with the same outProductId overwrites
     * amount, currency and price, so the last matching entry wins. Stored products without a match
     * are kept unchanged, and entries found only in newProductList are not added.
     */
    public void refreshLocalProduct(List<FPXProductData> newProductList) {

        FunLog.d("[ProductManager] 本地化商品价格");
        List<FPXProductData> FPXProductDataList = FPXData.getInstance().getProductList();

        List<FPXProductData> dataList = new ArrayList<>();

        //本地和平台共同的数据才刷新
        for (FPXProductData newData : FPXProductDataList) {

            for (FPXProductData oldDta : newProductList) {
                if (newData.outProductId.equals(oldDta.outProductId)) {
                    FunLog.d("[ProductManager] update:" + newData.outProductId);
                    FunLog.d("[ProductManager] update amount:" + newData.amount + " >>  " + oldDta.amount);
                    FunLog.d("[ProductManager] update currency:" + newData.currency + " >>  " + oldDta.currency);
                    FunLog.d("[ProductManager] update price:" + newData.price + " >>  " + oldDta.price);

                    //update data
                    newData.amount = oldDta.amount;
                    newData.currency = oldDta.currency;
                    newData.price = oldDta.price;
                }
            }

            dataList.add(newData);

        }

        // dataList holds the same product objects in their original order, now carrying the copied
        // prices, and is handed to FPXData to refresh its list.
        FPXData.getInstance().refreshProductList(dataList);

    }


}
