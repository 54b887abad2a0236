package com.cyvivik.digischool.bac;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Looper;

import com.cyvivik.feedget.learning.databases.LearningDatabase;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part that Robolectric leaves out: services that the app starts are run, as Android runs
 * them (an IntentService handles its intent, here on the calling thread), and background tasks are
 * waited for, until nothing is pending.
 */
public final class Host {

    private Host() {
    }

    private static Application sProvidersOf;

    /** Idles the main looper and runs started services until neither has work left. */
    public static void settle() {
        Application app = RuntimeEnvironment.getApplication();
        if (sProvidersOf != app) {
            // Android creates the manifest's content providers as the process starts; Robolectric
            // only on their first use, which leaves a provider's own set-up (its authority) undone.
            sProvidersOf = app;
            try {
                // A new process starts without the learning database singleton of an earlier test.
                Field instance = LearningDatabase.class.getDeclaredField("mInstance");
                instance.setAccessible(true);
                instance.set(null, null);
                // Nor with the crouton queue of an earlier test, whose pending messages are gone.
                Crouton.cancelAllCroutons();
                // Async tasks run at once, so that what they deliver is waited for like the rest.
                ShadowPausedAsyncTask.overrideExecutor(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        command.run();
                    }
                });
                for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(),
                        PackageManager.GET_PROVIDERS).providers) {
                    app.getContentResolver().acquireContentProviderClient(provider.authority).release();
                }
            } catch (PackageManager.NameNotFoundException | ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        for (int round = 0; round < 2000; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(app).getNextStartedService();
            if (intent != null) {
                run(app, intent);
            } else if (idle(AsyncTask.THREAD_POOL_EXECUTOR) && idle(loaderExecutor())) {
                // A task handed to a starting thread is not counted yet: look again a little later.
                pause();
                shadowOf(Looper.getMainLooper()).idle();
                if (shadowOf(Looper.getMainLooper()).isIdle() && idle(AsyncTask.THREAD_POOL_EXECUTOR)
                        && idle(loaderExecutor()) && shadowOf(app).peekNextStartedService() == null) {
                    return;
                }
            } else {
                pause();
            }
        }
    }

    private static void pause() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Background work (async tasks, the support loaders' tasks) runs on real threads: wait for it. */
    private static boolean idle(Executor executor) {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) executor;
        return pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
    }

    private static Executor loaderExecutor() {
        try {
            Field executor = Class.forName("android.support.v4.content.ModernAsyncTask").getField("THREAD_POOL_EXECUTOR");
            executor.setAccessible(true);
            return (Executor) executor.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void run(Application app, Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
            if (info == null) {
                return;
            }
            component = new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(component.getClassName());
            Service service = Robolectric.buildService(type, intent).create().get();
            if (service instanceof IntentService) {
                Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
                handle.setAccessible(true);
                handle.invoke(service, intent);
                // Its work is done: Android would stop it, which ends its worker thread.
                service.onDestroy();
            } else {
                service.onStartCommand(intent, 0, 1);
            }
        } catch (Exception e) {
            throw new IllegalStateException("service " + component.getClassName() + " failed", e);
        }
    }
}
