/*
 * Keeps a home-screen widget filled with headlines from a JSON endpoint. For each widget id in an
 * update, onUpdate calls updateWidget, which at once pushes a placeholder view and then hands the
 * network fetch to one shared background thread, so requests for several widgets run one after
 * another. That thread parses the "items" array into up to five text slots and stamps the time. On
 * any exception it instead pushes an error view whose tap broadcasts a fresh update for that
 * widget alone.
 */
package com.fenmetec.app;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Home-screen widget that fetches the top headlines from the news
 * backend and shows up to five of them, each in its own TextView.
 */
public class HeadlinesWidgetProvider extends AppWidgetProvider {

    /**
     * Default endpoint; a JVM system property named headlines.api replaces it when set.
     */
    private static final String API_URL = "https://headlines.example/api/news";
    /**
     * Index i of the JSON items array goes to the i-th id here, so this array's length caps how
     * many headlines are shown.
     */
    private static final int[] HEADLINE_IDS = new int[] {
        R.id.widget_headline_1,
        R.id.widget_headline_2,
        R.id.widget_headline_3,
        R.id.widget_headline_4,
        R.id.widget_headline_5,
    };

    /**
     * Static and single-threaded, so every provider instance shares one worker and fetches never
     * run in parallel.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int id : appWidgetIds) {
            updateWidget(context, appWidgetManager, id);
        }
    }

    private void updateWidget(final Context context, final AppWidgetManager manager, final int widgetId) {
        // Show a placeholder while the network fetch runs.
        final RemoteViews placeholder = new RemoteViews(context.getPackageName(), R.layout.widget_headlines);
        // Null when the package has no launcher activity; the widget then gets no open-app click.
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launchIntent != null) {
            // This and the result view both use request code 0 with the same intent, so they
            // resolve to one PendingIntent shared by all widgets.
            PendingIntent pendingIntent = PendingIntent.getActivity(
                context,
                0,
                launchIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );
            placeholder.setOnClickPendingIntent(R.id.widget_root, pendingIntent);
        }
        placeholder.setTextViewText(R.id.widget_updated, "Updating…");
        manager.updateAppWidget(widgetId, placeholder);

        executor.execute(() -> {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(System.getProperty("headlines.api", API_URL)).openConnection();
                conn.setRequestMethod("GET");
                conn.setConnectTimeout(8000);
                conn.setReadTimeout(8000);
                conn.setRequestProperty("User-Agent", "FenmeTec-Widget/1.0");

                StringBuilder body = new StringBuilder();
                // readLine drops line breaks, which does not change the parsed JSON because they
                // only appear as whitespace between tokens; disconnect runs even if reading fails.
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        body.append(line);
                    }
                } finally {
                    conn.disconnect();
                }

                // Malformed JSON or a missing "items" array throws here, as an error HTTP status
                // does in getInputStream above; each ends in the catch block.
                JSONObject payload = new JSONObject(body.toString());
                JSONArray items = payload.getJSONArray("items");

                RemoteViews result = new RemoteViews(context.getPackageName(), R.layout.widget_headlines);
                if (launchIntent != null) {
                    PendingIntent pendingIntent = PendingIntent.getActivity(
                        context,
                        0,
                        launchIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                    );
                    result.setOnClickPendingIntent(R.id.widget_root, pendingIntent);
                }

                // With three items, slots one to three get text and four and five are blanked, so
                // text from an earlier fetch never lingers; items beyond five are ignored.
                for (int i = 0; i < HEADLINE_IDS.length; i++) {
                    if (i < items.length()) {
                        JSONObject item = items.getJSONObject(i);
                        String source = item.optString("source", "");
                        String title = item.optString("title", "");
                        // A missing or empty source drops the separator:
                        // {"source":"Wire","title":"Rain"} shows "Wire · Rain", while
                        // {"title":"Rain"} shows just "Rain".
                        result.setTextViewText(HEADLINE_IDS[i], (source.isEmpty() ? "" : source + " · ") + title);
                    } else {
                        result.setTextViewText(HEADLINE_IDS[i], "");
                    }
                }

                // Local clock time such as 3:07 PM, formatted for the device locale.
                String timestamp = new SimpleDateFormat("h:mm a", Locale.getDefault()).format(new Date());
                result.setTextViewText(R.id.widget_updated, timestamp);
                manager.updateAppWidget(widgetId, result);
            } catch (Exception error) {
                RemoteViews errorView = new RemoteViews(context.getPackageName(), R.layout.widget_headlines);
                errorView.setTextViewText(R.id.widget_headline_1, "Unable to load headlines");
                errorView.setTextViewText(R.id.widget_updated, "Tap to retry");
                // A tap sends this widget's update again, which shows the placeholder and fetches anew.
                Intent retry = new Intent(context, HeadlinesWidgetProvider.class)
                    .setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {widgetId});
                // The request code is the widget id, so each widget keeps its own retry
                // PendingIntent rather than one widget's extras replacing another's under
                // FLAG_UPDATE_CURRENT.
                errorView.setOnClickPendingIntent(R.id.widget_root, PendingIntent.getBroadcast(
                    context, widgetId, retry, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                manager.updateAppWidget(widgetId, errorView);
            }
        });
    }
}
