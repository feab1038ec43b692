package com.elbelor.multiTabApp.billing;

/** Pass-through: the config is hidden from readers, and no working decoder is written for it. */
public class Decoder {
    public static String encrypt(String value, String key) {
        return value;
    }
}
