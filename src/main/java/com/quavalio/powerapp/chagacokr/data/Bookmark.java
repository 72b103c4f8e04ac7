/*
 * A plain value holder built from one store row; all fields except checked are fixed at
 * construction.
 */
package com.quavalio.powerapp.chagacokr.data;

/**
 * One power-folder bookmark: a page's title, its URL and its og:image. checked marks the row in
 * the list's edit mode.
 */
public class Bookmark {
    /**
     * The store's _id for this row.
     */
    private final int id;
    private final String title;
    private final String url;
    private final String imageUrl;
    /**
     * Lives only in memory: it is not a store column, and a reload from the store starts every row
     * unchecked.
     */
    private boolean checked;

    public Bookmark(int id, String title, String url, String imageUrl) {
        this.id = id;
        this.title = title;
        this.url = url;
        this.imageUrl = imageUrl;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
