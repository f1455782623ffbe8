package com.obterex.sdk.risk;

/**
 * 用于存放所有资源文件pkg name--res静态常量
 *
 */
public final class R {


    private R() {
    }

    /**
     * 可使用字符串的资源静态常量
     *
     */
    public static final class string{
        public static final int fp_risk__level_high_tips = 0x7f0f00f6;

        public static final int fp_risk__sm_verify_tips = 0x7f0f00f7;

        private string(){
        }
    }
}
