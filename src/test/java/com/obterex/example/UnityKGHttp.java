/*
 * Turns one command line's data into a KGRequestBody, builds a KGRequest with two retries 200
 * apart, and starts it. The response arrives later in the callback, which prints its code, message
 * and body.
 */
package com.obterex.example;

import com.lorlabex.tools.http.KGRequest;
import com.lorlabex.tools.http.KGRequestBody;

import java.io.File;

/**
 * KGHttp as a Unity game's C# drives it (AndroidJavaObject for KGRequest and its body, AndroidJavaProxy for the
 * Callback), for the Unity mode's lines "UnityKGHttp.send kind url data": kind get, form, json or file; data
 * "key=value&..." (file: key=path) or the JSON. A failed request is sent twice more; the response is printed.
 */
public final class UnityKGHttp {

    public static void send(String kind, String url, String data) {
        KGRequestBody body = new KGRequestBody();
        if ("json".equals(kind)) {
            body.json(data);
        } else {
            // Each pair is split at its first '=' only, so a value may itself contain '='. Every
            // pair needs an '=' for kv[1] to exist.
            for (String pair : data.split("&")) {
                String[] kv = pair.split("=", 2);
                if ("file".equals(kind)) body.addFile(kv[0], new File(kv[1]));
                else body.add(kv[0], kv[1]);
            }
        }
        KGRequest request = new KGRequest().url(url).body(body).retryCount(2).retryInterval(200)
                .callback(response -> System.out.println("[KGHttp] " + response.getCode() + " " + response.getMessage() + " " + response.getBody()));
        ("get".equals(kind) ? request.get() : request.post()).start();
    }
}
