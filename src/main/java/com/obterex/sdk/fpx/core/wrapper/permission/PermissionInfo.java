package com.obterex.sdk.fpx.core.wrapper.permission;

/**
 * One permission a module asks for through providerPermission(); collected by BaseWrapperManager
 * and handed to the permission wrapper. No module in the tree asks for any yet.
 */
public class PermissionInfo {
}
