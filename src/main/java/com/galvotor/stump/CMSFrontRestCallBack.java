package com.galvotor.stump;

import java.util.concurrent.Future;

/**
 * callback to notify the listener the net task result
 */
interface CMSFrontRestCallBack<T> {

    /**
     * called when a exception in running
     *
     * @param ex      the exception caught
     * @param response the object which can help to determine the data
     *                 detail in exception
     */
    public abstract void onException(Exception ex, T response);

    /**
     * to notify task fail
     *
     * @param errorCode the error code which can help to get the exception
     *                  type.
     * @param message   the error message.
     */
    public abstract void onFail(int errorCode, String message);

    /**
     * to notify task success with the content of responce
     *
     * @param code     to indicate the http responce status code
     * @param response the responce body
     */
    public abstract void onSuccess(int code, T response);
    /**
     * Reports the progress of the running task; the interface fixes no range or unit for the
     * value.
     */
    public abstract void onProgress(double progress);
    /**
     * Hands over the Future of the submitted task, so the listener can keep it and cancel it.
     */
    public abstract void onSubmit(Future<?> future);

}
