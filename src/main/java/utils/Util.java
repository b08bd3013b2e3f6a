package utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The store's helpers. HomeActivity hands the resident over in prefs named "uid", "url" and "user",
 * each value under its own prefs' name; pid, cid and id are read the same way and nothing writes them.
 */
public class Util {
    private Context context;

    public Util(Context context) {
        this.context = context;
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String getUser(Context context) {
        return get(context, "user");
    }

    public static String getUrl(Context context) {
        return get(context, "url");
    }

    public static String getUid(Context context) {
        return get(context, "uid");
    }

    public static String getPid(Context context) {
        return get(context, "pid");
    }

    public static String getCid(Context context) {
        return get(context, "cid");
    }

    public String getId() {
        return get(context, "id");
    }

    private static String get(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE).getString(name, "");
    }
}
