package com.galvotor.pith.parse;

/**
 * Parses an ad's click URL by loading it in a WebView.
 */
public class WebViewParser {
}
