/*
 * Holds process-wide session state in one instance, built eagerly and reached through getInstance:
 * the login flag, the pending PushType action, the two handlers that act on session events, the
 * pages visited, and the menu path map. Callers write state through the setters and recordUrl, and
 * read it back through getBackUrl, getHomeUrl and the getters. Nothing here is synchronized, so
 * the fields have no guard against calls from several threads. setEnabled is the only method that
 * reaches outside its own fields: it writes a preference through PrefStore and signals the
 * settings handler. refresh resets everything except the login flag, the handlers and the context,
 * so a new load starts with no pending action, no visited pages and no back or home address.
 */
package com.quavalio.powerapp.chagacokr.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.webkit.WebView;

import com.quavalio.powerapp.chagacokr.PushHistoryActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's session, one for the process: the login state, the action a menu or push tap left
 * pending (its PushType, carried out by the handler set with setHandler when it gets message 1),
 * the pages visited, and the menu paths of the last settings load.
 */
public class SessionManager {

    /** The action waiting for the session event handler. */
    public enum PushType {
        NONE, PUSH, QNA, DELIVERY, INVITE, REVIEW, MORE
    }

    /**
     * Built when the class loads, so getInstance never returns null and every caller shares the
     * same fields.
     */
    private static final SessionManager instance = new SessionManager();

    private boolean loggedIn = false;
    private PushType pushType = PushType.NONE;
    private Handler handler;
    private Handler settingsHandler;
    /**
     * Holds an application context taken from the WebView or the activity, so keeping it does not
     * hold on to a screen. It stays null until one of those setters runs, and until then
     * setEnabled skips the preference write.
     */
    private Context context;
    private boolean loginPending = false;
    private String pendingUrl;
    private String currentUrl;
    private String backUrl;
    private String homeUrl;
    private String memberUrl;
    private String guestUrl;
    private boolean clearBackUrl = false;
    /**
     * Starts empty rather than null, and refresh replaces it with a new empty map, so getMenuPaths
     * returns null only if saveMenuPaths was given null.
     */
    private Map<String, Integer> menuPaths = new HashMap<String, Integer>();

    private SessionManager() {
    }

    public static SessionManager getInstance() {
        return instance;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    /** A stored (or just made) auto-login: the member counts as logged in. */
    public void setAutoLogin(boolean autoLogin) {
        // Writes the same field as setLoggedIn, so passing false also logs the session out.
        setLoggedIn(autoLogin);
    }

    public PushType getPushType() {
        return pushType;
    }

    public void setPushType(PushType pushType) {
        this.pushType = pushType;
    }

    /** Keeps the tapped menu's action for the session event handler. */
    public void recordEvent(PushType pushType) {
        // Only overwrites the pending action. Nothing is sent to the handler here.
        setPushType(pushType);
    }

    /** The handler that carries out the pending action (message 1), goes back (2) or home (3). */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public Handler getHandler() {
        return handler;
    }

    /** The handler that refreshes the push settings on screen and sends them to the server. */
    public void register(Handler handler) {
        this.settingsHandler = handler;
    }

    public void setWebView(WebView webView) {
        // Both context setters write the same field, so the last one called wins.
        this.context = webView.getContext().getApplicationContext();
    }

    public void setActivity(Activity activity) {
        this.context = activity.getApplicationContext();
    }

    /**
     * The push setting a page sets (a one-letter JS confirm): stored as PREF_ALIM_VALUE, then the
     * registered settings handler refreshes the screen and the server.
     */
    public void setEnabled(boolean enabled) {
        // Without a context the preference is not stored, but the settings handler below is still
        // signalled.
        if (context != null) {
            new PrefStore(context).putString("PREF_ALIM_VALUE", enabled ? "Y" : "N");
        }
        if (settingsHandler != null) {
            // Message 0 carries no argument, so the new Y or N reaches the handler only through
            // the stored preference.
            settingsHandler.sendEmptyMessage(0);
        }
    }

    public boolean isLoginPending() {
        return loginPending;
    }

    public void setLoginPending(boolean loginPending) {
        this.loginPending = loginPending;
    }

    /** The page to come back to after the login. */
    public void setPendingUrl(String url) {
        this.pendingUrl = url;
    }

    /**
     * A page the main WebView starts. The page before it becomes the back address, unless the
     * back address was to be cleared; the first page of the session is the home address.
     */
    public void recordUrl(String url) {
        // Example: pages A then B leave backUrl A, currentUrl B and homeUrl A. If
        // setClearBackUrl(true) is called before C, then C leaves backUrl null and currentUrl C.
        // The flag is used up, so a following D gets back address C.
        if (clearBackUrl) {
            backUrl = null;
            clearBackUrl = false;
        } else {
            backUrl = currentUrl;
        }
        currentUrl = url;
        // Only the first page after construction or refresh sets the home address; later pages
        // never move it.
        if (homeUrl == null) {
            homeUrl = url;
        }
    }

    /** The page's addresses to go back to, for a member and for a guest (getRequestUrl). */
    public void setMemberUrl(String url) {
        this.memberUrl = url;
    }

    public void setGuestUrl(String url) {
        this.guestUrl = url;
    }

    /** Drops the page's back addresses; the next page started has no back address either. */
    public void setClearBackUrl(boolean clear) {
        this.clearBackUrl = clear;
        // Passing false only cancels a pending clear and leaves the member and guest addresses as
        // they are.
        if (clear) {
            memberUrl = null;
            guestUrl = null;
        }
    }

    /** The page's back address for the login state, else the page before the current one. */
    public String getBackUrl() {
        // Example: a guest on a page with guestUrl G gets G. If guestUrl is null or empty, it
        // falls back to the previous page, which is null on the first page or right after a
        // cleared back address.
        String requested = loggedIn ? memberUrl : guestUrl;
        if (requested != null && !requested.isEmpty()) {
            return requested;
        }
        return backUrl;
    }

    public String getHomeUrl() {
        return homeUrl;
    }

    /** The offsets of the quoted menu path keys in the settings reply; their order is the bottom menu's. */
    public void saveMenuPaths(Map<String, Integer> paths) {
        // Keeps the caller's map itself, not a copy, so later changes the caller makes to it show
        // here.
        this.menuPaths = paths;
    }

    public Map<String, Integer> getMenuPaths() {
        return menuPaths;
    }

    public boolean isPushHistoryShown() {
        // Depends only on whether PushHistoryActivity.instance is non-null.
        return PushHistoryActivity.instance != null;
    }

    /** Drops the state of the previous load: pending action, visited pages and menu paths. */
    public void refresh() {
        // loggedIn, the handlers and the context are kept, so a member stays logged in across a
        // reload.
        pushType = PushType.NONE;
        loginPending = false;
        pendingUrl = null;
        currentUrl = null;
        backUrl = null;
        homeUrl = null;
        memberUrl = null;
        guestUrl = null;
        clearBackUrl = false;
        menuPaths = new HashMap<String, Integer>();
    }
}
