/*
 * Declares an empty final class with no fields or methods.
 */
package com.galvotor.stump;

public final class TokenManagerHelper {

}
