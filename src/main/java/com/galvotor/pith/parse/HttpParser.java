package com.galvotor.pith.parse;

/**
 * Parses an ad's click URL over HTTP redirects.
 */
public class HttpParser {
}
