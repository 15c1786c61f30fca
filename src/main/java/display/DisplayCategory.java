/*
 * Builds the screen category: the constructor creates four display checks, each with this object
 * as its runner, and adds them to items in a fixed order. getCode returns the category's drawable
 * resource, and getLabel returns the screen string.
 */
package display;

import android.content.res.Resources;

import app.test.Test;

import com.ralralin.tap.ApplicationTApp;
import com.ralralin.tap.R;

import java.util.ArrayList;

/**
 * Category for the screen checks; getWeight returns WEIGHT.
 */
public class DisplayCategory extends Test {

    static public final int WEIGHT = 2008;
    static public final int ICON = R.drawable.ic_display_24;


    /**
     * Returns the ICON drawable resource as the code.
     */
    @Override
    public int getCode() {
        return ICON;
    }

    @Override
    public int getWeight() {
        return WEIGHT;
    }

    @Override
    public String getLabel() {
        Resources r =  ApplicationTApp.instance.getResources();
        String s = r.getString(R.string.screen);
        return s;
    }

    /**
     * The order of the adds below is the order of the checks in items.
     */
    public DisplayCategory() {
        items = new ArrayList<>();
        items.add(new LcdColorsTest(this));
        items.add(new MultitouchTest(this));
        items.add(new TouchDrawingTest(this));
        items.add(new DefectsTest(this));
    }
}
