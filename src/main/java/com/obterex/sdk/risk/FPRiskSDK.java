package com.obterex.sdk.risk;

import android.text.TextUtils;
import android.widget.Toast;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.thread.ThreadUtil;

/**
 * for user check risk
 */
public class FPRiskSDK {

  static {
    FunLog.logVersion("fp.risk", BuildConfig.FPX_VERSION, BuildConfig.SDK_VERSION,
        BuildConfig.GCID);
  }

  /**
   * Lazily created on first call and never reset; the null check has no lock, so it assumes calls
   * come from one thread.
   */
  private static FPRiskSDK instance;

  /**
   * Singleton mode
   *
   * @return FPRiskSDK
   */
  public static FPRiskSDK getInstance() {
    if (null == instance) {
      instance = new FPRiskSDK();
    }
    return instance;
  }

  private String organization;
  private String smAppId;

  /**
   * init sm organization and smAppId
   *
   * @param organization the sm organization
   * @param smAppId      the sm app id
   */
  public void initWithOrganization(String organization, String smAppId) {
    this.organization = organization;
    this.smAppId = smAppId;
  }

  /**
   * check user risk by the level from the server
   * <br/>
   * If level==2, the sm captcha view is shown and the verify code is returned through the callback.<br/>
   * If level==3, a toast tip is shown.<br/>
   * Other levels do nothing.
   *
   * @param level    the risk level by server response
   * @param callback show risk callback
   */
  public void showRiskWithLever(int level, OnRiskCallback callback) {
    // Both ids must be set by initWithOrganization before any level is checked, otherwise every
    // level fails with -1 and nothing is shown.
    if (TextUtils.isEmpty(organization) || TextUtils.isEmpty(smAppId)) {
      callback.callback(-1, "risk check fail[-1009]");
      return;
    }
    if (level == 2) {
      // middle risk
      SMCaptchaView.showView(organization, smAppId, callback);
    } else if (level == 3) {
      // high risk, only show tips; on the UI thread, as the captcha view is
      ThreadUtil.runOnUI(() -> Toast.makeText(FunSdk.getActivity(),
          FunResUtil.getString("fp_risk__level_high_tips"), Toast.LENGTH_SHORT).show());
    }
  }

}
