package com.galvotor.stump;

import com.galvotor.network.HttpRequest;
import com.galvotor.network.HttpResponse;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Future;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers for JSON GET requests and gzip POST requests, plus formatting and parsing of the
 * GMT dates used in the caching headers.
 */
final public class ToughRequestHelper {
  /** max recursive Times */
  private static final int MAX_RECURSIVE_DEPTH = 2;
  
  public static final String MSG_NETWORK_ERROR = "NETWORK_FAIL";

  static final String LOG_TAG = ToughRequestHelper.class.getSimpleName();
  
  private static final int SOCKET_TIME_OUT = 20000;

  public static final String UA = "Mozilla/5.0 (X11; U; Linux x86_64; en-US; rv:1.9.2.18) Gecko/20110628 Ubuntu/10.04 (lucid) Firefox/3.6.18";
  private static ToughRequestHelper sInstance = new ToughRequestHelper();

  private ToughRequestHelper() {
  }

  public static ToughRequestHelper getInstance () {
    return sInstance;
  }

  /**
   * requestProject fills this in. After a 304 every field keeps its default. After an application
   * error only responseHeader is set.
   */
  public static class JsonResponse {
    public long lastModified;
    public JSONObject responseHeader;
    public JSONObject response;
    
    /**
     * A null responseHeader means no 200 body was parsed, so the caller gets NETWORK_FAIL instead
     * of a message from the server.
     */
    public String getHeaderMsg() {
      return responseHeader == null ? 
          MSG_NETWORK_ERROR : responseHeader.optString("msg");
    }
  }

  /** 
   * network request call back 
   */
  public static abstract class RestCallBack implements CMSFrontRestCallBack<JsonResponse> {
    public static final int ERR_NETWORK_ERROR = -4;
    public static final int ERR_NO_DATA = -3;
    public static final int ERR_NO_NETWORK = -2;
    public static final int ERR_EXCEPTION = -1;
    public static final int ERR_OK = 200;
    
    @Override
    public void onProgress(double progress) {
    }
    
    @Override
    public void onSubmit(Future<?> task) {
    }

    /**
     * Exceptions reach onFail as ERR_EXCEPTION with the stack trace as the message. The response
     * argument is not used.
     */
    @Override
    public void onException(Exception e, JsonResponse response) {
      onFail(ERR_EXCEPTION, Utils.formatStackTraceToString(e));      
    }
  }
  
  static abstract class PriorityTask implements Runnable, Comparable<PriorityTask> {
    public static final int API_PRIORITY = 1;
    public static final int IMAGE_PRIORITY = 0;
    
    public int priority = API_PRIORITY ;
    
    public PriorityTask(int priority) {
      this.priority = priority;
    }
    
    public PriorityTask() {
      this(API_PRIORITY);
    }
    
    @Override
    public int compareTo(PriorityTask another) {
      // In ascending order IMAGE_PRIORITY (0) comes before API_PRIORITY (1). The subtraction
      // cannot overflow for values this small.
      return this.priority - another.priority;
    }
  }

  /**
   * execute http get request with callback
   * @param uri
   *      request uri 
   * @param callBack
   *      request callBack
   * @param lastModify
   *      time sent in the If-Modified-Since header
   */
  static public void get(final URL uri, final RestCallBack callBack, long lastModify) {
    try {
      JsonResponse jsonResponse = new JsonResponse();
      
      Map<String,List<String>> headers = new HashMap<String,List<String>>();
      headers.put("If-Modified-Since", 
          Collections.singletonList(formatDateToGMT(new Date(lastModify))));
      
      // Depth 1 is the first call. requestProject rejects any depth above MAX_RECURSIVE_DEPTH.
      int status = requestProject(uri, headers, jsonResponse, 1);
      
      // A 304 also counts as success. The response then carries no data and lastModified stays 0.
      if (HttpURLConnection.HTTP_OK == status || HttpURLConnection.HTTP_NOT_MODIFIED == status) {
        callBack.onSuccess(status, jsonResponse);
      } else {
        callBack.onFail(status, jsonResponse.getHeaderMsg());
      }
    } catch (Exception e) {
      // Any exception ends here and reaches the callback as ERR_EXCEPTION. This includes a JSON
      // error or an unparsable Last-Modified value.
      callBack.onException(e, null);
      LogHelper.d(LOG_TAG, "failed to get project", e);
    }
  }

