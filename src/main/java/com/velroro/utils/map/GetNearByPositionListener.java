/*
 * Callback that receives the list of places found around a point.
 */
package com.velroro.utils.map;

import java.util.List;

/** Receives the places found by a search around a point. */
public interface GetNearByPositionListener {
    void complete(List<Position> positions);
}
