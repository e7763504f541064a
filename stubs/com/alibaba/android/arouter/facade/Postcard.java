/* Stand-in for ARouter (its served router reads routes from dex files, absent on the JVM): one navigation to a path. */
package com.alibaba.android.arouter.facade;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.android.arouter.launcher.ARouter;

public class Postcard {

    private final String path;
    private final Bundle extras = new Bundle();

    public Postcard(String path) {
        this.path = path;
    }

    public Postcard withBoolean(String key, boolean value) {
        extras.putBoolean(key, value);
        return this;
    }

    /** Starts the activity on the path, or returns the provider registered there. */
    public Object navigation() {
        return ARouter.getInstance().open(path, extras, null, -1);
    }

    public Object navigation(Activity activity, int requestCode) {
        return ARouter.getInstance().open(path, extras, activity, requestCode);
    }
}
