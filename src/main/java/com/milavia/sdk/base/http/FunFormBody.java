/*
 * Builds an application/x-www-form-urlencoded request body. The Builder collects names and values
 * in one flat list of alternating entries, URL-encoding them in add or keeping them as given in
 * addEncoded, and build copies that list into a fixed array. writeOrCountBytes joins the pairs as
 * name=value separated by & and turns the text into UTF-8 bytes. writeTo sends those bytes, while
 * contentLength runs the same path with no stream just to count them.
 */
package com.milavia.sdk.base.http;

import androidx.annotation.NonNull;

import com.milavia.sdk.base.http.helper.FunHttpHelper;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunChecker;
import com.milavia.sdk.base.utils.FunIOUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class FunFormBody extends FunRequestBody {

    public final static class Builder {

        /**
         * Its length is always even because each add puts a name and then its value, so index i is
         * a name and i+1 is its value.
         */
        private final List<String> encodedNamesAndEncodedValues = new ArrayList<>(20);

        public Builder() {
        }

        public Builder add(@NonNull String name, @NonNull String value) {
            FunChecker.checkNotEmpty(name, "[FunFormBody.Builder.add] name is empty");
            value = checkValue(name, value);
            encodedNamesAndEncodedValues.add(FunHttpHelper.encode(name));
            encodedNamesAndEncodedValues.add(FunHttpHelper.encode(value));
            return this;
        }

        public Builder addEncoded(@NonNull String name, @NonNull String value) {
            FunChecker.checkNotEmpty(name, "[FunFormBody.Builder.addEncoded] name is empty");
            value = checkValue(name, value);
            encodedNamesAndEncodedValues.add(name);
            encodedNamesAndEncodedValues.add(value);
            return this;
        }

        /**
         * A null value becomes an empty string, so the pair is sent as name= rather than dropped.
         */
        private String checkValue(String name, String value) {
            if (value == null) {
                FunLog.d("[FunFormBody.Builder.checkValue] {0} is null, auto converts to empty", name);
                value = "";
            }
            return value;
        }

        public FunFormBody build() {
            return new FunFormBody(this);
        }
    }

    private final String[] namesAndValues;

    private FunFormBody(Builder builder) {
        this.namesAndValues = new String[builder.encodedNamesAndEncodedValues.size()];
        builder.encodedNamesAndEncodedValues.toArray(namesAndValues);
    }

    @Override
    public String contentType() {
        return "application/x-www-form-urlencoded; charset=UTF-8";
    }

    /**
     * The body text is rebuilt on every call; any failure is logged and reported as length 0.
     */
    @Override
    public long contentLength() {
        try {
            return writeOrCountBytes(null);
        } catch (Exception e) {
            FunLog.w("[FunFormBody|contentLength] get content length failed", e);
            return 0;
        }
    }

    @Override
    public void writeTo(@NonNull OutputStream os) throws IOException {
        writeOrCountBytes(os);
    }

    @Override
    public String toString() {
        return "FunFormBody{" +
               Arrays.toString(namesAndValues) +
               ", contentType=" + contentType() +
               "}";
    }

    private long writeOrCountBytes(OutputStream os) throws IOException {
        StringBuilder builder = new StringBuilder();
        // 内部将key和value保存在一起，间隔存储
        String[] needEncodeKV = namesAndValues;
        // Example: entries a,1,b,2 give a=1&b=2, which is 7 bytes; no entries give an empty body
        // of length 0.
        for (int i = 0; i < needEncodeKV.length; i += 2) {
            if (i > 0) {
                builder.append('&');
            }
            builder.append(needEncodeKV[i]).append('=').append(needEncodeKV[i + 1]);
        }
        
        String strBody = builder.toString();
        FunLog.d("{0}: ***************\n----->\n {1} \n<-----", "[FunFormBody] Form", strBody);
        
        // The returned length counts UTF-8 bytes, not characters, so a multi-byte character passed
        // through addEncoded counts as more than one.
        byte[] formBytes = strBody.getBytes(FunIOUtil.UTF8_CHARSET);
        // 等于null的时候，是要计算内容的长度
        if (os != null) {
            os.write(formBytes);
            os.flush();
        }
        return formBytes.length;
    }
}
