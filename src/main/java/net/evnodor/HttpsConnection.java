/*
 * Adapts javax.net.ssl.HttpsURLConnection to the HttpConnection interface. The public no-argument
 * instance acts only as a factory: openConnection returns a new instance wrapping a fresh
 * connection for the URL, and every other method forwards to that wrapped connection. Because of
 * this, methods other than openConnection must be called on the returned instance, since the
 * factory's connection field stays null.
 */
package net.evnodor;

import app.transport.HttpConnection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import javax.net.ssl.HttpsURLConnection;

public class HttpsConnection implements HttpConnection {

   private HttpsURLConnection connection;

   public HttpsConnection() { }

   /**
    * A malformed URL throws MalformedURLException, an IOException. A non-https URL yields a
    * connection that is not an HttpsURLConnection, so the cast throws ClassCastException.
    */
   private HttpsConnection(String url) throws IOException {
      URL link = new URL(url);
      connection = (HttpsURLConnection)link.openConnection();
   }

   @Override
   public HttpsConnection openConnection(String url) throws IOException {
      return new HttpsConnection(url);
   }

   @Override
   public void setDoOutput(boolean on) {
      connection.setDoOutput(on);
   }

   @Override
   public void setRequestMethod(String method) throws ProtocolException {
      connection.setRequestMethod(method);
   }

   @Override
   public void addRequestProperty(String field, String value) {
      connection.addRequestProperty(field, value);
   }

   @Override
   public void setRequestProperty(String field, String value) {
      connection.setRequestProperty(field, value);
   }

   @Override
   public void setFixedLengthStreamingMode(int length) {
      connection.setFixedLengthStreamingMode(length);
   }

   @Override
   public void setChunkedStreamingMode(int size) {
      connection.setChunkedStreamingMode(size);
   }

   // HttpsURLConnection connects implicitly when its streams or response are requested
   @Override
   public void connect() {}

   @Override
   public void disconnect() {
      connection.disconnect();
   }

   @Override
   public void disableRedirects() {
      connection.setInstanceFollowRedirects(false);
   }

   @Override
   public void setTimeout(int ms) {
      // One value sets both limits; for example, 15000 gives 15 seconds to connect and 15 seconds
      // per read.
      connection.setConnectTimeout(ms);
      connection.setReadTimeout(ms);
   }

   @Override
   public OutputStream getOutputStream() throws IOException {
      return connection.getOutputStream();
   }

   @Override
   public InputStream getInputStream() throws IOException {
      return connection.getInputStream();
   }

   @Override
   public InputStream getErrorStream() {
      // The error stream is null when the server sent no error body.
      return connection.getErrorStream();
   }

   @Override
   public int getResponseCode() throws IOException {
      return connection.getResponseCode();
   }

   @Override
   public String getContentEncoding() {
      return connection.getContentEncoding();
   }

   // not supported here: always an empty list
   @Override
   public List<String> getHeaderList(String field) {
      List<String> result = new ArrayList<>();
      return result;
   }

   @Override
   public String getHeaderField(String field) {
      return connection.getHeaderField(field);
   }

   @Override
   public List<String> getHeaderValues(String field) {
      // The full header map is fetched on each call, and the lookup returns null when the header
      // is absent.
      Map<String, List<String>> map = connection.getHeaderFields();
      return map.get(field);
   }

   @Override
   public void release(CountDownLatch countDownLatch) {
      // Only counts the latch down so a waiting thread can proceed; the wrapped connection is not
      // closed or disconnected here.
      countDownLatch.countDown();
   }
}
