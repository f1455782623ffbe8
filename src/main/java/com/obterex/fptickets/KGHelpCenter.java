/*
 * Singleton that holds the help-center KGConfig and the host's callback. It opens the help-center
 * web page as a full-screen native view and forwards page events, unread-message results and BI
 * reports to the callback. initWithConfig must run first: without a config, open only logs and
 * returns, and requestUnreadMessage skips merging the options. Each open merges the caller's
 * options into the shared config, sets entrance and biTrackKey, closes any earlier help-center
 * views and shows a new HelpCenterView.
 */
package com.obterex.fptickets;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunJson;
import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.widget.fun_view.FunViewGroup;
import com.milavia.sdk.base.widget.fun_view.FunWebView;
import com.obterex.fptickets.utils.KeyBoardListener;
import com.obterex.fptickets.views.KGLoading;
import com.obterex.fptickets.views.KGSnackbarView;
import com.obterex.sdk.h5.FunH5SDK;
import com.obterex.sdk.help_center.BuildConfig;

import java.util.Map;

import org.json.JSONObject;

/**
 * 帮助中心 / 工单入口。回调统一为 {"code":int, "type":"action"|"bi"|"unread", "data":{...}}。
 */
public class KGHelpCenter {

    public interface HelpCenterCallback {
        void onCallback(JSONObject data);
    }

    /** 帮助中心添加的原生View所在的组 */
    private static final String VIEW_GROUP = "help_center";

    /**
     * Created on first use under the class lock in Instance. The page's JavaScript callback
     * reaches the help center through it.
     */
    private static KGHelpCenter sInstance;

    /**
     * Shared by every open and requestUnreadMessage call and changed by them. A key one call
     * leaves out keeps the value from an earlier call.
     */
    private KGConfig mConfig;
    /**
     * Stays null until initWithConfig is called. Until then every event is dropped.
     */
    private HelpCenterCallback mCallback;

    public static synchronized KGHelpCenter Instance() {
        if (sInstance == null) {
            sInstance = new KGHelpCenter();
        }
        return sInstance;
    }

    private KGHelpCenter() {
        FunLog.logVersion("fp.help-center", BuildConfig.FPX_VERSION, BuildConfig.SDK_VERSION, BuildConfig.GCID);
    }

    /** 未初始化时为 null */
    public KGConfig getConfig() {
        return mConfig;
    }

    /**
     * Calling this again replaces both config and callback. Values merged in earlier are lost
     * because a fresh KGConfig is parsed.
     */
    public void initWithConfig(JSONObject config, HelpCenterCallback callback) {
        KGConfig kgConfig = new KGConfig();
        kgConfig.parseConfig(config);
        mConfig = kgConfig;
        mCallback = callback;
    }

    /** 智能客服页 (smart) */
    public void openHelpCenter(JSONObject options) {
        open(1, options);
    }

    /** 工单页：entrance 2 为历史工单 (history)，其余为提交工单 (tickets) */
    public void openTickets(JSONObject options) {
        // options must not be null. optInt gives 0 when entrance is missing or not a number.
        open(options.optInt("entrance"), options);
    }

    /** 查询未读消息，结果以 type "unread" 回调，code 0 表示有未读 */
    public void requestUnreadMessage(JSONObject options) {
        // Without a config, getNewNotice is still called and only the option merge is skipped.
        if (mConfig != null) {
            applyOptions(options);
        }
        ApiManager.getNewNotice((code, msg, result) -> {
            // A null result becomes an empty object so scene can still be attached. A scene
            // already in the result takes precedence over the caller's.
            JSONObject data = result != null ? result : new JSONObject();
            if (!data.has("scene")) {
                FunJson.put(data, "scene", options.opt("scene"));
            }
            callback(code, "unread", data);
        });
    }

    /** 消息请求的打点：type 1 为未读消息请求，result 1 成功 0 失败 */
    public void BiMsgReport(int type, int result) {
        // detail is nested as JSON text, not as an object. For example, BiMsgReport(1, 0) sends
        // detail as the string {"type":1,"result":0} under event help_center_msg_report, with code
        // 0.
        JSONObject detail = new JSONObject();
        FunJson.put(detail, "type", type);
        FunJson.put(detail, "result", result);
        JSONObject data = new JSONObject();
        FunJson.put(data, "event", "help_center_msg_report");
        FunJson.put(data, "detail", detail.toString());
        callback(0, "bi", data);
    }

    /** 清除帮助中心添加的原生View */
    public void cleanAllNativeView() {
        // Also closes the view with id KGSnackbarView in group platform, which closing VIEW_GROUP
        // does not reach.
        FunViewManager.closeAllView(VIEW_GROUP);
        FunViewManager.closeView("platform", "KGSnackbarView");
    }

