/*
 * Builds the network category: the constructor creates two checks, WifiTest then BluetoothTest,
 * each with this object as its runner. getLabel returns the network string.
 */
package network;

import android.content.res.Resources;

import app.test.Test;

import com.ralralin.tap.ApplicationTApp;
import com.ralralin.tap.R;

import java.util.ArrayList;

/**
 * Category grouping the network checks; getWeight returns WEIGHT and getCode returns the drawable
 * resource.
 */
public class NetworkCategory extends Test {

    static public final int WEIGHT = 2010;
    static public final int ICON = R.drawable.ic_wifi_24;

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
        String s = r.getString(R.string.network);
        return s;
    }

    /**
     * The order of the adds below is the order of the checks in items.
     */
    public NetworkCategory() {
        items = new ArrayList<>();
        items.add(new WifiTest(this));
        items.add(new BluetoothTest(this));

    }
}
