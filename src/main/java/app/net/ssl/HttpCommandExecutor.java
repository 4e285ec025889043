/*
 * Sends one HTTP request per execute call and turns every thrown failure into a NetworkException.
 * execute builds the address from the base URL stored by cancelRequest and the request id, and
 * opens a connection from the registry's HttpConnection. It then runs prepareRequestBody (method
 * and length), then applyHeaders, then either writeRequestBody or connect, and readResponse turns
 * the status, session cookie and body into an HttpResponse. Redirects are disabled so that 302 and
 * 303 answers reach readResponse. A refused certificate that the user accepts in
 * confirmCertificate leads to the same options being executed again.
 */
package app.net.ssl;

import app.http.HttpTransport;
import app.http.NetworkException;
import app.session.Logger;
import app.session.ServiceRegistry;
import app.transport.CertificateVerifier;
import app.transport.HttpConnection;
import app.transport.StatusProvider;
import app.transport.UserSettings;

import android.os.Looper;
import android.util.Log;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.CountDownLatch;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.SSLHandshakeException;

public class HttpCommandExecutor extends HttpTransport
{
    private String            baseUrl;
    /**
     * Sent as User-Agent on every request, so it starts empty rather than null.
     */
    private String            userAgent = "";
    /**
     * Registry that supplies the HttpConnection factory, StatusProvider, UserSettings and
     * CertificateVerifier.
     */
    private ServiceRegistry context;

    public HttpCommandExecutor(ServiceRegistry services)
    {
        this.context = services;
    }

    /**
     * Statuses below 400 read the normal stream, unzipped when it is gzip-encoded. Other statuses
     * read the error stream. Either body is copied only into options.outputStream. A 302 or 303
     * returns before any body or cookie is read.
     */
    private HttpResponse readResponse(HttpConnection conn, ExecuteOptions options) throws IOException
    {
        HttpResponse response = new HttpResponse();
        response.setStatusCode(conn.getResponseCode());
        InputStream webStream = null;
        if (response.getStatusCode() < 400)
        {
            if (response.getStatusCode() == 302)
            {
                // For 302 the Location header goes back to the caller through options.contentType,
                // not through the response.
                options.contentType = conn.getHeaderField("Location");
                return response;
            }
            if (response.getStatusCode() == 303)
            {
                // For 303 the Location header becomes the response URL.
                response.setUrl(conn.getHeaderField("Location"));
                return response;
            }

            // The JSESSIONID value is taken only when the request has followRedirects set, and it
            // lands in the response body.
            if (options.request != null && options.request.followRedirects)
                extractSessionCookie(response, conn);

            webStream = conn.getInputStream();

            if ("gzip".equals(conn.getContentEncoding()))
            {
                webStream = new GZIPInputStream(webStream);
            }
        }
        else
        {
            webStream = conn.getErrorStream();
        }
        // An error answer without a body has no error stream.
        if (webStream != null)
        {
            copyResponseBody(options, webStream, conn);
            webStream.close();
        }

        return response;
    }

    /**
     * Maps a handshake failure by its cause. PinFailureException passes the server's SHA-1
     * fingerprint into SSL_ERROR, PinVerificationException (a pin mismatch) gives
     * SSL_INVALID_PUBLIC_KEY, and any other cause gives plain SSL_ERROR.
     */
    private NetworkException toHttpException(SSLHandshakeException
        e)
    {
        if (e.getCause() instanceof PinFailureException)
        {
            PinFailureException pfe = (PinFailureException) e.getCause();
            return new NetworkException(NetworkException.NetworkErrorType.SSL_ERROR,
                pfe.getActualFingerprint());
        }
        else if (e.getCause() instanceof PinVerificationException)
        {
            return new NetworkException(
                NetworkException.NetworkErrorType.SSL_INVALID_PUBLIC_KEY);
        }
        return new NetworkException(NetworkException.NetworkErrorType.SSL_ERROR);
    }

