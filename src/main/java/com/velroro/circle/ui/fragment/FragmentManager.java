/*
 * Holds two process-wide tables keyed by FragmentType behind a lazily created single instance. One
 * maps each type to the fragment class FragmentFactory instantiates; the other holds a key/value
 * data map per type that fragments use to pass values to one another. Both tables are created on
 * first access through their getters. getFragmentType does the reverse lookup from class to type,
 * and resetMenuData drops the instance so the next getInstance starts with empty tables.
 */
package com.velroro.circle.ui.fragment;

import com.velroro.circle.ui.fragment.FragmentFactory.FragmentType;
import com.velroro.circle.ui.fragment.content.FragmentClassCircleDetail;
import com.velroro.circle.ui.fragment.content.FragmentClassCircleMain;
import com.velroro.circle.ui.fragment.content.FragmentGetLocation;
import com.velroro.circle.ui.fragment.content.FragmentHistoryMsg;
import com.velroro.circle.ui.fragment.content.FragmentIndividualAlbum;
import com.velroro.circle.ui.fragment.content.FragmentLocalPhotoSelector;
import com.velroro.circle.ui.fragment.content.FragmentMsgDetailPhoto;
import com.velroro.circle.ui.fragment.content.FragmentMsgDetailPhotoComment;
import com.velroro.circle.ui.fragment.content.FragmentPreViewImage;
import com.velroro.circle.ui.fragment.content.FragmentPublish;
import com.velroro.circle.ui.fragment.content.FragmentSelectPic;
import com.velroro.circle.ui.fragment.content.FragmentVisbleCircle;
import com.velroro.circle.ui.fragment.content.FragmentVisbleRange;
import com.velroro.circle.ui.fragment.top.FragmentTopSuspend;
import com.velroro.circle.ui.fragment.top.FragmentTopTitle;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * 顶部 具体内容 fragment类及数据集管理器
 * 
 * 
 */
public class FragmentManager {

	/**
	 * Created on the first getInstance call and replaced only after resetMenuData sets it back to
	 * null.
	 */
	private static FragmentManager _pInstance = null;
	/**
	 * 存储fragment类型与view class的对应表
	 **/
	private Hashtable<FragmentType, Class<?>> viewTable = null;

	/** 数据集 **/
	private Hashtable<FragmentType, Map<String, Object>> dateMap = null;

	public static FragmentManager getInstance() {
		if (_pInstance == null) {
			_pInstance = new FragmentManager();
		}
		return _pInstance;
	}

	/**
	 * Code that still holds the old table references keeps using the old maps; only later
	 * getInstance calls see the new instance.
	 */
	public static void resetMenuData() {
		_pInstance = null;
	}

	/**
	 * 初始化view table
	 */
	private void initViewClass() {
		// Hashtable rejects null keys and values, so every class listed here must resolve;
		// FRAGMENT_CIRCLE_MAIN and BOTTOM_EXAMPLE get no entry.
		viewTable = new Hashtable<FragmentType, Class<?>>();

		viewTable.put(FragmentType.FRAGMENT_TOP_TITLE,
				FragmentTopTitle.class);
		viewTable.put(FragmentType.FRAGMENT_TOP_SUSPEND,
				FragmentTopSuspend.class);		
		viewTable.put(FragmentType.FRAGMENT_CONTENT_CIRCLE_MAIN,FragmentClassCircleMain.class);
		viewTable.put(FragmentType.FRAGMENT_CONTENT_CIRCLE_DETAIL,
				FragmentClassCircleDetail.class);
		viewTable.put(FragmentType.FRAGMENT_CONTENT_PUBLISH,
				FragmentPublish.class);
		viewTable.put(FragmentType.FRAGMENT_CONTENT_HISTORY_MSG,
				FragmentHistoryMsg.class);
		viewTable.put(FragmentType.FRAGMENT_CONTENT_INDIVIDUALALBUM,FragmentIndividualAlbum.class);
		viewTable.put(FragmentType.FRAGMENT_CONTENT_PREVIEWIMAGE,FragmentPreViewImage.class);
		viewTable.put(FragmentType.FRAGMENT_CONTENT_MSGDETAILPHOTO,FragmentMsgDetailPhoto.class);
		viewTable.put(FragmentType.FRAGMENT_CONTENT_SELECTPIC, FragmentSelectPic.class);
		viewTable.put(FragmentType.FRAGMENT_CONTENT_LOCALPHOTOSELECTOR, FragmentLocalPhotoSelector.class);
		viewTable.put(FragmentType.FRAGMENT_CONTENT_VISBLERANGE, FragmentVisbleRange.class);
		viewTable.put(FragmentType.FRAGMENT_CONTENT_GETLOCATION, FragmentGetLocation.class);
		viewTable.put(FragmentType.FRAGMENT_CONTENT_MSGDETAILPHOTOCOMMENT, FragmentMsgDetailPhotoComment.class);
		viewTable.put(FragmentType.FRAGMENT_CONTENT_VISBLE_CIRCLE, FragmentVisbleCircle.class);
	}

	/**
	 * 获取viewtable
	 * 
	 * @return
	 */
	public Hashtable<FragmentType, Class<?>> getViewClassTable() {
		if (viewTable == null) {
			initViewClass();
		}
		return viewTable;
	}

	/**
	 * 获取dateTable
	 * 
	 * @return
	 */
	public Hashtable<FragmentType, Map<String, Object>> getDateTable() {
		if (dateMap == null) {
			dateMap = new Hashtable<FragmentType, Map<String, Object>>();
		}
		return dateMap;
	}

	/**
	 * 获取Fragmentype
	 * 
	 * @param clazz
	 * @return
	 */
	public FragmentType getFragmentType(Class<?> clazz) {
		FragmentType type = null;
		// Reads viewTable directly rather than through getViewClassTable, so getViewClassTable
		// must have run first or this line throws NullPointerException.
		Iterator<FragmentType> it = viewTable.keySet().iterator();
		while (it.hasNext()) {
			type = it.next();
			// Linear scan over the registered types. Each class appears once, so the first match
			// is the only one, and an unregistered class falls through to null.
			if (viewTable.get(type).equals(clazz)) {
				return type;
			}
		}
		return null;
	}

}
