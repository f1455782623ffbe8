// Stand-in for the Huawei HMS Account SDK, for the example and tests; not the real SDK.
package com.huawei.hmf.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
