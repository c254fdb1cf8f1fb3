package cn.ixrilin.lcbzb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.nio.file.Path;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.FundServer;

/**
 * Joins the app as a user runs it: the stand-in server on a free local port, MyApp.SERVER pointed
 * at it, and the launcher activity started through the manifest's launcher intent.
 */
class AppRunner {
    static FundServer serve(Path data) throws Exception {
        FundServer server = new FundServer(0, data);
        MyApp.SERVER = server.url();
        return server;
    }

    /**
     * The server holds its answer until the screen is up, then the main looper is idled until
     * the first sync is drawn: async-http reaches its callbacks through a WeakReference only.
     */
    @SuppressWarnings("unchecked")
    static ActivityController<Activity> launch(FundServer server, Predicate<Activity> drawn) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<Activity> main = (Class<Activity>) Class.forName(launcher.getComponent().getClassName());
        server.hold();
        ActivityController<Activity> controller = Robolectric.buildActivity(main, launcher).setup();
        server.release();
        idleUntil(() -> drawn.test(controller.get()), 10000);
        return controller;
    }

    static boolean idleUntil(BooleanSupplier done, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(2);
        }
    }
}
