package com.velroro.common.network;

/**
 * ResultParser fixed to ResultData, so implementations return ResultData values.
 */
public interface DataParser extends ResultParser<ResultData> {
}
