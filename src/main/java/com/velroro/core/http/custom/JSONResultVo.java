package com.velroro.core.http.custom;

/**
 * The Interface JSONResultVo.
 *
 * @ClassName: JSONResultVo
 */
public interface JSONResultVo {

}
