package com.ralralin.tap.ui;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.tap.view.GridView;
import app.test.TestRunner;
import app.ui.callback.SystemUiListener;

/**
 * Touch drawing screen: hosts a full-screen GridView, which stores result 1206 and closes this
 * screen once every cell is marked.
 */
public class SetupActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new GridView(this));
        // Hides the system bars; the listener hides them again whenever they come back.
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(5894);
        decorView.setOnSystemUiVisibilityChangeListener(new SystemUiListener(this, decorView));
        TestRunner.currentActivity = this;
    }

    @Override
    public void onDestroy() {
        TestRunner.currentActivity = null;
        super.onDestroy();
    }
}
