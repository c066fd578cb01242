/*
 * Stands in for the device under Robolectric so the tests and the app share one running world.
 * init runs once per test application: it moves AsyncTask work onto real threads, creates every
 * service the manifest declares, and registers each non-null binder for its component and for each
 * action its filters name. idle then loops: it hands queued started-service intents to
 * onStartCommand on the cached instances, drains background loopers and then the main looper, and
 * waits while pool tasks run, until a full round finds nothing. launch, waitUntil and the service
 * lookups all call init first, so no call order is needed.
 */
package com.mivorio.dev86290.app236371;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.IBinder;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * The device's part under Robolectric, shared by the tests and the start: services declared in the
 * manifest are created, their binders registered for the intents that bind them, started intents
 * resolved through the manifest and handed to onStartCommand, and the loopers idled until the app
 * is quiet. Media and HTTP answers are whatever a run registers.
 */
final class Host {
    /**
     * Cached service instances keyed by class name, so two component names with the same class
     * share one instance; cleared when a new application is seen.
     */
    private static final Map<String, Service> services = new HashMap<>();
    /**
     * AsyncTask runnables handed to the pool and not yet finished; idle counts any nonzero value
     * as busy.
     */
    private static final AtomicInteger tasksInFlight = new AtomicInteger();
    /**
     * The application init last ran for; comparing against it is what limits init to once per
     * application.
     */
    private static Application app;
    /**
     * Passed to onStartCommand; it is incremented before use, so the first delivered intent gets
     * 1, and it is never reset here.
     */
    private static int startId;

    private Host() {
    }

