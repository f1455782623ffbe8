/*
 * Turns an object into bytes with Java serialization and stores them as a Base64 string in
 * FunSPref under a key. readObject reverses the same steps.
 */
package com.milavia.sdk.base.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.milavia.sdk.base.log.FunLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public final class FunTools {

    /**
     * 序列化对象(Serializable)后以 Base64 存入 FunSPref, 可用 FunSPref.remove(context, key) 删除.
     */
    public static void saveObject(Context context, String key, Object obj) {
        ObjectOutputStream oos = null;
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(bos);
            oos.writeObject(obj);
            oos.flush();
            // Any failure is logged and nothing is written, and that includes writeObject throwing
            // for an object that is not Serializable. An earlier value under the same key is then
            // left as it was.
            FunSPref.putStr(context, key, FunEncrypt.base64Encode(bos.toByteArray()));
        } catch (Exception e) {
            FunLog.e("[FunTools|saveObject] " + key, e);
        } finally {
            FunIOUtil.close(oos);
        }
    }

    /**
     * @return 保存的对象，不存在或无法反序列化时返回 null
     */
    public static Object readObject(Context context, String key) {
        String data = FunSPref.getStr(context, key);
        if (TextUtils.isEmpty(data)) return null;
        ObjectInputStream ois = null;
        try {
            // The string is decoded with Base64.NO_WRAP. Bad Base64, a class that cannot be found,
            // or corrupt bytes all end in the catch below, so the caller gets null.
            ois = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(data, Base64.NO_WRAP)));
            return ois.readObject();
        } catch (Exception e) {
            FunLog.e("[FunTools|readObject] " + key, e);
        } finally {
            FunIOUtil.close(ois);
        }
        return null;
    }
}
