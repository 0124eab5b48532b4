/*
 * Loads the SDK's settings at startup into public static fields. Two URLs and a public key come
 * from the asset ok_config.cfg, and the game id, channel id and channel version come from the
 * manifest's application meta-data, which are then copied into User. Callers read the fields
 * directly, so init must run before anything uses them. getMetaDataByKey reads any other meta-data
 * key on demand with the same prefix handling.
 */
package com.taltevel.helper;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.taltevel.helper.utils.Logger;
import com.taltevel.helper.utils.User;

import java.io.InputStream;
import java.util.Properties;

public class GlobalUtils {

    public static String LOGIN_AUTH_URL = "";
    public static String PREPAY_URL = "";
    public static String PAY_PUBLICKEY = "";
    public static String GAME_ID = "";
    public static String CHANNEL_ID = "";
    public static String CHANNEL_VERSION = "";

    public static void init(final Context context) {
        try {
            Properties configs = new Properties();
            // A missing asset or a read error throws here and is caught below, which leaves the
            // three config fields as they were; the meta-data is still read afterwards.
            try (InputStream in = context.getAssets().open("ok_config.cfg")) {
                configs.load(in);
            }

            // getProperty returns null for an absent key, so a config file that lacks one of these
            // keys sets that field to null instead of leaving it as "".
            PREPAY_URL = configs.getProperty("pre_pay_url");
            PAY_PUBLICKEY = configs.getProperty("publicKey");
            LOGIN_AUTH_URL = configs.getProperty("login_url");

        } catch (Exception e) {
            e.printStackTrace();
        }
        initMetaData(context);
    }

    private static void initMetaData(Context context) {
        try {
            ApplicationInfo appInfo = context.getApplicationContext().getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // With no meta-data block, neither these fields nor User are touched and nothing is
            // logged.
            if (appInfo.metaData != null) {
                Object gameID = appInfo.metaData.get("GameId");
                if (gameID != null) {
                    String gameid = gameID.toString();
                    // A leading "<a>" is stripped, so "<a>1001" becomes "1001". A value without
                    // the prefix is kept as toString gives it, so numeric meta-data 1001 also ends
                    // up as "1001".
                    if (gameid.startsWith("<a>")) {
                        gameid = gameid.substring(3);
                    }
                    GAME_ID = gameid;
                }
                Object cpVersionID = appInfo.metaData.get("ChannelVersion");
                if (cpVersionID != null) {
                    String cpversion = cpVersionID.toString();
                    if (cpversion.startsWith("<a>")) {
                        cpversion = cpversion.substring(3);
                    }
                    CHANNEL_VERSION = cpversion;
                }


                Object channelID = appInfo.metaData.get("ChannelId");
                if (channelID != null) {
                    String channelid = channelID.toString();
                    if (channelid.startsWith("<a>")) {
                        channelid = channelid.substring(3);
                    }
                    CHANNEL_ID = channelid;
                }


                // User gets the current field values, so a key missing from the meta-data leaves
                // its earlier value, initially "", in User too.
                User.gameId = GAME_ID;
                User.channelVersion = CHANNEL_VERSION;
                User.channelId = CHANNEL_ID;

                Logger.i("GAME_ID：" + GAME_ID
                        + "，CHANNEL_VERSION："
                        + CHANNEL_VERSION + "，CHANNEL_ID："
                        + CHANNEL_ID);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.i("Not find in manifest.");
        }
    }

    /**
     * Returns the value for key with the same "<a>" removal. It returns "" when the key, the
     * meta-data block or the package is not found, so callers never get null.
     */
    public static String getMetaDataByKey(Context context, String key) {
        try {
            ApplicationInfo appInfo = context.getApplicationContext().getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo.metaData != null) {
                Object cpID = appInfo.metaData.get(key);
                if (cpID != null) {
                    String cpid = cpID.toString();
                    if (cpid.startsWith("<a>")) {
                        cpid = cpid.substring(3);
                    }
                    return cpid;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.i("Not find in manifest.");
        }
        return "";
    }
}
