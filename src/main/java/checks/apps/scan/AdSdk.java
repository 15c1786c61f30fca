/*
 * Lists ad SDKs, each tied to one text pattern; per the enum's own note, a component counts as
 * using an SDK when its class name contains that pattern.
 */
package checks.apps.scan;

/**
 * Known ad SDKs; a component whose class name contains pattern uses that SDK.
 */
public enum AdSdk {
    TAd("com.skplanet.tad"),
    Adam("net.daum.adam"),
    AdMob("com.google.ads"),
    AdMobService("com.google.android.gms.ads"),
    Dawin("dawin"),
    InMobi("com.inmobi"),
    Adlib("com.mocoplex.adlib"),
    AppLift("com.applift"),
    TapJoy("com.tapjoy"),
    MillennialMedia("com.millennialmedia"),
    AppFlood("com.appflood"),
    MoPub("com.mopub"),
    ShallWeAd("shallwead"),
    Mojise("mojise"),
    AirPush("com.airpush"),
    LeadBolt("com.Leadbolt"),
    Moolah("moolah"),
    SendDroid("com.senddroid"),
    AppLovin("com.applovin"),
    Appboy("com.appboy"),
    Amazon("com.amazon.device.ads");

    /**
     * Some patterns are full package prefixes and others are bare words such as "dawin" or
     * "moolah", so those bare words match wherever they appear in a name.
     */
    public final String pattern;

    AdSdk(String pattern) {
        this.pattern = pattern;
    }
}
