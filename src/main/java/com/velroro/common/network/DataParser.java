package com.velroro.common.network;

/**
 * An untyped ResultParser: each implementation returns its own bean as Object, and callers hold it
 * as the parser of that bean's type.
 */
@SuppressWarnings("rawtypes")
public interface DataParser extends ResultParser {
}
