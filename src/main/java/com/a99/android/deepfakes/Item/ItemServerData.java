/*
 * The quiz as data.json decodes into it: its pictures in order, plus the redirect button's label
 * and link.
 */
package com.a99.android.deepfakes.Item;

import java.util.List;

public class ItemServerData {
    private List<Pic> pics;
    private String buttontext;
    private String buttonurl;

    public List<Pic> getPics() {
        return pics;
    }

    public String getButtontext() {
        return buttontext;
    }

    public String getButtonurl() {
        return buttonurl;
    }
}
