/*
 * Keeps the one signed-in session in static fields and makes the API calls with it. login posts
 * the credentials and, on success, joins the name=value part of each Set-Cookie header into one
 * cookie string. takeSession stores that string and pulls csrftoken, ds_user_id and sessionid out
 * of it, as it also does for cookies from the web sign-in. open sends the stored cookies on every
 * request, and read parses the JSON body even for refusals.
 */
package com.seltatra.storysaver.utils;

import android.content.Context;

import com.seltatra.storysaver.model.DataObject;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The signed-in session and the calls to Instagram's HTTP API. The API's base URL is Instagram's
 * unless the system property storysaver.api names another.
 */
public class InsProcess {

    /**
     * Maps a video story's thumbnail URL, the entry the grid shows, to its playable URL.
     */
    public static HashMap<String, String> videoMap = new HashMap<>();

    /**
     * Shared by every screen and task in the process. setCookies alone leaves the other three
     * untouched, so they match only when set through takeSession or all four setters.
     */
    private static String cookies, csrf, ds_user_id, sessionid;

    public static void setCookies(String cookies) {
        InsProcess.cookies = cookies;
    }

    public static String getCookies() {
        return cookies;
    }

    /**
     * Every caller passes null as the second argument, and it is not used.
     */
    public static void setCsrf(String csrf, Context context) {
        InsProcess.csrf = csrf;
    }

    public static String getCsrf() {
        return csrf;
    }

    public static void setDs_user_id(String ds_user_id) {
        InsProcess.ds_user_id = ds_user_id;
    }

    public static String getDs_user_id() {
        return ds_user_id;
    }

    public static void setSessionId(String sessionid) {
        InsProcess.sessionid = sessionid;
    }

    public static String getSessionid() {
        return sessionid;
    }

    /**
     * Returns "true" once signed in, with the session kept; "false" for a wrong password; "1.0.1"
     * for an unknown user; the service's error type otherwise.
     */
    public static String login(String username, String password) throws Exception {
        HttpURLConnection conn = open("accounts/login/");
        // Making the connection an output connection turns the request into a POST; the form body
        // is written before read asks for the response code.
        conn.setDoOutput(true);
        // URL-encoding both fields as UTF-8 turns "a&b" into "a%26b", so special characters cannot
        // split the form.
        conn.getOutputStream().write(("username=" + URLEncoder.encode(username, "UTF-8")
                + "&password=" + URLEncoder.encode(password, "UTF-8")).getBytes("UTF-8"));
        JSONObject answer = read(conn);
        if (answer.optString("status").equals("ok")) {
            StringBuilder cookie = new StringBuilder();
            // Header index 0 is the status line, which has no key, so the scan starts at 1 and
            // stops at the first missing key.
            for (int i = 1; conn.getHeaderFieldKey(i) != null; i++) {
                if (conn.getHeaderFieldKey(i).equalsIgnoreCase("Set-Cookie")) {
                    // Keeps only the part before the first semicolon, dropping attributes. For
                    // example, "sessionid=abc; Path=/" and "csrftoken=x; Secure" join into
                    // "sessionid=abc; csrftoken=x".
                    cookie.append(cookie.length() > 0 ? "; " : "").append(conn.getHeaderField(i).split(";")[0]);
                }
            }
            takeSession(cookie.toString());
            return "true";
        }
        // optString gives "" for a missing field, which falls to default and is returned as "".
        switch (answer.optString("error_type")) {
            case "bad_password":
                return "false";
            case "invalid_user":
                return "1.0.1";
            default:
                return answer.optString("error_type");
        }
    }

    /**
     * Takes the session out of a cookie string from the web sign-in and saves it under the keys
     * that LoginActivity and SplashActivity read.
     */
    public static void extractsetcookifb(String cookie, Context context) {
        takeSession(cookie);
        Helper.setStringPreference(context, cookies, "cooki");
        Helper.setStringPreference(context, csrf, "csrf");
        Helper.setStringPreference(context, ds_user_id, "userid");
        Helper.setStringPreference(context, sessionid, "sessionid");
    }

    /**
     * The users whose stories are in the signed-in user's tray.
     */
    public static ArrayList<DataObject> getStoryUsers() throws Exception {
        JSONArray tray = read(open("feed/reels_tray/")).getJSONArray("tray");
        ArrayList<DataObject> users = new ArrayList<>();
        for (int i = 0; i < tray.length(); i++) {
            JSONObject user = tray.getJSONObject(i).getJSONObject("user");
            // getString throws when any of the four fields is absent, so one incomplete entry
            // fails the whole list.
            users.add(new DataObject(user.getString("pk"), user.getString("full_name"), user.getString("username"), user.getString("profile_pic_url")));
        }
        return users;
    }

    /**
     * One user's stories: each image's URL, or a video's thumbnail URL, with the playable URL put
     * into videoMap.
     */
    public static ArrayList<String> getStories(String userId) throws Exception {
        JSONArray items = read(open("feed/user/" + userId + "/reel_media/")).getJSONArray("items");
        ArrayList<String> urls = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            // The first image candidate is taken for images and videos alike; for a video it is
            // also the key into videoMap.
            String url = item.getJSONObject("image_versions2").getJSONArray("candidates").getJSONObject(0).getString("url");
            if (item.has("video_versions")) {
                // Entries stay for the life of the process, and a later load of the same thumbnail
                // overwrites its entry.
                videoMap.put(url, item.getJSONArray("video_versions").getJSONObject(0).getString("url"));
            }
            urls.add(url);
        }
        return urls;
    }

    /**
     * The value of one cookie in a "name=value; name=value" string, or "" when it is missing.
     */
    public static String cookieValue(String cookie, String name) {
        for (String pair : cookie.split(";")) {
            // The limit of 2 keeps any "=" inside the value, so "a=b=c" gives name a and value
            // "b=c"; a pair without "=" is skipped, and the first match wins.
            String[] parts = pair.trim().split("=", 2);
            if (parts.length == 2 && parts[0].equals(name)) {
                return parts[1];
            }
        }
        return "";
    }

    private static void takeSession(String cookie) {
        cookies = cookie;
        csrf = cookieValue(cookie, "csrftoken");
        ds_user_id = cookieValue(cookie, "ds_user_id");
        sessionid = cookieValue(cookie, "sessionid");
    }

    private static HttpURLConnection open(String path) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(System.getProperty("storysaver.api", "https://i.instagram.com/api/v1/") + path).openConnection();
        if (cookies != null) {
            conn.setRequestProperty("Cookie", cookies);
        }
        return conn;
    }

    /**
     * The JSON answer, read from the error stream when the service refuses.
     */
    private static JSONObject read(HttpURLConnection conn) throws Exception {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // Codes of 400 and above switch to the error stream, so a refusal such as a bad password
        // still yields its JSON; a body that is not JSON makes the JSONObject constructor throw.
        try (InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream()) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
        }
        return new JSONObject(body.toString("UTF-8"));
    }
}
