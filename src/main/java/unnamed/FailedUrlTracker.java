package unnamed;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** Remembers the video URLs whose preload failed with an I/O error. */
public final class FailedUrlTracker
{
  private static final FailedUrlTracker INSTANCE = new FailedUrlTracker();

  private final Set<String> failedUrls = Collections.synchronizedSet(new HashSet<>());

  public static FailedUrlTracker getInstance()
  {
    return INSTANCE;
  }

  public void markFailed(final String url)
  {
    failedUrls.add(url);
  }
}
