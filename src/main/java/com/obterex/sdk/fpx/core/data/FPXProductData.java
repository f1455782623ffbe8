/*
 * Product record that reads itself from a JSON object string and writes back the same keys, so
 * parseJson can read toJson output again. equals and hashCode use productId alone, which lets
 * product lists drop duplicates by id.
 */
package com.obterex.sdk.fpx.core.data;

import com.milavia.sdk.base.utils.FunJson;

import java.util.Objects;

import org.json.JSONObject;

/**
 * desc: products
 */
public class FPXProductData {
    /**
     * Product list
     *
     * @param json -- keys: amount, amount_fen, currency, desc, channel_product_id, product_id, price
     */
    public void parseJson(String json) {
        // Null or empty input leaves every field unchanged. Keys missing from the JSON also keep
        // their previous values, so parsing into a reused object can mix old and new data.
        if (json == null || json.isEmpty()) return;
        JSONObject jo = FunJson.toJObject(json);
        if (jo.has("amount")) {
            this.amount = jo.optString("amount");
        }
        if (jo.has("amount_fen")) {
            this.amountFen = jo.optLong("amount_fen");
        }
        if (jo.has("currency")) {
            this.currency = jo.optString("currency");
        }
        if (jo.has("desc")) {
            this.desc = jo.optString("desc");
        }
        if (jo.has("channel_product_id")) {
            // The JSON key channel_product_id fills outProductId, and toJson writes it back under
            // the same key.
            this.outProductId = jo.optString("channel_product_id");
        }
        if (jo.has("product_id")) {
            this.productId = jo.optString("product_id");
        }
        try {
            if (jo.has("price")) {
                this.price = jo.optString("price");
            } else {
                // With no price key the price is built by concatenation. For example, currency
                // "USD" and amount "0.99" give "USD0.99", and a field that was never set appears
                // as "null".
                this.price = this.currency + this.amount;
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * generate jsonObject
     */
    public JSONObject toJson() {
        JSONObject jo = new JSONObject();
        FunJson.put(jo, "amount", amount);
        FunJson.put(jo, "amount_fen", amountFen);
        FunJson.put(jo, "currency", currency);
        FunJson.put(jo, "desc", desc);
        FunJson.put(jo, "channel_product_id", outProductId);
        FunJson.put(jo, "product_id", productId);
        FunJson.put(jo, "price", price);
        return jo;
    }

    public String amount;
    public long amountFen;
    public String currency;
    public String desc;//product desc
    public String outProductId;//out product id
    public String productId;// product id
    public String price;//price, the shown price; falls back to currency + amount

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        FPXProductData that = (FPXProductData) o;
        // Two products whose productId is null count as equal.
        return Objects.equals(productId, that.productId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(productId);
    }

    @Override
    public String toString() {
        // amountFen is left out of this text.
        return "FPXProductData{" +
            "amount='" + amount + '\'' +
            ", currency='" + currency + '\'' +
            ", desc='" + desc + '\'' +
            ", outProductId='" + outProductId + '\'' +
            ", productId='" + productId + '\'' +
            ", price='" + price + '\'' +
            '}';
    }
}
