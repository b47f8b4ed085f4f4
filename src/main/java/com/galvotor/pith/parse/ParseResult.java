package com.galvotor.pith.parse;

/**
 * Result of pre-parsing an ad's click URL, kept on its ToolDataWrapper.
 */
public class ParseResult {
}
