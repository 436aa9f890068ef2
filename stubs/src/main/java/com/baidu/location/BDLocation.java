// Stand-in for the Baidu location SDK (not served): a fix, read from the setting "stub.location"
// ("latitude,longitude,name,address,city,province,country", a system property).
package com.baidu.location;

public class BDLocation {
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeServerError = 167;
    private static final String DEFAULT = "39.915168,116.403875,东长安街,北京市东城区东长安街,北京市,北京市,中国";

    private final String[] parts;

    private BDLocation(String[] parts) {
        this.parts = parts;
    }

    /** The place the setting names. */
    public static BDLocation fromSetting() {
        String[] p = System.getProperty("stub.location", DEFAULT).split(",", 7);
        return new BDLocation(p.length == 7 ? p : DEFAULT.split(",", 7));
    }

    /**
     * Only 161 or 167 can come back here, whereas the Baidu SDK also reports other fix types, such
     * as a GPS fix.
     */
    public int getLocType() {
        try {
            getLatitude();
            getLongitude();
            return TypeNetWorkLocation;
        } catch (NumberFormatException e) {
            return TypeServerError;
        }
    }

    public double getLatitude() { return Double.parseDouble(parts[0].trim()); }
    public double getLongitude() { return Double.parseDouble(parts[1].trim()); }
    public String getBuildingName() { return parts[2]; }
    public String getAddrStr() { return parts[3]; }
    public String getCity() { return parts[4]; }
    public String getProvince() { return parts[5]; }
    public String getCountry() { return parts[6]; }
}
