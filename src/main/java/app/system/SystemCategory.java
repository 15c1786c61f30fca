/*
 * Groups the system checks under the system label. The constructor fills items with four checks in
 * a fixed order (system info, features, root, fingerprint), each given this category as its
 * runner.
 */
package app.system;

import com.ralralin.tap.ApplicationTApp;
import com.ralralin.tap.R;

import app.test.Test;

import java.util.ArrayList;

public class SystemCategory extends Test {

    @Override
    public String getLabel() {
        return ApplicationTApp.instance
                .getResources()
                .getString(R.string.system);
    }

    public SystemCategory() {
        items = new ArrayList<>();
        items.add(new SystemInfoCheck(this));
        items.add(new SystemFeaturesCheck(this));
        items.add(new RootCheck(this));
        items.add(new FingerprintCheck(this));
    }

    /**
     * Returns a drawable id, as the checks' getId methods do.
     */
    @Override
    public int getCode() {
        return R.drawable.ic_phone_android_24;
    }

    @Override
    public int getWeight() {
        return 2000;
    }
}
