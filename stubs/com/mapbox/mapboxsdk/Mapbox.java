// Stand-in for the MapLibre/Mapbox Android map SDK's Mapbox entry point: not the real SDK; keeps the context and the connected flag so the project's code runs.
package com.mapbox.mapboxsdk;

import android.content.Context;

public final class Mapbox {
    private static Mapbox instance;
    private static Boolean connected;

    private final Context context;

    private Mapbox(Context context) {
        this.context = context;
    }

    public static synchronized Mapbox getInstance(Context context) {
        if (instance == null) {
            instance = new Mapbox(context);
        }
        return instance;
    }

    public static synchronized void setConnected(Boolean isConnected) {
        connected = isConnected;
    }
}
