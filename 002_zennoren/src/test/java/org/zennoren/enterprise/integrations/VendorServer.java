package org.zennoren.enterprise.integrations;

import java.io.IOException;
import java.net.InetAddress;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.MockWebServer;

/**
 * A vendor API stand-in on 127.0.0.1, and an HTTP client that sends every request, whatever
 * vendor host or port the client code names, to it (as the clients that fix their vendor host do).
 */
public final class VendorServer implements AutoCloseable {
    public final MockWebServer server = new MockWebServer();
    public final OkHttpClient client;

    public VendorServer() throws IOException {
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        final HttpUrl target = server.url("/");
        client = new OkHttpClient.Builder().addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                .url(chain.request().url().newBuilder().scheme("http").host(target.host()).port(target.port()).build())
                .build())).build();
    }

    public String baseUrl() {
        final HttpUrl url = server.url("/");
        return "http://" + url.host() + ":" + url.port();
    }

    @Override
    public void close() throws IOException {
        server.shutdown();
    }
}
