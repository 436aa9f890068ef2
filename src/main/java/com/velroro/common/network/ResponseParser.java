package com.velroro.common.network;

/** A ResultParser for a whole reply. */
public interface ResponseParser<T> extends ResultParser<T> {
}