    // Asks the user on the screen (StatusProvider) about a refused certificate; this worker thread
    // waits for the answer. An accepted one becomes the allowed thumbprint, so this call is retried
    // and later calls and WebViews trust it.
    private boolean confirmCertificate(SSLHandshakeException e)
    {
        StatusProvider prompt = context.get(StatusProvider.class);
        // The ...AndWait prompts block the calling thread. They are skipped, with the certificate
        // refused, when no prompt is registered or when this runs on the main looper.
        if (prompt == null || Looper.myLooper() == Looper.getMainLooper())
        {
            return false;
        }
        // A pin mismatch can't be overridden: the user only sees the error, and the call fails.
        if (e.getCause() instanceof PinVerificationException)
        {
            prompt.showCertificateErrorAndWait();
            return false;
        }
        if (!(e.getCause() instanceof PinFailureException))
        {
            return false;
        }
        String fingerprint = ((PinFailureException) e.getCause()).getActualFingerprint();
        // Acceptance needs both a fingerprint from the refused leaf and a positive answer from the
        // user.
        if (fingerprint == null || !prompt.showCertificateErrorWithActionAndWait())
        {
            return false;
        }
        // Storing the fingerprint in both places lets a CertificateVerifier such as
        // PinningTrustManager accept that leaf, through its chain and hostname fallbacks, when
        // execute retries.
        context.get(UserSettings.class).setAllowedThumbprint(fingerprint);
        context.get(CertificateVerifier.class).setExpectedFingerprint(fingerprint);
        return true;
    }

    /**
     * Sets Content-Type from the request's body type, then the fixed headers, then a session
     * cookie. options.boundary must not be null, because its length is read. A non-empty value is
     * sent as the JSESSIONID cookie.
     */
    private void applyHeaders(ExecuteOptions options, HttpConnection conn)
    {
        if (options.request != null) {
            if (options.request.method == BodyType.STREAM) {
                conn.setChunkedStreamingMode(0);
            }

            if (options.request.method == BodyType.XML) {
                conn.setRequestProperty("Content-Type", "text/xml");
            } else if (options.request.method == BodyType.URLENCODE) {
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            } else if (options.request.method == BodyType.MULTIPART_FORM_DATA) {
                // This boundary must match the delimiter lines written by buildMultipartBody and
                // writeRequestBody. Those lines add a leading "--" to it.
                conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=----MobileBoundaryRRD29pvBCUWyLIg");
            }
        }
        conn.addRequestProperty("User-Agent", this.userAgent);
        conn.setRequestProperty("Origin", "file://");
        conn.setRequestProperty("X-Requested-With", "XMLHttpRequest");
        conn.setRequestProperty("Accept-Language", "en-US");
        conn.setRequestProperty("Accept-Charset", "utf-8");
        if (options.boundary.length() > 0)
        {
            conn.setRequestProperty("Cookie", "JSESSIONID=" + options.boundary);
        }

    }

    /**
     * Streams the body into options.outputStream in reads of up to 32 KiB and reports
     * (Content-Length, bytes so far) after each read. With no output stream the body is left
     * unread.
     */
    private void copyResponseBody(ExecuteOptions options, InputStream webStream, HttpConnection conn) throws IOException
    {
        if (options.outputStream != null)
        {
            String line = conn.getHeaderField("Content-Length");
            // A missing Content-Length reports a total of -1. A non-numeric one throws
            // NumberFormatException, which execute reports as INTERNAL_ERROR.
            long contentLength = line != null ? Long.valueOf(line)
                    : -1;

            int len = 0;
            final byte[] buf = new byte[32768];

            long p = 0;
            while ((len = webStream.read(buf, 0, buf.length)) > 0)
            {
                p += len;
                if (null != options.progressListener)
                    options.progressListener.onProgress(contentLength, p);

                options.outputStream.write(buf, 0, len);
            }
        }
    }

    /**
     * Takes the first header value that contains JSESSIONID and stores the text between its first
     * '=' and its first ';' (or its end) as the response body. For example, "JSESSIONID=abc123;
     * Path=/" yields "abc123".
     */
    private void extractSessionCookie(HttpResponse response, HttpConnection conn)
    {
        List<String> headerValues = conn.getHeaderValues("Set-Cookie");

        // When there is no Set-Cookie header, the values of a header named JSESSIONID are searched
        // instead.
        if (headerValues == null || headerValues.size() == 0)
        {
            headerValues = conn.getHeaderList( "JSESSIONID");
        }
        for (String cookie : headerValues)
        {
            if (cookie != null && cookie.contains("JSESSIONID"))
            {
                int end = cookie.indexOf(";");
                response.setBody(cookie.substring(
                    cookie.indexOf("=") + 1, end < 0 ? cookie.length() : end));
                break;
            }
        }
    }

