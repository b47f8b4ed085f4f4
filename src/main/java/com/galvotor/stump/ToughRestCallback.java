package com.galvotor.stump;

/**
 * Callbacks for one request. The status given to onFail can be an HTTP code or an application
 * code.
 */
public interface ToughRestCallback<T> {

  /** 
   * start request action 
   */
  public abstract void onStart();

  /**
   * exec success call back
   * 
   * @param status http code
   * 
   * @param response
   */
  public abstract void onSuccess(int status, T response);

  /**
   * exec fail call back
   * 
   * @param status http code
   * 
   * @param msg status message
   */
  public abstract void onFail(int status, String msg);

}
