/*
 * Builds an emoji picker whose grids of expressions are paged through a ViewPager, and writes the
 * picked expression into an EditText. Either constructor runs the whole setup. initView finds the
 * dots, type buttons and pager under mHeaderView. Then initViewPager inflates seven GridViews,
 * groups them into per-type page lists and shows the starting type through updateExpression. Each
 * page change binds an ExpressionListAdapter to the grid now on screen, via updateGridViewAdapter.
 * Item taps either pass the text to a registered OnExpressionClickListener, delete expression text
 * before the cursor, or append the expression.
 */
package com.velroro.circle.ui;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cc.velroro.circle.xmpp.ExpressionListAdapter;

import com.velroro.utils.ExpressionUtil;
import com.velroro.utils.ui.UICommonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for its own type buttons, and needs no further setup call once
 * constructed.
 */
public class CommentExpressionPanel implements View.OnClickListener{
	/** 当前显示的表情面板列表 **/
	private GridView gView1,gView2,gView3,gView4,gView5,gView6,gView7;
	/** 表情图标 **/
	private ImageButton expressionBt[] = new ImageButton[7];
	private ViewPager viewPager;// 用来放置表情图标
	/**
	 * 0 selects the default grids and 1 the cloudcall grids; it is seeded only by the
	 * three-argument constructor and otherwise starts at 0.
	 */
	private int currentExpressionType;// 当前显示的表情类型
	
	private Activity mActivity;
	private View mHeaderView;
	private EditText mEditTextContent;

	    /**
	     * 存放会话最下面的默认表情
	     */
	   private final List<GridView> defaultGridViewList= new ArrayList<GridView>();

	    /**
	     * 存放会话最下面的云呼表情
	     */
	   private final List<GridView> cloudcallGridViewList = new ArrayList<GridView>();

	    /**
	     * 存放会话最下面的热点表情
	     */
	    private final List<GridView> hotappGridViewList = new ArrayList<GridView>();

	    /**
	     * 存放会话最下面的新年表情
	     */
	    private final List<GridView> newYearGridViewList = new ArrayList<GridView>();

	    /**
	     * 存放会话最下面的情人节表情
	     */
	    private final List<GridView> valentineGridViewList = new ArrayList<GridView>();

	    /**
	     * 存放会话最下面的拍一拍表情
	     */
	    private final List<GridView> patGridViewList = new ArrayList<GridView>();

	    /**
	     * 存放会话最下面的端午节表情
	     */
	    private final List<GridView> duanwuGridViewList = new ArrayList<GridView>();

	    /**
	     * Looked up by type in updateGridViewAdapter; while a field is null, a fresh
	     * ExpressionListAdapter is built and attached to the grid instead of a shared one being
	     * reused.
	     */
	    private ExpressionListAdapter defaultExpressionAdapter;// 表情内容列表适配

	    private ExpressionListAdapter cloudcallExpressionAdapter;

	    private ExpressionListAdapter hotAppExpressionAdapter;

	    private ExpressionListAdapter newYearExpressionAdapter;

	    /**
	     * Dot N is highlighted when the pager shows position N.
	     */
	    private ImageView page0, page1, page2, page3, page4, page5;// 存储圆点的

	    private LinearLayout page_select;// 存放存储圆点的布局

	    /**
	     * Each pager adapter is created the first time its type is shown and reused on later
	     * switches, so each type keeps one adapter over its fixed list.
	     */
	    private BasePagerAdapter defaultPagerAdapter;

	    private BasePagerAdapter cloudcallPagerAdapter;

  
	    /**
	     * The view lookups go through the given headerView; currentExpressionType stays 0, so the
	     * default grids are shown first.
	     */
	    public CommentExpressionPanel(Activity activity, View headerView, EditText editTextContent){
	    	mActivity = activity;
	    	mEditTextContent = editTextContent;
	    	mHeaderView = headerView;
	    	initView();
	    }	
	    /**
	     * This constructor uses the activity's window as the header view, and initView looks
	     * every view up through mHeaderView.
	     */
	    public CommentExpressionPanel(Activity activity, EditText editTextContent, int currentExpressionType){
	        mActivity = activity;
	        mEditTextContent = editTextContent;
	        mHeaderView = activity.getWindow().getDecorView();
	        // Must be set before initView, which passes it on to initViewPager to choose the first
	        // grids.
	        this.currentExpressionType = currentExpressionType;
	        initView();
	    }

