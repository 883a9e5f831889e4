/*
 * Callback through which a location lookup hands back its GeoResult.
 */
package unnamed;

import cn.melsania.framework.api.location.GeoResult;

public interface LocationCallback {

    void onLocationResult(GeoResult result);
}
