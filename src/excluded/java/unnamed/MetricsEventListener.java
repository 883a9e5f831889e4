/*
 * Collects per-call network timings and sizes by overriding listener callbacks, each of which
 * fills in fields of the one CallRecord this listener owns. FACTORY builds one listener per call
 * with a rising id, and the constructor fills the record from the request's URL and method. Paired
 * start and end callbacks for DNS, connect, TLS and the whole call store
 * SystemClock.elapsedRealtimeNanos() values, so a duration is the difference between two fields.
 * Header and body callbacks store byte counts. The record goes to MetricsReporter when the call
 * ends, when it fails with a non-interrupt error, or when a connect attempt fails.
 */
package unnamed;

import android.os.SystemClock;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.Protocol;

public class MetricsEventListener extends EventListener {

  /**
   * getAndIncrement on the shared AtomicLong gives each created listener a distinct id starting at
   * 1, even when calls are created on several threads at once.
   */
  public static final Factory FACTORY = new Factory() {
    public final AtomicLong nextId = new AtomicLong(1L);

    @Override
    public EventListener create(Call call) {
      long id = nextId.getAndIncrement();
      Request request = call.request();
      return new MetricsEventListener(id, request);
    }
  };

  public final CallRecord record;

  public MetricsEventListener(long id,
      Request request) {
    final HttpUrl url = request.url();
    final String scheme = url.scheme();
    final String host = url.host();
    final int port = url.port();
    final String path = url.h();
    final String method = request.method();
    // The record's label is the scheme and host joined with "://", without port or path, so calls
    // to one origin share a label.
    record = new CallRecord(id, scheme + "://" + host);

    record.scheme = scheme;
    record.host = host;
    record.port = port;
    record.path = path;
    record.method = method;
  }

  /**
   * A null address stores the marker "empty". Otherwise the address text plus a trailing newline
   * replaces any earlier value, so only the last connected address is kept.
   */
  public void setAddress(final InetSocketAddress address) {
    if (address == null) {
      record.address = "empty";
      return;
    }

    StringBuilder builder = new StringBuilder();
    if (address != null) {
      builder.append(address.toString()).append("\n");
    }

    record.address = builder.toString();
  }

  @Override
  public void callEnd(Call call) {
    super.callEnd(call);
    record.callEndNanos = SystemClock.elapsedRealtimeNanos();
    MetricsReporter.getInstance()
        .report(record);
  }

  @Override
  public void callFailed(Call call, IOException ioe) {
    super.callFailed(call, ioe);
    // An InterruptedIOException, which includes socket timeouts, ends the method before the end
    // time is stamped, so such calls are never reported from here.
    if (ioe instanceof InterruptedIOException) {
      return;
    }
    record.callEndNanos = SystemClock.elapsedRealtimeNanos();
    record.callException = ioe;
    MetricsReporter.getInstance()
        .report(record);
  }

  @Override
  public void callStart(Call call) {
    super.callStart(call);
    record.callStartNanos = SystemClock.elapsedRealtimeNanos();
  }

