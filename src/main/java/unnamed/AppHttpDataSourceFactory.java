package unnamed;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.CacheControl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Data sources that load video bytes over the shared OkHttp client, sending the shared request
 * properties; a failed open or read is told to the request's error listener. The start position
 * of each load is carried by its DataSpec.
 */
public class AppHttpDataSourceFactory implements DataSource.Factory
{
  private final OkHttpClient client;
  private final HttpDataSource.RequestProperties requestProperties;
  private final TransferListener transferListener;
  private final CacheControl cacheControl;
  private final RequestErrorListener errorListener;

  public AppHttpDataSourceFactory(final OkHttpClient client,
      final HttpDataSource.RequestProperties requestProperties,
      final long position,
      final PreloadParams params,
      final TransferListener transferListener,
      final CacheControl cacheControl,
      final RequestErrorListener errorListener)
  {
    this.client = client;
    this.requestProperties = requestProperties;
    this.transferListener = transferListener;
    this.cacheControl = cacheControl;
    this.errorListener = errorListener;
  }

  @Override
  public DataSource createDataSource()
  {
    final OkHttpSource source = new OkHttpSource();
    if (transferListener != null)
      source.addTransferListener(transferListener);
    return source;
  }

  private final class OkHttpSource extends com.google.android.exoplayer2.upstream.BaseDataSource
  {
    private Response response;
    private InputStream stream;
    private long bytesRemaining;

    OkHttpSource()
    {
      super(true);
    }

    @Override
    public long open(final DataSpec dataSpec) throws IOException
    {
      transferInitializing(dataSpec);
      final Request.Builder builder = new Request.Builder().url(dataSpec.uri.toString());
      if (requestProperties != null)
        for (final Map.Entry<String, String> header : requestProperties.getSnapshot().entrySet())
          builder.header(header.getKey(), header.getValue());
      for (final Map.Entry<String, String> header : dataSpec.httpRequestHeaders.entrySet())
        builder.header(header.getKey(), header.getValue());
      if (dataSpec.position != 0 || dataSpec.length != C.LENGTH_UNSET)
        builder.header("Range", "bytes=" + dataSpec.position + "-"
            + (dataSpec.length != C.LENGTH_UNSET ? String.valueOf(dataSpec.position + dataSpec.length - 1) : ""));
      if (cacheControl != null)
        builder.cacheControl(cacheControl);
      try
      {
        response = client.newCall(builder.build()).execute();
        if (!response.isSuccessful())
        {
          final int code = response.code();
          final Map<String, java.util.List<String>> headers = response.headers().toMultimap();
          closeResponse();
          throw new HttpDataSource.InvalidResponseCodeException(code, headers, dataSpec);
        }
        stream = response.body().byteStream();
        // A full response (200) to a ranged request is skipped up to the position.
        if (response.code() == 200 && dataSpec.position > 0 && stream.skip(dataSpec.position) != dataSpec.position)
          throw new IOException("could not skip to " + dataSpec.position);
        final long contentLength = response.body().contentLength();
        bytesRemaining = dataSpec.length != C.LENGTH_UNSET ? dataSpec.length
            : contentLength != -1 ? contentLength - (response.code() == 200 ? dataSpec.position : 0) : C.LENGTH_UNSET;
      }
      catch (final IOException e)
      {
        closeResponse();
        if (errorListener != null)
          errorListener.onError(e);
        throw e;
      }
      transferStarted(dataSpec);
      return bytesRemaining;
    }

    @Override
    public int read(final byte[] buffer, final int offset, final int length) throws IOException
    {
      if (length == 0)
        return 0;
      if (bytesRemaining == 0)
        return C.RESULT_END_OF_INPUT;
      final int toRead = bytesRemaining == C.LENGTH_UNSET ? length : (int) Math.min(length, bytesRemaining);
      final int read;
      try
      {
        read = stream.read(buffer, offset, toRead);
      }
      catch (final IOException e)
      {
        if (errorListener != null)
          errorListener.onError(e);
        throw e;
      }
      if (read == -1)
        return C.RESULT_END_OF_INPUT;
      if (bytesRemaining != C.LENGTH_UNSET)
        bytesRemaining -= read;
      bytesTransferred(read);
      return read;
    }

    @Override
    public Uri getUri()
    {
      return response != null ? Uri.parse(response.request().url().toString()) : null;
    }

    @Override
    public void close()
    {
      if (response != null)
      {
        closeResponse();
        transferEnded();
      }
    }

    private void closeResponse()
    {
      if (response != null)
        response.close();
      response = null;
      stream = null;
    }
  }
}
