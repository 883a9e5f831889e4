package unnamed;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/** The first interceptor of the video client; passes each request on unchanged. */
public class CommonInterceptor implements Interceptor
{
  @Override
  public Response intercept(final Chain chain) throws IOException
  {
    return chain.proceed(chain.request());
  }
}
