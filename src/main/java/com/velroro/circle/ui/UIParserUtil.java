/*
 * Each getter returns one fixed class literal typed only as Class<?>, so a mismatch between a page
 * and its view shows up when the view is built, not at compile time. Giving a page a different
 * view means changing one return here.
 */
package com.velroro.circle.ui;

import com.velroro.circle.ui.view.PopupWin_IndividualAlbum;
import com.velroro.circle.ui.view.PopupWin_MsgDetailPhoto;
import com.velroro.circle.ui.view.child.ClassCircleDetailView;
import com.velroro.circle.ui.view.child.ClassCircleListView;
import com.velroro.circle.ui.view.child.DialogPublishView;
import com.velroro.circle.ui.view.child.HistoryMsgListView;
import com.velroro.circle.ui.view.child.IndividualAlbumListView;
import com.velroro.circle.ui.view.child.MsgDetailPhotoPreView;
import com.velroro.circle.ui.view.child.PublishDynamicView;
import com.velroro.circle.ui.view.child.VisbleRangeView;
import com.velroro.circle.ui.view.child.VisibleClassListView;

/**
 * Names the view class of each page; the pages build them by reflection through their
 * (BaseFragment) constructor.
 */
public class UIParserUtil {

	public static Class<?> getClassCircleListView() {
		return ClassCircleListView.class;
	}

	public static Class<?> getClassCircleDetailView() {
		return ClassCircleDetailView.class;
	}

	public static Class<?> getHistoryMsgListView() {
		return HistoryMsgListView.class;
	}

	/**
	 * The name says child view, but this returns IndividualAlbumListView.
	 */
	public static Class<?> getIndividualAlbumChildView() {
		return IndividualAlbumListView.class;
	}

	public static Class<?> getMsgDetailPhotoPreView() {
		return MsgDetailPhotoPreView.class;
	}

	public static Class<?> getPublishDynamicView() {
		return PublishDynamicView.class;
	}

	public static Class<?> getVisbleRangeView() {
		return VisbleRangeView.class;
	}

	public static Class<?> getVisibleClassListView() {
		return VisibleClassListView.class;
	}

	/**
	 * Popup and dialog classes come from the same lookup; DialogPublishView, for one, takes a
	 * BaseFragment in its constructor, like the child views.
	 */
	public static Class<?> getPopupWin_MsgDetailPhoto() {
		return PopupWin_MsgDetailPhoto.class;
	}

	public static Class<?> getPopupWin_IndividualAlbum() {
		return PopupWin_IndividualAlbum.class;
	}

	public static Class<?> getDialogPublishView() {
		return DialogPublishView.class;
	}
}