	    /**
	     * Needs mHeaderView and mActivity set beforehand, since every lookup and the grid
	     * inflation go through them.
	     */
	    public void initView(){
	        page_select = (LinearLayout) mHeaderView.findViewById(R.id.page_select);
	        page0 = (ImageView) mHeaderView.findViewById(R.id.page0_select);
	        page1 = (ImageView) mHeaderView.findViewById(R.id.page1_select);
	        page2 = (ImageView) mHeaderView.findViewById(R.id.page2_select);
	        page3 = (ImageView) mHeaderView.findViewById(R.id.page3_select);
	        page4 = (ImageView) mHeaderView.findViewById(R.id.page4_select);
	        page5 = (ImageView) mHeaderView.findViewById(R.id.page5_select);
	        // Dots 2 to 5 start hidden; updateExpression shows 2 and 3 again for the four-page
	        // default type.
	        page2.setVisibility(View.GONE);
	        page3.setVisibility(View.GONE);
	        page4.setVisibility(View.GONE);
	        page5.setVisibility(View.GONE);
	        expressionBt[0] = (ImageButton) mHeaderView.findViewById(R.id.btn_default_expression);
	        expressionBt[0].setOnClickListener(this);
	        expressionBt[1] = (ImageButton) mHeaderView.findViewById(R.id.btn_cloudcall_expression);
	        expressionBt[1].setOnClickListener(this);
	        // Slots 2 and 3 repeat the lookups of slots 1 and 0, and the null checks guard layouts
	        // that lack these ids.
	        expressionBt[2] = (ImageButton) mHeaderView.findViewById(R.id.btn_cloudcall_expression);
	        if (expressionBt[2] != null) {
	            expressionBt[2].setOnClickListener(this);
	        }
	        expressionBt[3] = (ImageButton) mHeaderView.findViewById(R.id.btn_default_expression);
	        if (expressionBt[3] != null) {
	            expressionBt[3].setOnClickListener(this);
	        }
	        // The pager must be found before initViewPager, which sets its adapter and page
	        // listener.
	        viewPager = (ViewPager) mHeaderView.findViewById(R.id.viewpager);
	        initViewPager(currentExpressionType);
	    }

	    /**
	     * 显示表情面板
	     */
	    public void show(){
	        // The dot row is kept hidden here as in hide, so only the pager's visibility differs
	        // between the two.
	        page_select.setVisibility(View.GONE);
	        viewPager.setVisibility(View.VISIBLE);
	    }

	    /**
	     * 隐藏表情面板
	     */
	    public void hide(){
	        page_select.setVisibility(View.GONE);
	        viewPager.setVisibility(View.GONE);
	    }
	    /**
	     * Needed before a type switch, because the same grid objects are pages of both the default
	     * and the cloudcall lists and would keep the old type's adapter.
	     */
	    private void clearAllGridViewAdapter(){
	        gView1.setAdapter(null);
	        gView2.setAdapter(null);
	        gView3.setAdapter(null);
	        gView4.setAdapter(null);
	        gView5.setAdapter(null);
	        gView6.setAdapter(null);
	        gView7.setAdapter(null);
	    }

	    /**
	     * Returns the pager's View visibility constant, so a caller can test for View.VISIBLE to
	     * know whether the panel is open.
	     */
	    public int getVisiable(){
	        return viewPager.getVisibility();
	    }

