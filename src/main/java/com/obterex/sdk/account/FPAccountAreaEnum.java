/*
 * Declaration order fixes the ordinals and the values() order: GLOBAL is 0 and CN is 1.
 */
package com.obterex.sdk.account;

/**
 * 游戏发行区域：海外（GLOBAL）或国内（CN），决定初始化哪些第三方登录。
 */
public enum FPAccountAreaEnum {
    GLOBAL,
    CN
}
