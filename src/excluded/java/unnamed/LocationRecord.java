/*
 * Carries a location entry whose time, name and address fields are mapped by DbTable and DbColumn
 * onto table "c" columns a3, a4 and a2; the AMapLocation field itself carries no DbColumn
 * annotation.
 */
package unnamed;

import com.amap.api.location.AMapLocation;

@DbTable(name = "c")
public class LocationRecord {
    public AMapLocation location;
    @DbColumn(name = "a3", type = 5)
    public long time;
    @DbColumn(name = "a4", type = 6)
    public String name;
    @DbColumn(name = "a2", type = 6)
    public String address;

    public final AMapLocation getLocation() {
        return location;
    }

    public final void setTime(long j) {
        time = j;
    }

    public final void setLocation(AMapLocation aMapLocation) {
        location = aMapLocation;
    }

    public final void setName(String str) {
        name = str;
    }

    public final String getName() {
        return name;
    }

    public final void setAddress(String str) {
        address = str;
    }

    public final String getAddress() {
        return address;
    }

    public final long getTime() {
        return time;
    }
}
