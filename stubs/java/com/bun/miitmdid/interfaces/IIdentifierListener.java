// Stand-in for the MSA device-id (OAID) SDK, for the example and tests; not the real SDK.
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {
    void OnSupport(IdSupplier idSupplier);
}