    private void open(int entrance, JSONObject options) {
        if (mConfig == null) {
            FunLog.w("[KGHelpCenter|open] not init");
            return;
        }
        applyOptions(options);
        // getBiTrackKey is called after the merge and the entrance update, so whatever it reads
        // from mConfig reflects this call.
        mConfig.entrance = entrance;
        mConfig.biTrackKey = mConfig.getBiTrackKey();
        Activity activity = FunSdk.getActivity();
        // Closing the group first keeps at most one help-center page open. A second open replaces
        // the first.
        FunViewManager.closeAllView(VIEW_GROUP);
        FunViewManager.showView(new HelpCenterView(activity, mConfig.getHelpCenterUrl()));
    }

    private void applyOptions(JSONObject options) {
        // Each key falls back to the current config value, so a missing key or a non-numeric scene
        // keeps what was there. Key names are mixed: serverId and accountId, but role_id and
        // role_name.
        mConfig.serverId = options.optString("serverId", mConfig.serverId);
        mConfig.accountId = options.optString("accountId", mConfig.accountId);
        mConfig.roleId = options.optString("role_id", mConfig.roleId);
        mConfig.roleName = options.optString("role_name", mConfig.roleName);
        mConfig.scene = options.optInt("scene", mConfig.scene);
    }

    private void callback(int code, String type, JSONObject data) {
        // Events raised while no callback is registered are dropped without any log.
        if (mCallback == null) {
            return;
        }
        JSONObject result = new JSONObject();
        FunJson.put(result, "code", code);
        FunJson.put(result, "type", type);
        FunJson.put(result, "data", data);
        mCallback.onCallback(result);
    }

    /**
     * 全屏网页。页面通过 FunH5SDK 的 fp_commonProtocol 协议回传事件：
     * fp_func（或 fp_data 里的 type）为回调 type，其余参数为 data；action 的 sdkEvent=closeView 关闭本页。
     */
    private static final class HelpCenterView extends FunViewGroup<HelpCenterView> {

        /**
         * Not final because onDetached replaces it with whatever destroyWebView returns.
         */
        private FunWebView mWebView;
        private final KGLoading mLoading;
        private final KeyBoardListener mKeyBoardListener;

        HelpCenterView(Activity activity, String url) {
            super(activity);
            // The group VIEW_GROUP and the class name as id are what let open and
            // cleanAllNativeView find and close this page.
            setGroupAndViewId(VIEW_GROUP, HelpCenterView.class.getName());
            setCancelable(true);
            setBackgroundColor(Color.WHITE);

            mLoading = KGLoading.create(0);
            mWebView = FunH5SDK.getInstance().create();
            FunH5SDK.getInstance().setWebViewClient(mWebView, new FunH5SDK.FunWebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    // The loading indicator is visible from page start until the page finishes or
                    // an error is received. On an error, a snackbar also shows the WebView's
                    // description.
                    mLoading.setVisibility(VISIBLE);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    mLoading.setVisibility(GONE);
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    mLoading.setVisibility(GONE);
                    new KGSnackbarView(getContext(), description).show();
                }

                @Override
                public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                    // Returning true tells the WebView the app has dealt with the crashed
                    // renderer, so the app process is not killed. The page is closed, and on
                    // detach the WebView is destroyed.
                    closeCurrentView();
                    return true;
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    // Returning false lets the WebView load every link itself instead of handing
                    // it to another app. Both overloads do this, covering older and newer API
                    // levels.
                    return false;
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    return false;
                }

                @Override
                public void onJavaScriptCall(String functionName, Map<String, String> map) {
                    // A type entry in the map overrides functionName and is removed so it does not
                    // end up in data. Example: map {type=action, sdkEvent=closeView} gives type
                    // action and data {"sdkEvent":"closeView"}; the page closes first and the
                    // event is reported after.
                    String type = map.containsKey("type") ? map.remove("type") : functionName;
                    JSONObject data = new JSONObject(map);
                    if ("action".equals(type) && "closeView".equals(map.get("sdkEvent"))) {
                        closeCurrentView();
                    }
                    // The event is reported through the singleton because this nested class is
                    // static and holds no outer reference.
                    KGHelpCenter.Instance().callback(0, type, data);
                }
            });
            addView(mWebView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

            // The indicator is added after the WebView so it is drawn on top of it, centred.
            RelativeLayout.LayoutParams loadingParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            loadingParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            addView(mLoading, loadingParams);

            // 游戏多为全屏，软键盘弹出时把页面底部让出来
            mKeyBoardListener = new KeyBoardListener(activity);
            FunH5SDK.getInstance().loadUrl(mWebView, url);
        }

        @Override
        protected void onAttached() {
            // Registered on attach and removed on detach, so keyboard changes only pad the page
            // while it is attached.
            mKeyBoardListener.registerKeyBoardChangeListener(new KeyBoardListener.OnKeyBoardChangeListener() {
                @Override
                public void keyBoardShow(int height) {
                    setPadding(0, 0, 0, height);
                }

                @Override
                public void keyBoardHide(int height) {
                    setPadding(0, 0, 0, 0);
                }
            });
        }

        @Override
        protected void onDetached() {
            mKeyBoardListener.unRegisterKeyBoardChangeListener();
            // The field takes destroyWebView's return value, so this view no longer holds the
            // destroyed instance.
            mWebView = FunWebView.destroyWebView(this, mWebView);
        }
    }
}
