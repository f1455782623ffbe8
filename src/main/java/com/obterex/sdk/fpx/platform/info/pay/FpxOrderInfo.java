package com.obterex.sdk.fpx.platform.info.pay;

import com.milavia.sdk.base.utils.FunJson;
import com.obterex.sdk.core.orm.annotation.Column;
import com.obterex.sdk.core.orm.annotation.Table;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The table name must match what OrderDbManager queries, since its selector and delete calls
 * address this class and its "orderId" column.
 */
@Table(name = "order_history")
public final class FpxOrderInfo {
    /**
     * Filled in by the ORM on insert; a freshly built object keeps 0 until it is saved or read
     * back.
     */
    @Column(isId = true, autoGen = true, property = "NOT NULL", name = "id")
    private int id;

    /**
     * UNIQUE makes orderId the natural key, and OrderDbManager looks orders up and deletes them by
     * this column.
     */
    @Column(property = "UNIQUE", name = "orderId")
    public String orderId;

    @Column(name = "productId")
    public String productId;

    @Column(name = "productName")
    public String productName;

    @Column(name = "productDesc")
    public String productDesc;

    @Column(name = "notifyUrl")
    public String notifyUrl;

    @Column(name = "sign")
    public String sign;

    @Column(name = "payChannel")
    public String payChannel;

    @Column(name = "extraData")
    public String extraData;

    @Column(name = "accountId")
    public String accountId;

    @Column(name = "fpid")
    public String fpid;

    /**
     * Kept as text with a default of "0", so an order built without an amount still reports "0" in
     * traces and JSON instead of null.
     */
    @Column(name = "amount")
    public String amount ="0";

    @Column(name = "amount_fen")
    public long amount_fen;

    @Column(name = "gameRoleId")
    public String gameRoleId;

    @Column(name = "gameServerId")
    public String gameServerId;

    /**
     * Starts as null, while transactionId below starts as "", so the two fields differ on an unset
     * order.
     */
    @Column(name = "callbackUrl")
    private String callbackUrl = null;

    @Column(name = "productType")
    private String productType;

    @Column(name = "transactionId")
    private String transactionId = "";

    @Column(name = "currency")
    private String currency;

    /**
     * Final and created once, so every putOtherMap call adds to the same map for the life of the
     * object.
     */
    private final Map<String, Object> otherMap = new HashMap<String, Object>();

    public JSONObject channelExtraData;

    public JSONObject getChannelExtraData() {
        return channelExtraData;
    }

    public void setChannelExtraData(JSONObject channelExtraData) {
        this.channelExtraData = channelExtraData;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setAmount_fen(long amount_fen){
        this.amount_fen = amount_fen;
    }
    public long getAmount_fen(){
        return amount_fen;
    }
    public String getCallbackUrl() {
        return callbackUrl;
    }

    public void setCallbackUrl(String callbackUrl) {
        this.callbackUrl = callbackUrl;
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    /**
     * A repeated key replaces the earlier value.
     */
    public void putOtherMap(final String key, final Object value) {
        otherMap.put(key, value);
    }

    /**
     * Merges every entry of the given map, and keys already present take the new values; a null
     * argument makes HashMap.putAll throw.
     */
    public void putOtherMap(final Map<String, Object> otherMaps) {
        otherMap.putAll(otherMaps);
    }

    /**
     * Returns the live internal map, not a copy, so changes made through it show up in later
     * toJObject output.
     */
    public Map<String, Object> getOtherMap() {
        return otherMap;
    }


    public String getExtraData() {
        return extraData;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    public String getGameServerId() {
        return gameServerId;
    }

    public void setGameServerId(String gameServerId) {
        this.gameServerId = gameServerId;
    }

    public String getGameRoleId() {
        return gameRoleId;
    }

    public void setGameRoleId(String gameRoleId) {
        this.gameRoleId = gameRoleId;
    }

    public String getPayChannel() {
        return payChannel;
    }

    public void setPayChannel(String payChannel) {
        this.payChannel = payChannel;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getFpid() {
        return fpid;
    }

    public void setFpid(String fpid) {
        this.fpid = fpid;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    /**
     * otherMap is nested as a JSON string, not an object; for example, the entry k=1 gives
     * "otherData":"{\"k\":1}", and an empty map gives "{}".
     */
    public JSONObject toJObject() {
        JSONObject jobject = new JSONObject();
        FunJson.put(jobject, "productId", productId);
        FunJson.put(jobject, "orderId", orderId);
        FunJson.put(jobject, "extraData", extraData);
        FunJson.put(jobject, "otherData", new JSONObject(otherMap).toString());
        FunJson.put(jobject, "amount", amount);
        return jobject;
    }

}
