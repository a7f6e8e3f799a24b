/*
 * Stands in for the phone and the user's fingers (host code, not app code): the manifest's
 * permissions granted ("allow"), the launcher activity launched under Robolectric, started
 * activities and services followed, finished activities returning their result, and the commands
 * screen | tap ID [N [CHILD]] | hold ID [N [CHILD]] (a long press) | type ID TEXT | back | wait [MS] | shot FILE.png
 * carried out as a person's fingers on the screen, and network off | on, the phone's network lost or back. ReplSession drives it from standard input.
 */
package com.brivania.phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.StrictMode;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

public class Phone {
    /**
     * Time here is not real: each wait step advances the main looper's clock by 50 ms of app time
     * while sleeping only 20 ms, unlike a device where app time and real time pass together.
     */
    private static final long STEP = 50, REAL = 20; // app ms per wait step, real ms the other threads get

    /** One activity on the back stack: who started it and with which request code (-1: no result wanted). */
    private static final class Frame {
        final ActivityController<? extends Activity> c;
        final Activity a, from;
        final int req;
        boolean stopped;

        Frame(ActivityController<? extends Activity> c, int req, Activity from) {
            this.c = c; this.a = c.get(); this.req = req; this.from = from;
        }
    }

    private final List<Frame> stack = new ArrayList<>();
    private static final List<Phone> ON = new ArrayList<>(); // phones turned on in this JVM
    private static java.nio.file.Path storage; // the external storage of this JVM's phones
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private final Set<Object> seen = Collections.newSetFromMap(new IdentityHashMap<>()); // answered requests, told notifications
    private final StringBuilder log = new StringBuilder();
    private final Map<WebView, String> pages = new java.util.WeakHashMap<>(); // the page each WebView has loaded
    private final boolean echo;
    private Application app;
    private int toasts, startId;

    /** echo: also print what the phone shows on standard output. */
    public Phone(boolean echo) {
        this.echo = echo;
    }

    private void println(Object s) {
        log.append(s).append('\n');
        if (echo) System.out.println(s);
    }

