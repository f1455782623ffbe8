/*
 * Collects a request's parameters, files or JSON text, and picks the matching content type when
 * build() runs.
 */
package com.lorlabex.tools.http;

import java.io.File;
import java.util.ArrayList;

/**
 * The body of a KGRequest: key/value pairs (a form, the query of a GET, or the text parts beside files), files
 * (multipart) or JSON. build() takes the content type from what it holds.
 */
public class KGRequestBody {

    String contentType;
    /**
     * A flat list of alternating keys and values; adding the same key twice keeps both pairs.
     */
    ArrayList<String> params;
    /**
     * Alternates a String key and its File.
     */
    ArrayList<Object> fileParams;
    String json;

    public KGRequestBody add(String key, String value) {
        if (params == null) {
            params = new ArrayList<>();
        }
        params.add(key);
        params.add(value);
        return this;
    }

    public KGRequestBody addFile(String key, File file) {
        if (fileParams == null) {
            fileParams = new ArrayList<>();
        }
        fileParams.add(key);
        fileParams.add(file);
        return this;
    }

    public KGRequestBody json(String json) {
        this.json = json;
        return this;
    }

    /**
     * contentType stays null until this runs. JSON wins over files, and files win over pairs, so a
     * body holding both JSON text and key/value pairs is still typed as JSON.
     */
    void build() {
        if (json != null) {
            contentType = KGRequest.TYPE_JSON;
        } else if (fileParams != null) {
            contentType = KGRequest.TYPE_FORM_AND_FILES;
        } else {
            contentType = KGRequest.TYPE_KEY_VALUE;
        }
    }
}
