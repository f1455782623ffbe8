package com.obterex.sdk.fpx.core.data;

/**
 * Old device data type returned by the deprecated FPXData.getDeviceData(); use
 * FPXData.getDeviceDataNew() for the device fields.
 */
@Deprecated
public class FPXDeviceData {
}
