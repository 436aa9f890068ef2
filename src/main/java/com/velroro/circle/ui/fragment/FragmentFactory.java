/*
 * Creates a fresh fragment object for a FragmentType by looking up its class in the shared
 * FragmentManager table and calling that class's no-argument constructor reflectively. A null type
 * gives null.
 */
package com.velroro.circle.ui.fragment;

public class FragmentFactory {

	public static enum FragmentType {
		FRAGMENT_TOP_TITLE, // 顶部标题栏
		FRAGMENT_TOP_SUSPEND, // 顶部悬浮栏
		FRAGMENT_CIRCLE_MAIN,
		FRAGMENT_CONTENT_CIRCLE_DETAIL, // 班级圈详情
		FRAGMENT_CONTENT_PUBLISH, // 发布
		FRAGMENT_CONTENT_HISTORY_MSG, // 班级圈 历史消息
		FRAGMENT_CONTENT_VISBLE_CIRCLE,//添加可见班级圈
		FRAGMENT_CONTENT_CIRCLE_MAIN, // 首页
		FRAGMENT_CONTENT_INDIVIDUALALBUM, //个人相册
		FRAGMENT_CONTENT_PREVIEWIMAGE, //照片全屏显示
		FRAGMENT_CONTENT_MSGDETAILPHOTO,//历史消息照片
		FRAGMENT_CONTENT_SELECTPIC,//选择照片
		FRAGMENT_CONTENT_LOCALPHOTOSELECTOR,//选择本地照片
		FRAGMENT_CONTENT_VISBLERANGE, //可视范围
		FRAGMENT_CONTENT_GETLOCATION,//获取位置
		FRAGMENT_CONTENT_MSGDETAILPHOTOCOMMENT,//历史消息照片评论
		
		BOTTOM_EXAMPLE,
	}

	/**
	 * 按类型创建一个fragment实例，未注册或创建失败时返回null
	 * 
	 * @param type
	 *            fragment类型
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static <T> T getFragmentInstance(FragmentType type) {
		Object fragment = null;
		if (type == null)
			return (T) fragment;
		try {
			// FRAGMENT_CIRCLE_MAIN and BOTTOM_EXAMPLE have no class in the table, so the lookup
			// gives null and the call below throws. That exception, like any constructor failure,
			// is swallowed and null is returned.
			Class<?> fragmentClass = FragmentManager.getInstance()
					.getViewClassTable().get(type);
			fragment = fragmentClass.newInstance();
		} catch (Exception e) {

		}
		return (T) fragment;
	}

}
