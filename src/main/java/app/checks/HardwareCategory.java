/*
 * Groups the sixteen hardware checks into one category, each created with this category as its
 * runner. The list order is the insertion order in the constructor, so moving a line moves that
 * check within items.
 */
package app.checks;

import app.test.Test;
import app.test.TestItem;

import com.ralralin.tap.ApplicationTApp;
import com.ralralin.tap.R;

import java.util.ArrayList;

public class HardwareCategory extends Test {

    @Override
    public String getLabel() {
        return ApplicationTApp.instance.getResources().getString(R.string.hardware);
    }

    @Override
    public int getCode() {
        // Returns a drawable resource id, not a numeric check code like the ones its items return
        // from getCode.
        return R.drawable.ic_chip_24;
    }

    public HardwareCategory() {
        super();
        items = new ArrayList<TestItem>();


        items.add(new VibrationTest(this));
        items.add(new FlashlightTest(this));
        items.add(new InfraredTest(this));
        items.add(new BatteryCheck(this));

        items.add(new SpeakerMicTest(this));
        items.add(new ChargingTest(this));
        items.add(new HeadphoneJackTest(this));

        items.add(new VolumeButtonsTest(this));
        items.add(new HomeButtonTest(this));
        items.add(new BlockButtonCheck(this));

        items.add(new InternalStorageTest(this));
        items.add(new SdCardTest(this));

        items.add(new FrontCameraTest(this));
        items.add(new BackCameraCheck(this));
        items.add(new BoxContentsCheck(this));
        items.add(new BodyStateCheck(this));
    }

    @Override
    public int getWeight() {
        return 2004;
    }
}