    /** Turns the phone on: grants the manifest's permissions and launches the launcher activity. Returns what it showed. */
    public String launch() throws Exception {
        for (Phone p : new ArrayList<>(ON)) p.off();
        ON.add(this);
        int start = log.length();
        app = RuntimeEnvironment.getApplication();
        String pkg = app.getPackageName();
        PackageManager pm = app.getPackageManager();
        String[] perms = pm.getPackageInfo(pkg, PackageManager.GET_PERMISSIONS).requestedPermissions;
        if (perms != null) shadowOf(app).grantPermissions(perms);
        // One device: its external storage stays where the first phone of this JVM found it, as the app's DIR paths do.
        if (storage == null) storage = android.os.Environment.getExternalStorageDirectory().toPath();
        else ShadowEnvironment.setExternalStorageDirectory(storage);
        Gallery.install();
        if (app.getApplicationInfo().targetSdkVersion >= 24) StrictMode.class.getMethod("enableDeathOnFileUriExposure").invoke(null);
        // Sound files play for a second: Robolectric's MediaPlayer plays nothing and asks each file's length.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        try {
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
            ResolveInfo ri = pm.resolveActivity(main, 0);
            if (ri == null) throw new IllegalStateException("the manifest has no launcher activity");
            push(main.setClassName(pkg, ri.activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), -1, null);
        } catch (Throwable e) {
            fail(e);
        }
        settleAndReport();
        return log.substring(start);
    }

    /** Turns the phone off (a new launch does it to the one before): its activities and services end. */
    public void off() {
        ON.remove(this);
        while (!stack.isEmpty()) {
            Frame f = stack.remove(stack.size() - 1);
            try {
                if (!f.stopped) f.c.pause().stop();
                f.c.destroy();
            } catch (Throwable e) {
                // the activity of an earlier test may already be torn down
            }
        }
        for (ServiceController<? extends Service> sc : services.values()) {
            try {
                sc.destroy();
            } catch (Throwable e) {
                // likewise
            }
        }
        services.clear();
    }

    /** Carries out one command line (screen, tap, type, back, wait, shot) and returns what the phone showed. */
    public String run(String line) {
        int start = log.length();
        String[] w = line.trim().split("\\s+");
        try {
            run(w, line.trim());
        } catch (Throwable e) {
            fail(e);
        }
        settleAndReport();
        return log.substring(start);
    }

    private void run(String[] w, String line) throws Exception {
        switch (w[0]) {
            case "screen": {
                Object win = topWindow();
                println("> screen " + top().getClass().getName()
                        + (win instanceof Dialog ? " | dialog " : win instanceof PopupWindow ? " | popup " : "")
                        + (win instanceof Activity ? "" : win.getClass().getName()));
                print(root(win), 0);
                report();
                println("> end");
                break;
            }
            case "tap": {
                View v = find(root(topWindow()), arg(w, 1));
                if (w.length > 2) {
                    int n = (int) num(w[2]);
                    View row = row(v, n);
                    if (w.length > 3) click(find(row, w[3]));
                    else if (v instanceof AdapterView) ((AdapterView<?>) v).performItemClick(row, n, ((AdapterView<?>) v).getItemIdAtPosition(n));
                    else click(row);
                } else {
                    click(v);
                }
                println("> tapped " + line.substring(4).trim());
                break;
            }
            case "hold": {
                View v = find(root(topWindow()), arg(w, 1));
                if (w.length > 2) v = w.length > 3 ? find(row(v, (int) num(w[2])), w[3]) : row(v, (int) num(w[2]));
                if (!v.isLongClickable()) println("> (nothing listens to that press)");
                else v.performLongClick();
                println("> held " + line.substring(4).trim());
                break;
            }
            case "type": {
                View v = find(root(topWindow()), arg(w, 1));
                if (!(v instanceof EditText) || !v.isEnabled()) throw new Refused(w[1] + " is not an enabled text field");
                String[] p = line.split("\\s+", 3);
                v.requestFocus();
                ((EditText) v).setText(p.length > 2 ? p[2] : "");
                println("> typed into " + w[1]);
                break;
            }
            case "ime": {
                View v = find(root(topWindow()), arg(w, 1));
                if (!(v instanceof EditText)) throw new Refused(w[1] + " is not a text field");
                ((EditText) v).onEditorAction(((EditText) v).getImeOptions() & EditorInfo.IME_MASK_ACTION);
                println("> pressed the keyboard's action key in " + w[1]);
                break;
            }
            case "back": {
                Object win = topWindow();
                if (win instanceof PopupWindow) ((PopupWindow) win).dismiss();
                else if (win instanceof Dialog) ((Dialog) win).onBackPressed();
                else ((Activity) win).onBackPressed();
                println("> back");
                break;
            }
            case "wait": {
                long ms = w.length > 1 ? num(w[1]) : 1000;
                for (long t = 0; t < ms; t += STEP) {
                    Thread.sleep(REAL);
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(STEP, ms - t)));
                    if (!stack.isEmpty()) frame(root(topWindow()));
                    settle();
                }
                println("> waited " + ms + " ms");
                break;
            }
            case "shot": {
                View root = root(topWindow());
                Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bmp));
                File f = new File(arg(w, 1)).getAbsoluteFile();
                f.getParentFile().mkdirs();
                try (FileOutputStream out = new FileOutputStream(f)) {
                    bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                println("> wrote " + f + " " + bmp.getWidth() + "x" + bmp.getHeight());
                break;
            }
            case "network": {
                // The active network changes, then the system tells the apps that listen.
                boolean on = arg(w, 1).equals("on");
                if (!on && !w[1].equals("off")) throw new Refused("network: on or off");
                shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(on
                        ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
                        : null);
                // Only the active network and the CONNECTIVITY_ACTION broadcast change; apps that
                // listen through ConnectivityManager network callbacks are not told here, unlike
                // on a device.
                app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, !on));
                println("> network " + w[1]);
                break;
            }
            default:
                println("> unknown command: " + w[0] + " (screen, tap, hold, type, ime, back, wait, shot, network, quit)");
        }
    }

    // ---- the host's part: permissions, activities, services ----

    private void settleAndReport() {
        try {
            settle();
        } catch (Throwable e) {
            fail(e);
        }
        report();
    }

    /** Runs what is due on the main looper and follows what the app asked of the system, until calm. */
    /** What drawing a frame does for scrolling views: a ViewPager's page change moves on with the time. */
    private static void frame(View v) {
        v.computeScroll();
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) frame(((ViewGroup) v).getChildAt(i));
    }

    private void settle() throws Exception {
        for (int n = 0; n < 200; n++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!follow()) return;
        }
    }

    private boolean follow() throws Exception {
        for (Frame f : stack) {
            ShadowActivity.PermissionsRequest r = shadowOf(f.a).getLastRequestedPermission();
            // Every permission request is granted at once, as if the user always taps allow,
            // whereas a device shows a dialog that the user may deny.
            if (r != null && seen.add(r)) { // the user taps "allow"
                shadowOf(app).grantPermissions(r.requestedPermissions);
                f.a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, new int[r.requestedPermissions.length]);
                println("> allowed " + String.join(", ", r.requestedPermissions));
                return true;
            }
        }
        ShadowActivity.IntentForResult s = shadowOf(app).getNextStartedActivityForResult();
        if (s != null) {
            push(s.intent, s.requestCode, top());
            return true;
        }
        Intent in = shadowOf(app).getNextStartedService();
        if (in != null) {
            ComponentName cn = component(in, false);
            if (cn == null) throw new IllegalStateException("no service for " + in);
            String name = cn.getClassName();
            ServiceController<? extends Service> sc = services.get(name);
            if (sc == null) {
                services.put(name, sc = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), in).create());
                println("> service " + name.substring(name.lastIndexOf('.') + 1) + " started");
            }
            sc.get().onStartCommand(in, 0, ++startId);
            return true;
        }
        if ((in = shadowOf(app).getNextStoppedService()) != null) {
            ComponentName cn = component(in, false);
            ServiceController<? extends Service> sc = cn == null ? null : services.remove(cn.getClassName());
            if (sc != null) sc.destroy();
            return true;
        }
        WebView web = top() == null ? null : webView(top().getWindow().getDecorView());
        for (Dialog d : ShadowDialog.getShownDialogs()) { // or a page in a dialog of that activity
            if (web == null && d.isShowing() && ownedBy(d.getContext(), top())) web = webView(d.getWindow().getDecorView());
        }
        if (web != null && web.getUrl() != null && !web.getUrl().equals(pages.put(web, web.getUrl()))) { // the page finishes loading
            if (shadowOf(web).getWebChromeClient() != null) shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
            if (shadowOf(web).getWebViewClient() != null) shadowOf(web).getWebViewClient().onPageFinished(web, web.getUrl());
            return true;
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).a.isFinishing()) {
                pop(i);
                return true;
            }
        }
        return false;
    }

    private static WebView webView(View v) {
        if (v instanceof WebView) return (WebView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView w = webView(((ViewGroup) v).getChildAt(i));
            if (w != null) return w;
        }
        return null;
    }

    private ComponentName component(Intent in, boolean activity) {
        if (in.getComponent() != null) return in.getComponent();
        PackageManager pm = app.getPackageManager();
        ResolveInfo ri = activity ? pm.resolveActivity(in, 0) : pm.resolveService(in, 0);
        if (ri == null) return null;
        return activity ? new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name)
                : new ComponentName(ri.serviceInfo.packageName, ri.serviceInfo.name);
    }

    private void push(Intent in, int req, Activity from) throws Exception {
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(in.getAction())) return; // the "allow" dialog: answered in follow()
        ComponentName cn = component(in, true);
        boolean outside = cn == null || !cn.getPackageName().equals(app.getPackageName());
        if (outside) leave(in);
        if (req >= 0 && from != null && (Intent.ACTION_PICK.equals(in.getAction()) || android.provider.MediaStore.ACTION_IMAGE_CAPTURE.equals(in.getAction()))) {
            // The gallery app hands back its newest picture; the camera app saves a photo (that picture) where asked.
            android.net.Uri out = in.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
            // Unlike a real gallery or camera app, no UI opens: both actions return RESULT_OK at
            // once with this same newest picture, and a capture only copies it to EXTRA_OUTPUT.
            File newest = new File(android.os.Environment.getExternalStorageDirectory(), String.format("DCIM/Camera/IMG_%04d.png", Gallery.PICTURES));
            if (out != null) {
                try (java.io.OutputStream os = app.getContentResolver().openOutputStream(out)) {
                    java.nio.file.Files.copy(newest.toPath(), os);
                }
            }
            println(out != null ? "> camera: took a photo" : "> gallery: picked " + newest.getName());
            shadowOf(from).callOnActivityResult(req, Activity.RESULT_OK, out != null ? null
                    : new Intent().setData(android.content.ContentUris.withAppendedId(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Gallery.PICTURES)));
            return;
        }
        if (outside) {
            // An activity of another package is never run. If a result was asked for, it comes
            // back cancelled at once, where a device would open that app.
            println("> outside the app: " + in + (req >= 0 ? " (answers: cancelled)" : ""));
            if (req >= 0 && from != null) shadowOf(from).callOnActivityResult(req, Activity.RESULT_CANCELED, null);
            return;
        }
        Class<? extends Activity> cls = Class.forName(cn.getClassName()).asSubclass(Activity.class);
        // CLEAR_TASK and CLEAR_TOP are the only launch flags acted on here; flags such as
        // SINGLE_TOP leave the stack as on a plain start.
        if ((in.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            for (Frame f : stack) f.a.finish();
        } else if ((in.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).a.getClass() == cls) {
                    for (Frame f : stack.subList(i, stack.size())) f.a.finish();
                    break;
                }
            }
        }
        Frame prev = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (prev != null && !prev.stopped) prev.c.pause();
        task(cls); // on top from its start: what it posts meanwhile runs in the foreground
        stack.add(new Frame(Robolectric.buildActivity(cls, in).setup(), req, from));
        if (prev != null && !prev.stopped) {
            prev.c.stop();
            prev.stopped = true;
        }
        println("> started " + cls.getSimpleName());
    }

    /** What the system does to an intent that leaves the app: since Android 7, for an app that targets it, a file: uri in it ends the app. */
    private void leave(Intent in) throws Exception {
        try {
            Intent.class.getMethod("migrateExtraStreamToClipData", Context.class).invoke(in, app);
            Intent.class.getMethod("prepareToLeaveProcess", Context.class).invoke(in, app);
        } catch (java.lang.reflect.InvocationTargetException e) {
            throw (Exception) e.getCause();
        }
    }

    /** The system's running task (ActivityManager.getRunningTasks): that activity on top, none when null. */
    private void task(Class<?> top) {
        ActivityManager.RunningTaskInfo t = new ActivityManager.RunningTaskInfo();
        t.topActivity = top == null ? null : new ComponentName(app, top);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(top == null ? List.of() : List.of(t));
    }

    private void pop(int i) {
        Frame f = stack.remove(i);
        Frame prev = i == stack.size() && i > 0 ? stack.get(i - 1) : null;
        if (!f.stopped) f.c.pause();
        if (prev != null && prev.stopped) prev.c.restart();
        if (f.req >= 0 && stack.stream().anyMatch(x -> x.a == f.from)) {
            shadowOf(f.from).callOnActivityResult(f.req, shadowOf(f.a).getResultCode(), shadowOf(f.a).getResultIntent());
        }
        if (prev != null && prev.stopped) {
            prev.c.resume();
            prev.stopped = false;
        }
        if (!f.stopped) f.c.stop();
        f.c.destroy();
        println("> finished " + f.a.getClass().getSimpleName()
                + (prev != null ? ", back to " + prev.a.getClass().getSimpleName() : stack.isEmpty() ? ": no activity left" : ""));
        task(top() == null ? null : top().getClass());
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).a;
    }

    // ---- windows and views ----

    /** A showing popup or dialog of the foreground activity, else the activity itself. */
    private Object topWindow() {
        Activity a = top();
        if (a == null) throw new Refused("no activity is showing");
        PopupWindow p = shadowOf(app).getLatestPopupWindow();
        if (p != null && p.isShowing() && p.getContentView() != null && ownedBy(p.getContentView().getContext(), a)) return p;
        List<Dialog> ds = ShadowDialog.getShownDialogs();
        for (int i = ds.size() - 1; i >= 0; i--) {
            if (ds.get(i).isShowing() && ownedBy(ds.get(i).getContext(), a)) return ds.get(i);
        }
        return a;
    }

    private static boolean ownedBy(Context c, Activity a) {
        while (c instanceof ContextWrapper && !(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
        return !(c instanceof Activity) || c == a;
    }

    private static View root(Object win) {
        if (win instanceof PopupWindow) return ((PopupWindow) win).getContentView().getRootView();
        return (win instanceof Dialog ? ((Dialog) win).getWindow() : ((Activity) win).getWindow()).getDecorView();
    }

    private static boolean visible(View v) {
        return v.getVisibility() == View.VISIBLE && (v.getWidth() == 0 || v.getGlobalVisibleRect(new Rect()));
    }

    private static String idName(View v) {
        try {
            return v.getId() == View.NO_ID ? null : v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String str(CharSequence s) {
        return s == null ? "" : s.toString().replace("\n", "\\n");
    }

    private void print(View v, int d) {
        if (!visible(v)) return;
        String id = idName(v), text = v instanceof TextView ? str(((TextView) v).getText()) : "";
        if (id != null || !text.isEmpty() || v instanceof WebView) {
            StringBuilder s = new StringBuilder("  ".repeat(d)).append(id == null ? "-" : id).append(' ').append(v.getClass().getSimpleName());
            if (!text.isEmpty()) s.append(" \"").append(text).append('"');
            else if (v instanceof EditText && ((EditText) v).getHint() != null) s.append(" hint \"").append(str(((EditText) v).getHint())).append('"');
            if (v instanceof WebView) s.append(' ').append(((WebView) v).getUrl());
            if (v instanceof Checkable && ((Checkable) v).isChecked()) s.append(" [checked]");
            if (!v.isEnabled()) s.append(" [disabled]");
            println(s);
            d++;
        }
        if (!(v instanceof ViewGroup) || v instanceof WebView) return;
        ViewGroup g = (ViewGroup) v;
        for (int i = 0; i < g.getChildCount(); i++) {
            View c = g.getChildAt(i);
            int pos = g instanceof AdapterView ? ((AdapterView<?>) g).getFirstVisiblePosition() + i
                    : g instanceof RecyclerView ? ((RecyclerView) g).getChildAdapterPosition(c) : -1;
            if (pos >= 0 && visible(c)) println("  ".repeat(d) + "#" + pos);
            print(c, pos >= 0 ? d + 1 : d);
        }
    }

    /** The shown view with that id name in the tree (else any view with it). */
    private View find(View root, String name) {
        for (String pkg : new String[] {app.getPackageName(), "android"}) {
            int id = app.getResources().getIdentifier(name, "id", pkg);
            View v = id == 0 ? null : shown(root, id);
            if (id != 0 && (v != null || (v = root.findViewById(id)) != null)) return v;
        }
        throw new Refused("no view " + name + " on the screen");
    }

    private static View shown(View v, int id) {
        if (!visible(v)) return null;
        if (v.getId() == id) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = shown(((ViewGroup) v).getChildAt(i), id);
            if (f != null) return f;
        }
        return null;
    }

    /** A finger on a view that takes no clicks lands on its nearest clickable parent, or on its list row. */
    private void click(View v) {
        for (View t = v; ; t = (View) t.getParent()) {
            if (t.isClickable()) {
                if (!t.isEnabled()) throw new Refused(idName(v) + " is disabled");
                // A tap calls performClick on the nearest clickable view instead of sending touch
                // events as a finger would. Touch events are sent only when no view along the way
                // takes the click.
                if (!t.performClick() && !(t instanceof Checkable)) println("> (nothing listens to that tap)"); // a switch toggles without a listener
                return;
            }
            if (t.getParent() instanceof AdapterView) {
                AdapterView<?> a = (AdapterView<?>) t.getParent();
                int pos = a.getPositionForView(t);
                a.performItemClick(t, pos, a.getItemIdAtPosition(pos));
                return;
            }
            if (!(t.getParent() instanceof View) || t.getParent() instanceof RecyclerView) break;
        }
        if (!v.performClick() && !touch(v)) println("> (nothing listens to that tap)");
    }

    /** A finger down and up on the middle of a view that listens to touches rather than clicks. */
    private static boolean touch(View v) {
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        long t = SystemClock.uptimeMillis();
        boolean handled = false;
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent e = MotionEvent.obtain(t, t, action, at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f, 0);
            e.offsetLocation(-at[0], -at[1]);
            handled |= v.dispatchTouchEvent(e);
            e.recycle();
        }
        return handled;
    }

    private static View row(View list, int n) {
        if (list instanceof RecyclerView) {
            RecyclerView r = (RecyclerView) list;
            if (r.findViewHolderForAdapterPosition(n) == null) {
                r.scrollToPosition(n);
                relayout(r);
            }
            RecyclerView.ViewHolder h = r.findViewHolderForAdapterPosition(n);
            if (h != null) return h.itemView;
        } else if (list instanceof AdapterView) {
            AdapterView<?> a = (AdapterView<?>) list;
            if (n < a.getFirstVisiblePosition() || n > a.getLastVisiblePosition()) {
                a.setSelection(n);
                relayout(a);
            }
            View row = a.getChildAt(n - a.getFirstVisiblePosition());
            if (row != null && n < a.getCount()) return row;
        } else {
            throw new Refused(idName(list) + " is not a list");
        }
        throw new Refused("no row " + n + " in " + idName(list));
    }

    private static void relayout(View v) {
        v.measure(MeasureSpec.makeMeasureSpec(v.getWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(v.getHeight(), MeasureSpec.EXACTLY));
        v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
    }

    // ---- what the user notices besides the window ----

    private void report() {
        List<Toast> ts = shadowOf(app).getShownToasts();
        for (; toasts < ts.size(); toasts++) {
            Toast t = ts.get(toasts);
            String s = ReflectionHelpers.getField(shadowOf(t), "text");
            if (s == null && t.getView() != null) s = texts(t.getView());
            println("> toast: " + str(s));
        }
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            if (!seen.add(n)) continue;
            List<String> s = new ArrayList<>();
            for (CharSequence c : new CharSequence[] {n.extras.getCharSequence(Notification.EXTRA_TITLE),
                    n.extras.getCharSequence(Notification.EXTRA_TEXT), n.tickerText}) {
                if (c != null) s.add(str(c));
            }
            println("> notification: " + String.join(" | ", s));
        }
    }

    private static String texts(View v) {
        if (v instanceof TextView) return str(((TextView) v).getText());
        StringBuilder s = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) s.append(texts(((ViewGroup) v).getChildAt(i))).append(' ');
        return s.toString().trim();
    }

    /** A command the screen cannot carry out: told in one line, no stack trace. */
    private static final class Refused extends RuntimeException {
        Refused(String m) {
            super(m, null, false, false);
        }
    }

    private static String arg(String[] w, int i) {
        if (i >= w.length) throw new Refused(w[0] + ": missing argument");
        return w[i];
    }

    private static long num(String s) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            throw new Refused("not a number: " + s);
        }
    }

    private void fail(Throwable e) {
        if (e instanceof Refused) {
            println("> error: " + e.getMessage());
            return;
        }
        Throwable r = e;
        while (r.getCause() != null && r.getCause() != r) r = r.getCause();
        println("> error: " + e + (r != e ? " / caused by " + r : ""));
        e.printStackTrace();
    }
}