	    /**
	     * 初始化表情
	     */
	    private void initViewPager(int expressionType){
	        // Each grid is a separate inflation with no parent, so the pager adapter can add and
	        // remove it freely.
	        gView1 = (GridView) View.inflate(mActivity, R.layout.chat_grid, null);
	        gView2 = (GridView) View.inflate(mActivity, R.layout.chat_grid, null);
	        gView3 = (GridView) View.inflate(mActivity, R.layout.chat_grid, null);
	        gView4 = (GridView) View.inflate(mActivity, R.layout.chat_grid, null);
	        gView5 = (GridView) View.inflate(mActivity, R.layout.chat_grid, null);
	        gView6 = (GridView) View.inflate(mActivity, R.layout.chat_grid, null);
	        gView7 = (GridView) View.inflate(mActivity, R.layout.chat_grid, null);

	        // The default type spans four pages and cloudcall two, with both lists pointing at the
	        // same first grids.
	        defaultGridViewList.add(gView1);
	        defaultGridViewList.add(gView2);
	        defaultGridViewList.add(gView3);
	        defaultGridViewList.add(gView4);

	        cloudcallGridViewList.add(gView1);
	        cloudcallGridViewList.add(gView2);

	        // The remaining lists are filled only when the extra type buttons in slots 4 and 5
	        // exist.
	        if (expressionBt[4] != null) {
	            hotappGridViewList.add(gView1);
	            hotappGridViewList.add(gView2);
	            hotappGridViewList.add(gView3);
	            hotappGridViewList.add(gView4);
	            hotappGridViewList.add(gView5);

	            newYearGridViewList.add(gView1);
	            newYearGridViewList.add(gView2);

	            valentineGridViewList.add(gView1);
	            valentineGridViewList.add(gView2);

	            patGridViewList.add(gView1);
	            patGridViewList.add(gView2);
	        }
	        if (expressionBt[5] != null) {
	            duanwuGridViewList.add(gView1);
	            duanwuGridViewList.add(gView2);
	        }

	        // Binds page 0 of the starting type and the pager adapter; the listener attached next
	        // binds the grids of later pages as they are selected.
	        updateExpression(expressionType);

	        viewPager.setOnPageChangeListener(new GuidePageChangeListener());
	    }
	    /**
	     * Handles only types 0 and 1, and any other value leaves the pager and dots unchanged.
	     * Type 1 shows dots 0 and 1 over the two cloudcall grids, while type 0 shows dots 0 to 3
	     * over the four default grids, with dot 0 focused.
	     */
	    private void updateExpression(int expressionType){
	        if (expressionType == 1){
	            // Clearing first makes the grids shared with the previous type drop their old
	            // adapters before page 0 is rebound.
	            clearAllGridViewAdapter();
	            currentExpressionType = 1;
	            page0.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.page_point_focused));
	            page1.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.page_point_unfocused));
	            page2.setVisibility(View.GONE);
	            page3.setVisibility(View.GONE);
	            page4.setVisibility(View.GONE);
	            page5.setVisibility(View.GONE);

	            updateGridViewAdapter(gView1, currentExpressionType, 0);
	            if (cloudcallPagerAdapter == null)
	            {
	                cloudcallPagerAdapter = new BasePagerAdapter(cloudcallGridViewList);
	            }

	            viewPager.setAdapter(cloudcallPagerAdapter);
	            // The reused adapter is notified so the pager re-queries its count and pages after
	            // the switch.
	            cloudcallPagerAdapter.notifyDataSetChanged();
	        }
	        else if (expressionType == 0)
	        {
	            clearAllGridViewAdapter();
	            currentExpressionType = 0;
	            page0.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.page_point_focused));
	            page1.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.page_point_unfocused));
	            page2.setVisibility(View.VISIBLE);
	            page3.setVisibility(View.VISIBLE);
	            page4.setVisibility(View.GONE);
	            page5.setVisibility(View.GONE);
	            page2.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.page_point_unfocused));
	            page3.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.page_point_unfocused));
	            updateGridViewAdapter(gView1, currentExpressionType, 0);
	            if (defaultPagerAdapter == null)
	            {
	                defaultPagerAdapter = new BasePagerAdapter(defaultGridViewList);
	            }
	            viewPager.setAdapter(defaultPagerAdapter);
	            defaultPagerAdapter.notifyDataSetChanged();
	        }
	    }

	    @Override
	    public void onClick(View v)
	    {
	        // Taps are handled only while UICommonUtil.isFastClick returns false.
	        if (!UICommonUtil.isFastClick())
	        {
	            switch (v.getId())
	            {
	            case R.id.btn_default_expression:
	                // Tapping the type already shown does nothing, so the pager is not reset to
	                // page 0.
	                if (currentExpressionType != 0)
	                {
	                    setButtonBg(R.id.btn_default_expression);
	                    updateExpression(0);
	                }
	                break;
	            case R.id.btn_cloudcall_expression:
	                if (currentExpressionType != 1)
	                {
	                    setButtonBg(R.id.btn_cloudcall_expression);
	                    updateExpression(1);
	                }
	                break;
	            }
	        }
	    }

	    /**
	     * Matches by view id, so every slot holding the pressed button gets the down background
	     * and all other filled slots get the normal one.
	     */
	    private void setButtonBg(int type){
	        for (int i = 0; i < expressionBt.length; i++)
	        {
	            if (expressionBt[i] != null)
	            {
	                if (type == expressionBt[i].getId())
	                {
	                    expressionBt[i].setBackgroundResource(R.drawable.chat_biaoqing_1_down);
	                }
	                else
	                {
	                    expressionBt[i].setBackgroundResource(R.drawable.chat_biaoqing_1);
	                }
	            }
	        }
	    }

	    /**
	     * Types 1 and 4 get 4 columns and the others 7, and id is the page index handed to the
	     * adapter. For example, type 0 at page 2 gives a 7-column grid whose adapter receives type
	     * 0 and page index 2.
	     */
	    private void updateGridViewAdapter(GridView gridView, int expressionType, int id){
			if (expressionType == 1
					|| expressionType == 4)
			{
				gridView.setNumColumns(4);
			}
			else
			{
				gridView.setNumColumns(7);
			}
			ExpressionListAdapter gridViewAdapter = null;
			if (expressionType == 0)
			{
				gridViewAdapter = defaultExpressionAdapter;
			}
			else if (expressionType == 1)
			{
				gridViewAdapter = cloudcallExpressionAdapter;
			}
			else if (expressionType == 1)
			{
				gridViewAdapter = hotAppExpressionAdapter;
			}
			else
			{
				gridViewAdapter = newYearExpressionAdapter;
			}
			// Without a cached adapter a new one is built and attached. A cached one is retargeted
			// in place and invalidated so its grid redraws with the new type and page.
			if (gridViewAdapter == null)
			{
				gridViewAdapter = new ExpressionListAdapter(mActivity, expressionType, id);
				gridView.setAdapter(gridViewAdapter);
			}
			else
			{
				gridViewAdapter.setExpressionType(expressionType);
				gridViewAdapter.setmPageIndex(id);
				gridViewAdapter.notifyDataSetInvalidated();
			}
			// Every bound grid sends taps to the same listener, which reads currentExpressionType
			// at tap time.
			gridView.setOnItemClickListener(onExpressItemClickListener);
		}

		// 滑动ViewPager的监听器，当ViewPager中的页面改变时调用
		class GuidePageChangeListener implements ViewPager.OnPageChangeListener
		{
			@Override
			public void onPageSelected(int position)
			{
				// Dot N mirrors page position N. Only the neighbouring dots
				// are reset, which is enough when the user swipes one page at a time.
				switch (position)
				{
				case 0:
					page0.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.page_point_focused));
					page1.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.page_point_unfocused));
					if (currentExpressionType == 0)
					{
						page2.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.page_point_unfocused));
						page3.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.page_point_unfocused));
						// Grids are bound on selection, so a page gets its adapter only once it is
						// shown.
						updateGridViewAdapter(defaultGridViewList.get(0), currentExpressionType, 0);
					}
					else if (currentExpressionType == 1)
					{
						updateGridViewAdapter(cloudcallGridViewList.get(0), currentExpressionType, 0);
					}
					else if(currentExpressionType == 1)
					{
						updateGridViewAdapter(hotappGridViewList.get(0), currentExpressionType, 0);
					}
					else
					{
						updateGridViewAdapter(newYearGridViewList.get(0), currentExpressionType, 0);
					}
					break;
				case 1:
					page1.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.page_point_focused));
					page0.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.page_point_unfocused));
					page2.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.page_point_unfocused));
					if (currentExpressionType == 0)
					{
						updateGridViewAdapter(defaultGridViewList.get(1), currentExpressionType, 1);
					}
					else if (currentExpressionType == 1)
					{
						updateGridViewAdapter(cloudcallGridViewList.get(1), currentExpressionType, 1);
					}
					else if(currentExpressionType == 1)
					{
						updateGridViewAdapter(hotappGridViewList.get(1), currentExpressionType, 1);
					}
					else
					{
						updateGridViewAdapter(newYearGridViewList.get(1), currentExpressionType, 1);
					}
					break;
				case 2:
					page2.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.page_point_focused));
					page1.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.page_point_unfocused));
					page3.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.page_point_unfocused));
					if (currentExpressionType == 0)
					{
						updateGridViewAdapter(defaultGridViewList.get(2), currentExpressionType, 2);
					}
					else if (currentExpressionType == 1)
					{
						updateGridViewAdapter(cloudcallGridViewList.get(2), currentExpressionType, 2);
					}
					else
					{
						updateGridViewAdapter(hotappGridViewList.get(2), currentExpressionType, 2);
					}
					break;
				case 3:
					page3.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.page_point_focused));
					page2.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.page_point_unfocused));
					page4.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.page_point_unfocused));
					if (currentExpressionType == 0)
					{
						updateGridViewAdapter(defaultGridViewList.get(3), currentExpressionType, 3);
					}
					if (currentExpressionType == 1)
					{
						updateGridViewAdapter(defaultGridViewList.get(3), currentExpressionType, 3);
					}
					if (currentExpressionType == 1)
					{
						updateGridViewAdapter(hotappGridViewList.get(3), currentExpressionType, 3);
					}
					break;
				case 4:
					page4.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.page_point_focused));
					page3.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.page_point_unfocused));
					page5.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.page_point_unfocused));
					updateGridViewAdapter(hotappGridViewList.get(4), currentExpressionType, 4);
					break;
				case 5:
					page5.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.page_point_focused));
					page4.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.page_point_unfocused));
					updateGridViewAdapter(hotappGridViewList.get(5), currentExpressionType, 5);
					break;
				default:
					break;
				}
			}

			/**
			 * Scroll progress is not used; dots change only in onPageSelected.
			 */
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{

			}

			@Override
			public void onPageScrollStateChanged(int state)
			{

			}
		}

		/**
		 * Pages are the GridView objects themselves, and instantiateItem returns the view as its
		 * key, which is why isViewFromObject compares by identity.
		 */
		class BasePagerAdapter extends PagerAdapter
		{
			private List<GridView> dataList;

			public BasePagerAdapter(List<GridView> gridViews)
			{
				dataList = gridViews;
			}

			@Override
			public boolean isViewFromObject(View view, Object object)
			{
				return view == object;
			}

			@Override
			public int getCount()
			{
				return dataList.size();
			}

			/**
			 * Removes exactly the grid that instantiateItem added, so a shared grid is detached
			 * before another list can add it to the pager.
			 */
			@Override
			public void destroyItem(View view, int position, Object object)
			{
				((ViewPager) view).removeView(dataList.get(position));
			}

			@Override
			public Object instantiateItem(View view, int position)
			{
				((ViewPager) view).addView(dataList.get(position));
				return dataList.get(position);
			}
		}

		/**
		 * 添加表情内容到ET变量
		 */
		private android.widget.AdapterView.OnItemClickListener onExpressItemClickListener = new android.widget.AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Types 1 and 4 hand the built text to the listener and return without touching
				// the EditText or its focus; the other types edit the field directly.
				String expression = "";
				if (currentExpressionType == 1 || currentExpressionType == 4)
				{
					expression = ExpressionUtil.buildExpressionText((int) id, currentExpressionType);
					if (expressionClickListener != null)
					{
						expressionClickListener.OnExpressionClick(expression);
					}
					return;
				}
				// These ids act as backspace keys: they remove text before the cursor instead of
				// inserting anything.
				if (id == 20 || id == 41 || id == 62 || id == 79 || (currentExpressionType == 1 && id == 24))
				{
					int lBegin = mEditTextContent.getSelectionStart();
					int textLength = mEditTextContent.getText().length();

					if (textLength > 2)
					{

						if (lBegin == -1)
						{
							if (textLength == 6)
							{
								int btnRight = mEditTextContent.getEditableText().length() - 6;

							}
							else if (textLength == 5)
							{
								int btnRight = mEditTextContent.getEditableText().length() - 5;
							}
							else if (textLength == 4)
							{
								int btnRight = mEditTextContent.getEditableText().length() - 4;

							}
							else
							{
								if (textLength == 3)
								{
									int btnRight = mEditTextContent.getEditableText().length() - 3;

								}
							}
						}
						else
						{
							// More than two characters before the cursor can hold the shortest
							// expression, so deleteExpression tries to remove a whole one; nearer
							// the start, a single character is removed, for example cursor 2
							// deletes the character at index 1.
							if (lBegin > 2)
							{
								deleteExpression(lBegin);
							}
							else
							{
								if (lBegin > 0 && lBegin <= 2)
								{
									mEditTextContent.getEditableText().delete(lBegin - 1, lBegin);
								}
							}
						}
					}
					else
					{
						if (textLength > 0)
						{
							if (lBegin == -1)
							{
								int btnRight = textLength - 1;
							}
							else
							{
								if (lBegin > 0)
								{
									mEditTextContent.getEditableText().delete(lBegin - 1, lBegin);
								}
							}
						}
					}
				}
				else if (id < 79)
				{
					// Maps a grid id to an expression index by skipping the backspace ids: 19
					// stays 19, 21 becomes 20, 42 becomes 40 and 63 becomes 60. Ids of 79 and
					// above insert nothing.
					int iconid = (int) id;
					if (iconid > 61)
						iconid -= 3;
					else if (iconid > 40)
						iconid -= 2;
					else if (iconid >= 20)
						iconid--;
					expression = ExpressionUtil.buildExpressionText(iconid, currentExpressionType);
					mEditTextContent.append(expression);
				}
				// Focus returns to the field after each tap that is not forwarded, including
				// deletes and ignored ids.
				mEditTextContent.requestFocus();
			}

		};

	    /**
	     * Receives the built text for types 1 and 4 instead of it being appended to the EditText.
	     */
	    public interface OnExpressionClickListener{
	        public void OnExpressionClick(String expression);
	    }

	    private OnExpressionClickListener expressionClickListener;

	    /**
	     * Can be set at any time; while the listener is null, taps of types 1 and 4 do nothing.
	     */
	    public void setOnExpressionClickListener(OnExpressionClickListener itemClickListener){
	        expressionClickListener = itemClickListener;
	    }

		/**
		 * 删除光标前的表情文本（3到6个字符），找不到表情时只删除一个字符
		 */
		private void deleteExpression(int lBegin)
		{
			boolean isChange = false;
			// Lengths are tried in ascending order, so the shortest matching span wins; with the
			// cursor at 10 it checks [7,10), then [6,10), [5,10) and [4,10).
			for (int i = 3; i < 7; i++)
			{
				// Spans that would start before index 0 are skipped, so a cursor at 4 only tries
				// lengths 3 and 4.
				if (lBegin - i >= 0)
				{
					String content = mEditTextContent.getEditableText().subSequence(lBegin - i, lBegin).toString();
					if (ExpressionUtil.checkHasCharactersExpress(content))
					{
						mEditTextContent.getEditableText().delete(lBegin - i, lBegin);
						isChange = true;
						break;
					}
				}
			}
			if (!isChange)
			{
				// The fallback removes one character; the caller passes lBegin above 2, so the
				// range stays inside the text.
				mEditTextContent.getEditableText().delete(lBegin - 1, lBegin);
			}
		}
}
