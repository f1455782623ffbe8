// Stand-in for the Huawei HMS Account SDK, for the example and tests; not the real SDK.
package com.huawei.hmf.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
