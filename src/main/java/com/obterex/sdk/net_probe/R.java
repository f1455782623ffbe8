package com.obterex.sdk.net_probe;

public final class R {
    private R() {}

    public static final class bool {
        public static final int fp__net_probe_exists = 0x7f040002;

        private bool() {}
    }
}
