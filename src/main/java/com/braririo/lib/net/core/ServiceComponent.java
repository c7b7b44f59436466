/*
 * Lifecycle base shared by the components: initialize starts a dedicated HandlerThread and then
 * calls onInitialize, while deinitialize quits that thread and then calls onDeinitialize. The
 * context is held weakly, so getContext returns null once the context has been collected.
 */
package com.braririo.lib.net.core;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public abstract class ServiceComponent {
    protected WeakReference<Context> context;
    protected String name;
    protected WorkerThread worker;

    public ServiceComponent(Context context, String name) {
        this.context = new WeakReference<Context>(context);
        this.name = name;
    }

    protected void initialize() {
        Log.v("ServiceComponent", "initialize " + this.getClass().getSimpleName() + " [START]");
        // The thread name is the subclass name plus .WorkerThread, for example
        // WifiConnector.WorkerThread.
        worker = new WorkerThread(this.getClass().getSimpleName()
                + "." + WorkerThread.class.getSimpleName());
        worker.start();
        onInitialize();
        Log.v("ServiceComponent", "initialize "  + this.getClass().getSimpleName() + " [END]");
    }

    protected void deinitialize() {
        Log.v("ServiceComponent", "deinitialize "  + this.getClass().getSimpleName() + " [START]");
        // Must follow initialize, since worker is only assigned there.
        worker.quit();
        onDeinitialize();
        Log.v("ServiceComponent", "deinitialize "  + this.getClass().getSimpleName() + " [END]");
    }

    public Context getContext() {
        return context.get();
    }

    public abstract void onInitialize();

    public abstract void onDeinitialize();

    /**
     * Tasks placed in pendingTasks before the looper exists are run once on this thread right
     * after the handler is created, and then the list is emptied.
     */
    protected static class WorkerThread extends HandlerThread {
        final List<Runnable> pendingTasks;
        Handler handler;
        WorkerThread(String name) {
            super(name);
            pendingTasks = new ArrayList<>();
        }

        @Override
        protected void onLooperPrepared() {
            super.onLooperPrepared();
            handler = new Handler(Looper.myLooper());
            // Run the tasks queued before the looper was ready
            synchronized (pendingTasks) {
                for (Runnable task : pendingTasks) {
                    task.run();
                }
                pendingTasks.clear();
            }
        }
    }
}
