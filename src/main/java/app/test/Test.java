package app.test;

import java.util.ArrayList;

/**
 * One check category with its items and running counts.
 */
public abstract class Test {

    /**
     * The order of registration sets the order of TestRunner.items and which item findByCode finds
     * first.
     */
    public static final ArrayList<Test> registry = new ArrayList<>();

    static {

        registry.add(new app.checks.HardwareCategory());
        registry.add(new app.system.SystemCategory());
        registry.add(new app.sensors.SensorsCategory());
        registry.add(new network.NetworkCategory());
        registry.add(new display.DisplayCategory());
        registry.add(new app.check.telephony.TelephonyCheckGroup());
        registry.add(new checks.apps.AppsCategory());
    }

    public ArrayList<TestItem> items;
    /**
     * Set by TestRunner's internal listener after each result.
     */
    public int matchCount;
    public int totalCount;

    public abstract int getCode();

    public abstract String getLabel();

    public abstract int getWeight();

    {
        this.matchCount = 0;
        this.totalCount = 0;
    }
}
