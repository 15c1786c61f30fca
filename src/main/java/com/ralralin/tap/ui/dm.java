package com.ralralin.tap.ui;

import app.test.TestItem;

import display.DefectsTest;

/**
 * Display defects screen, check 1208: the same chooser as BoxContentsActivity over the display
 * states. Like BodyStateCheck's goodStateIndex, DefectsTest.position is the last state that
 * passes; every state after it, from DefectsTest.count (cracked or burned) on included, fails.
 */
public class dm extends BoxContentsActivity {

    @Override
    public String[] labels() {
        return DefectsTest.getDisplayStateNames();
    }

    @Override
    public boolean choose(int index) {
        DefectsTest.CUR = index;
        return index <= DefectsTest.position;
    }

    @Override
    public int code() {
        return TestItem.CODE_1208;
    }
}
