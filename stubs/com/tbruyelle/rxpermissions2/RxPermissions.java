// Stand-in for the RxPermissions library (not served): asks for the permissions not yet granted
// and, when the screen comes back from the system's question, emits true only if all are granted.
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;

public class RxPermissions {
    private static final int REQUEST_CODE = 42;
    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    public Observable<Boolean> request(String... permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            // Which permissions are missing is checked when request is called, unlike
            // RxPermissions, where the check waits for subscription.
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) missing.add(permission);
        }
        if (missing.isEmpty()) return Observable.just(true);
        return Observable.create(emitter -> {
            Application application = activity.getApplication();
            application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                // The answer comes from a fresh check when this activity next resumes, not from
                // the permission result callback that RxPermissions reads.
                @Override
                public void onActivityResumed(Activity resumed) {
                    if (resumed != activity) return;
                    application.unregisterActivityLifecycleCallbacks(this);
                    boolean granted = true;
                    for (String permission : missing) {
                        granted &= activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
                    }
                    emitter.onNext(granted);
                    emitter.onComplete();
                }

                @Override
                public void onActivityCreated(Activity a, Bundle savedInstanceState) {
                }

                @Override
                public void onActivityStarted(Activity a) {
                }

                @Override
                public void onActivityPaused(Activity a) {
                }

                @Override
                public void onActivityStopped(Activity a) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity a, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity a) {
                }
            });
            activity.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
        });
    }
}
