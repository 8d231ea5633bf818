// Stand-in for the phone that runs the app: Robolectric plays Android, and this class does what
// the system does around the app's own code. It opens the activities and the services that the
// app starts (results go back to the activity that asked for them), closes the finished ones,
// sends intents for other apps (dialer, maps) to a list, and shows the screen as text.
package com.alvedor.host;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.provider.FirebaseInitProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

public class AppHost {
    public final Application app = RuntimeEnvironment.getApplication();
    /** Intents for other apps, such as the dialer and the maps app, as URIs. */
    public final List<String> outside = new ArrayList<>();
    public final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    private final Deque<Screen> stack = new ArrayDeque<>();
    private int toastsSeen;

    private static class Screen {
        final ActivityController<? extends Activity> controller;
        final IntentForResult started;

        Screen(ActivityController<? extends Activity> controller, IntentForResult started) {
            this.controller = controller;
            this.started = started;
        }
    }

    public AppHost() {
        // On a device the manifest's provider starts Firebase; Robolectric does not create providers.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.alvedor.rider.firebaseinitprovider");
    }

    /** Opens the manifest's launcher activity, as a tap on the app's icon does. */
    public Activity launch() {
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    public Activity start(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        app.startActivity(intent);
        settle(300);
        return current();
    }

    /** Closes every screen and service, as when the app's process ends. */
    public void close() {
        if (!stack.isEmpty())
            stack.peek().controller.pause().stop();
        while (!stack.isEmpty())
            stack.pop().controller.destroy();
        for (ServiceController<? extends Service> service : services.values())
            service.destroy();
        services.clear();
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.peek().controller.get();
    }

    /** Runs the main thread for about ms milliseconds, doing what the system does as it goes. */
    public void settle(long ms) {
        until(() -> false, ms);
    }

    /** Runs the main thread until condition holds, for at most ms milliseconds. */
    public boolean until(BooleanSupplier condition, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            follow();
            if (condition.getAsBoolean())
                return true;
            if (System.currentTimeMillis() > end)
                return false;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    private void follow() {
        ShadowApplication system = shadowOf(app);
        List<IntentForResult> started = new ArrayList<>();
        for (IntentForResult next; (next = system.getNextStartedActivityForResult()) != null; )
            started.add(0, next);
        system.clearNextStartedActivities();
        for (IntentForResult next : started)
            open(next);
        for (Intent intent; (intent = system.getNextStartedService()) != null; ) {
            Class<? extends Service> type = classOf(intent).asSubclass(Service.class);
            if (!services.containsKey(type))
                services.put(type, Robolectric.buildService(type, intent).create());
            // Every start is given start id 1 and flags 0, where Android gives each start of a
            // running service the next start id, so a stopSelf(id) check can act differently here.
            services.get(type).withIntent(intent).startCommand(0, 1);
        }
        for (Intent intent; (intent = system.getNextStoppedService()) != null; ) {
            ServiceController<? extends Service> service = services.remove(classOf(intent));
            if (service != null)
                service.destroy();
        }
        Screen top = stack.peek();
        for (Iterator<Screen> it = stack.iterator(); it.hasNext(); ) {
            Screen screen = it.next();
            if (screen.controller.get().isFinishing()) {
                it.remove();
                screen.controller.pause().stop().destroy();
                if (screen.started.requestCode >= 0 && !stack.isEmpty())
                    shadowOf(stack.peek().controller.get()).receiveResult(screen.started.intent,
                            shadowOf(screen.controller.get()).getResultCode(), shadowOf(screen.controller.get()).getResultIntent());
            }
        }
        if (top != stack.peek() && !stack.isEmpty())
            stack.peek().controller.restart().resume();
    }

    private void open(IntentForResult started) {
        Intent intent = started.intent;
        // Any intent without an explicit component in this package goes to outside, even one that
        // this app's own manifest would accept, where Android would resolve an implicit intent to
        // any matching app, this one included.
        if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(app.getPackageName())) {
            outside.add(intent.toUri(0));
            return;
        }
        // Only FLAG_ACTIVITY_CLEAR_TASK changes the stack here, so each start pushes a new screen,
        // where Android would also honour other flags and manifest launch modes, such as an
        // activity already on top.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0)
            while (!stack.isEmpty())
                stack.pop().controller.pause().stop().destroy();
        else if (!stack.isEmpty())
            stack.peek().controller.pause().stop();
        stack.push(new Screen(Robolectric.buildActivity(classOf(intent).asSubclass(Activity.class), intent).setup(), started));
    }

    private static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The shown views with that id name. */
    public List<View> all(String id) {
        List<View> found = new ArrayList<>();
        collect(current().getWindow().getDecorView(), id, found);
        return found;
    }

    /** The n-th shown view (from 0) with that id name. */
    public View find(String id, int n) {
        List<View> found = all(id);
        if (found.size() <= n)
            throw new IllegalArgumentException("no view " + id + (n > 0 ? " #" + (n + 1) : "") + " on the screen");
        return found.get(n);
    }

    private void collect(View view, String id, List<View> found) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (id.equals(idName(view)))
            found.add(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), id, found);
    }

    public String text(String id) {
        return text(id, 0);
    }

    public String text(String id, int n) {
        return ((TextView) find(id, n)).getText().toString();
    }

    public void type(String id, String text) {
        ((EditText) find(id, 0)).setText(text);
        settle(100);
    }

    /** A tap: the view, or the nearest clickable view around it, gets the click. */
    public void click(String id, int n) {
        View view = find(id, n);
        while (!view.isClickable() && view.getParent() instanceof View)
            view = (View) view.getParent();
        view.performClick();
        settle(100);
    }

    /** A fix from the GPS device. */
    public void gps(double latitude, double longitude, float speed, float bearing) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setSpeed(speed);
        fix.setBearing(bearing);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    public void back() {
        current().onBackPressed();
        settle(100);
    }

    /** Toasts shown since the last call. */
    public List<String> toasts() {
        List<String> texts = new ArrayList<>();
        List<Toast> shown = shadowOf(app).getShownToasts();
        for (; toastsSeen < shown.size(); toastsSeen++)
            texts.add(ReflectionHelpers.getField(shadowOf(shown.get(toastsSeen)), "text"));
        return texts;
    }

    /** The screen as text: the title, then each shown view that has an id or text. */
    public String screen() {
        StringBuilder out = new StringBuilder();
        for (String toast : toasts())
            out.append("toast: ").append(toast).append('\n');
        if (current() == null)
            return out.append("(no screen)\n").toString();
        out.append("== ").append(current().getClass().getSimpleName()).append(": ").append(current().getTitle()).append('\n');
        describe(current().findViewById(android.R.id.content), "", out);
        return out.toString();
    }

    private void describe(View view, String indent, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        String id = idName(view);
        String line = id == null ? "" : "[" + id + "]";
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.getTransformationMethod() == null ? text.getText() : text.getTransformationMethod().getTransformation(text.getText(), text);
            line += " " + (text.length() == 0 && text.getHint() != null ? "(" + text.getHint() + ")" : shown);
            if (view instanceof CompoundButton)
                line += ((CompoundButton) view).isChecked() ? " [on]" : " [off]";
        }
        if (!line.trim().isEmpty())
            out.append(indent).append(line.trim()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                describe(((ViewGroup) view).getChildAt(i), id == null ? indent : indent + "  ", out);
    }

    private static String idName(View view) {
        if (view.getId() == View.NO_ID || view.getId() == android.R.id.content)
            return null;
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }
}
