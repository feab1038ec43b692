/*
 * Holds the purchase screen's config, which Gson parses from JSON: the on/off flag, the product
 * key, and the button text and colour strings.
 */
package com.elbelor.multiTabApp.billing;

import com.google.gson.Gson;

import lombok.Getter;

@Getter
public class AuthData {
    private boolean active;
    private String inappKey;
    private String buttonText;
    private String buttonTintColor;
    private String backgroundColor;
    private String buttonTextColor;

    public static AuthData parseFromJson(String json) {
        return new Gson().fromJson(json, AuthData.class);
    }
}
