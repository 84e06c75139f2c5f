/*
 * Keeps one process-wide HTTP client whose requests carry a Basic Authorization header built from
 * stored preferences. initConfig loads the config and clears the initialized flag. The next
 * getBaseUri or getInstance call runs checkState, which picks the base URI from urlPos, rebuilds
 * the login map and drops the cached client, so getInstance builds a fresh one. The execute
 * overrides read the current login map on every request before delegating. All state is static, so
 * initConfig has to run before the first getInstance or getBaseUri call.
 */
package com.solrefen.tiira.http;

import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import com.solrefen.tiiraconfig.TiiraConfigObject;
import com.solrefen.tiiraconfig.TiiraPreferences;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class TiiraHttpClient extends DefaultHttpClient {

    static final String tag = TiiraHttpClient.class.getName();

    /**
     * Built lazily by getInstance and set back to null by checkState each time the config is
     * reapplied.
     */
    private static HttpClient httpClient;
    private static TiiraConfigObject configObject;
    private static BasicHttpContext context;

    /**
     * False means the config loaded by initConfig has not been applied yet, and checkState sets it
     * true after one pass.
     */
    private static Boolean initialized = false;

    private static String baseUri = null;

    /**
     * Holds the keys "login" and "pass", and null means requests go out without an Authorization
     * header.
     */
    private static Map<String, String> authentication = null;

    /**
     * The map replaces the current one directly, and the next checkState pass after initConfig
     * overwrites it again.
     */
    public static void setAuthentication(Map<String, String> authentication) {
		TiiraHttpClient.authentication = authentication;
	}

	public TiiraHttpClient(HttpParams params) {
        super(params);
    }

    public TiiraHttpClient(ClientConnectionManager conman, HttpParams params) {
        super(conman, params);
    }

    /**
     * Returns true only when the stored server index is not 0.
     */
    public static synchronized boolean initConfig(SharedPreferences settings) {
        configObject = TiiraPreferences.getPreferences(settings);
        initialized = false;
        return (configObject.urlPos != 0);
    }

    public static synchronized String getBaseUri() {
        checkState();
        return baseUri;
    }

    /**
     * The value holds until checkState runs again after initConfig and urlPos is 0, 1 or 2.
     */
    public static void setBaseUri(String _baseUri) {
        baseUri = _baseUri;
    }

    public static String getAuthorization() {
    	String ret;
		if (TiiraHttpClient.authentication == null) {
			ret = null;
		} else {
	    	// For example, login "u" and pass "p" give source "u:p", which is encoded to Base64
	    	// without line breaks.
	    	String source = TiiraHttpClient.authentication.get("login") + ":" + TiiraHttpClient.authentication.get("pass");
	    	Log.v(TiiraHttpClient.tag, "Using authorization");
	    	// getBytes uses the platform default charset.
	    	ret = "Basic " + Base64.encodeToString(source.getBytes(), Base64.NO_WRAP);
		}
		return ret;
    }

    private static synchronized void checkState() {
        if (!initialized) {
        	// Clearing the client here forces the next getInstance call to build a new one.
        	TiiraHttpClient.authentication = null;
        	TiiraHttpClient.httpClient = null;
            if (configObject == null) {
                Log.e(tag, "Config object not initialized.");
            } else {
                // A urlPos outside 0 to 2 matches no case and leaves baseUri unchanged.
                switch (configObject.urlPos) {
                    case 0:
                        baseUri = "http://www.tiira.fi";
                        break;
                    case 1:
                        baseUri = "http://testi.tiira.fi";
                        break;
                    case 2:
                        baseUri = "http://dev.tiira.fi";
                        break;
                }
            }
            
            // A blank or whitespace-only user leaves authentication null, so no header is sent.
            if (configObject != null && configObject.user.trim().length() > 0) {
            	TiiraHttpClient.authentication = new HashMap<String, String>();
            	TiiraHttpClient.authentication.put("login", configObject.user);
            	TiiraHttpClient.authentication.put("pass", configObject.password);
            	Log.v(tag, baseUri + ":" + configObject.user);
            } 
            // This is set even when the config object is missing, so the error is logged once and
            // not retried until initConfig clears the flag.
            initialized=true;
        }
    }

    public static synchronized HttpClient getInstance() {
        checkState();

        if (TiiraHttpClient.httpClient == null) {
            HttpParams params = new BasicHttpParams();

            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            // Request bodies and header elements are both encoded as ISO-8859-1.
            HttpProtocolParams.setContentCharset(params, "ISO8859_1");
            HttpProtocolParams.setHttpElementCharset(params, "ISO8859_1");
            // With expect-continue off, request bodies are sent without waiting for a 100 Continue
            // response.
            HttpProtocolParams.setUseExpectContinue(params, false);

            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            SSLSocketFactory sslsf = SSLSocketFactory.getSocketFactory();
            sslsf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
            registry.register(new Scheme("https", sslsf, 443));

            // The thread-safe manager lets the one shared client serve requests from several
            // threads at once.
            ClientConnectionManager manager =
                    new ThreadSafeClientConnManager(params, registry);

            TiiraHttpClient.httpClient = new TiiraHttpClient(manager, params);
        } else {
            // On reuse, pooled connections whose keep-alive time has passed are closed before the
            // client is handed out.
            TiiraHttpClient.httpClient.getConnectionManager().closeExpiredConnections();
        }

        return TiiraHttpClient.httpClient;
    }

    
    /**
     * One context is created on the first call and shared by all callers, and checkState never
     * resets it.
     */
    public static synchronized HttpContext getContext() {
        if (context == null) {
            context = new BasicHttpContext();
        }

        return context;
    }

    @Override
    public <T> T execute(HttpUriRequest request, ResponseHandler<? extends T> responseHandler) throws IOException, ClientProtocolException {
    	// The header is rebuilt on every call, so changed credentials apply to the next request
    	// without rebuilding the client, and setHeader replaces any existing Authorization header.
    	String auth = TiiraHttpClient.getAuthorization();
    	if (auth != null){
    		request.setHeader("Authorization", auth);
    	}
    	return super.execute(request, responseHandler);
    }

	@Override
	public <T> T execute(HttpUriRequest request,
			ResponseHandler<? extends T> responseHandler, HttpContext context)
					throws IOException, ClientProtocolException {
		// This overload does the same with a caller-supplied context.
		String auth = TiiraHttpClient.getAuthorization();
    	if (auth != null){
    		request.setHeader("Authorization", auth);
    	}
		return super.execute(request, responseHandler, context);
	}
  
}
