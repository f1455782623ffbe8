/*
 * Keeps one shared instance that configures the NetProbe library and turns its ping and traceroute
 * callbacks into "apm_ping" and "apm_traceroute" events passed to FunLogAgent's trackNetProbe.
 * netProbeStart sets the probe interval, registers both callbacks and enables probing.
 * netProbeAddIPAddrs strips any http or https scheme from each entry before registering it as a
 * target, and netProbeClear removes all registered targets. Each report carries the probed
 * address, a resolved server IP and the device's current network info.
 */
package com.obterex.sdk.bi;

import android.text.TextUtils;

import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.DeviceUtils;
import com.obterex.sdk.net_probe.NetProbe;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class FunNetProbe {

    /**
     * Holder class: the JVM creates mInstance only when getInstance first loads this class, and
     * class initialisation makes that creation thread-safe.
     */
    private static class InstanceImpl {
        private static final FunNetProbe mInstance = new FunNetProbe();
    }

    public static FunNetProbe getInstance() {
        return InstanceImpl.mInstance;
    }

    /**
     * Last interval handed to NetProbe, never below 60.
     */
    private int mInterval = 60;

    public void netProbeStart(int interval) {
        // Values under 60 are raised to the floor, e.g. 30 becomes 60, while 120 passes through
        // unchanged.
        if (interval < 60) {
            mInterval = 60;
        } else {
            mInterval = interval;
        }
        FunLog.i("FunNetProbe", "netProbeStart interval:" + mInterval);

        NetProbe.setInterval(mInterval);
        // Both callbacks are registered before setEnabled(true), so results produced once probing
        // is enabled reach the handlers below.
        NetProbe.setTraceRouteCallback((addr, res) -> handleXperfTraceRoute(addr, res));
        NetProbe.setPingCallback((addr, latency) -> handleXperfPing(addr, latency));
        NetProbe.setEnabled(true);
    }

    public void netProbeAddIPAddrs(JSONArray list) {
        if (list == null) {
            FunLog.i("FunNetProbe", "netProbeAddIPAddrs data is null");
        } else {
            // Each element is handled on its own; one that is not an object or fails to parse is
            // logged and the loop goes on to the next.
            for (int i = 0; i < list.length(); i++) {
                try {
                    JSONObject obj = list.getJSONObject(i);

                    if (obj != null) {
                        // A missing "ip" key gives an empty string and a missing "port" gives 0.
                        String ip = removeHTTPHeadersFromURL(obj.optString("ip"));
                        NetProbe.Addr addr = new NetProbe.Addr(ip, obj.optInt("port"));
                        FunLog.i("FunNetProbe", "netProbeAddIPAddrs ip:" + ip
                                + " port:" + obj.optInt("port"));
                        NetProbe.addIPAddr(addr);
                    }
                } catch (Exception e) {
                    FunLog.i(e.getMessage());
                }
            }
        }
    }

    public void netProbeClear() {
        NetProbe.clearIPAddr();
    }

    private void handleXperfPing(NetProbe.Addr addr, int latency) {
        if (TextUtils.isEmpty(addr.ip)) {
            FunLog.e("FunNetProbe", "handleXperfPing: ip is empty");
            return;
        }

        HashMap<String, Object> dataPacket = new HashMap<>();
        // A ping has no hop data, so endpoint and server_ip both use the probed address.
        dataPacket.put("endpoint", addr.ip);
        dataPacket.put("server_ip", addr.ip);
        dataPacket.put("network", DeviceUtils.getDeviceInfo().networkInfo);
        dataPacket.put("latency", latency);

        FunLogAgent.getInstance().trackNetProbe("apm_ping", dataPacket);
    }

    private void handleXperfTraceRoute(NetProbe.Addr addr, String data) {
        if (TextUtils.isEmpty(addr.ip) || TextUtils.isEmpty(data)) {
            FunLog.e("FunNetProbe", "handleXperfTraceRoute: ip or data is empty");
            return;
        }

        // Defaults to the probed address; it stays so when the address is numeric or the
        // traceroute JSON can't be read.
        String destIP = addr.ip;
        // Host name instead of an IP: use the address of the last traceroute hop
        if (!TextUtils.isDigitsOnly(addr.ip.replace(".", ""))) {
            try {
                JSONObject obj = new JSONObject(data);
                JSONArray traceroute = obj.optJSONArray("traceroute");
                if (traceroute != null && traceroute.length() > 0) {
                    destIP = traceroute.getJSONObject(traceroute.length() - 1).getString("ip");
                }
            } catch (Exception e) {
                FunLog.e("FunNetProbe", "handleXperfTraceRoute: " + e.getMessage());
            }
        }

        HashMap<String, Object> dataPacket = new HashMap<>();
        dataPacket.put("endpoint", addr.ip);
        dataPacket.put("server_ip", destIP);
        dataPacket.put("network", DeviceUtils.getDeviceInfo().networkInfo);
        dataPacket.put("traceroute", data);

        FunLogAgent.getInstance().trackNetProbe("apm_traceroute", dataPacket);
    }


    private String removeHTTPHeadersFromURL(String urlString) {
        if (urlString.startsWith("http://")) {
            return urlString.substring("http://".length());
        } else if (urlString.startsWith("https://")) {
            return urlString.substring("https://".length());
        } else {
            return urlString;
        }
    }


}
