/*
 * Declares an empty public class with no fields or methods.
 */
package com.galvotor.stump;

public class StumpInfoHelper {

}
