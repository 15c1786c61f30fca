/*
 * Defines the applications category, whose only item is the ad-SDK check. getCode returns the
 * category's drawable id and getWeight the fixed value 2014.
 */
package checks.apps;

import com.ralralin.tap.ApplicationTApp;
import com.ralralin.tap.R;

import app.test.Test;

import java.util.ArrayList;

public class AppsCategory extends Test {

    @Override
    public String getLabel() {
        return ApplicationTApp.instance.getResources().getString(R.string.applications);
    }

    @Override
    public int getCode() {
        return R.drawable.ic_category_apps_24;
    }

    public AppsCategory() {
        super();
        items = new ArrayList<>();
        items.add(new AdSdkCheck(this));
    }


    @Override
    public int getWeight() {
        return 2014;
    }

}