    /**
     * Builds the multipart text that goes before the streamed file. It writes one complete part
     * per form parameter, then opens one part per request header, then adds a Content-Type line
     * and the blank line that ends the part headers. The stream's bytes follow directly after it.
     */
    private String buildMultipartBody(ExecuteOptions options)
    {
        StringBuilder query = new StringBuilder();

        Map<String, String> formParams = options.request.formParams;

        if (formParams != null)
        {
            Iterator<Entry<String, String>> iter = formParams.entrySet()
                    .iterator();
            while (iter.hasNext())
            {
                Entry<String, String> entry = iter.next();
                query.append("--");
                query.append("----MobileBoundaryRRD29pvBCUWyLIg");
                query.append("\r\n");
                query.append("Content-Disposition: form-data; name=\"");
                query.append(entry.getKey());
                query.append('"');
                query.append("\r\n");
                query.append("\r\n");
                query.append(entry.getValue());
                query.append("\r\n");
            }
        }

        // Each header value is appended right after name="key";. For example, key "file" with
        // value ' filename="a.txt"' gives name="file"; filename="a.txt".
        formParams = options.request.headers;
        if (formParams != null)
        {
            Iterator<Entry<String, String>> iter = formParams.entrySet()
                    .iterator();
            while (iter.hasNext())
            {
                Entry<String, String> entry = iter.next();

                query.append("--");
                query.append("----MobileBoundaryRRD29pvBCUWyLIg");
                query.append("\r\n");
                query.append("Content-Disposition: form-data; name=\"");
                query.append(entry.getKey());
                query.append("\";");
                query.append(entry.getValue());
                query.append("\r\n");
            }
        }

        query.append("Content-Type: ").append(
                "application/octet-stream").append("\r\n");

        query.append("\r\n");

        return query.toString();
    }

    /**
     * Fixes the method and the streaming length before any header or byte is sent. Returns whether
     * a body will follow.
     */
    private boolean prepareRequestBody(ExecuteOptions options, HttpConnection conn) throws ProtocolException
    {
        // options.request.url holds the body text. A body exists when either it or bodyStream is
        // set.
        boolean hasBody = options.request != null && (options.request.url != null 
            || options.request.bodyStream != null);

        // setting the method
        String method;

        // EMPTY_PUT always gives PUT, even without a body. Otherwise the method is POST with a
        // body and GET without one.
        if (options.request != null && options.request.method != null &&
            options.request.method.equals(BodyType.EMPTY_PUT))
        {
            method = "PUT";
        }
        else
        {
            method = hasBody ? "POST" : "GET";
        }
        
        conn.setRequestMethod(method);

        if (hasBody)
        {
            long contentLength = 0;

            if (options.request.bodyStream != null)
            {
                // With a stream, url is replaced by the multipart preamble, so any text it held
                // before is dropped. 41 is the byte length of the closing boundary line that
                // writeRequestBody writes after the stream. For example, a 200-byte preamble and a
                // 1000-byte stream give 1241.
                options.request.url = buildMultipartBody(options);
                contentLength = 41 + options.request.contentLength;                
            }

            contentLength += options.request.url.getBytes(Charset.forName("UTF-8")).length;

            conn.setDoOutput(true);
            // A length that fits an int uses fixed-length streaming. A larger one falls back to 32
            // KiB chunks.
            if (contentLength < Integer.MAX_VALUE) {
                conn.setFixedLengthStreamingMode((int) contentLength);
            } else {
                conn.setChunkedStreamingMode(32768);
            }
            
            if (options.request.bodyStream != null) 
                conn.setRequestProperty("Content-Length", String.valueOf(contentLength));
            
         }

        return hasBody;
    }

    /**
     * Writes request.url as UTF-8 text. With a stream, it then copies the stream in 32 KiB reads,
     * reporting (declared length, bytes sent) after each, and ends with the closing boundary.
     */
    private void writeRequestBody(final ExecuteOptions options, HttpConnection conn) throws IOException, InterruptedException
    {
        try (DataOutputStream out = new DataOutputStream(conn.getOutputStream()))
        {
            // The latch goes to the connection before any write and is awaited after the stream is
            // closed. This method therefore returns only after the connection counts it down.
            CountDownLatch countDownLatch = new CountDownLatch(1);

            conn.release(countDownLatch);
            
            out.write(options.request.url.getBytes(Charset.forName("UTF-8")));

            if (options.request.bodyStream != null) 
            {
                
                byte[] buf = new byte[32768];
                long p = 0;
                for (int len; (len = options.request.bodyStream.read(buf, 0, buf.length)) > 0;)
                {
                    out.write(buf, 0, len);
                    if (options.uploadListener != null){
                        p += len;
                        options.uploadListener.onProgress(options.request.contentLength, p);
                    }
                }
                
                // Closing delimiter: CRLF, "--" plus the Content-Type boundary, and a final "--".
                // Its bytes are the 41 counted in prepareRequestBody.
                out.writeBytes("\r\n------MobileBoundaryRRD29pvBCUWyLIg--\r\n");
            }
            
            
            out.flush();
            out.close();
            countDownLatch.await();
        }
    }

