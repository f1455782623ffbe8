/*
 * Keeps one shared instance that holds the application Context and the Builder configuration, and
 * forwards each upload call to FunUploadSDKImpl along with the FunUploadApi it owns. init must run
 * before uploading: FunUploadApi reads the server URL, IDs and API key from
 * getInstance().getBuilder() at request time, and its public upload methods return without sending
 * when that builder is null. Builder is a mutable holder whose setters return itself for chaining.
 */
package com.obterex.sdk.upload;

import android.content.Context;
import android.net.Uri;

import com.obterex.sdk.file_upload.Version;
import com.obterex.sdk.upload.api.FunUploadApi;
import com.obterex.sdk.upload.imp.FunUploadSDKImpl;

import java.util.List;

public class FunUploadSDK {
    private static FunUploadSDK instance;
    public final static String VERSION = "1.0.0";
    private final FunUploadApi api;
    private final FunUploadSDKImpl impl;
    private Context mContext;
    private Builder builder;

    /**
     * Creates the instance on the first call and hands back that same object afterwards;
     * FunUploadApi reaches the configuration only through this method.
     */
    public static FunUploadSDK getInstance() {
        if (instance == null) {
            instance = new FunUploadSDK();
        }
        return instance;
    }

    /**
     * An instance made directly with new gets its own api and impl, but FunUploadApi still reads
     * its configuration from getInstance(), not from this object.
     */
    public FunUploadSDK() {
        Version.print();
        api = new FunUploadApi();
        impl = new FunUploadSDKImpl();
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Keeps a reference to builder rather than a copy, so setter calls made on that object after
     * init show up in later requests.
     */
    public void init(Context mContext, Builder builder) {
        this.mContext = mContext;
        this.builder = builder;
    }

    public Builder getBuilder() {
        return builder;
    }

    public void uploadFiles(List<String> filePaths, FunUploadListener l) {
        impl.upload(api, filePaths, l);
    }

    @Deprecated
    public void uploadUriFiles(List<Uri> uriList, FunUploadListener l) {
        impl.uploadUri(api, uriList, l);
    }

    public void uploadFilesByUri(List<String> uriPathList, FunUploadListener l) {
        impl.uploadUriList(api, uriPathList, l);
    }
    /**
     * from is handed to the impl unchanged; FunUploadApi.uploadByFileInfo treats 1 as a
     * share-image upload and any other value as a storage upload.
     */
    public void uploadFilesByUri(List<String> uriPathList, FunUploadListener l , int from) {
        impl.uploadUriList(api, uriPathList, l , from);
    }


    public static class Builder {
        public String mServerUrl;
        public String mFpId;
        public String mAppId;
        public String mApiKey;
        public String mStorage;
        public String mChannel;
        public String mGameId;
        public String mLang;
        public String mServerId;
        public String mUserId;


        /**
         * Defaults to 1,048,576 (1024 × 1024); setMaxSize replaces it.
         */
        public long maxSize = 1024 * 1024L;


        public Builder setServerUrl(String serverUrl) {
            this.mServerUrl = serverUrl;
            return this;
        }


        public Builder setFpId(String fpId) {
            this.mFpId = fpId;
            return this;
        }

        public Builder setAppId(String appId) {
            this.mAppId = appId;
            return this;
        }

        public Builder setApiKey(String apiKey) {
            this.mApiKey = apiKey;
            return this;
        }

        public Builder setStorage(String storage) {
            this.mStorage = storage;
            return this;
        }


        public Builder setUserId(String userId) {
            this.mUserId = userId;
            return this;
        }

        public Builder setServerId(String serverId) {
            this.mServerId = serverId;
            return this;
        }

        public Builder setGameId(String gameId) {
            this.mGameId = gameId;
            return this;
        }

        public Builder setChannel(String channel) {
            this.mChannel = channel;
            return this;
        }

        public Builder setLang(String lang) {
            this.mLang = lang;
            return this;
        }
        public Builder setMaxSize(long size){
            this.maxSize = size;
            return this;
        }

    }

}
