/*
 * Drives the program inside Robolectric from a text script, acting as both the Unity host and the
 * player. run builds MainActivity, then for each script line calls step, settle and report in that
 * order, so each command's effects are drained and printed before the next line runs. step reads
 * the first word and then clicks or types into the top dialog, advances the looper clock, calls a
 * JavaScript-interface method on the open page, finishes the open screen, or calls SdkBridge by
 * reflection. settle polls until no HttpCallbacks thread is busy and the log stops growing, and on
 * each pass opens any activity the program started. report prints only what appeared since the
 * previous report.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.nortafen.login.ui.ROT3LoadingDialog;
import com.nortafen.ui.ROT3WebActivity;
import com.selmenix.sdklibrary.MainActivity;
import com.selmenix.sdklibrary.SdkBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;

/**
 * Plays Unity's part, and a person's, on the program hosted by Robolectric: builds MainActivity
 * (App.onCreate runs first), then runs a script one line a step and prints what Unity received,
 * the toasts and the dialog on top. The server stand-in must be running (see README).
 *
 *   mvn -q test -Dtest=UnityHostExample -Dscript=example/first-session.txt
 *
 * Script lines: an SdkBridge method with its argument, if any (Init, Login, Pay {json}, ...);
 * click NAME and type NAME TEXT on the view of that id in the dialog on top; js FUNCTION JSON for
 * the page open in ROT3WebActivity; result OK|CANCELED|CODE [extra=value ...] to end the sign-in
 * screen or page that is open; wait SECONDS. Blank lines and lines starting with # are skipped.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    /**
     * Every resource lookup, shadow query and onActivityResult call goes through this one
     * MainActivity.
     */
    private MainActivity activity;
    /**
     * Set when ROT3WebActivity is started and cleared by finishOpenScreen; js lines dereference
     * it, so a js line with no page open fails.
     */
    private ROT3WebActivity page;
    /**
     * -1 means no screen is waiting for a result; openStartedScreens stores the request code of a
     * startActivityForResult and finishOpenScreen hands it back and resets it.
     */
    private int openRequestCode = -1;
    /**
     * Cursor into ShadowLog: report scans only the entries from this index onward.
     */
    private int seenLogs;
    /**
     * Toast count already reported; only the latest text is printed, so two toasts raised by one
     * step show only the second.
     */
    private int seenToasts;

    @Test
    public void run() throws Exception {
        String script = System.getProperty("script", "example/first-session.txt");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Settling and reporting before the first line makes startup messages print ahead of any
        // script output.
        settle();
        report();
        for (String line : Files.readAllLines(Paths.get(script))) {
            // Trimming happens before the checks, so indented comment lines are skipped too.
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            step(line);
            settle();
            report();
        }
    }

    private void step(String line) throws Exception {
        // Limit 2 keeps the whole argument intact, spaces included: "Pay {\"a\": 1}" gives "Pay"
        // and the JSON.
        String[] words = line.split("\\s+", 2);
        String rest = words.length > 1 ? words[1] : "";
        switch (words[0]) {
            case "click":
                find(rest).performClick();
                break;
            case "type":
                // "type email a b" targets id "email" with text "a b"; with no text the field is
                // cleared to "".
                String[] parts = rest.split("\\s+", 2);
                ((EditText) find(parts[0])).setText(parts.length > 1 ? parts[1] : "");
                break;
            case "wait":
                // "wait 1.5" advances the main looper by 1500 ms of virtual time; background
                // threads are not sped up.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (Double.parseDouble(rest) * 1000)));
                break;
            case "js":
                String[] call = rest.split("\\s+", 2);
                // Relies on ROT3WebActivity setting a bare WebView as its content, so it is the
                // first child of the content frame.
                WebView webView = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
                Object bridge = shadowOf(webView).getJavascriptInterface(page.getIntent().getStringExtra("name"));
                // Only single-String methods can be reached: "js appleLoginReturn {...}" calls
                // appleLoginReturn with the JSON text, or with "" when none is given.
                bridge.getClass().getMethod(call[0], String.class).invoke(bridge, call.length > 1 ? call[1] : "");
                break;
            case "result":
                // Split on whitespace, so each extra=value is its own token and values cannot
                // contain spaces.
                finishOpenScreen(rest.split("\\s+"));
                break;
            default:
                // Any other first word is treated as an SdkBridge method name, matched
                // case-sensitively.
                bridge(words[0], rest);
        }
    }

    /** Calls SdkBridge the way Unity does; a returned value is printed. */
    private void bridge(String name, String argument) throws Exception {
        // The first public method with that name wins; overloads are not told apart.
        for (Method method : SdkBridge.class.getMethods()) {
            if (method.getName().equals(name)) {
                Class<?>[] types = method.getParameterTypes();
                // invoke(null, ...) requires static methods, and only the first parameter is
                // filled: int parameters are parsed ("SetLevel 3" passes 3), anything else gets
                // the raw text.
                Object result = types.length == 0 ? method.invoke(null)
                        : method.invoke(null, types[0] == int.class ? (Object) Integer.parseInt(argument) : argument);
                if (method.getReturnType() != void.class) {
                    // The value is quoted, so a null return prints as "null" in quotes.
                    System.out.println("  returned: \"" + result + "\"");
                }
                return;
            }
        }
        throw new IllegalArgumentException("no SdkBridge method " + name);
    }

    private void finishOpenScreen(String[] words) {
        if (openRequestCode < 0) {
            throw new IllegalStateException("no sign-in screen or page is open");
        }
        // OK maps to RESULT_OK (-1), CANCELED to RESULT_CANCELED (0), anything else is parsed, so
        // "result 5" delivers 5.
        int code = words[0].equalsIgnoreCase("OK") ? Activity.RESULT_OK
                : words[0].equalsIgnoreCase("CANCELED") ? Activity.RESULT_CANCELED : Integer.parseInt(words[0]);
        Intent data = null;
        // An Intent is created only for the first extra, so a bare "result OK" delivers null data;
        // "result OK token=abc flag" adds token="abc" and flag="".
        for (int i = 1; i < words.length; i++) {
            String[] pair = words[i].split("=", 2);
            data = (data == null ? new Intent() : data).putExtra(pair[0], pair.length > 1 ? pair[1] : "");
        }
        int requestCode = openRequestCode;
        // State is cleared before delivering, so if onActivityResult throws, a later result line
        // cannot resend the old request code.
        openRequestCode = -1;
        page = null;
        activity.onActivityResult(requestCode, code, data);
    }

    private View find(String idName) {
        Dialog dialog = topDialog();
        if (dialog == null) {
            throw new IllegalStateException("no dialog is open");
        }
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        if (id == 0) {
            // getIdentifier returns 0 when the app has no such id; the framework package is tried
            // next, so ids of built-in dialog layouts can be named too.
            id = activity.getResources().getIdentifier(idName, "id", "android");
        }
        View view = dialog.findViewById(id);
        if (view == null) {
            throw new IllegalArgumentException("no view " + idName + " in " + dialog.getClass().getSimpleName());
        }
        return view;
    }

    private static Dialog topDialog() {
        // Dialogs are listed in the order shown, so walking backwards finds the newest; dismissed
        // ones stay in the list and loading dialogs are skipped, so clicks reach the dialog under
        // a spinner.
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing() && !(dialogs.get(i) instanceof ROT3LoadingDialog)) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    /**
     * Runs the main looper until no request sent through HttpCallbacks is unanswered and nothing
     * more happens; the deadline outlasts HttpCallbacks' connect and read timeouts.
     */
    private void settle() throws InterruptedException {
        // Ends after 8 consecutive quiet passes (about 400 ms at 50 ms each) or after 30 s,
        // whichever comes first.
        int quiet = 0;
        int lastSize = -1;
        long deadline = System.currentTimeMillis() + 30000;
        while (quiet < 8 && System.currentTimeMillis() < deadline) {
            // Sampled before idling, so a request that ends during this pass still counts as
            // activity.
            boolean waiting = requestInFlight();
            shadowOf(Looper.getMainLooper()).idle();
            // Runs after idle, so an activity started by a callback that just ran opens in this
            // same pass.
            openStartedScreens();
            int size = ShadowLog.getLogs().size();
            // Any growth of the log resets the count: sizes 12 then 12 with nothing in flight
            // raise quiet to 1, while 12 then 13 drop it to 0.
            quiet = size == lastSize && !waiting ? quiet + 1 : 0;
            lastSize = size;
            // A real sleep lets HTTP threads, which do not run on the looper, make progress.
            Thread.sleep(50);
        }
    }

    /** A request is in flight while some live thread runs HttpCallbacks' code. */
    private static boolean requestInFlight() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                // Prefix matching also covers the anonymous Runnable class HttpCallbacks$1; idle
                // pool threads carry no such frame, so they do not count.
                if (frame.getClassName().startsWith("com.nortafen.core.http.HttpCallbacks")) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A page or sign-in screen the program started is opened, as Android would. */
    private void openStartedScreens() {
        ShadowActivity shadow = shadowOf(activity);
        // Each pass takes at most one entry from each queue; the for-result entry is preferred,
        // and anything left is taken on later passes.
        ShadowActivity.IntentForResult forResult = shadow.getNextStartedActivityForResult();
        Intent started = shadow.getNextStartedActivity();
        Intent intent = forResult != null ? forResult.intent : started;
        // Intents without an explicit component are dropped rather than opened.
        if (intent == null || intent.getComponent() == null) {
            return;
        }
        if (forResult != null) {
            openRequestCode = forResult.requestCode;
        }
        if (intent.getComponent().getClassName().equals(ROT3WebActivity.class.getName())) {
            // Built from the started intent, so onCreate reads the same url and name extras a real
            // launch would give it.
            page = Robolectric.buildActivity(ROT3WebActivity.class, intent).setup().get();
            System.out.println("  page open: " + intent.getStringExtra("url"));
        } else if (forResult != null) {
            System.out.println("  screen open: " + intent.getComponent().getShortClassName() + " (request " + forResult.requestCode + ")");
        }
    }

    private void report() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (int i = seenLogs; i < logs.size(); i++) {
            if ("Unity".equals(logs.get(i).tag) && logs.get(i).msg.contains("|OnSDKMessage|")) {
                // Limit 3 keeps everything after the second pipe: "a|OnSDKMessage|b|c" prints
                // "b|c".
                System.out.println("  Unity received: " + logs.get(i).msg.split("\\|", 3)[2]);
            }
        }
        seenLogs = logs.size();
        if (ShadowToast.shownToastCount() > seenToasts) {
            seenToasts = ShadowToast.shownToastCount();
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
        Dialog dialog = topDialog();
        // "the game" means no dialog other than a loading dialog is showing.
        System.out.println("  on top: " + (dialog == null ? "the game" : dialog.getClass().getSimpleName()));
    }
}
