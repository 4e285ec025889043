package com.melterio.commands;

import app.parser.ResponseBuffer;

/**
 * The response body buffer under the name this package uses: the bytes collected in memory,
 * toString gives them as UTF-8 text.
 */
public class StringOutputStream extends ResponseBuffer {
}
