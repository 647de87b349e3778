/*
 * Holds one delivered ad's size, URL, token, title, display duration and slide items, filled
 * through setters, plus an append-only history of displayed entries. Only width, height, duration
 * and URL can be read back; token, title and items are write-only here.
 */
package net.belvevo.belvevoAdnet.sdk.model;

import java.util.ArrayList;

/**
 * 配信広告情報.
 */
public final class AdData {

    /** 広告の幅. */
    private int width;

    /** 広告の高さ. */
    private int height;

    /** スライドの示す URL. */
    private String url;

    /** 広告のトークン. */
    private String token;

    /** 広告のタイトル. */
    private String title;

    /** このアイテムが表示される時間 */
    private int duration;

    /** スライドのアイテム. */
    private ArrayList items = null;

    /** 表示済みの履歴. */
    private ArrayList history = new ArrayList();

    public final int getHeight() {
        return height;
    }

    public final void setHeight(int value) {
        height = value;
    };

    public final void setUrl(String value) {
        url = value;
    };

    /**
     * The list is stored as given, not copied; items stays null until this is called.
     */
    public final void setItems(ArrayList values) {
        items = values;
    };

    public final int getWidth() {
        return width;
    }

    public final void setWidth(int value) {
        width = value;
    };

    public final void setTitle(String value) {
        title = value;
    };

    public final int getDuration() {
        return duration;
    }

    public final void setDuration(int value) {
        duration = value;
    }

    public final void setToken(String value) {
        token = value;
    }

    public final String getUrl() {
        return url;
    }

    /**
     * Appends without checking for duplicates and returns the live history list itself, so a
     * caller's changes alter this object's history; it starts empty, never null.
     */
    public final ArrayList recordHistory(String value) {
        history.add(value);
        return history;
    };

}
