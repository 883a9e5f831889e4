package unnamed;

import android.net.Uri;

/** The tag of a video's media source: the address played and the request it came from. */
public class MediaSourceTag
{
  public final Uri uri;
  public final VideoRequest request;

  public MediaSourceTag(final Uri uri, final VideoRequest request)
  {
    this.uri = uri;
    this.request = request;
  }
}
