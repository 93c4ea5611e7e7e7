/*
 * Runs the startup initializers listed in a metadata Bundle, each at most once and dependencies
 * first. initializeComponents collects every key whose string value equals the androidx_startup
 * resource and whose class implements Initializer, then calls doInitialize for each. doInitialize
 * recurses through dependencies(), caches each create result and detects cycles. One static lock
 * guards the singleton and both methods; Java monitors are reentrant, so the nested synchronized
 * calls do not block.
 */
package app.startup;

import errors.ServiceException;

import android.content.Context;
import android.os.Bundle;
import android.os.Trace;
import android.support.v4.media.session.f_2;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public final class StartupManager
{
    public static final Object lock;
    public static volatile StartupManager instance;
    public final Context applicationContext;
    public final HashSet discoveredComponents;
    public final HashMap initializedComponents;

    static
    {
        lock = new Object();
    }

    public StartupManager(Context context)
    {
        // Keeps the application context rather than the argument, so whatever Context is passed is
        // not retained.
        this.applicationContext = context.getApplicationContext();
        this.discoveredComponents = new HashSet();
        this.initializedComponents = new HashMap();
    }

    public static StartupManager getInstance(Context context)
    {
        // Double-checked locking on the volatile field lets only the first caller build the
        // instance.
        if(StartupManager.instance == null) {
            synchronized(StartupManager.lock) {
                if(StartupManager.instance == null) {
                    StartupManager.instance = new StartupManager(context);
                }
            }
        }

        return StartupManager.instance;
    }

    public final void initializeComponents(Bundle metadata) {
        String startupValue = this.applicationContext.getString(StartupResourceIds.androidx_startup);
        // A null Bundle does nothing. discoveredComponents keeps growing across calls, but cached
        // components are not created again.
        if(metadata != null) {
            synchronized(StartupManager.lock) {
            try {
                HashSet initializing = new HashSet();
                Iterator<String> keys = metadata.keySet().iterator();
                while(true) {
                    if(!keys.hasNext()) {
                        break;
                    }

                    String key = keys.next();
                    if(!startupValue.equals(metadata.getString(key, null))) {
                        continue;
                    }

                    Class component = Class.forName(key);
                    if(!Initializer.class.isAssignableFrom(component)) {
                        continue;
                    }

                    this.discoveredComponents.add(component);
                }

                Iterator components = this.discoveredComponents.iterator();
                while(components.hasNext()) {
                    Object component = components.next();
                    this.doInitialize(((Class)component), initializing);
                }
            }
            catch(ClassNotFoundException e) {
                // A listed class that cannot be loaded aborts the whole pass, wrapped with code 8.
                throw new ServiceException(e, 8);
            }
            }
        }
    }

    public final Object doInitialize(Class component, HashSet initializing) {
        synchronized(StartupManager.lock) {
        HashMap initialized = this.initializedComponents;
        boolean tracing = f_2.A();
        Object result;
        try {
            if(tracing) {
                Trace.beginSection(f_2.L(component.getSimpleName()));
            }

            // initializing holds the classes on the current dependency path; e.g. A needing B
            // needing A finds A here and throws.
            if(initializing.contains(component)) {
                throw new IllegalStateException("Cannot initialize " + component.getName() + ". Cycle detected.");
            }

            if(!initialized.containsKey(component)) {
                initializing.add(component);
                try {
                    Initializer initializer = (Initializer)component.getDeclaredConstructor().newInstance();
                    List dependencies = initializer.dependencies();
                    if(!dependencies.isEmpty()) {
                        Iterator dependencyIterator = dependencies.iterator();
                        while(dependencyIterator.hasNext()) {
                            Object dependency = dependencyIterator.next();
                            // Dependencies that already exist are skipped, so a shared dependency
                            // is built only once.
                            if(initialized.containsKey(dependency)) {
                                continue;
                            }

                            this.doInitialize(((Class)dependency), initializing);
                        }
                    }

                    // create runs after all dependencies, and the component leaves the in-progress
                    // set before it is cached.
                    result = initializer.create(this.applicationContext);
                    initializing.remove(component);
                    initialized.put(component, result);
                }
                catch(Throwable e) {
                    // Any failure, including a cycle thrown by a nested call, is rewrapped here as
                    // ServiceException code 8, once per enclosing level.
                    throw new ServiceException(e, 8);
                }
            }
            else {
                result = initialized.get(component);
            }
        }
        finally {
            Trace.endSection();
        }

        return result;
        }
    }
}
