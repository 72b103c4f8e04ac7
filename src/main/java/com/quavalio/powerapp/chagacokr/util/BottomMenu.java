/*
 * A process-wide singleton that holds ten tab slots. A caller gets a blank BottomItem from
 * obtainItem, fills it, and passes it to setItem. setItem turns it into a MenuItem that keeps only
 * the URL and a type derived from it; the icon and label are not carried over. getItem returns
 * whatever the slot holds, which is null until it is set.
 */
package com.quavalio.powerapp.chagacokr.util;

/**
 * The custom bottom tab items (slots 0-9) built from the menu settings.
 * The settings fill a {@link BottomItem} per enabled slot; the tab bar reads the
 * {@link MenuItem} made from it, or null for a slot the settings did not fill.
 */
public class BottomMenu {

    /** An item as it comes from the settings. */
    public static class BottomItem {
        public String icon;
        public String label;
        public String url;
    }

    /** A tab item: its link, and its type ("barotalk" for a BaroTalk link, else null). */
    public static class MenuItem {
        public String link;
        public String type;
    }

    private static final BottomMenu instance = new BottomMenu();

    /**
     * Valid indices are 0 to 9. Any other index makes setItem and getItem throw
     * ArrayIndexOutOfBoundsException.
     */
    private final MenuItem[] items = new MenuItem[10];

    public static BottomMenu getInstance() {
        return instance;
    }

    public BottomItem obtainItem() {
        return new BottomItem();
    }

    public void setItem(int index, BottomItem item) {
        MenuItem menuItem = new MenuItem();
        menuItem.link = item.url;
        // The match is case-sensitive. An exact "baro.html", or any URL containing "barotalk" such
        // as "m/barotalk/room.html", gets the type "barotalk". "BaroTalk.html" is not tagged, and
        // a null URL leaves the type null.
        if (item.url != null && (item.url.equals("baro.html") || item.url.contains("barotalk"))) {
            menuItem.type = "barotalk";
        }
        items[index] = menuItem;
    }

    public MenuItem getItem(int index) {
        return items[index];
    }
}
