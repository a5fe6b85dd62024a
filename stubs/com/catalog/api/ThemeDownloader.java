// Stand-in for the theme catalog client library: talks HTTP to com.catalog.server.CatalogServer at the
// base URL in the system property "catalog.url". Answers arrive on the main Looper.
package com.catalog.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.catalog.model.Campaign;
import com.catalog.model.Event;
import com.catalog.model.Offer;
import com.catalog.model.ProductInfo;
import com.catalog.model.RemoteTheme;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class ThemeDownloader {

    /** Callers implement different subsets; only onEvent and onLikeResult are ever called. */
    public interface ThemeDownloadListener {
        default void onError(String product, String e) {
        }

        default void onGroup(String gi) {
        }

        default void onEvent(String event, Event ev, String eName) {
        }

        default void onOffers(String product, ArrayList<Offer> offers) {
        }

        default void onCampaigns(String record, ArrayList<Campaign> campaigns, String lastUpdated) {
        }

        default void onStatus(boolean state) {
        }

        default void onProducts(String product, ArrayList<ProductInfo> info) {
        }

        default void onLikeResult(String themeId, String likeCnt) {
        }
    }

    private final ThemeDownloadListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ThemeDownloader(Context context, ThemeDownloadListener listener) {
        this.listener = listener;
    }

    /** Themes of a group; onEvent gets null when the server cannot be reached. */
    public void fetchGroup(final String groupId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Event ev = null;
                String message = "";
                try {
                    ArrayList<RemoteTheme> themes = new ArrayList<>();
                    for (String line : get("/themes?group=" + URLEncoder.encode(groupId, "UTF-8"))) {
                        String[] f = line.split("\t", -1);
                        themes.add(new RemoteTheme(f[0], f[1], f[2], f[3], f[4], f[5], f[6], f[7]));
                    }
                    ev = new Event(themes);
                } catch (IOException e) {
                    message = e.toString();
                }
                final Event result = ev;
                final String msg = message;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onEvent(groupId, result, msg);
                    }
                });
            }
        }).start();
    }

    /** like is "true" or "false"; onLikeResult gets the new count, or "-1" on failure. */
    public void sendLike(final String groupId, final String themeId, final String like) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String count = "-1";
                try {
                    List<String> lines = get("/like?group=" + URLEncoder.encode(groupId, "UTF-8")
                            + "&theme=" + URLEncoder.encode(themeId, "UTF-8") + "&like=" + URLEncoder.encode(like, "UTF-8"));
                    count = lines.get(0).trim();
                } catch (IOException | IndexOutOfBoundsException e) {
                    count = "-1";
                }
                final String result = count;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onLikeResult(themeId, result);
                    }
                });
            }
        }).start();
    }

    private static List<String> get(String path) throws IOException {
        URL url = new URL(System.getProperty("catalog.url", "http://127.0.0.1:8765") + path);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        List<String> lines = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (!line.isEmpty())
                    lines.add(line);
            }
        } finally {
            connection.disconnect();
        }
        return lines;
    }
}