    /** Creates the manifest's services and registers their binders; once per test. */
    static void init() {
        // Identity check: the same application object means this test is already set up; a
        // different one means a new test.
        if (app == RuntimeEnvironment.getApplication()) {
            return;
        }
        app = RuntimeEnvironment.getApplication();
        // Instances made for an earlier application must not serve this one.
        services.clear();
        ExecutorService pool = Executors.newCachedThreadPool();
        // AsyncTask work runs on real threads rather than being queued; the count rises before
        // execute so idle already sees the task before its thread starts.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            tasksInFlight.incrementAndGet();
            pool.execute(() -> {
                try {
                    // The decrement sits in finally so a throwing task still leaves the count;
                    // otherwise idle would sleep through every one of its rounds.
                    task.run();
                } finally {
                    tasksInFlight.decrementAndGet();
                }
            });
        });
        ShadowApplication shadowApp = shadowOf(app);
        try {
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES);
            for (ServiceInfo si : info.services) {
                ComponentName component = new ComponentName(si.packageName, si.name);
                Intent byComponent = new Intent().setComponent(component);
                // Every declared service is created here, even if nothing ever binds it; the
                // instance is cached by service(component).
                IBinder binder = service(component).onBind(byComponent);
                // A service that returns no binder stays created but gets no bind registration.
                if (binder == null) {
                    continue;
                }
                // Answers bind intents that name the component explicitly.
                shadowApp.setComponentNameAndServiceForBindServiceForIntent(byComponent, component, binder);
                for (IntentFilter filter : shadowOf(app.getPackageManager()).getIntentFiltersForService(component)) {
                    // The null check covers a filter with no actions.
                    for (Iterator<String> it = filter.actionsIterator(); it != null && it.hasNext(); ) {
                        // The registration is for an intent with this action and this app's
                        // package, so only a bind intent built the same way gets this binder.
                        Intent byAction = new Intent(it.next()).setPackage(app.getPackageName());
                        shadowApp.setComponentNameAndServiceForBindServiceForIntent(byAction, component, binder);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The running instance of a manifest service, created on first use. */
    static Service service(ComponentName component) {
        Service service = services.get(component.getClassName());
        if (service == null) {
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Service> cls = (Class<? extends Service>) Class.forName(component.getClassName());
                // create() runs onCreate only; onStartCommand comes later, from idle.
                service = Robolectric.buildService(cls, new Intent().setComponent(component)).create().get();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            services.put(component.getClassName(), service);
        }
        return service;
    }

    static <T extends Service> T service(Class<T> cls) {
        init();
        // init comes first because the component name is built from app.
        return cls.cast(service(new ComponentName(app, cls)));
    }

    /** Starts a screen as the launcher would, and lets the app settle. */
    static <T extends Activity> ActivityController<T> launch(Class<T> cls, Intent intent) {
        init();
        // setup() takes the activity through create, start and resume before idle runs whatever
        // that queued.
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        idle();
        return controller;
    }

    /** Delivers started services' intents and runs every looper and task until nothing is left. */
    static void idle() {
        init();
        // Capped at 500 rounds so an app that never goes quiet makes idle return instead of hang;
        // while tasks stay in flight each round sleeps 5 ms.
        for (int round = 0; round < 500; round++) {
            boolean busy = false;
            Intent started;
            // Drains the whole queue, including intents queued by earlier deliveries in the same
            // loop.
            while ((started = shadowOf(app).getNextStartedService()) != null) {
                ResolveInfo resolved = app.getPackageManager().resolveService(started, 0);
                // An explicit component wins; otherwise the package manager resolves the intent,
                // and an intent that resolves to nothing is dropped without error.
                ComponentName component = started.getComponent() != null ? started.getComponent()
                        : resolved != null ? new ComponentName(resolved.serviceInfo.packageName, resolved.serviceInfo.name) : null;
                if (component != null) {
                    service(component).onStartCommand(started, 0, ++startId);
                    busy = true;
                }
            }
            for (Looper looper : org.robolectric.shadows.ShadowLooper.getAllLoopers()) {
                // Skips the main looper, which is handled below, threads that have ended, and
                // loopers with nothing due.
                if (looper != Looper.getMainLooper() && looper.getThread().isAlive() && !shadowOf(looper).isIdle()) {
                    shadowOf(looper).idle();
                    busy = true;
                }
            }
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                // The main looper goes after the others, so messages they post back to it run in
                // the same round.
                shadowOf(Looper.getMainLooper()).idle();
                busy = true;
            }
            // Pool threads can't be idled from here, so the round only waits a little and counts
            // as busy.
            if (tasksInFlight.get() > 0) {
                sleep(5);
                busy = true;
            }
            if (!busy) {
                return;
            }
        }
    }

    /** Idles until the condition holds or the time is up; work on other threads gets its time. */
    static boolean waitUntil(BooleanSupplier condition, long timeoutMillis) {
        // Uses the wall clock, not the looper clock; the deadline is checked only after a failed
        // condition, so a condition that holds after the first idle returns true even with a
        // timeout of 0.
        long end = System.currentTimeMillis() + timeoutMillis;
        idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            // The sleep gives pool and server threads time to finish between idles.
            sleep(10);
            idle();
        }
        return true;
    }

    /** Lets the media player know a data source and how long it plays. */
    static void media(String source, int durationMillis) {
        // The second MediaInfo argument is the preparation delay, 0 here.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), new ShadowMediaPlayer.MediaInfo(durationMillis, 0));
    }

    /** An HTTP server on 127.0.0.1; add answers with {@link #answer}. */
    static HttpServer server() throws IOException {
        // Port 0 lets the system pick a free port, and a backlog of 0 takes the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool, so one slow handler does not hold up other requests.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server;
    }

    /** Serves a fixed answer at path; returns its URL. */
    static String answer(HttpServer server, String path, int status, String contentType, byte[] body) {
        server.createContext(path, exchange -> {
            exchange.getResponseHeaders().set("Content-Type", contentType);
            // A length of -1 sends no body; for example, an empty array gives -1, while 16 bytes
            // gives a fixed length of 16.
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            // Closing the stream ends the exchange.
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        // Built from the bound address, so it carries the port the system picked.
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag and returns early instead of failing the test.
            Thread.currentThread().interrupt();
        }
    }
}
