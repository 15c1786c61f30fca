/*
 * Groups the telephony check as a Test whose only item is one TelephonyCheckStep, labelled from
 * the telephony string resource.
 */
package app.check.telephony;

import app.test.Test;

import com.ralralin.tap.ApplicationTApp;
import com.ralralin.tap.R;

import java.util.ArrayList;

public class TelephonyCheckGroup
    extends Test
{

    /**
     * The step receives this group as its runner, so it can only be built here, once the items
     * list exists.
     */
    public TelephonyCheckGroup()
    {
        items = new ArrayList<>();
        items.add(new TelephonyCheckStep(this));
    }

    @Override
    public String getLabel()
    {
        return ApplicationTApp.instance.getResources().getString(R.string.telephony);
    }

    @Override
    public int getCode()
    {
        return R.drawable.ic_phone_24;
    }

    @Override
    public int getWeight()
    {
        return 2012;
    }
}
