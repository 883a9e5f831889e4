package unnamed;

/** One video to play or preload: its URL, cache key and start position, and its media id (0 if unknown). */
public class VideoRequest
{
  private final String url;
  private final String cacheKey;
  private final long position;
  private long mediaId;

  public VideoRequest(final String url, final String cacheKey, final long position)
  {
    this.url = url;
    this.cacheKey = cacheKey;
    this.position = position;
  }

  /** The feed's video address, from its start; the unique key is the cache key. */
  public VideoRequest(final PlayerFactory.UrlItem item)
  {
    this(item.getUrl(), item.getUniqueKey(), 0L);
    mediaId = item.getMediaId();
  }

  public long getMediaId()
  {
    return mediaId;
  }

  public String getUrl()
  {
    return url;
  }

  public String getCacheKey()
  {
    return cacheKey;
  }

  public long getPosition()
  {
    return position;
  }
}
