package unnamed;

import android.net.Uri;

import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;

import java.util.List;
import java.util.Map;

/** The extractors for the app's progressive videos: the library's default set. */
public class VideoExtractorsFactory implements ExtractorsFactory
{
  private final DefaultExtractorsFactory factory = new DefaultExtractorsFactory();

  @Override
  public Extractor[] createExtractors()
  {
    return factory.createExtractors();
  }

  @Override
  public Extractor[] createExtractors(final Uri uri, final Map<String, List<String>> responseHeaders)
  {
    return factory.createExtractors(uri, responseHeaders);
  }
}
