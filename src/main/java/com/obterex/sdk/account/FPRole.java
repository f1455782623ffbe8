package com.obterex.sdk.account;

import java.io.Serializable;

/**
 * 登录时关联的游戏角色；随 FPUser 一起序列化。
 */
public class FPRole implements Serializable {
}
