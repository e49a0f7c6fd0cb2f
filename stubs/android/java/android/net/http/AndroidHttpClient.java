// Stand-in for Android's removed android.net.http.AndroidHttpClient (android-all 15 has no such class).
// It hands on to a DefaultHttpClient from org.apache.httpcomponents httpclient 4.5.
package android.net.http;

import java.io.IOException;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HttpContext;

/**
 * An HttpClient for several threads at once, sending the given user agent. Like Android's, it
 * follows no redirects itself.
 */
@SuppressWarnings("deprecation")
public final class AndroidHttpClient extends CloseableHttpClient {

    private final DefaultHttpClient delegate;

    private AndroidHttpClient(DefaultHttpClient delegate) {
        this.delegate = delegate;
    }

    public static AndroidHttpClient newInstance(String userAgent) {
        // Android's newInstance also sets sixty-second connection and socket timeouts; this stub
        // sets only the user agent and redirecting, so the delegate keeps httpclient's own
        // defaults.
        DefaultHttpClient client = new DefaultHttpClient(new PoolingClientConnectionManager());
        HttpProtocolParams.setUserAgent(client.getParams(), userAgent);
        HttpClientParams.setRedirecting(client.getParams(), false);
        return new AndroidHttpClient(client);
    }

    @Override
    protected CloseableHttpResponse doExecute(HttpHost target, HttpRequest request, HttpContext context)
            throws IOException {
        return delegate.execute(target, request, context);
    }

    @Override
    public HttpParams getParams() {
        return delegate.getParams();
    }

    @Override
    public ClientConnectionManager getConnectionManager() {
        return delegate.getConnectionManager();
    }

    @Override
    public void close() {
        delegate.close();
    }
}
