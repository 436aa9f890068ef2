package com.velroro.core.http.custom;

import com.velroro.core.http.base.ResultBuilder;

/**
 * The Interface JSONResultBuilder.
 *
 * @ClassName: JSONResultBuilder
 */
public interface JSONResultBuilder extends ResultBuilder<JSONResultVo> {
}
