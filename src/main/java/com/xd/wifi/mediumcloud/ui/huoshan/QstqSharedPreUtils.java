/*
 * Singleton wrapper over the private "CACHE" SharedPreferences file, built on the first
 * getInstance call from the application context and reused after that. getValue and setValue store
 * strings under MD5-hashed keys, with values AES-encrypted using CACHE_SEED. setParam/getParam and
 * setDataList/getDataList use plain keys with primitive values or Gson JSON. Every write commits
 * synchronously.
 */
package com.xd.wifi.mediumcloud.ui.huoshan;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.xd.wifi.mediumcloud.app.KSDMyApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * SharedPreferences工具类<br>
 * 封装常用方法<br>
 *
 */
public class QstqSharedPreUtils {

    public static final String CACHE = "CACHE";
    public static final String USER_LOGINNAME = "USER_LOGINNAME";
    public static final String USER_AUTOLOGIN = "USER_AUTOLOGIN";
    public static final String APP_PACKAGE_VERSION = "APP_PACKAGE_VERSION";
    public static final String DEVICENO = "DEVICENO";
    private static QstqSharedPreUtils instance;
    public static final String CACHE_SEED = "cache_seed";// 数据密钥种子

    public static QstqSharedPreUtils getInstance() {
        if (null == instance) {
            instance = new QstqSharedPreUtils(KSDMyApplication.Companion.getContext().getApplicationContext());
        }
        return instance;
    }

    private SharedPreferences sp;

    private QstqSharedPreUtils(Context context) {
        sp = context.getSharedPreferences(CACHE, Context.MODE_PRIVATE);
    }

    /**
     * 获取缓存值
     *
     * @param key 缓存键
     * @return 缓存值
     */
    public String getValue(String key, String defaultVal) {
        // The key is hashed the same way as in setValue, so the two find the same entry. A missing
        // key returns defaultVal unchanged; defaultVal must not be null, because it is compared
        // with equals.
        String realKey = QstqEncryptUtils.md5(key);
        String value = sp.getString(realKey, defaultVal);
        if (!defaultVal.equals(value)) {
            // 解密
            value = QstqEncryptUtils.decryptAES(CACHE_SEED, value);
        }
        return value;
    }

    /**
     * 设置保存值
     *
     * @param key   保存键
     * @param value 保存值
     */
    public void setValue(String key, String value) {
        String realKey = QstqEncryptUtils.md5(key);
        String realValue = QstqEncryptUtils.encryptAES(CACHE_SEED, value);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(realKey, realValue);
        // commit writes to disk synchronously and blocks the calling thread.
        editor.commit();
    }

    /**
     * 保存基类
     *
     * @param key     保存键
     * @param object  保存对象
     */
    public void setParam(String key, Object object) {
        // Dispatch is by the runtime simple class name; a value of any other type writes nothing,
        // although the commit still runs. Unlike setValue, the keys here are not hashed and the
        // values are not encrypted.
        String type = object.getClass().getSimpleName();
        SharedPreferences.Editor editor = sp.edit();

        if ("String".equals(type)) {
            editor.putString(key, (String) object);
        } else if ("Integer".equals(type)) {
            editor.putInt(key, (Integer) object);
        } else if ("Boolean".equals(type)) {
            editor.putBoolean(key, (Boolean) object);
        } else if ("Float".equals(type)) {
            editor.putFloat(key, (Float) object);
        } else if ("Long".equals(type)) {
            editor.putLong(key, (Long) object);
        }

        editor.commit();
    }

    public Object getParam(String key, Object defaultObject) {
        // The stored type must match the default's type, or SharedPreferences throws
        // ClassCastException; an unsupported default type returns null.
        String type = defaultObject.getClass().getSimpleName();

        if ("String".equals(type)) {
            return sp.getString(key, (String) defaultObject);
        } else if ("Integer".equals(type)) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if ("Boolean".equals(type)) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if ("Float".equals(type)) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if ("Long".equals(type)) {
            return sp.getLong(key, (Long) defaultObject);
        }

        return null;
    }

    public <T> void setDataList(String tag, List<T> datalist) {
        Gson gson = new Gson();
        // The list is stored as one Gson JSON string under tag, with no key hashing.
        String strJson = gson.toJson(datalist);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(tag, strJson);
        editor.commit();
    }

    public <T> List<T> getDataList(String tag) {
        List<T> datalist = new ArrayList<T>();
        String strJson = sp.getString(tag, null);
        // An absent tag gives a new empty list, not null.
        if (null == strJson) {
            return datalist;
        }
        Gson gson = new Gson();
        datalist = gson.fromJson(strJson, new TypeToken<List<T>>() {
        }.getType());
        return datalist;

    }

    public void clearAllData() {
        SharedPreferences.Editor editor = sp.edit();
        // Removes every entry in the CACHE file, including the encrypted ones written by setValue.
        editor.clear();
        editor.commit();
    }

}
