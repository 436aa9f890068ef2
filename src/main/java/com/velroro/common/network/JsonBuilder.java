package com.velroro.common.network;

/** A ResultParser that builds a bean (or a list of beans) from JSON. */
public interface JsonBuilder<T> extends ResultParser<T> {
}
