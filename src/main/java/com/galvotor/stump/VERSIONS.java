/*
 * Holds the version code; NAME prefixes it, giving PKX-3.1.
 */
package com.galvotor.stump;

/** 
 * pkx version  
 */
public interface VERSIONS {
  public static final String CODE = "3.1";
  
  public static final String NAME = "PKX-" + CODE;
}
