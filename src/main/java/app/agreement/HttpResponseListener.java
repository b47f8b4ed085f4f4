package app.agreement;

public interface HttpResponseListener {
    /**
     * 响应完成回调
     */
    public void OnHttpRespose(String url, int resultCode, String result);
}
