/*
 * Holds one request queue per process: init stores the application context, and getRequestQueue
 * builds the queue from it on first use.
 */
package mx.hondamiramontes;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The app's one Volley request queue. BeepApplication sets it up at start.
 */
public class VolleySingleton {
    private static VolleySingleton instance;
    private final Context context;
    private RequestQueue requestQueue;

    private VolleySingleton(Context context) {
        this.context = context;
    }

    static void init(Context context) {
        // Keeping the application context means an activity passed in here is not held for the
        // life of the process.
        instance = new VolleySingleton(context.getApplicationContext());
    }

    /**
     * Null until init has run.
     */
    public static VolleySingleton getInstance() {
        return instance;
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }
        return requestQueue;
    }
}
