/*
 * Decides which property groups an event receives from a per-event bit mask: bit 0 selects P0, bit
 * 1 selects P1 and bit 2 selects P2, which BaseComponent maps to insertP0Filed, insertP1Filed and
 * insertP2Filed. Events not in the map get P0 and P1 but not P2.
 */
package com.obterex.sdk.bi.component;

import java.util.HashMap;
import java.util.Map;

public class BaseFieldManager {
    /**
     * Each value is a 3-bit mask; for example, 5 (binary 101) selects P0 and P2, 7 selects all
     * three, and 1 selects only P0.
     */
    public static final Map<String, Integer> FILE_CONF_MAP = new HashMap<>();

    static {
        FILE_CONF_MAP.put("launch_start", 5);
        FILE_CONF_MAP.put("first_open", 5);
        FILE_CONF_MAP.put("session_start", 7);

        FILE_CONF_MAP.put("session_end", 3);
        FILE_CONF_MAP.put("launch_end", 3);
        FILE_CONF_MAP.put("heart_beat", 7);
        FILE_CONF_MAP.put("anti_addiction_kick_off", 3);
        FILE_CONF_MAP.put("user_certification", 3);
        FILE_CONF_MAP.put("focus_in", 3);
        FILE_CONF_MAP.put("focus_out", 3);
        FILE_CONF_MAP.put("loading", 1);
        FILE_CONF_MAP.put("tutorial", 3);
        FILE_CONF_MAP.put("tutorial_complete", 3);
        FILE_CONF_MAP.put("new_user", 7);
    }

    public static boolean isP0(String event) {
        Integer integer = FILE_CONF_MAP.get(event);
        if (integer == null) {
            return true;
        }
        // Tests the lowest bit: 3 & 1 = 1, so true, while 6 & 1 = 0, so false.
        return (integer & 0x1) == 1;
    }

    public static boolean isP1(String event) {
        Integer integer = FILE_CONF_MAP.get(event);
        if (integer == null) {
            return true;
        }
        // Shifts before masking: 5 >> 1 = 2 and 2 & 1 = 0, so launch_start gets no P1 fields.
        return (integer >> 1 & 0x1) == 1;
    }

    public static boolean isP2(String event) {
        Integer integer = FILE_CONF_MAP.get(event);
        if (integer == null) {
            // Unlike isP0 and isP1, unknown events default to false here.
            return false;
        }
        return (integer >> 2 & 0x1) == 1;
    }
}
