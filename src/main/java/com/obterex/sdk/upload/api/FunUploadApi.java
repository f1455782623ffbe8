/*
 * Builds and sends file-upload requests to the server set in FunUploadSDK's Builder, which must be
 * initialised first. upload takes Files and always targets /api/storage/put; uploadByFileInfo
 * takes IFileInfo items and targets /share_img when from is 1, the storage endpoint otherwise.
 * Each route fills a parameter map that is sent as headers, signed with HMAC-SHA256 over its
 * sorted key=value string, and posted. A reply with code 0 and a non-empty data array becomes a
 * list of FPUploadFile passed to onComplete; other replies and transport errors go to onFail.
 */
package com.obterex.sdk.upload.api;

import com.milavia.sdk.base.exceptions.FunHttpException;
import com.milavia.sdk.base.http.FunRequest;
import com.milavia.sdk.base.http.FunRequestBody;
import com.milavia.sdk.base.http.FunResponse;
import com.milavia.sdk.base.http.helper.FunHttpHelper;
import com.milavia.sdk.base.http.interfaces.FunCallback;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunEncrypt;
import com.milavia.sdk.base.walle.IFileInfo;
import com.obterex.sdk.upload.FunUploadListener;
import com.obterex.sdk.upload.FunUploadSDK;
import com.obterex.sdk.upload.bean.FPUploadFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FunUploadApi {

    public void upload(List<File> filePaths, FunUploadListener l) {
        FunLog.d("[FunUploadApi|upload] filePath：" + filePaths);

        // Without init the request is dropped with only a log line; l is never called, so the
        // caller gets no onFail.
        if (FunUploadSDK.getInstance().getBuilder() == null) {
            FunLog.d("[FunUploadApi|upload] plz init builder");
            return;
        }

        if (filePaths == null || filePaths.isEmpty()) {
            FunLog.d("[FunUploadApi|upload] filePaths is null  or size == 0");
            return;
        }

        final FunRequestBody body = FunRequestBody.createFileBody(filePaths);
        upload(l, body);


    }

    public void uploadByFileInfo(List<IFileInfo> uriList, FunUploadListener l , int from) {
        FunLog.d("[FunUploadApi|uploadByFileInfo] UriPath：" + uriList);

        if (FunUploadSDK.getInstance().getBuilder() == null) {
            FunLog.d("[FunUploadApi|uploadByFileInfo] plz init builder");
            return;
        }

        if (uriList == null || uriList.isEmpty()) {
            FunLog.d("[FunUploadApi|uploadByFileInfo] uriList is null  or empty");
            return;
        }
        // Only from == 1 picks the share route and passes from into the body; 0 or any other value
        // builds the default body and goes to the storage endpoint.
        if(from == 1){
            final FunRequestBody body = FunRequestBody.createFileInfoBody(uriList , from);
            uploadSystemShare(l, body);
        }else {
            final FunRequestBody body = FunRequestBody.createFileInfoBody(uriList);
            upload(l, body);
        }
    }
    public void uploadByFileInfo(List<IFileInfo> uriList, FunUploadListener l ) {
        uploadByFileInfo(uriList, l, 0);
    }

    /**
     * 分享图片使用
     */
    private void uploadSystemShare(FunUploadListener l, FunRequestBody body){
        // The share route signs a smaller parameter set; accountId, fpxAppId and sdkVersion are
        // empty strings but still enter the signature, e.g. as accountId=.
        String url = FunUploadSDK.getInstance().getBuilder().mServerUrl + "/share_img";
        Map<String, Object> postParam = new HashMap<>();

        postParam.put("accountId", "");
        postParam.put("appId", FunUploadSDK.getInstance().getBuilder().mAppId);
        postParam.put("clientId", "1");
        postParam.put("storage", FunUploadSDK.getInstance().getBuilder().mStorage);
        postParam.put("fpxAppId", "");
        postParam.put("channel", FunUploadSDK.getInstance().getBuilder().mChannel);
        postParam.put("sdkVersion", "");
        postParam.put("os", "android");
        postParam.put("lang", FunUploadSDK.getInstance().getBuilder().mLang);
        // Milliseconds since the epoch, as in the storage route.
        postParam.put("ts", String.valueOf(System.currentTimeMillis()));
        upload(l,body,postParam,url);
    }



    private void upload(FunUploadListener l, FunRequestBody body) {
        String url = FunUploadSDK.getInstance().getBuilder().mServerUrl + "/api/storage/put";

        Map<String, Object> postParam = new HashMap<>();

        postParam.put("appId", FunUploadSDK.getInstance().getBuilder().mAppId);
        postParam.put("clientId", "1");
        postParam.put("storage", FunUploadSDK.getInstance().getBuilder().mStorage);
        // A Builder field never set is null here; in the signature string it shows up as uid=null
        // through string concatenation.
        postParam.put("uid", FunUploadSDK.getInstance().getBuilder().mUserId);
        postParam.put("gameId", FunUploadSDK.getInstance().getBuilder().mGameId);
        postParam.put("channel", FunUploadSDK.getInstance().getBuilder().mChannel);
        postParam.put("fpid", FunUploadSDK.getInstance().getBuilder().mFpId);
        postParam.put("sdk_version", FunUploadSDK.VERSION);
        postParam.put("os", "android");
        postParam.put("sid", FunUploadSDK.getInstance().getBuilder().mServerId);
        postParam.put("lang", FunUploadSDK.getInstance().getBuilder().mLang);
        postParam.put("ts", String.valueOf(System.currentTimeMillis()));

        upload(l,body,postParam,url);
    }

    /**
     * Shared sender for both routes: every map entry becomes a header, then AUTH and Sec-Tag are
     * added and the body is posted.
     */
    private void upload(FunUploadListener l, FunRequestBody body, Map<String , Object> postParam , String url) {
        // 240,000 ms gives the upload 4 minutes; toUIThread asks for callbacks on the UI thread.
        FunRequest.Builder builder = new FunRequest.Builder().url(url).post(body).toUIThread().timeout(240000);

        Iterator keys = postParam.keySet().iterator();
        String key;
        while (keys.hasNext()) {
            // Values are cast to String, so the map must hold only String values, as both routes
            // do.
            builder.addHeader(key = (String) keys.next(), (String) postParam.get(key));
        }
        // The signature is computed over the sorted parameter string, so it does not depend on
        // HashMap iteration order; the HMAC key is mApiKey.
        builder.addHeader("AUTH", FunEncrypt.hmacSHA256Encrypt(FunUploadSDK.getInstance().getBuilder().mApiKey, getURLParamSign(postParam)));
        builder.addHeader("Sec-Tag", FunUploadSDK.getInstance().getBuilder().mAppId);


        FunHttpHelper.send(builder.build(), new FunCallback() {
            @Override
            public void onResponse(FunResponse funResponse) {
                //解析 HttpResponse
                JSONObject jsonObject = funResponse.bodyJson();

                FunLog.e("[FunUploadApi|upload] onResponse:" + jsonObject);
                // optInt defaults to 0, so a reply with no code field takes the success branch and
                // is judged by its data array.
                int code = jsonObject.optInt("code");
                String msg = jsonObject.optString("msg");
                if (code == 0) {
                    // A success code with a missing or empty data array is still reported through
                    // onFail.
                    JSONArray array = jsonObject.optJSONArray("data");
                    if (array != null && array.length() > 0) {
                        List<FPUploadFile> fpUploadFileList = new ArrayList<FPUploadFile>();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.optJSONObject(i);
                            try {
                                // getString throws when url is absent; that entry is skipped and
                                // the rest are kept, so the list passed to onComplete can be
                                // shorter than the array or even empty.
                                FPUploadFile fpUploadFile = new FPUploadFile(obj.optString("file_name"), obj.optString("file_type"),
                                        obj.getString("url"));
                                fpUploadFileList.add(fpUploadFile);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        if (l != null) {
                            l.onComplete(fpUploadFileList);
                        }
                    } else {
                        if (l != null) {
                            l.onFail("upload error:return null");
                        }
                    }
                } else {
                    if (l != null) {
                        l.onFail(msg);
                    }
                }
            }

            @Override
            public void onFailure(FunHttpException e) {
                e.printStackTrace();
                FunLog.e("[FunUploadApi|upload] onFailure:" + e.getMessage());
                // Network or HTTP errors reach the listener as the exception message only.
                if (l != null) {
                    l.onFail(e.getMessage());
                }
            }
        });
    }




    /**
     * 对参数按字典序进行排序
     */
    private String getURLParamSign(Map<String, Object> postParam) {
        // Builds the string that AUTH signs: each entry becomes key=value, the entries are sorted
        // and joined with &. For {ts=5, appId=a, os=android} the result is
        // appId=a&os=android&ts=5.
        StringBuilder sBuilder = new StringBuilder();
        List<String> sortList = new ArrayList<>();

        Iterator keys = postParam.keySet().iterator();
        String key;
        while (keys.hasNext()) {
            sortList.add((key = (String) keys.next()) + "=" + (String) postParam.get(key));
        }
        // Natural String order compares the whole key=value text by UTF-16 code unit, so it is
        // case-sensitive and uppercase letters sort before lowercase.
        Collections.sort(sortList);
        for (int i = 0; i < sortList.size(); i++) {
            String pa = sortList.get(i);
            if (i > 0) {
                sBuilder.append("&");
            }
            sBuilder.append(pa);
        }
        FunLog.d("getURLParamSign:" + sBuilder.toString());

        return sBuilder.toString();
    }





}