  /** 
   * request to get project and fill the json response from the result.
   */
  private static int requestProject(final URL uri, 
      final Map<String,List<String>> headers, JsonResponse jsonResponse, int depth) throws 
      IOException, JSONException, ParseException {
    if (depth > ToughRequestHelper.MAX_RECURSIVE_DEPTH)
      throw new IOException("Too much recursion:" + MAX_RECURSIVE_DEPTH);
    
    HttpResponse response = executeGetRequest(uri, headers, true);
    
    int status = response.getResponseCode();
    
    if (status == HttpURLConnection.HTTP_OK || status == HttpURLConnection.HTTP_NOT_MODIFIED) {
      
      if (status == HttpURLConnection.HTTP_OK) {
        JSONObject jsonObject = new JSONObject(new String(response.getResponseBody(), "UTF-8"));
        
        jsonResponse.responseHeader = jsonObject.getJSONObject("responseHeader");
        
        // From here status is the server's own code, not the HTTP code. The callback receives this
        // code.
        status = jsonResponse.responseHeader.getInt("status");
        
        // the http request is ok, the status in the response header decides the result
        if (status != HttpURLConnection.HTTP_OK) {
          return status;
        }

        // getJSONObject throws JSONException when "response" is missing, and get turns that into
        // onException.
        jsonResponse.response = jsonObject.getJSONObject("response");
        jsonResponse.lastModified = getLastModified(response.getResponseHeaders());
        
      }
    } 
    return status;
  }

  private static long getLastModified(Map<String,List<String>> headers) throws ParseException {
    List<String> vals = headers.get("Last-Modified");
   
    if (vals != null && vals.size() > 0) {
      String dateInGMT = vals.get(0);
      return parseDateInGMT(dateInGMT).getTime();
    }
    // 0 means the server sent no Last-Modified header.
    return 0;
  }

  /** 
   * make one http post request 
   * @param uri
   *      request uri 
   * @param request
   *      request string
   * @param headers
   *      set the http headers if necessary
   * @return 
   *      http response
   * @throws IOException 
   */
  static public HttpResponse executePostRequest(URI uri, String request, 
      Map<String,List<String>> headers) throws IOException {
    // A map passed in is written to directly, so the caller's map gains these headers. put
    // replaces any entries with the same name.
    if (headers == null) {
      headers = new HashMap<String,List<String>>();
    }
    
    String req = uri.toString();

    headers.put("Accept-Encoding", Collections.singletonList("gzip"));
    // This declares the body as gzip, so it must match what Utils.zip produces.
    headers.put("Content-Encoding", Collections.singletonList("gzip"));
    headers.put("User-Agent", Collections.singletonList(UA));
    
    HttpRequest webRequest = new HttpRequest(req, HttpRequest.RequestType.POST.name(), headers);

    webRequest.setBody(Utils.zip(request));

    return webRequest.makeRequest();
  }

  /** 
   * make one http get request 
   * @param uri 
   *      request uri
   * @param headers
   *      set the request headers if necessary
   * @param enableGZip
   *      if gzip when send the request
   * @return
   *      http response
   * @throws IOException 
   */
  static public HttpResponse executeGetRequest(URL uri, final Map<String,List<String>> headers, final boolean enableGZip ) throws IOException {
    String req = uri.toString();
    // A non-null map passed in is modified here as well, as happens to the If-Modified-Since map
    // built by get.
    Map<String,List<String>> newHeaders = headers;
    
    if (newHeaders == null) {
      newHeaders = new HashMap<String,List<String>>();
    }
      
    if (enableGZip) {
      newHeaders.put("Accept-Encoding", Collections.singletonList("gzip"));
    }
    
    newHeaders.put("User-Agent", Collections.singletonList(UA));
    
    HttpRequest webRequest = new HttpRequest(req, HttpRequest.RequestType.GET.name(), newHeaders);
    
    LogHelper.enter("request uri ", req, " headers", newHeaders);
    return webRequest.makeRequest();
  }

  /**
   * convert date to GMT format
   * @param date
   *    the date which need to convert to GMT
   * @return
   *    the date formatted in GMT
   */
  public static String formatDateToGMT(final Date date) {
    // Locale.US keeps the day and month names in English whatever the device locale is, which HTTP
    // date headers require.
    DateFormat df = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);

    df.setTimeZone(TimeZone.getTimeZone("GMT"));
    return df.format(date);
  }
  
  /**
   * parse date string to date which is in GMT
   * 
   * @param str
   *    the date string in GMT
   * @return
   *    the parsed date
   * @throws ParseException
   */
  public static Date parseDateInGMT(final String str) throws ParseException {
    // This must use the same pattern as formatDateToGMT. A header in any other format raises
    // ParseException.
    DateFormat df = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
    
    df.setTimeZone(TimeZone.getTimeZone("GMT"));
    return df.parse(str);
  }
}
