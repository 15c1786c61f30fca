package app.device;

/**
 * The lookup a DeviceInfo is read for; DeviceInfo takes it but reads none of it.
 */
public class DeviceLookup {
}
