/*
 * Singleton extractor factory. The no-argument method returns ContainerExtractor's instances, and
 * the URI-and-headers overload hands the work to ExtractorFactoryDefaults along with this factory.
 */
package unnamed;

import android.net.Uri;

import java.util.Map;

public final class StaticExtractorsFactory implements ExtractorFactory {

  public static final StaticExtractorsFactory INSTANCE = new StaticExtractorsFactory();

  @Override
  public final StreamExtractor[] createExtractors() {
    return ContainerExtractor.createInstances();
  }

  @Override
  public StreamExtractor[] createExtractors(Uri uri, Map responseHeaders) {
    return ExtractorFactoryDefaults.createExtractors(this, uri, responseHeaders);
  }
}
