/*
 * Callback receiving a request's URL, result code and response text.
 */
package app.agreement;

public interface HttpResponseListener {
    /**
     * 响应完成回调
     */
    public void OnHttpResponse(String url, int resultCode, String result);
}
