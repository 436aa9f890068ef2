/*
 * Callback contract: one method receives a list of ImageDBCache entries.
 */
package com.velroro.circle.managers.db.callback;

import com.velroro.circle.beans.dbmodle.ImageDBCache;

import java.util.List;

public interface ImageCacheSavedListener {
	void imgDBSavedTask(List<ImageDBCache> list);
}
