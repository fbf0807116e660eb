package com.lormevo.android.widgets.util;

import android.os.AsyncTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Finds the point of an address line with the maps geocoding API, off the main thread. The
 * callback hears the point on the main thread, (0, 0) when nothing matched or the request failed;
 * a cancelled geocoder calls back nothing.
 */
public class Geocoder extends AsyncTask<String, Void, double[]> {

    private static String serviceUrl;

    private final GeocodeCallback callback;
    private final String apiKey;

    /**
     * The maps API's base URL, which the app sets from its settings.
     */
    public static void setServiceUrl(String url) {
        serviceUrl = url;
    }

    public Geocoder(GeocodeCallback callback, String apiKey) {
        this.callback = callback;
        this.apiKey = apiKey;
    }

    @Override
    protected double[] doInBackground(String... addressLines) {
        try {
            URL url = new URL(serviceUrl + "geocode?address=" + URLEncoder.encode(addressLines[0], "UTF-8")
                    + "&key=" + URLEncoder.encode(apiKey, "UTF-8"));
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            try {
                JSONArray results = new JSONObject(read(connection.getInputStream())).optJSONArray("results");
                if (results != null && results.length() > 0) {
                    JSONObject place = results.getJSONObject(0);
                    return new double[]{place.getDouble("latitude"), place.getDouble("longitude")};
                }
            } finally {
                connection.disconnect();
            }
        } catch (IOException | JSONException e) {
            // Reported as not found.
        }
        return new double[]{0, 0};
    }

    @Override
    protected void onPostExecute(double[] point) {
        callback.onGeocoded(point[0], point[1]);
    }

    /**
     * The stream's text as UTF-8, closing the stream; no stream reads as "".
     */
    public static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
