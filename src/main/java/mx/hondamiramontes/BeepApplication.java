/*
 * Runs at process start: readies the shared Volley queue, then builds the Dagger component that
 * getComponent returns.
 */
package mx.hondamiramontes;

import android.app.Application;

public class BeepApplication extends Application {
    private AppComponent component;

    @Override
    public void onCreate() {
        super.onCreate();
        VolleySingleton.init(this);
        component = DaggerAppComponent.factory().create(this);
    }

    public AppComponent getComponent() {
        return component;
    }
}
