/*
 * Stand-in for ARouter, whose served router reads its route table from the APK's dex files, which
 * do not exist on the JVM. Working replacement: init finds the app's @Route classes on the class
 * path, starts activities with their extras and hands out one instance of each provider.
 */
package com.alibaba.android.arouter.launcher;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.facade.template.IProvider;

import java.io.File;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

/**
 * Routes come only from classes loaded out of folders under com/valsalix on the class path, so
 * routed classes packed in jars are never found, unlike ARouter, which reads its generated route
 * tables.
 */
public class ARouter {

    private static final ARouter INSTANCE = new ARouter();
    private static final String ROOT = "com/valsalix";
    private final Map<String, Class<?>> routes = new HashMap<>();
    private final Map<Class<?>, IProvider> providers = new HashMap<>();
    private Context context;

    /**
     * Returns the instance even before init, where ARouter throws an InitException.
     */
    public static ARouter getInstance() {
        return INSTANCE;
    }

    /**
     * Each call clears both maps and scans again, whereas ARouter ignores every init after the
     * first.
     */
    public static synchronized void init(Application application) {
        INSTANCE.context = application;
        INSTANCE.routes.clear();
        INSTANCE.providers.clear();
        try {
            ClassLoader loader = ARouter.class.getClassLoader();
            Enumeration<URL> dirs = loader.getResources(ROOT);
            while (dirs.hasMoreElements()) {
                URL url = dirs.nextElement();
                if ("file".equals(url.getProtocol())) INSTANCE.scan(new File(url.toURI()), ROOT.replace('/', '.'), loader);
            }
        } catch (Exception e) {
            throw new IllegalStateException("route scan failed", e);
        }
    }

    private void scan(File dir, String pkg, ClassLoader loader) throws ClassNotFoundException {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File f : files) {
            String name = f.getName();
            if (f.isDirectory()) {
                scan(f, pkg + "." + name, loader);
            } else if (name.endsWith(".class") && !name.contains("$")) {
                Class<?> c = Class.forName(pkg + "." + name.substring(0, name.length() - 6), false, loader);
                Route route = c.getAnnotation(Route.class);
                if (route != null) routes.put(route.path(), c);
            }
        }
    }

    public Postcard build(String path) {
        return new Postcard(path);
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> T navigation(Class<? extends T> service) {
        for (Class<?> c : routes.values()) {
            if (service.isAssignableFrom(c)) return (T) provider(c);
        }
        return null;
    }

    public synchronized Object open(String path, Bundle extras, Activity activity, int requestCode) {
        Class<?> target = routes.get(path);
        if (target == null) return null;
        if (IProvider.class.isAssignableFrom(target)) return provider(target);
        Intent intent = new Intent(activity != null ? activity : context, target).putExtras(extras);
        if (activity != null) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        return null;
    }

    private IProvider provider(Class<?> c) {
        IProvider p = providers.get(c);
        if (p == null) {
            try {
                p = (IProvider) c.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            p.init(context);
            providers.put(c, p);
        }
        return p;
    }
}