  @Override
  public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy,
      Protocol protocol) {
    super.connectEnd(call, inetSocketAddress, proxy, protocol);
    record.connectEndNanos = SystemClock.elapsedRealtimeNanos();
    // Only the first non-null proxy is kept, so later connect attempts on other routes do not
    // overwrite it.
    if (record.proxy == null) {
      record.proxy = proxy;
    }
    setAddress(inetSocketAddress);
  }

  @Override
  public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy,
      Protocol protocol,
      IOException ioe) {
    super.connectFailed(call, inetSocketAddress, proxy, protocol, ioe);
    record.connectException = ioe;
    if (inetSocketAddress != null) {
      String domain = "";
      String realAddress = "InetAddress is null";
      try {
        domain = inetSocketAddress.getHostName();
        InetAddress inetAddress = inetSocketAddress.getAddress();
        if (inetAddress != null) {
          realAddress = inetAddress.getHostAddress();
        }
      } catch (Throwable e) {
        e.printStackTrace();
        XlogHelper.logDebug("Traffic", e);
      }
      XlogHelper.logDebug("Traffic", "Connect Failed Host:" + domain + " " + realAddress);
    }

    if (record.proxy == null) {
      record.proxy = proxy;
    }
    // Each failed connect attempt reports the record at once, with connectException set. This is
    // separate from the report that callEnd or callFailed makes later for the same record.
    MetricsReporter.getInstance()
        .report(record);
  }

  @Override
  public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
    super.connectStart(call, inetSocketAddress, proxy);
    record.connectStartNanos = SystemClock.elapsedRealtimeNanos();
    if (record.proxy == null) {
      record.proxy = proxy;
    }
  }

  @Override
  public void connectionAcquired(final Call call, final Connection connection) {
    super.connectionAcquired(call, connection);
  }

  @Override
  public void connectionReleased(final Call call, final Connection connection) {
    super.connectionReleased(call, connection);
  }

  @Override
  public void dnsEnd(Call call, String s, List<InetAddress> list) {
    super.dnsEnd(call, s, list);
    record.dnsEndNanos = SystemClock.elapsedRealtimeNanos();
  }

  @Override
  public void dnsStart(Call call, String s) {
    super.dnsStart(call, s);
    record.dnsStartNanos = SystemClock.elapsedRealtimeNanos();
  }

  @Override
  public void requestBodyEnd(Call call, long byteCount) {
    super.requestBodyEnd(call, byteCount);
    // The byte count from the callback overwrites the field, so only the most recent request body
    // size is kept.
    record.requestBodyBytes = byteCount;
  }

  @Override
  public void requestBodyStart(Call call) {
    super.requestBodyStart(call);
  }

  @Override
  public void requestHeadersEnd(Call call, Request request) {
    super.requestHeadersEnd(call, request);
    final Headers headers = request.headers();
    // Request line plus its line break, then header bytes plus the blank line: a 30-char line and
    // 200 header bytes give 30+2+200+2 = 234, which replaces the count requestHeadersStart made.
    if (headers != null) {
      //Request line + '\n\r'
      long headerLen = RequestLine.get(request, Proxy.Type.HTTP)
          .length() + 2;
      //Header, '\n\r'
      record.requestHeaderBytes = headerLen + headers.byteCount() + 2;
      // The same headers field is later overwritten in responseHeadersEnd, so after a full
      // exchange it holds the response headers.
      record.headers = headers;
    }
  }

  @Override
  public void requestHeadersStart(Call call) {
    super.requestHeadersStart(call);
    final Request request = call.request();
    if (request != null) {
      final Headers headers = request.headers();
      if (headers != null) {
        // requestHeadersEnd replaces this count with the one of the headers written.
        record.requestHeaders = headers;
        //Request line + '\n\r'
        long headerLen = RequestLine.get(request, Proxy.Type.HTTP)
            .length() + 2;
        //Header, '\n\r'
        record.requestHeaderBytes += headerLen + headers.byteCount() + 2;
      }
    }
  }

  @Override
  public void responseBodyEnd(Call call, long byteCount) {
    super.responseBodyEnd(call, byteCount);
    record.responseBodyBytes = byteCount;
  }

  @Override
  public void responseBodyStart(Call call) {
    super.responseBodyStart(call);
  }

  @Override
  public void responseHeadersEnd(Call call, Response response) {
    super.responseHeadersEnd(call, response);
    // Status line size is protocol text, space, code digits, space, reason, CRLF, then header
    // bytes and the closing CRLF. For "HTTP/1.1", 200, "OK" and 100 header bytes, that gives
    // 8+1+3+1+2+2+100+2 = 119.
    record.responseCode = response.code();
    final Headers headers = response.headers();
    if (headers != null) {
      long statusLine =
          response.protocol() //Protocol
              .toString()
              .length() + 1
              + String.valueOf(response.code()).length() + 1
              + response.message().length()
              + 2 //"\n\r"
              + headers.byteCount()
              + 2L;//"\n\r"
      record.responseHeaderBytes = statusLine;
      record.headers = headers;
    }
  }

  @Override
  public void responseHeadersStart(Call call) {
    super.responseHeadersStart(call);
  }

  @Override
  public void secureConnectEnd(Call call, Handshake handshake) {
    super.secureConnectEnd(call, handshake);
    // Together with secureConnectStartNanos, this gives the TLS handshake time. Both fields stay
    // unset on plain-HTTP connections, because these callbacks never fire for them.
    record.secureConnectEndNanos = SystemClock.elapsedRealtimeNanos();
  }

  @Override
  public void secureConnectStart(Call call) {
    super.secureConnectStart(call);
    record.secureConnectStartNanos = SystemClock.elapsedRealtimeNanos();
  }

}
