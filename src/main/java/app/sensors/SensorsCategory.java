/*
 * Builds the sensors category: the constructor creates each sensor check with this object as its
 * runner and adds it to items in a fixed order. getCode returns the category's drawable resource,
 * and getLabel returns the sensors string.
 */
package app.sensors;

import android.content.res.Resources;

import app.test.Test;

import com.ralralin.tap.ApplicationTApp;
import com.ralralin.tap.R;

import java.util.ArrayList;

/**
 * Category for the hardware sensor checks; getWeight returns WEIGHT.
 */
public class SensorsCategory extends Test {

    static public final int WEIGHT = 2001;
    static public final int ICON = R.drawable.ic_sensors_24;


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
        String s = r.getString(R.string.sensors);
        return s;
    }

    /**
     * The order of the adds below is the order of the checks in items. The checks whose
     * constructors are shown here store this category as their runner.
     */
    public SensorsCategory() {
        items = new ArrayList<>();
        items.add(new ProximityCheck(this));
        items.add(new LightTest(this));
        items.add(new GravitySensorTest(this));
        items.add(new PressureCheck(this));
        items.add(new GyroscopeTest(this));
        items.add(new MagneticCheck (this));
        items.add(new AccelerometerTest(this));
        items.add(new GpsTest (this));
    }
}
