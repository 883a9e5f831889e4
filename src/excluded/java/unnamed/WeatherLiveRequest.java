/*
 * Builds the query string for a live-weather request and parses the JSON reply into a
 * LocalWeatherLive. The parsed result is stored in weatherLive and also returned.
 */
package unnamed;

import android.content.Context;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.weather.LocalWeatherLive;
import com.amap.api.services.weather.WeatherSearchQuery;

public final class WeatherLiveRequest extends ServiceRequest {
  public LocalWeatherLive weatherLive = new LocalWeatherLive();

  @Override
  public final Object parseResponse(String str) throws AMapException {
    LocalWeatherLive live = ResponseUtils.parseLiveWeather(str);
    this.weatherLive = live;
    return live;
  }

  public WeatherLiveRequest(Context context, WeatherSearchQuery weatherSearchQuery) {
    super(context, weatherSearchQuery);
  }

  @Override
  public final String buildRequestParams() {
    StringBuffer stringBuffer = new StringBuffer();
    stringBuffer.append("output=json");
    // query comes from the superclass. The cast relies on the constructor having been given a
    // WeatherSearchQuery.
    String city = ((WeatherSearchQuery) this.query).getCity();
    // An empty city drops the parameter. Otherwise it is URL-encoded, giving
    // output=json&city=...&extensions=base&key=....
    if (!ResponseUtils.isEmpty(city)) {
      stringBuffer.append("&city=");
      stringBuffer.append(UrlCodec.encode(city));
    }
    stringBuffer.append("&extensions=base");
    // The key comes from KeyHelper for this request's context and is appended without encoding.
    stringBuffer.append("&key=" + KeyHelper.getKey(this.context));
    return stringBuffer.toString();
  }
}
