package unnamed;

import java.io.IOException;

/** Told when the data source of one video request fails to load; logs the failed request. */
public class RequestErrorListener
{
  private final VideoRequest request;

  public RequestErrorListener(final VideoRequest request)
  {
    this.request = request;
  }

  public void onError(final IOException error)
  {
    XlogHelper.logError("DataSourceCache", "request failed " + (request != null ? request.getUrl() : null) + " " + error);
  }
}
