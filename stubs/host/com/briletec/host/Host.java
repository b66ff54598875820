package com.briletec.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.briletec.service.SipService;
import com.lormelia.control.ProntoSharedPreference;
import com.lormelia.control.Utils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The host's part, what Android and the operator give Pronto on a device, under Robolectric:
 * the operator's servers (OperatorServer, which Utils.SETTINGS_URL is pointed at), the phone's
 * contacts (ContactsStandIn), the binding of SipService, a device id, and an activity manager that
 * launches the activities Pronto starts and goes back when one finishes. It prints the screen
 * (activity, texts, dialog, toast) and runs the start's commands.
 */
public class Host {

    public final Application app = RuntimeEnvironment.getApplication();
    public final OperatorServer server;
    public final List<Intent> opened = new ArrayList<Intent>();
    private final List<ActivityController<? extends Activity>> stack =
            new ArrayList<ActivityController<? extends Activity>>();
    private Toast lastToast;

    public Host() throws IOException, ReflectiveOperationException {
        server = OperatorServer.start();
        Utils.SETTINGS_URL = server.settingsUrl();
        // a new device: the app's preferences start empty (the singleton outlives a Robolectric app)
        Field instance = ProntoSharedPreference.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        ProntoSharedPreference.initializeInstance(app);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        Robolectric.setupContentProvider(ContactsStandIn.class, ContactsContract.AUTHORITY);
        Intent bind = new Intent("com.briletec.service.SipService").setPackage(app.getPackageName());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, SipService.class),
                Robolectric.setupService(SipService.class).onBind(bind));
    }

    public void addContact(String name, String... numbers) {
        ContentValues contact = new ContentValues();
        contact.put(Contacts.DISPLAY_NAME, name);
        String id = app.getContentResolver().insert(Contacts.CONTENT_URI, contact).getLastPathSegment();
        for (String number : numbers) {
            ContentValues phone = new ContentValues();
            phone.put(Phone.CONTACT_ID, id);
            phone.put(Phone.NUMBER, number);
            app.getContentResolver().insert(Phone.CONTENT_URI, phone);
        }
    }

    /** Starts the manifest's launcher activity, as the phone's launcher does. */
    public Activity launch() throws ClassNotFoundException {
        start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        final Activity splash = top();
        await(() -> top() != splash);
        settle();
        return top();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Runs the app's looper and background work for a while, and follows its activity starts. */
    public void settle() throws ClassNotFoundException {
        await(() -> false);
    }

    /** Like settle, but stops as soon as the condition holds; says whether it did. */
    public boolean await(BooleanSupplier condition) throws ClassNotFoundException {
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            follow();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return false;
    }

    private void follow() throws ClassNotFoundException {
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            start(next);
        }
        while (top() != null && top().isFinishing()) {
            stack.remove(stack.size() - 1).pause().stop().destroy();
            if (top() != null) {
                stack.get(stack.size() - 1).restart().resume();
            }
        }
    }

    private void start(Intent intent) throws ClassNotFoundException {
        ComponentName component = intent.getComponent();
        if (component == null || !component.getPackageName().equals(app.getPackageName())) {
            opened.add(intent);
            System.out.println("(opens another app: " + intent.getAction() + " " + intent.getData() + ")");
            return;
        }
        Class<? extends Activity> type = Class.forName(component.getClassName()).asSubclass(Activity.class);
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int i = 0; i < stack.size(); i++) {
                if (type.isInstance(stack.get(i).get())) {
                    while (stack.size() > i) {
                        stack.remove(stack.size() - 1).pause().stop().destroy();
                    }
                }
            }
        }
        if (top() != null && !top().isFinishing()) {
            stack.get(stack.size() - 1).pause().stop();
        }
        stack.add(Robolectric.buildActivity(type, intent).setup());
    }

    /** The views of the screen now: the top activity's, or the showing dialog's. */
    public List<View> views() {
        List<View> views = new ArrayList<View>();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), views);
        } else if (top() != null) {
            collect(top().getWindow().getDecorView(), views);
        }
        return views;
    }

    private static void collect(View view, List<View> views) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        views.add(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                // a pager shows one page: its current one
                if (!(group instanceof ViewPager)
                        || child.getLeft() == ((ViewPager) group).getCurrentItem() * group.getWidth()) {
                    collect(child, views);
                }
            }
        }
    }

    private String idName(View view) {
        try {
            return view.getId() == View.NO_ID ? "" : app.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** The screen as text: the activity's name, then each text, field and button shown. */
    public String screen() {
        StringBuilder out = new StringBuilder();
        if (top() == null) {
            return "(Pronto has exited)";
        }
        out.append("== ").append(top().getClass().getSimpleName()).append(" ==\n");
        for (View view : views()) {
            if (view instanceof EditText) {
                EditText field = (EditText) view;
                out.append("[").append(idName(view)).append(": ").append(field.getText()).append("]");
                if (field.getError() != null) {
                    out.append(" error: ").append(field.getError());
                }
                out.append("\n");
            } else if (view instanceof Button) {
                out.append("<").append(((Button) view).getText()).append(">\n");
            } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                out.append(((TextView) view).getText()).append("\n");
            } else if (view instanceof ImageButton) {
                out.append("<").append(idName(view)).append(">\n");
            }
        }
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null && toast != lastToast) {
            lastToast = toast;
            out.append("(toast: ").append(ShadowToast.getTextOfLatestToast()).append(")\n");
        }
        return out.toString();
    }

    /** The nth (from 1) view shown whose id name, text or description is the given name. */
    public View find(String name, int nth) {
        for (View view : views()) {
            boolean text = view instanceof TextView && name.equals(((TextView) view).getText().toString());
            if ((name.equals(idName(view)) || text || name.equals(view.getContentDescription()))
                    && --nth == 0) {
                return view;
            }
        }
        throw new IllegalArgumentException("Nothing on the screen is called " + name);
    }

    /** Clicks a view, or the list item or clickable view that holds it, as a finger would. */
    public void click(String name, int nth) {
        View view = find(name, nth);
        while (!view.isClickable() && !(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        if (view.getParent() instanceof AdapterView && !view.isClickable()) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
    }

    /**
     * Runs one command of the start: type ID TEXT, click NAME, longclick NAME, page N, back. A
     * NAME is a view's id name, text or description; "NAME #N" is the Nth of that name.
     */
    public void command(String line) throws ClassNotFoundException {
        String[] words = line.trim().split("\\s+", 2);
        String name = words.length > 1 ? words[1] : "";
        int nth = 1;
        if (name.matches(".* #\\d+")) {
            nth = Integer.parseInt(name.substring(name.lastIndexOf('#') + 1));
            name = name.substring(0, name.lastIndexOf(" #"));
        }
        switch (words[0]) {
            case "type":
                String[] field = (name + " ").split(" ", 2);
                ((EditText) find(field[0], 1)).setText(field[1].trim());
                break;
            case "click":
                click(name, nth);
                break;
            case "longclick":
                find(name, nth).performLongClick();
                break;
            case "page":
                for (View view : views()) {
                    if (view instanceof ViewPager) {
                        ((ViewPager) view).setCurrentItem(Integer.parseInt(name), false);
                    }
                }
                break;
            case "back":
                top().onBackPressed();
                break;
            default:
                throw new IllegalArgumentException("Unknown command " + words[0]);
        }
        settle();
    }
}
