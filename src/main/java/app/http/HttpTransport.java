/*
 * Declares the abstract HTTP client contract: subclasses run a request described by ExecuteOptions
 * and return an HttpResponse or throw NetworkException, and can cancel a request by URL. The
 * nested classes are plain holders. HttpRequest carries the method, URL, headers and body, and
 * ExecuteOptions adds the output stream, timeout, progress listeners and multipart boundary.
 */
package app.http;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

public abstract class HttpTransport {
    public abstract HttpResponse execute(ExecuteOptions options) throws NetworkException ;
    public abstract void cancelRequest(String URL);

    /**
     * Each constant's toString returns its label; EMPTY_PUT's label is the empty string.
     */
    public enum BodyType {
        XML("xml"),
        URLENCODE("urlencoded"),
        MULTIPART_FORM_DATA("multipart form-data"),
        EMPTY_PUT(""),
        STREAM("stream");

        private final String value;

        BodyType(String value)
        {
            this.value = value;
        }

        /* Get the value of the enum */
        @Override
        public String toString() {
            return value;
        }
    }

    public interface ProgressListener {
        void onProgress(Long progress, Long total);
    }

    public static class HttpRequest {
        public BodyType method;
        public String url;
        public Map<String, String> headers;
        public Boolean followRedirects;
        public InputStream bodyStream;
        public long contentLength;
        public Map<String, String> formParams;

        /**
         * Defaults are no redirects, no body stream, zero length and no form params, and headers
         * stays null until it is set.
         */
        public HttpRequest(BodyType method, String url) {
            this.method = method;
            this.url = url;
            this.followRedirects = false;
            this.bodyStream = null;
            this.contentLength = 0;
            this.formParams = null;
        }
    }

    public static class HttpResponse {
        private Integer statusCode;
        /**
         * body starts empty rather than null, so getBody returns null only after setBody(null).
         */
        private String body = "";
        private String url;

        public HttpResponse() {
            // The status code is 0 until a caller sets it.
            statusCode = 0;
        }

        public String getBody() {
            return body;
        }
        public void setStatusCode(Integer statuscode) {
            this.statusCode = statuscode;
        }
        public void setBody(String body) {
            this.body = body;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public Integer getStatusCode() {
            return statusCode;
        }
    }

    public static class ExecuteOptions {
        public OutputStream outputStream;
        public int timeoutMillis;
        public ProgressListener progressListener;
        public ProgressListener uploadListener;
        public String requestId;
        public String contentType;
        public HttpRequest request;
        public String boundary;

        public ExecuteOptions() {
            // Defaults to a 20000 ms timeout and an empty boundary; the other fields stay null.
            timeoutMillis = 20000;
            boundary = "";
        }
    }
}
