/*
 * Collects the display size, the current language and the static fields of Build and Build.VERSION
 * as "name : value" lines, returned as the detail list of an OkResult. run adds the screen and
 * language lines first, then passes each declared field of the two classes to describeField. Each
 * field has its own catch, so a failing field drops only its own line. A "\r\n" entry separates
 * the two groups, and only a failure outside the field loops gives an ErrorResult.
 */
package app.system;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import app.check.result.CheckResult;
import app.check.result.ErrorResult;
import app.check.result.OkResult;
import app.test.TestItem;
import app.test.TestListener;

import com.ralralin.tap.ApplicationTApp;
import com.ralralin.tap.R;

import f.a.a.a.b_2;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

public class SystemInfoCheck extends TestItem {
    public SystemInfoCheck(SystemCategory runner) {
        this.runner = runner;
    }

    @Override
    public int getId() {
        return R.drawable.ic_assignment_24;
    }


    @Override
    public int getCode() {
        return 1402;
    }

    @Override
    public String getTitle() {
        return ApplicationTApp.instance.getResources().getString(R.string.systeminfod);
    }

    @Override
    public String getKey() {
        return ApplicationTApp.instance.getResources().getString(R.string.systeminfo);
    }

    @Override
    public void run(TestListener listener) {


        status = CheckResult.WAITING;
        listener.onProgress(this, status);
        ApplicationTApp app = ApplicationTApp.instance;

        try {
            ArrayList<String> result = new ArrayList<>();

            DisplayMetrics displayMetrics = new DisplayMetrics();

            WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);

            // Fills widthPixels and heightPixels in pixels for the default display.
            wm.getDefaultDisplay().getMetrics(displayMetrics);

            int width = displayMetrics.widthPixels;
            int height = displayMetrics.heightPixels;

            result.add("Current width : " + width);
            result.add("Current height : " + height);

            int sdkVersionInt = android.os.Build.VERSION.SDK_INT;
            Configuration config = app.getResources().getConfiguration();
            // From API 24 the first locale of the configuration's list is used; older releases
            // offer only the single config.locale.
            String currentLanguage = sdkVersionInt >= android.os.Build.VERSION_CODES.N ? config.getLocales().get(0).getLanguage() : config.locale.getLanguage();

            result.add("Current language : " + currentLanguage);
            for (Field f : Build.class.getDeclaredFields()) {
                try {
                    // Instance fields are filtered out because describeField reads values with
                    // f.get(null), which works only for static fields.
                    if (Modifier.isStatic(f.getModifiers())) {
                        // Example: Build.MODEL gives "Build.MODEL : " followed by its value passed
                        // through b_2.a.
                        result.add(describeField("Build.", f));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            result.add("\r\n");


            // Fields here get the prefix "Build.VERSION."; SDK_INT, an int, goes through the last,
            // generic branch of describeField.
            for (Field f : Build.VERSION.class.getDeclaredFields()) {
                try {
                    if (Modifier.isStatic(f.getModifiers())) {
                        result.add(describeField("Build.VERSION.", f));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            String resultdesc = app.getString(R.string.done);
            status = new OkResult(resultdesc, result);
            listener.onResult(this, status);

        } catch (Exception e) {
            status = new ErrorResult(e);
            listener.onResult(this, status);

        }

    }


    // Formats a static field as "prefix + name : value"
    public static String describeField(String prefix, Field f) {
        // The runtime type of the value picks the branch: String, String[], Boolean, or anything
        // else through toString. Every failure is rethrown, so the method either returns one line
        // or throws.
        try {
            // A private field throws IllegalAccessException here; the catch passes it on, so the
            // caller skips the field.
            Object value = f.get(null);
            if (value instanceof String) {
                String fieldName = prefix.length() == 0 ? f.getName() : prefix + f.getName();
                String fieldTextValue = b_2.a((String) value);
                // From API 26 apps usually see SERIAL as "unknown"; Build.getSerial then throws
                // SecurityException without phone-state permission, and the field is skipped.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && f.getName().equals("SERIAL") && (fieldTextValue == null || fieldTextValue.equals("unknown") || fieldTextValue.equals("UNKNOWN")))
                    fieldTextValue = Build.getSerial();
                return fieldName + " : " + fieldTextValue;
            } else if (value instanceof String[]) {
                String fieldName = prefix.length() == 0 ? f.getName() : prefix + f.getName();
                String[] array = ((String[]) value);
                String fieldTextValue = "";
                for (String s : array) {
                    // Each element is followed by "; ", so {"arm64-v8a", "armeabi-v7a"} becomes
                    // "arm64-v8a; armeabi-v7a; ", and an empty array gives an empty value.
                    fieldTextValue = fieldTextValue + s + "; ";
                }
                return fieldName + " : " + fieldTextValue;
            } else if (value instanceof Boolean) {
                String fieldName = prefix.length() == 0 ? f.getName() : prefix + f.getName();
                // Booleans print as true or false and skip b_2.a.
                String fieldTextValue = value.toString();

                return fieldName + " : " + fieldTextValue;
            } else {

                String fieldName = prefix.length() == 0 ? f.getName() : prefix + f.getName();
                // A static field holding null reaches this branch and throws on toString, so it is
                // skipped as well.
                String fieldTextValue = b_2.a(value.toString());

                return fieldName + " : " + fieldTextValue;
            }


        } catch (Exception e) {
            e.printStackTrace();
            // Wrapping turns any failure into one unchecked type, which run's per-field catch
            // absorbs, skipping that field.
            throw new IllegalStateException(e);
        }

    }


}
