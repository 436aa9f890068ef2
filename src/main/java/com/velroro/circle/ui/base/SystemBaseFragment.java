/*
 * Hosts three stacked regions of a screen (a bottom area, a central content area, and a top area
 * made of a floating layer and a title bar) and fills each with fragments that FragmentFactory
 * builds from a FragmentType. Every fragment is registered in the support fragment manager under
 * its class's toString as tag, and later calls use that tag to find an existing instance to show,
 * replace or refresh. The fragmentType table records which type each region holds; it is saved as
 * JSON in the instance state and read back to rebuild the regions. The application cache can carry
 * a request to open the personal album, which is honoured on a fresh view build or when the
 * fragment is unhidden, while back navigation either pops the back stack or closes the activity.
 */
package com.velroro.circle.ui.base;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;

import com.velroro.circle.R;
import com.velroro.circle.beans.httpentity.GetUserIconAndNameResp;
import com.velroro.circle.managers.cache.CircleApplicationCache;
import com.velroro.circle.managers.http.callback.GetUserCompletedListener;
import com.velroro.circle.ui.fragment.FragmentFactory;
import com.velroro.circle.ui.fragment.FragmentFactory.FragmentType;
import com.velroro.circle.ui.fragment.FragmentManager;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * 名称 ：SystemBaseFragment.java<br>
 * 功能描述 ：系统内容视图<br>
 */
@SuppressLint("NewApi")
public class SystemBaseFragment extends cc.velroro.circle.ui.base.BaseFragment
{

	/**
	 * 当前Fragment实例
	 */
	public static SystemBaseFragment instance = null;

	/**
	 * Static, so every helper below reads the layout inflated by the latest onCreateView;
	 * replaceFragment, showFragment and getTopHeight require it to be set already.
	 */
	private static View view;

	/**
	 * Keys into fragmentType for the three regions; the same strings appear as keys in the JSON
	 * saved by onSaveInstanceState.
	 */
	private final String BUNDLE_BOTTOMFRAGMENT = "BOTTOMFRAGMENT";

	private final String BUNDLE_CONTENTFRAGMENT = "CONTENTFRAGMENT";

	private final String BUNDLE_TOPFRAGMENT = "TOPFRAGMENT";

	/**
	 * 进入个人相册时的来源页面
	 */
	public String entrance;

	/**
	 * 被进入核心页面时加载到系统内容上的底部内容
	 */
	private BaseFragment bottomFrag;

	/**
	 * 页面ID与HashTable中间缓存
	 */
	private Hashtable<String, FragmentType> fragmentType = null;

	/**
	 * 被进入核心页面时加载到系统内容上的内容
	 */
	private BaseFragment contentFrag;

	/**
	 * 加载到系统内容的浮动悬浮层
	 */
	private BaseFragment topFrag1;

	/**
	 * 加载到系统内容正常上导行条从左右展开的主内容
	 */
	private BaseFragment topFrag2;
	
	/**
	 * Application-wide cache; its init type and init bundle carry a pending request to open the
	 * personal album.
	 */
	private CircleApplicationCache cache;
	
	/**
	 * Target user of the personal album, taken from the init bundle.
	 */
	private String userId;