    /**
     * Every exception is caught and mapped, and the connection is disconnected on every path.
     */
    @Override
    public HttpResponse execute(ExecuteOptions options) throws NetworkException
    {
        HttpResponse response = new HttpResponse();
        boolean hasBody;

        HttpConnection factory = context.get(HttpConnection.class);
        HttpConnection conn = null;
        try
        {
            String[] parts = baseUrl.split("://");
            String scheme = parts[0];
            String protocol = parts[1];

            String[] requestParts; 
            
            // For example, "/files/list?dir=a" gives path "/files/list" and query "dir=a". A path
            // that doesn't start with "/" makes the URI constructor throw, which becomes
            // MALFORMED_URL.
            requestParts = options.requestId.split("\\?");
           
            String path = requestParts[0];
            String query = requestParts.length > 1 ? requestParts[1] : "";
            URI url = new URI(scheme, protocol, path, query, null);

            conn = factory.openConnection(url.toASCIIString());
            conn.setTimeout(options.timeoutMillis);
            // readResponse handles 302 and 303 itself, so it needs the raw redirect answer.
            conn.disableRedirects();
            // The method, length, mode and headers are all set before writeRequestBody or connect
            // starts the exchange.
            hasBody = prepareRequestBody(options, conn);
            applyHeaders(options, conn);
            if (hasBody)
            {
                writeRequestBody(options, conn);
            }
            else
            {
                conn.connect();
            }

            response = readResponse(conn, options);
        }
        catch (MalformedURLException|URISyntaxException  e)
        {
            throw new NetworkException(
                NetworkException.NetworkErrorType.MALFORMED_URL);
        }
        catch (ProtocolException e)
        {
            Logger.log(Log.INFO, "FileClient", "HttpCommandExecutor " + e.toString());
            throw new NetworkException(
                NetworkException.NetworkErrorType.INTERNAL_ERROR);
        }
        catch (SSLHandshakeException e)
        {
            // After the user accepts the certificate, the same options are sent again on a new
            // connection. The finally block disconnects this connection only after that retry
            // returns.
            if (confirmCertificate(e))
            {
                return execute(options);
            }
            throw toHttpException(e);
        } 
        catch (SocketTimeoutException | ConnectException e) {
            // SocketTimeoutException is itself an InterruptedIOException. Catching it here first
            // keeps timeouts from being reported as CANCELED.
            throw new NetworkException(
                    NetworkException.NetworkErrorType.CONNECTION_TIMEOUT);
        } catch (UnknownHostException e) {
            throw new NetworkException(NetworkException.NetworkErrorType.UNKNOWN_HOST, baseUrl);
        }catch (InterruptedIOException e)
        {
            // Only the remaining InterruptedIOExceptions count as a cancellation.
            throw new NetworkException(
                    NetworkException.NetworkErrorType.CANCELED);
        }
        catch (IOException e)
        {
            throw new NetworkException(
                NetworkException.NetworkErrorType.NETWORK_ERROR);
        } catch (Throwable e) {
            // NetworkOnMainThreadException is an Android runtime exception. It is recognised by
            // its text and reported as its own error type.
            if(e.toString().contains("NetworkOnMainThreadException")){
                throw new NetworkException(
                        NetworkException.NetworkErrorType.NETWORK_ON_MAIN_THREAD);
            }
            Logger.log(Log.INFO, "FileClient", "HttpCommandExecutor " + e.toString());
            // Everything else ends here. This includes InterruptedException from the latch wait
            // and runtime errors from splitting baseUrl or parsing headers.
            throw new NetworkException(NetworkException.NetworkErrorType.INTERNAL_ERROR);
        } finally {
            if (conn != null){
                conn.disconnect();
            }
        }

        return response;
    }

    /**
     * Stores url as baseUrl, the scheme and authority from which every later execute builds its
     * address.
     */
    @Override
    public void cancelRequest(String url)
    {
        this.baseUrl = url;      
    }

    /**
     * Takes effect from the next request, because applyHeaders reads the field on each call.
     */
    public void setUserAgent(String userAgent)
    {
        this.userAgent = userAgent;
    }
}
