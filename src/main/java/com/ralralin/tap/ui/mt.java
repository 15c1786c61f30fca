package com.ralralin.tap.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.tap.view.TouchTestView;
import app.test.TestRunner;

/**
 * Multitouch screen: hosts a full-screen TouchTestView, which stores result 1204 and closes this
 * screen once every target is touched.
 */
public class mt extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new TouchTestView(this));
        TestRunner.currentActivity = this;
    }

    @Override
    public void onDestroy() {
        TestRunner.currentActivity = null;
        super.onDestroy();
    }
}
