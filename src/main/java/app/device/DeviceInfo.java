package app.device;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the four identifying strings of a device. The JSON form and the plain form set the same
 * fields.
 */
public final class DeviceInfo {
    @Deprecated
    public final String manufacturer;
    public final String marketName;
    public final String codename;
    public final String model;

    /**
     * Each getString throws JSONException when its key is missing, so all four keys are required.
     * The lookup argument is never read.
     */
    public DeviceInfo(JSONObject jsonDevice, DeviceLookup lookup) throws JSONException {
        manufacturer = jsonDevice.getString("manufacturer");
        marketName = jsonDevice.getString("market_name");
        codename = jsonDevice.getString("codename");
        model = jsonDevice.getString("model");
    }

    public DeviceInfo(String manufacturer, String marketName, String codename, String model) {
        this.manufacturer = manufacturer;
        this.marketName = marketName;
        this.codename = codename;
        this.model = model;
    }
}
