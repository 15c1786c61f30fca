/*
 * Runs the biometric check for test item CODE_1408, and holds the showPassIcon helper that the
 * other check screens also call. onCreate asks BiometricManager whether weak biometrics can
 * authenticate. On success it shows the prompt. With nothing enrolled it only shows an enrol hint.
 * On any other answer it records NOT_APPLICABLE and closes. A successful prompt tints the icon,
 * records OK and closes after TestItem.SHOW_RESULT_DELAY; retry opens the prompt again and skip
 * records SKIPPED.
 */
package com.ralralin.tap.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import app.test.TestItem;
import app.test.TestRunner;
import app.check.result.CheckResult;
import app.api.ThreadPools;

import com.ralralin.tap.R;

import java.util.concurrent.Executor;

public class tb extends AppCompatActivity {


    public TextView instructionText;
    public ImageView imageView;

    /**
     * Returns the tinted wrapper and leaves the passed drawable unchanged. colorRes is a colour
     * resource id resolved through context.
     */
    public static Drawable tintDrawable(Context context, Drawable drawable, int colorRes) {
        // Wrap our original drawable with the compat wrapper.
        Drawable wrappedDrawable = DrawableCompat.wrap(drawable);

        // We must mutate before we modify the tint since our ConstantState is shared with the other drawable.
        wrappedDrawable = wrappedDrawable.mutate();

        wrappedDrawable.setTint(context.getResources().getColor(colorRes));
        wrappedDrawable.invalidateSelf();

        return wrappedDrawable;

    }

    /**
     * Recolours the drawable the view already holds to greenok and makes the view visible. The
     * view must hold a drawable, or getDrawable returns null and the next line throws.
     */
    public static void showPassIcon(ImageView view) {
        Drawable buttonDrawable = view.getDrawable();
        // newDrawable builds a separate instance from the shared state, and mutate gives it its
        // own state. The tint therefore does not reach other users of the same image resource.
        Drawable d = buttonDrawable.getConstantState().newDrawable();

        buttonDrawable = DrawableCompat.wrap(d).mutate();


        view.setImageDrawable(null);

        buttonDrawable.setTint(view.getContext().getResources().getColor(R.color.greenok));
        buttonDrawable.invalidateSelf();

        view.setImageDrawable(buttonDrawable);
        view.setVisibility(View.VISIBLE);
        view.invalidate();


    }

    public static void reportSkip(tb activity) {
        TestRunner.instance.setResult(TestItem.CODE_1408, CheckResult.SKIPPED);
    }

    /**
     * Each call builds and shows a new prompt, so the user can try again after a cancel or error.
     */
    public static void retryAuth(tb activity) {
        activity.startBiometricAuth();
    }

    public final void startBiometricAuth() {
        // Callbacks run on the main executor, so they can touch views directly.
        Executor executor = ContextCompat.getMainExecutor(this);

        BiometricPrompt.AuthenticationCallback authenticationCallback = new BiometricPrompt.AuthenticationCallback() {

            // Errors, including the cancel button, record nothing and leave the screen open for
            // retry or skip.
            @Override
            public void onAuthenticationError(int errorCode,
                                              CharSequence errString) {
            }

            @Override
            public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {

                tb.showPassIcon(imageView);

                tb.this.reportOk();

                // The wait runs on a pool thread so the pass icon stays visible without blocking
                // the main thread. Only the finish goes back to the UI thread.
                Runnable run = new Runnable() {
                    @Override
                    public void run() {

                        try {
                            // An interruption is only logged, and the screen then closes early.
                            Thread.sleep(TestItem.SHOW_RESULT_DELAY);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        Runnable run = new Runnable() {
                            @Override
                            public void run() {
                                tb.this.finish();
                            }
                        };

                        tb.this.runOnUiThread(run);
                    }
                };

                ThreadPools.executor.execute(run);
            }

            @Override
            public void onAuthenticationFailed() {
                // After a rejected attempt the prompt stays open for another try, so only a toast
                // is shown and no result is recorded.
                Toast.makeText(getApplicationContext(), "Authentication failed", Toast.LENGTH_SHORT).show();
            }
        };

        BiometricPrompt biometricPrompt = new BiometricPrompt(this, executor, authenticationCallback);
        // A prompt that does not allow the device credential needs negative button text, or
        // build() throws.
        BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle(getResources().getString(R.string.checkbiometric))
                .setSubtitle(getResources().getString(R.string.useyourbiometricfingerprintcredential))
                .setNegativeButtonText(getResources().getString(R.string.cancel))
                .build();

        biometricPrompt.authenticate(promptInfo);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_test_bio);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.white));

        imageView = (ImageView) findViewById(R.id.imageView);

        Button skipButon = (Button) findViewById(R.id.buttonSkip);
        skipButon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportSkip(tb.this);
                tb.this.finish();
            }
        });

        Button retryButon = (Button) findViewById(R.id.buttonRepeat);
        retryButon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retryAuth(tb.this);
            }
        });


        instructionText = findViewById(R.id.test_instruction);
        boolean canAuthenticate = false;

        BiometricManager biometricManager = BiometricManager.from(this);
        int result = biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK);

        // Three outcomes. With none enrolled the screen stays open with a hint and no result.
        // Success starts the prompt. Any other code, such as no hardware, falls through to not
        // applicable below.
        if (result == BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED) {
            instructionText.setText(R.string.pleaseenrollatleastonefingerprint);
        } else if (result == BiometricManager.BIOMETRIC_SUCCESS) {

            canAuthenticate = true;
            instructionText.setText(R.string.pleaseuseyourbiometriccridential);
        }


        if (canAuthenticate) {
            startBiometricAuth();
        } else if (result != BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED) {
            // finish only schedules the close, so onCreate goes on to set currentActivity, and
            // onDestroy later clears it.
            reportUnavailable();
            finish();
        }

        TestRunner.currentActivity = this;
    }

    private void reportOk() {
        TestRunner.instance.setResult(TestItem.CODE_1408, CheckResult.OK);
    }

    public final void reportUnavailable() {
        TestRunner.instance.setResult(TestItem.CODE_1408, CheckResult.NOT_APPLICABLE);
    }

    @Override
    public void onDestroy() {
        TestRunner.currentActivity = null;
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
