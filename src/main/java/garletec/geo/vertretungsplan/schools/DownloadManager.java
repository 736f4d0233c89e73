/*
 * Fetches web pages over HTTP with the Apache client and turns the responses into text for the
 * school parsers. A caller first gets a response from one of the two download methods, plain or
 * with basic credentials, then passes it to handleRequest, which rejects any status other than 200
 * and reads the body. Each download builds its own client, so calls share no connection or
 * credential state.
 */
package garletec.geo.vertretungsplan.schools;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class DownloadManager {

    //Download Raw HTML from Website
    public HttpResponse DownloadHTML(String url, Boolean useTimeout) throws Exception {
        DefaultHttpClient httpClient = new DefaultHttpClient();
        // useTimeout is unboxed here, so it must not be null; when true, connecting may take at
        // most 5000 ms and each wait for data at most 7000 ms.
        if(useTimeout) {
            HttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, 5000);
            HttpConnectionParams.setSoTimeout(httpParameters, 7000);
            httpClient.setParams(httpParameters);
        }
        HttpGet request = new HttpGet(url);
        return httpClient.execute(request);
    }

    //Download secured HTML from Website
    public HttpResponse DownloadSecuredHTML(String url, String Username, String Password, Boolean useTimeout) throws Exception {
        DefaultHttpClient client = new DefaultHttpClient();
        if(useTimeout) {
            HttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, 5000);
            HttpConnectionParams.setSoTimeout(httpParameters, 7000);
            client.setParams(httpParameters);
        }
        HttpGet request = new HttpGet(url);

        CredentialsProvider provider = client.getCredentialsProvider();
        // Credentials are scoped to the URL's host and port in any realm; a URL without an
        // explicit port gives port -1, which AuthScope treats as any port.
        provider.setCredentials(
                new AuthScope(request.getURI().getHost(), request.getURI().getPort(), AuthScope.ANY_REALM),
                new UsernamePasswordCredentials(Username, Password));

        return client.execute(request);
    }

    //Get raw html
    public String handleRequest(HttpResponse r) throws Exception{
        int status = r.getStatusLine().getStatusCode();
        // A 404 reply, for example, throws an Exception whose message is just "404".
        if (status != HttpStatus.SC_OK)
            throw new Exception(Integer.toString(status));
        return getBodyFromResponse(r);
    }

    //Build a string from the HTML response
    public String getBodyFromResponse(HttpResponse r) throws Exception {
        InputStream is = r.getEntity().getContent();
        // The body is decoded as ISO-8859-15 and lines are joined with no separator, so "a\nb"
        // becomes "ab"; the parsers search this single unbroken string.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-15"));
        try {
            String s = reader.readLine();
            StringBuilder sb = new StringBuilder();
            while (s != null) {
                sb.append(s);
                s = reader.readLine();
            }
            is.close();
            return sb.toString();
        } finally {
            reader.close();
        }
    }
}
