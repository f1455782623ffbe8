/*
 * Holds a list of FPXProductData, starting empty, never null.
 */
package com.obterex.sdk.fpx.platform.info.pay;

import com.obterex.sdk.fpx.core.data.FPXProductData;

import java.util.ArrayList;
import java.util.List;

public class FpxProduct {
    public List<FPXProductData> list = new ArrayList<FPXProductData>();
}