	/**
	 * 创建fragment
	 * 
	 * @param savedInstanceState
	 */
	@SuppressLint("InflateParams")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Keeps this fragment instance across activity recreation, so onCreate runs once while
		// onCreateView can run again.
		this.setRetainInstance(true);
		cache = CircleApplicationCache.getInstance();		
		// Asks the cache for the logged-in user's info; the listener ignores the result.
		cache.getLoginUserInfo(new GetUserCompletedListener() {
			
			@Override
			public void completedTask(GetUserIconAndNameResp result) {
			}
		});
	}


	/**
	 * 创建fragment的view
	 * 
	 * @param inflater
	 * @param container
	 * @param savedInstanceState
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflated without a parent; the framework attaches the returned view to the container.
		view = LayoutInflater.from(getActivity()).inflate(R.layout.activtiy_systembase_layout_2, null, false);

		// Published statically so other code can reach the instance whose view is current.
		instance = this;

		fragmentType = new Hashtable<String, FragmentType>();

		if (savedInstanceState != null)
		{
			// The top region is rebuilt before the content here, which still works because the
			// content type is already in the restored table when setAndShowTopFragment reads it.
			fragmentType = getFragmentType(savedInstanceState);

			setAndShowBottomFragment(fragmentType.get(BUNDLE_BOTTOMFRAGMENT), null);
			setAndShowTopFragment(fragmentType.get(BUNDLE_TOPFRAGMENT), null);
			setAndShowContentFragment(fragmentType.get(BUNDLE_CONTENTFRAGMENT), null);

		}
		else
		{
			initDefaultFragment();
		}

		return view;
	}

	/**
	 * Content is always set before the top, because setAndShowTopFragment chooses between floating
	 * layer and title from the content type just recorded. The bottom region is given a null type;
	 * if the factory returns no fragment for it, addFragment hides the bottom container.
	 */
	private void initDefaultFragment(){
		// 底部初始化
		setAndShowBottomFragment(null, null);				
		if(cache.getInitType() != null && 
				cache.getInitType().equals(FragmentType.FRAGMENT_CONTENT_INDIVIDUALALBUM)
		){
			Bundle bundle = cache.getInitBundle();
			// The request is cleared before use so it is handled once; onDestroyView and onDestroy
			// later reset it to the main content type.
			cache.setInitType(null,null);
			// Without the target user id the request falls back to the main circle content, the
			// same as having no request.
			if(bundle != null && bundle.containsKey("KEY_INDIVIDUALALBUM_TARGETUSERID")){					
				// In toBack, entrance "individual" makes back close the activity; any other value
				// returns toward the main content.
				entrance = bundle.getString("entrance");
				userId = bundle.getString("KEY_INDIVIDUALALBUM_TARGETUSERID");
				// Starts loading the target user's info, then adds the album fragment with the
				// same bundle.
				cache.getUserInfo(bundle.getString("KEY_INDIVIDUALALBUM_TARGETUSERID"));
				setAndShowContentFragment(FragmentType.FRAGMENT_CONTENT_INDIVIDUALALBUM, bundle);				
				// 初始化悬浮层
				setAndShowTopFragment(FragmentType.FRAGMENT_TOP_SUSPEND, null);
			}else{
				// 加载核心功能内容页
				setAndShowContentFragment(FragmentType.FRAGMENT_CONTENT_CIRCLE_MAIN, null);
				// 初始化悬浮层
				setAndShowTopFragment(FragmentType.FRAGMENT_TOP_SUSPEND, null);
			}
		}else{
			// 加载核心功能内容页
			setAndShowContentFragment(FragmentType.FRAGMENT_CONTENT_CIRCLE_MAIN, null);
			// 初始化悬浮层
			setAndShowTopFragment(FragmentType.FRAGMENT_TOP_SUSPEND, null);
		}						
	}
	
	

	/**
	 * 重写父类的方法，在隐藏状态改变时被回调
	 */
	@Override
	public void onHiddenChanged(final boolean hidden)
	{
		// 需要打开个人相册时，直接切换内容，不交给父类处理
		if(cache.getInitType() != null && 
				cache.getInitType().equals(FragmentType.FRAGMENT_CONTENT_INDIVIDUALALBUM)
		){			
			// Same one-shot album request as in initDefaultFragment; when it is handled here,
			// super.onHiddenChanged is skipped, otherwise the parent handles the change.
			Bundle bundle = cache.getInitBundle();
			cache.setInitType(null,null);
			if(bundle != null && bundle.containsKey("KEY_INDIVIDUALALBUM_TARGETUSERID")){					
				entrance = bundle.getString("entrance");
				userId = bundle.getString("KEY_INDIVIDUALALBUM_TARGETUSERID");
				cache.getUserInfo(bundle.getString("KEY_INDIVIDUALALBUM_TARGETUSERID"));
				setAndShowContentFragment(FragmentType.FRAGMENT_CONTENT_INDIVIDUALALBUM, bundle);				
				// 初始化悬浮层
				setAndShowTopFragment(FragmentType.FRAGMENT_TOP_SUSPEND, null);
			}else{
				super.onHiddenChanged(hidden);
			}
		}else{
			super.onHiddenChanged(hidden);
		}
		
		
	}

	/**
	 * 保存当前加载视图属性
	 * 
	 * @param outState
	 */
	@Override
	public void onSaveInstanceState(final Bundle outState)
	{
		// Stores the region table as a JSON string under "fragmentType", e.g.
		// {"CONTENTFRAGMENT":"FRAGMENT_CONTENT_CIRCLE_MAIN"}, since Gson writes enum constants by
		// name.
		super.onSaveInstanceState(getBundle(outState, "fragmentType", fragmentType));
	}

	/**
	 * 设置Title和展示
	 * 
	 * @param fragType
	 * @param bundle
	 */
	public void setAndShowTopFragment(FragmentType fragType, Bundle bundle)
	{
		// No animations, and animin null, which lets animType apply in both directions (here it is
		// null anyway).
		setAndShowTopFragment(fragType, bundle, null, null, null);
	}	

	/**
	 * 加载并显示顶部视图
	 * 
	 * @param fragType
	 * @param bundle
	 * @param animType
	 * @param ani_content
	 * @param animin
	 */
	public void setAndShowTopFragment(FragmentType fragType, Bundle bundle, TranslateAnimation animType,
			TranslateAnimation ani_content, Boolean animin)
	{
		// 动画结束后不保留最终状态
		if (animType != null)
			animType.setFillAfter(false);
		// With fillAfter false the views return to their laid-out state when an animation ends, so
		// only visibility decides what stays shown.
		if (ani_content != null)
			ani_content.setFillAfter(false);

		// Any failure while setting the content animation is ignored and the method goes on to the
		// top containers.
		try
		{
			// 给内容区设置动画
			view.findViewById(R.id.contentFragment).setAnimation(ani_content);
		}
		catch (Exception e)
		{}

		if (view != null)
		{
			// A null type hides both top containers; topFragment_2 gets the exit animation only
			// when animin is null or false.
			if (fragType == null)
			{
				// 参数为null时隐藏顶部
				view.findViewById(R.id.topFragment_1).setVisibility(View.GONE);

				if (animin == null || animin == false)
					view.findViewById(R.id.topFragment_2).setAnimation(animType);
				view.findViewById(R.id.topFragment_2).setVisibility(View.GONE);

			}
			else
			{
				// 首次使用时创建顶部Fragment
				if (topFrag1 == null)
					topFrag1 = (BaseFragment) FragmentFactory.getFragmentInstance(fragType);
				// topFrag1 keeps the fragment built from the first non-null fragType seen, and
				// topFrag2 is always a FRAGMENT_TOP_TITLE instance; later calls reuse both.
				if (topFrag2 == null)
					topFrag2 = (BaseFragment) FragmentFactory
							.getFragmentInstance(FragmentType.FRAGMENT_TOP_TITLE);

				// 判断当前Fragment页面是否存在在栈中
				BaseFragment msg = getFragmentExistInStack(fragType);
				// Already registered under its class tag: only container visibility changes. On
				// the main or album content the floating layer shows and the title hides; on any
				// other content the title shows. animin picks the direction: the animation runs on
				// hide when animin is null or false, and on show when it is null or true.
				if (msg != null)
				{
					// 存在，则判断目前系统内容中上方显示的是否首界面，从而决定做现实真实标题或隐藏系统顶部标题
					if (fragmentType.get(BUNDLE_CONTENTFRAGMENT) == FragmentType.FRAGMENT_CONTENT_CIRCLE_MAIN 
							|| fragmentType.get(BUNDLE_CONTENTFRAGMENT) == FragmentType.FRAGMENT_CONTENT_INDIVIDUALALBUM )
					{
						// 如果当前内容是首界面，则显示悬浮层
						view.findViewById(R.id.topFragment_1).setVisibility(View.VISIBLE);
						if (animin == null || animin == false)
							view.findViewById(R.id.topFragment_2).setAnimation(animType);
						view.findViewById(R.id.topFragment_2).setVisibility(View.GONE);
					}
					else
					{
						// 如果当前内容不是首界面，则显示真正的标题
						view.findViewById(R.id.topFragment_1).setVisibility(View.GONE);
						if (animin == null || animin)
							view.findViewById(R.id.topFragment_2).setAnimation(animType);
						view.findViewById(R.id.topFragment_2).setVisibility(View.VISIBLE);
					}
				}
				else
				{
					// 不在则进行加载和隐藏层处理
					if (bundle != null)
						topFrag1.setArguments(bundle);

					// The title fragment is added to topFragment_2 through addFragment, which
					// pushes a back-stack entry even when the container is hidden right after.
					addFragment(R.id.topFragment_2, topFrag2);

					if (fragmentType.get(BUNDLE_CONTENTFRAGMENT) == FragmentType.FRAGMENT_CONTENT_CIRCLE_MAIN 
							|| fragmentType.get(BUNDLE_CONTENTFRAGMENT) == FragmentType.FRAGMENT_CONTENT_INDIVIDUALALBUM )
					{
						// 如果当前内容是首界面，则显示悬浮层
						view.findViewById(R.id.topFragment_1).setVisibility(View.VISIBLE);
						if (animin == null || animin == false)
							view.findViewById(R.id.topFragment_2).setAnimation(animType);
						view.findViewById(R.id.topFragment_2).setVisibility(View.GONE);
						// The floating layer is added, or shown again if already registered, only
						// for the main or album content.
						showFragment(R.id.topFragment_1, topFrag1);
					}
					else
					{
						// 如果当前内容不是首界面，则显示真正的标题
						if (animin == null || animin)
							view.findViewById(R.id.topFragment_2).setAnimation(animType);
						view.findViewById(R.id.topFragment_2).setVisibility(View.VISIBLE);
					}

					// Records the title type as the top region's type, not fragType; fragType is
					// always non-null in this branch.
					if (fragType != null)
						setTopTag(FragmentType.FRAGMENT_TOP_TITLE);
				}

			}
		}
	}

	/**
	 * 设置TopTag缓存
	 * 
	 * @param fragType
	 */
	private void setTopTag(FragmentType fragType)
	{
		// Hashtable rejects null values, so callers pass only non-null types.
		fragmentType.put(BUNDLE_TOPFRAGMENT, fragType);
	}
	

	/**
	 * 替换内容页并显示
	 * 
	 * @param fragType
	 * @param bundle
	 */
	public void replaceOnlyContentFragment(FragmentType fragType, Bundle bundle)
	{
		// 判断是否参数有Fragment
		contentFrag = (BaseFragment) FragmentFactory.getFragmentInstance(fragType);
		if (bundle != null)
			contentFrag.setArguments(bundle);

		// If an instance of the same class is already registered, replaceFragment puts that
		// instance in the container, and the new one with its arguments is not used; no back-stack
		// entry is pushed.
		replaceFragment(R.id.contentFragment, contentFrag);

		// Guarded because fragmentType, a Hashtable, refuses null values.
		if (fragType != null)
			setContentTag(fragType);
	}

	/**
	 * 初始化内容并显示
	 * 
	 * @param fragType
	 * @param bundle
	 */
	public void setAndShowContentFragment(FragmentType fragType, Bundle bundle)
	{
		if (view != null)
		{
			// 判断是否参数有Fragment
			contentFrag = (BaseFragment) FragmentFactory.getFragmentInstance(fragType);
			if (bundle != null)
				contentFrag.setArguments(bundle);

			// Unlike replaceOnlyContentFragment, this adds on top of what the container holds and
			// pushes a back-stack entry, which toBack can later pop.
			addFragment(R.id.contentFragment, contentFrag);

			if (fragType != null)
				// 设置ContentTag
				setContentTag(fragType);
		}
	}

	/**
	 * 设置ContentTag属性
	 * 
	 * @param fragType
	 */
	public void setContentTag(FragmentType fragType)
	{
		// setAndShowTopFragment and toBack read this recorded type, so callers that switch content
		// by other means keep it in step here.
		fragmentType.put(BUNDLE_CONTENTFRAGMENT, fragType);
	}

	/**
	 * 加载并展示存在的Content（前后退时用）
	 * 
	 * @param fragType
	 */
	public void showExistContentFragment(FragmentType fragType)
	{
		// 判断是否参数有Fragment
		contentFrag = (BaseFragment) FragmentFactory.getFragmentInstance(fragType);
		// Reuses the registered instance of this class when one exists, keeping its state; the
		// fresh factory instance is added only when none is.
		replaceFragment(R.id.contentFragment, contentFrag);

		if (fragType != null)
			setContentTag(fragType);
	}

	/**
	 * 初始化底部内容并展示
	 * 
	 * @param fragType
	 * @param bundle
	 */
	public void setAndShowBottomFragment(FragmentType fragType, Bundle bundle)
	{
		if (view != null)
		{
			// If the factory gives null, addFragment hides the bottom container instead of adding
			// anything.
			bottomFrag = (BaseFragment) FragmentFactory.getFragmentInstance(fragType);

			if (bundle != null)
				bottomFrag.setArguments(bundle);

			addFragment(R.id.bottomFragment, bottomFrag);

			if (fragType != null)
				// 设置BottomTag
				setBottomTag(fragType);
		}
	}

	/**
	 * 设置BottomTag属性
	 * 
	 * @param fragType
	 */
	private void setBottomTag(FragmentType fragType)
	{
		fragmentType.put(BUNDLE_BOTTOMFRAGMENT, fragType);
	}

	/**
	 * 获取当前内容页的FragType
	 * 
	 * @return
	 */
	public FragmentType getCurrentContentFragType()
	{
		// Null while no content type has been recorded.
		return fragmentType.get(BUNDLE_CONTENTFRAGMENT);
	}

	/**
	 * 获取当前标题页的FragType
	 * 
	 * @return
	 */
	public FragmentType getTopContentFragType()
	{
		return fragmentType.get(BUNDLE_TOPFRAGMENT);
	}

	/**
	 * 获取当前底部页的FragType
	 * 
	 * @return
	 */
	public FragmentType getBottomContentFragType()
	{
		return fragmentType.get(BUNDLE_BOTTOMFRAGMENT);
	}

	/**
	 * 加载到指定的容器
	 * 
	 * @param layoutID
	 * @param baseFragment
	 */
	private void addFragment(int layoutID, BaseFragment baseFragment)
	{
		if (view != null)
		{
			if (baseFragment == null)
			{
				// 隐藏掉
				view.findViewById(layoutID).setVisibility(View.GONE);
			}
			else
			{
				try
				{
					FragmentTransaction transaction = getFragmentManager().beginTransaction();
					try
					{
						// The tag is the class toString, e.g. "class a.b.Foo";
						// getFragmentExistInStack finds fragments by this same tag, so all
						// fragments of one class share one tag.
						transaction.add(layoutID, baseFragment, baseFragment.getClass().toString());
					}
					catch (Exception e)
					{}
					transaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
					// Each add becomes its own back-stack entry, so one popBackStackImmediate in
					// toBack undoes only the latest add.
					transaction.addToBackStack(null);
					// The transaction runs later on the main thread, so the fragment is not yet
					// attached when this method returns; commitAllowingStateLoss also lets it
					// commit after state was saved.
					transaction.commitAllowingStateLoss();
				}
				catch (Exception e)
				{}

				// 显示
				view.findViewById(layoutID).setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 替换掉指定的容器
	 * 
	 * @param layoutID
	 * @param baseFragment
	 */
	private void replaceFragment(int layoutID, BaseFragment baseFragment)
	{
		// 隐藏掉
		if (baseFragment == null)
		{
			// Requires view to be set.
			view.findViewById(layoutID).setVisibility(View.GONE);
		}
		else
		{
			try
			{
				FragmentTransaction transaction = getFragmentManager().beginTransaction();

				BaseFragment msg = getFragmentExistInStack(baseFragment);
				if (msg != null)
				{
					// replace removes whatever the container currently holds and puts the
					// registered instance there.
					transaction.replace(layoutID, msg);
				}
				else
				{
					try
					{
						transaction.add(layoutID, baseFragment, baseFragment.getClass().toString());
					}
					catch (Exception e)
					{}
				}
				// 设置动画
				transaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
				// 异步提交
				transaction.commitAllowingStateLoss();
			}
			catch (Exception e)
			{}

			// 显示
			view.findViewById(layoutID).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 展示指定的容器,如果存在就显示，如果没有就添加
	 * 
	 * @param layoutID
	 * @param baseFragment
	 */
	private void showFragment(int layoutID, BaseFragment baseFragment)
	{
		// 隐藏掉
		if (baseFragment == null)
		{
			view.findViewById(layoutID).setVisibility(View.GONE);
		}
		else
		{
			try
			{
				FragmentTransaction transaction = getFragmentManager().beginTransaction();
				// A registered instance is only shown again; otherwise the given one is added,
				// with no back-stack entry in either case.
				BaseFragment msg = getFragmentExistInStack(baseFragment);
				if (msg != null)
				{
					transaction.show(msg);

				}
				else
				{
					try
					{
						transaction.add(layoutID, baseFragment, baseFragment.getClass().toString());
					}
					catch (Exception e)
					{}
				}
				// 设置动画
				transaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
				// 异步提交
				transaction.commitAllowingStateLoss();
			}
			catch (Exception e)
			{}
			// 显示
			view.findViewById(layoutID).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 获取当前系统堆栈中存在的Fragment的指定Fragment属性
	 * 
	 * @param baseFragment
	 * @return
	 */
	private BaseFragment getFragmentExistInStack(BaseFragment baseFragment)
	{
		// Uses the same class tag as the add calls; returns null when no fragment of that class is
		// registered.
		return (BaseFragment) getFragmentManager().findFragmentByTag(baseFragment.getClass().toString());
	}

	/* ************************以下Fragment属性存储管理********************** */

	/**
	 * 设置或更新界面属性
	 * 
	 * @param fragType
	 * @param dateMap
	 */
	public void setOrUpdateFragmentBundle(FragmentType fragType, Map<String, Object> dateMap)
	{

		// 获取属性表
		Hashtable<FragmentType, Map<String, Object>> dateTable = FragmentManager.getInstance().getDateTable();

		// 存储属性至属性表

		// 不存在该属性集合，使用put存储
		if (dateMap != null && !dateTable.containsKey(fragType))
		{
			// The table belongs to the FragmentManager singleton, so its entries outlive this
			// fragment. fragType must be non-null, as Hashtable rejects null keys. A new key
			// stores the caller's map as given.
			dateTable.put(fragType, dateMap);

		}
		else
		{
			Map<String, Object> map;
			// An existing entry is merged, e.g. {a=1} with {b=2} becomes {a=1, b=2}; a null map
			// empties the existing entry but keeps the key; null with no entry does nothing.
			if (dateMap == null)
			{
				// 如果传来的属性集是空的，清空该界面的属性集合
				map = dateTable.get(fragType);
				if (map != null)
					map.clear();
			}
			else
			{
				// 已经存在该属性集合，使用putAll更新
				map = dateTable.get(fragType);
				map.putAll(dateMap);
			}
		}
	}

	/**
	 * 更新Fragment信息
	 * 
	 * @param fragType
	 */
	public void refreshFrag(FragmentType fragType)
	{
		// Does nothing when no fragment of this type is registered.
		BaseFragment topTitleFrag = getFragmentExistInStack(fragType);

		if (topTitleFrag != null)
		{
			topTitleFrag.refresh();
		}
	}

	/**
	 * 更新Fragment信息（带参数）
	 * 
	 * @param fragType
	 * @param data
	 */
	public void refreshFrag(FragmentType fragType, Map<String, Object> data)
	{
		BaseFragment topTitleFrag = getFragmentExistInStack(fragType);

		if (topTitleFrag != null)
		{
			topTitleFrag.refresh(data);
		}
	}

	/**
	 * 获取当前系统堆栈中存在的Fragment的指定Fragment属性
	 * 
	 * @param fragType
	 * @return
	 */
	private BaseFragment getFragmentExistInStack(FragmentType fragType)
	{
		Hashtable<FragmentType, Class<?>> viewTable = FragmentManager.getInstance().getViewClassTable();
		// fragType must be mapped in the view class table; the class's toString is the tag the add
		// calls used.
		Class<?> cla = viewTable.get(fragType);
		return (BaseFragment) getFragmentManager().findFragmentByTag(cla.toString());
	}

	/**
	 * 获取指定的Fragment存储属性
	 * 
	 * @param fragType
	 * @return
	 */
	public Map<String, Object> getFragmentBundle(FragmentType fragType)
	{

		// 获取属性表
		Hashtable<FragmentType, Map<String, Object>> dateTable = FragmentManager.getInstance().getDateTable();
		// 获取属性集合
		if (!dateTable.containsKey(fragType))
			return null;
		else
			return dateTable.get(fragType);
	}

	/**
	 * 将字符串中的数据转存到缓冲表
	 * 
	 * @param bundle
	 * @return
	 */
	private Hashtable<String, FragmentType> getFragmentType(Bundle bundle)
	{

		Hashtable<String, FragmentType> type = null;
		try
		{
			// Reads the JSON written by getBundle, then removes the key from the bundle.
			String strType = bundle.getString("fragmentType");
			type = new Gson().fromJson(strType,
					new TypeToken<Hashtable<String, FragmentType>>()
					{}.getType());

			bundle.remove("fragmentType");
		}
		catch (JsonSyntaxException e)
		{
			// On malformed JSON the stack trace is printed and null is returned.
			e.printStackTrace();
		}
		return type;
	}

	/**
	 * 将缓冲表的数据转给字符串
	 * 
	 * @param bundle
	 * @param key
	 * @param type
	 */
	private Bundle getBundle(Bundle bundle, String key, Object type)
	{
		try
		{
			// Any serialization failure is ignored and the bundle comes back without the key.
			String strType = new Gson().toJson(type);
			bundle.putString(key, strType);
		}
		catch (Exception e)
		{}
		return bundle;
	}

	/**
	 * 获取当前总的高度，等于topfragment2的高度
	 * 
	 */
	public int getTopHeight()
	{
		// Zero until the title container has been laid out.
		return view.findViewById(R.id.topFragment_2).getHeight();
	}

	/**
	 * 后退方法
	 */
	public void toBack()
	{
		// 获取当前的页面
		BaseFragment currentContentFrag = (BaseFragment) getFragmentManager()
				.findFragmentById(R.id.contentFragment);

		// Back chooses among closing the activity, re-adding the main content, and popping one
		// back-stack entry.
		FragmentManager crm = FragmentManager.getInstance();

		// crfrg is the registered main circle fragment, or null; strCircleFrag is that class's
		// tag, used in the comparisons below.
		BaseFragment crfrg = ((BaseFragment) getFragmentManager().findFragmentByTag(
				crm.getViewClassTable().get(FragmentType.FRAGMENT_CONTENT_CIRCLE_MAIN).toString()));
		String strCircleFrag = crm.getViewClassTable().get(FragmentType.FRAGMENT_CONTENT_CIRCLE_MAIN).toString();
		// 如果当前是个人相册界面
		if (currentContentFrag != null && currentContentFrag.getClass().toString()
				.equals(crm.getViewClassTable().get(FragmentType.FRAGMENT_CONTENT_INDIVIDUALALBUM).toString()))
		{
			// 如果是从其它界面跳转过来的个人相册，直接关闭当前界面
			if("individual".equals(entrance)){
				// Album opened from another screen: entrance is cleared and the whole activity
				// closes.
				entrance = "";
				getActivity().finish();
				return;
			}else{
				
				android.support.v4.app.FragmentManager fm = getFragmentManager();
				List<Fragment> fragments = fm.getFragments();
				// Takes the second-to-last fragment in the manager's list; if that slot is null,
				// the main content and floating layer are added again.
				BaseFragment bf = (BaseFragment) fragments.get(fragments.size()-2);
				if(bf == null){
					setAndShowContentFragment(FragmentType.FRAGMENT_CONTENT_CIRCLE_MAIN, null);
					setAndShowTopFragment(FragmentType.FRAGMENT_TOP_SUSPEND, null);
					return;
				}
				String strCircleInfoFrag = bf.getClass().toString();
				String strTopSuspendFrag = crm.getViewClassTable().get(FragmentType.FRAGMENT_TOP_SUSPEND).toString();
				String strTopTitleFrag = crm.getViewClassTable().get(FragmentType.FRAGMENT_TOP_TITLE).toString();
				// If the main fragment is not registered, or the earlier fragment is the main
				// content or either top fragment, the main content and floating layer are re-added
				// instead of popping; otherwise control falls through to the pop below.
				if(crfrg == null 
						|| strCircleInfoFrag.equals(strCircleFrag)||strCircleInfoFrag.equals(strTopSuspendFrag)||strCircleInfoFrag.equals(strTopTitleFrag)
				){
					setAndShowContentFragment(FragmentType.FRAGMENT_CONTENT_CIRCLE_MAIN, null);
					setAndShowTopFragment(FragmentType.FRAGMENT_TOP_SUSPEND, null);
					return;
				}
			}
		}

		// Pops only when the main fragment exists and is not the current content; from the main
		// content, or with no main fragment, back closes the activity.
		if (crfrg != null && currentContentFrag != null
				&& !currentContentFrag.getClass().toString().equals(strCircleFrag))
		{
			android.support.v4.app.FragmentManager fm = getFragmentManager();
			// The immediate pop makes findFragmentById below already see the container as it is
			// after the pop.
			fm.popBackStackImmediate();
			BaseFragment topContentFrag = (BaseFragment) getFragmentManager()
					.findFragmentById(R.id.contentFragment);

			// 设置当前界面，之前已经加载到堆栈中了，所以无需再次加载，只更新记录就可以
			setContentTag(crm.getFragmentType(topContentFrag.getClass()));

			// 当前页面如果不是首页则，set title
			if (topContentFrag.getClass().toString()
					.equals(crm.getViewClassTable().get(FragmentType.FRAGMENT_CONTENT_INDIVIDUALALBUM).toString())
					|| topContentFrag.getClass().toString().equals(
							crm.getViewClassTable().get(FragmentType.FRAGMENT_CONTENT_CIRCLE_MAIN).toString()))
			{
				// Main or album content uses the floating layer and any other content the title,
				// so the matching top fragment is refreshed.
				refreshFrag(FragmentType.FRAGMENT_TOP_SUSPEND);
			}
			else
			{
				refreshFrag(FragmentType.FRAGMENT_TOP_TITLE);
			}
		}
		else
		{
			getActivity().finish();

		}
	}

	/**
	 * 销毁fragment的view
	 */
	@Override
	public void onDestroyView()
	{
		// Resetting to the main content type drops any album request still pending, so the next
		// fresh build shows the main content.
		cache.setInitType(FragmentType.FRAGMENT_CONTENT_CIRCLE_MAIN, null);
		super.onDestroyView();
	}

	// 按键响应
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent)
	{

		// Only the key-down of back is consumed (returns true); key-up and every other key return
		// false.
		if (keyEvent.getAction() == KeyEvent.ACTION_DOWN)
		{
			if (keyCode == KeyEvent.KEYCODE_BACK)
			{
				toBack();
				return true;
			}
		}
		return false;
	}

	/**
	 * fragment stop时调用
	 */
	@Override
	public void onStop()
	{
		super.onStop();
	}

	/**
	 * fragment destroy时调用
	 */
	@Override
	public void onDestroy()
	{
		// Same reset as onDestroyView, applied when the fragment itself is destroyed.
		cache.setInitType(FragmentType.FRAGMENT_CONTENT_CIRCLE_MAIN, null);
		super.onDestroy();
	}

	/**
	 * fragment pause时调用
	 */
	@Override
	public void onPause()
	{
		super.onPause();
	}

}
