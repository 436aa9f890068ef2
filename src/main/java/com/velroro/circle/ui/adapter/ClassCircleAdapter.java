/*
 * Binds a feed of circle moments to list rows, each showing the poster, text, location, view
 * count, lauds, images and up to three comments. The constructor loads the user's circles and
 * keeps those the user founded, and getView uses them to decide whether someone else's moment gets
 * a delete button. getView reuses row views through ViewHolder tags and stores on each clickable
 * view the data its click needs, such as a moment id, a position, the moment itself, a Bundle or a
 * map. Every one of those views points at the single onClick listener, which reads the tag back by
 * view id and forwards it to whichever callback is set, so each tag type and view id must stay
 * paired.
 */
package com.velroro.circle.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.velroro.circle.bo.CircleInfo;
import cc.velroro.circle.circle.CircleDataManager;
import cc.velroro.circle.circle.CircleOperationUtils;

import com.velroro.circle.beans.dbmodle.CommentDetailInfo;
import com.velroro.circle.beans.dbmodle.LaudDetailInfo;
import com.velroro.circle.beans.dbmodle.MediaInfo;
import com.velroro.circle.beans.dbmodle.MsgDetailInfo;
import com.velroro.circle.ui.R;
import com.velroro.circle.ui.adapter.base.ClassCircleBaseAdapter;
import com.velroro.utils.BitmapUtil;
import com.velroro.utils.ContextUtils;
import com.velroro.utils.DateUtils;
import com.velroro.utils.ImageLoaderUtils;
import com.velroro.utils.SpannableStringUtil;
import com.velroro.utils.ui.ToastUtil;
import com.velroro.utils.ui.UICommonUtil;
import com.velroro.utils.ui.view.CircleImageView;
import com.velroro.utils.ui.view.CollapsibleTextViewNew;
import com.velroro.utils.ui.view.MotionlessGridView;
import com.velroro.utils.ui.view.MotionlessListView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Rows come from the inherited dataList. The setters below should be called before rows are shown,
 * because onClick skips most callbacks that are still null.
 */
public class ClassCircleAdapter extends ClassCircleBaseAdapter {
	
	private Context context;
	private CircleGridAdapter.OnImgClickListener imgClickListener;
	protected static final int SUCCESS_LAUD = 0;
	protected static final int SUCCESS_BITMAP = 1;
	/**
	 * Handed to the laud-name spans and to the comment adapter, and also invoked directly when the
	 * avatar or the name is clicked.
	 */
	private SpannableStringUtil.ReplySpanCallBack replySpanCallBack;
	/**
	 * One map is created per adapter and passed, with the moment id, to every row's collapsible
	 * text view, so it outlives recycled rows.
	 */
	private Map<String, Integer> statusMap;
	/**
	 * Circles founded by the current user, keyed by group id. Only the constructor fills it, so
	 * circles created later are not seen until a new adapter is built.
	 */
	private Map<String,CircleInfo> owenCircleMap;
	
	private OnLocClickListener locClickListener;
	
	
	/**
	 * Receives the Bundle built in getView for the clicked location: LOCATION_LATITUDE,
	 * LOCATION_LONGITUDE, LOCATION_NAME, and PAGE_TYPE set to 1.
	 */
	public interface OnLocClickListener{
		public void OnLocClick(Bundle bundle);
	}
	
	
	public void setReplySpanCallBack(SpannableStringUtil.ReplySpanCallBack replySpanCallBack) {
		this.replySpanCallBack = replySpanCallBack;
	}
	
	/**
	 * Read when onClick handles the single image and when a new grid adapter is created; a grid
	 * adapter already attached to a recycled row keeps the listener it was built with.
	 */
	public void setImgClickListener(CircleGridAdapter.OnImgClickListener imgClickListener){
		this.imgClickListener=imgClickListener;
	}
	
	public void setLocClickListener(OnLocClickListener locClickListener){
		this.locClickListener=locClickListener;
	}
	
	
	@Override
	public int getCount() {
		// Never null here, because the constructor replaces a null list with an empty one.
		return this.dataList.size();
	}
	
	public ClassCircleAdapter(Context context, String userID) {
		super(context, userID);
		this.context = context;
		this.mUserId=userID;
		// Guarantees that getCount and getView can call size() without a null check.
		if (dataList == null) {
			dataList = new ArrayList<MsgDetailInfo>();
		}
		dateUtil = new DateUtils(context);
		
		statusMap=new HashMap<String, Integer>();
		
		//获取所有圈子  
		List<CircleInfo> allCircles=CircleDataManager.getCircles(context, userID);
		owenCircleMap=new HashMap<String, CircleInfo>();
		if(allCircles!=null){
			for(CircleInfo circleInfo:allCircles){
				// Only circles whose founder id equals userID are kept. For example, given circle
				// A founded by the user and circle B founded by someone else, only A's group id
				// becomes a key.
				if(circleInfo.getFounderId().equals(userID)){
					owenCircleMap.put(circleInfo.getGroupId(), circleInfo);
				}
			}
		}
		
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so list code cannot tell rows apart by id.
		return 0;
	}
	
	/**
	 * Holds the child views looked up once per inflated row; it is stored as the row's tag so that
	 * recycled rows skip findViewById.
	 */
	public final class ViewHolder {
		CircleImageView iv_item_icon;
		TextView tv_item_name;
		CollapsibleTextViewNew tv_item_msg;
		TextView tv_msg_time;
		TextView tv_laud_name;
		TextView tv_laud_count;
		TextView tv_read_all_comment;
		TextView tv_send_false_title;
		TextView tv_page_view;
		TextView tv_location;
		ImageView iv_item_img_only;
		MotionlessGridView gv_item_msg_imgs;
		MotionlessListView lv_msg_comment_container;
		LinearLayout ly_msg_comment_container;
		LinearLayout ly_laud_name;
		ImageButton bt_msg_comment;
		ImageButton btn_laud;
		ImageButton btn_delete;
		View line;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		final ViewHolder holder;
		// A null convertView means a fresh row, so it is inflated and every child is looked up
		// once. Otherwise the holder saved on the recycled row is reused, and each field below is
		// rebound because it may still show another moment.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_class_circle, null);
			holder.line=convertView.findViewById(R.id.line);
			holder.ly_msg_comment_container = (LinearLayout)convertView.findViewById(R.id.ly_msg_comment_container);
			holder.ly_laud_name = (LinearLayout) convertView.findViewById(R.id.ly_laud_name);
			holder.iv_item_icon = (CircleImageView)convertView.findViewById(R.id.iv_item_icon);
			holder.iv_item_img_only = (ImageView)convertView.findViewById(R.id.iv_item_img_only);
			holder.tv_send_false_title = (TextView) convertView.findViewById(R.id.tv_send_false_title);
			holder.tv_read_all_comment = (TextView) convertView.findViewById(R.id.tv_read_all_comment);
			holder.tv_item_name = (TextView)convertView.findViewById(R.id.tv_item_name);
			holder.tv_msg_time = (TextView)convertView.findViewById(R.id.tv_msg_time);
			holder.tv_page_view = (TextView)convertView.findViewById(R.id.tv_page_view);
			holder.tv_laud_name = (TextView)convertView.findViewById(R.id.tv_laud_name);
			holder.tv_laud_count = (TextView)convertView.findViewById(R.id.tv_laud_count);
			holder.tv_location = (TextView)convertView.findViewById(R.id.tv_location);
			holder.tv_item_msg = (CollapsibleTextViewNew)convertView.findViewById(R.id.tv_item_msg);  
			holder.gv_item_msg_imgs = (MotionlessGridView)convertView.findViewById(R.id.gv_item_msg_imgs);
			holder.lv_msg_comment_container = (MotionlessListView)convertView.findViewById(R.id.lv_msg_comment_container);
			holder.bt_msg_comment = (ImageButton)convertView.findViewById(R.id.bt_msg_comment);
			holder.btn_laud = (ImageButton)convertView.findViewById(R.id.btn_laud);
			holder.btn_delete = (ImageButton)convertView.findViewById(R.id.btn_delete);
			convertView.setTag(holder);
			
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		if (dataList != null && dataList.size() > 0) {
			//发表者信息
			final MsgDetailInfo dli = dataList.get(position);
			final String userid = dli.getUserID();
			final String msgid=dli.getMsgID();
			String text = dli.getText();
			String smallIconURL = dli.getSmallIconURL();
			String name = dli.getName();
			float longtitude = dli.getLongitude();
			float latitude = dli.getLatitude();
			String locationname = dli.getLocationName();
			int pageview = dli.getPageview();
			long msgts = dli.getMsgTs();
			final int status=dli.getStatus();
			
			//头像
			if (!TextUtils.isEmpty(smallIconURL)) {
				ImageLoaderUtils.displaySmalllImage(context, holder.iv_item_icon, smallIconURL, R.drawable.default_icon);
			} else {
				holder.iv_item_icon.setImageResource(R.drawable.default_icon);
			}
			//点击头像
			final Map<String, String> replaceholder = new HashMap<String, String>();
			// Single-entry map from poster id to name; the same map object tags both the avatar
			// and the name, so either click passes it to replySpanCallBack.
			replaceholder.put(userid, name);
			holder.iv_item_icon.setOnClickListener(onClick);
			holder.iv_item_icon.setTag(replaceholder);
			
			//姓名
			if (!TextUtils.isEmpty(name)) {
				holder.tv_item_name.setText(name);
			}
			
			//点击姓名
			holder.tv_item_name.setOnClickListener(onClick);
			holder.tv_item_name.setTag(replaceholder);
			
			//文本
			if(!TextUtils.isEmpty(text)){
				holder.tv_item_msg.setVisibility(View.VISIBLE);
				holder.tv_item_msg.setDesc(text, TextView.BufferType.NORMAL, statusMap, msgid);
			}else{
				holder.tv_item_msg.setVisibility(View.GONE);
			}
			
			//定位
			if(!TextUtils.isEmpty(locationname)){
				holder.tv_location.setVisibility(View.VISIBLE);
				
				// The Bundle is rebuilt on each bind and becomes the view's tag, which onClick
				// passes unchanged to locClickListener.
				Bundle bundle=new Bundle();
				bundle.putFloat("LOCATION_LATITUDE", latitude);
				bundle.putFloat("LOCATION_LONGITUDE", longtitude);
				bundle.putString("LOCATION_NAME", locationname);
				bundle.putInt("PAGE_TYPE", 1);
				
				holder.tv_location.setTag(bundle);
				holder.tv_location.setOnClickListener(onClick);
				holder.tv_location.setText(locationname);
			}else{
				holder.tv_location.setVisibility(View.GONE);
			}
			
			//浏览次数
			holder.tv_page_view.setText(context.getString(R.string.tv_page_view_hint, pageview));
			//时间
			Date msgDate=new Date(msgts);
			String momenttimestr=null;
			if(msgDate!=null){
				momenttimestr=dateUtil.getDateText(msgDate);
			}
			if(!TextUtils.isEmpty(momenttimestr)){
				holder.tv_msg_time.setText(momenttimestr);
			}
			
			//评论按钮
			holder.bt_msg_comment.setTag(position);
			// Tagged with the position rather than the moment, so onClick looks the moment up in
			// dataList at click time.
			holder.bt_msg_comment.setOnClickListener(onClick);
			
			//赞
			holder.btn_laud.setTag(msgid);
			// Tagged with the moment id; onClick resolves the moment again to decide between
			// adding and removing the laud.
			holder.btn_laud.setOnClickListener(onClick);
			
			// Stays null for other users' moments, so their view-count line shows no trailing
			// icon.
			Drawable visibleDrawable=null;
			//删除
			if(userid.equals(mUserId)){
				// Posters always get a delete button on their own moments. Only for these does
				// visibleType choose the icon next to the view count: empty or "0" gives none, "1"
				// a lock, and "2" the view-count icon plus a click that sends the visible circle
				// id.
				holder.btn_delete.setVisibility(View.VISIBLE);
				holder.btn_delete.setOnClickListener(onClick);
				holder.btn_delete.setTag(dli);
				
				visibleDrawable=context.getResources().getDrawable(R.drawable.bq_lock);
				String visibletype = dli.getVisibleType();
				if(TextUtils.isEmpty(visibletype)){
					visibleDrawable=null;
				}else if(visibletype.equals("0")){
					visibleDrawable=null;
				}else if(dli.getVisibleType().equals("1")){
					visibleDrawable=context.getResources().getDrawable(R.drawable.bq_lock);
					// setCompoundDrawables draws with the drawable's own bounds, so they are set
					// to its minimum size here; a freshly loaded drawable has empty bounds.
					visibleDrawable.setBounds(0, 0, visibleDrawable.getMinimumWidth(), visibleDrawable.getMinimumHeight());
				}else if(dli.getVisibleType().equals("2")){
					holder.tv_page_view.setOnClickListener(onClick);
					holder.tv_page_view.setTag(dli.getVisibleCircleID());
					
					visibleDrawable=context.getResources().getDrawable(R.drawable.icon_page_view);
					visibleDrawable.setBounds(0, 0, visibleDrawable.getMinimumWidth(), visibleDrawable.getMinimumHeight());
				}
				
			}else{
				// For someone else's moment the button starts hidden with no tag. It is shown only
				// if the moment is visible in a circle the current user founded.
				holder.btn_delete.setVisibility(View.GONE);
				holder.btn_delete.setTag(null);
				
				String visibleCircleID=dli.getVisibleCircleID();
				if(!TextUtils.isEmpty(visibleCircleID)){
					// visibleCircleID is a comma-separated list. For example, "c1,c7" shows the
					// button as soon as c7 is a key in owenCircleMap, and the loop stops at the
					// first match.
					String [] visibleCircleIDs=visibleCircleID.split(",");
					for(String circleID:visibleCircleIDs){
						if(owenCircleMap.containsKey(circleID)){
							holder.btn_delete.setVisibility(View.VISIBLE);
							holder.btn_delete.setOnClickListener(onClick);
							holder.btn_delete.setTag(dli);
			
							break;
						}
					}
				}else{
					CircleOperationUtils circleOperationUtils = new CircleOperationUtils(context);
					final ViewHolder holder1 = holder; 
					// The moment names no visible circles, so ownership is checked asynchronously
					// against the poster's circles. The callback writes into holder1 only while
					// its delete button is still tagged with this moment. It never hides the
					// button, so a late callback can only show it.
					holder.btn_delete.setTag(dli);
					// Both user ids and the poster's position are passed. The listener may run
					// after this row has been rebound to another moment, which the tag check
					// inside guards against.
					circleOperationUtils.getUserCircles(mUserId, userid, longtitude, latitude, new CircleOperationUtils.OnGetUserCirclesListener() {
						
						@Override
						public void onGetCircleListComplete(String operationType, List<CircleInfo> circleInfos) {
							// Identity comparison against the tagged moment: if the row now shows
							// another moment, or a later bind cleared the tag, the result is
							// dropped. A null or empty list also leaves the button unchanged.
							if(holder1.btn_delete.getTag()==dli&&circleInfos!=null&&!circleInfos.isEmpty()){
								for(CircleInfo circleInfo:circleInfos){
									if(owenCircleMap.containsKey(circleInfo.getGroupId())){
										holder1.btn_delete.setVisibility(View.VISIBLE);
										holder1.btn_delete.setOnClickListener(onClick);
										holder1.btn_delete.setTag(dli);
										break;
									}
								}
							}
						}
					});
				}
				
			}
			
			// Applied after both branches so that a recycled row always has its icon replaced,
			// including being cleared when visibleDrawable is null.
			holder.tv_page_view.setCompoundDrawables(null, null, visibleDrawable, null);
			
			//赞
			boolean flag1=false;
			ArrayList<LaudDetailInfo> laudListInfos = dli.getLaudList();
			if(laudListInfos!=null){
				// flag1 becomes true if any laud belongs to the current user; the loop checks
				// every entry without stopping early.
				for (LaudDetailInfo ldi : laudListInfos) {
					if(ldi.getLaudUserID().equals(mUserId)){
						flag1=true;
					}
				}
			}
			if (flag1) {
				holder.btn_laud.setImageResource(R.drawable.btn_laud_down);
			} else {
				holder.btn_laud.setImageResource(R.drawable.btn_laud_up);
			}
			// The count covers every laud, but only the first three names are listed. For example,
			// with 5 lauds the count reads 5 and names 1 to 3 are joined by ", ".
			if (laudListInfos != null && laudListInfos.size() > 0) {
				holder.ly_laud_name.setVisibility(View.VISIBLE);
				holder.tv_laud_count.setText(String.valueOf(laudListInfos.size()));
				holder.tv_laud_count.setTag(msgid);
				holder.tv_laud_count.setOnClickListener(onClick);
				
				ArrayList<Map<String, String>> lautNameList = new ArrayList<Map<String, String>>();
				for (int i = 0; i < laudListInfos.size()&&i<3; i++) {
					Map<String, String> map = new HashMap<String, String>();
					// Each map carries the display name and the user id under the keys the span
					// helper reads.
					map.put("spannable_content", laudListInfos.get(i).getLaudName());
					map.put("spannable_url", laudListInfos.get(i).getLaudUserID());
					lautNameList.add(map);
				}
				SpannableString sb = SpannableStringUtil.getSpannableString(context, lautNameList, ", ", replySpanCallBack, 0);
				holder.tv_laud_name.setText(sb);
				// LinkMovementMethod is what lets the clickable spans in the name list receive
				// taps.
				holder.tv_laud_name.setMovementMethod(LinkMovementMethod.getInstance());
			} else {
				holder.ly_laud_name.setVisibility(View.GONE);
			}
			
			ArrayList<MediaInfo> MediaInfos = dli.getPicList();
			
			if(MediaInfos!=null&&MediaInfos.size()>0){
				// A single image uses the lone ImageView, sized after it loads; two or more images
				// use the grid.
				if (MediaInfos.size() == 1) {
					// 设置展示图
					holder.gv_item_msg_imgs.setVisibility(View.GONE);
					holder.iv_item_img_only.setVisibility(View.VISIBLE);
					
					String smallurl = MediaInfos.get(0).getMediaSmallURL();
					if(status==0&&!TextUtils.isEmpty(smallurl)&& !smallurl.startsWith("http://")&& !smallurl.startsWith("https://")){
						smallurl="http://"+smallurl;
					}else if(status!=0&&!TextUtils.isEmpty(smallurl)){
						boolean isStartWithHttp=smallurl.startsWith("http://");
						boolean isStartWithFile=smallurl.startsWith("file://");
						if(!isStartWithHttp&&!isStartWithFile){
							smallurl="file://"+smallurl;
						}
					}
					if(!TextUtils.isEmpty(smallurl)){
						ImageLoaderUtils.displaySmalllImage(context, holder.iv_item_img_only, smallurl, 0, 
								new ImageLoadingListener() {
							
							@Override
							public void onLoadingStarted(String imageUri, View view) {}
							
							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {}
							
							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								// The cap is 11/20 of the list's width, computed in integers
								// before the float conversion. A parent 1080 px wide gives 594,
								// which limits the width of a wide or square image and the height
								// of a tall one.
								float maxwidth=(parent.getWidth())*11/20;
								int width=loadedImage.getWidth();
								int height=loadedImage.getHeight();
								Bitmap outBitmap=null;
								// 横图限制宽度，竖图限制高度
								if(width>=height){
									outBitmap=BitmapUtil.matrixSize(loadedImage, maxwidth, 0);
								}else{
									outBitmap=BitmapUtil.matrixSize(loadedImage, 0, maxwidth);
								}
								
								((ImageView)view).setImageBitmap(outBitmap);
							}
							
							@Override
							public void onLoadingCancelled(String imageUri, View view) {}
						});
					}
						
					
					// The whole media list is the tag, so onClick can open it at index 0.
					holder.iv_item_img_only.setTag(MediaInfos);
					holder.iv_item_img_only.setOnClickListener(onClick);
					
					
				} else {
					
					holder.gv_item_msg_imgs.setVisibility(View.VISIBLE);
					holder.iv_item_img_only.setVisibility(View.GONE);
					// 设置九宫格内容
					CircleGridAdapter gridAdapter;
			        // A grid adapter already attached to this row is reused with new data on later
			        // binds; setAdapter is called in both cases.
			        if(holder.gv_item_msg_imgs.getAdapter() == null){
			            gridAdapter = new CircleGridAdapter(context, MediaInfos,imgClickListener);
			        }else{
			        	gridAdapter = (CircleGridAdapter)holder.gv_item_msg_imgs.getAdapter();
			        	gridAdapter.setData(MediaInfos);  
			        }  
			        holder.gv_item_msg_imgs.setAdapter(gridAdapter);  
				}
				
			}else{
				holder.gv_item_msg_imgs.setVisibility(View.GONE);
				holder.iv_item_img_only.setVisibility(View.GONE);
			}
			//批注
			ArrayList<CommentDetailInfo> commentInfos = dli.getCommentInfo();
			if (commentInfos != null && commentInfos.size() > 0) {
				holder.lv_msg_comment_container.setVisibility(View.VISIBLE);
				ArrayList<CommentDetailInfo> circleMsgComment=null;
				
				// Only the last three comments are shown, in their original order. For example,
				// with 5 comments indices 2, 3 and 4 are shown, and the read-all text reports 5.
				if(commentInfos.size()>3){
					circleMsgComment=new ArrayList<CommentDetailInfo>();
					for (int i = 0; i < commentInfos.size(); i++) {
						if(i==commentInfos.size()-3){
							circleMsgComment.add(commentInfos.get(i));
						}
						if(i==commentInfos.size()-2){
							circleMsgComment.add(commentInfos.get(i));
						}
						if(i==commentInfos.size()-1){
							circleMsgComment.add(commentInfos.get(i));
						}
					}
					holder.tv_read_all_comment.setVisibility(View.VISIBLE);
					String readAllCommentStr=context.getString(R.string.read_all_comment,commentInfos.size());
					holder.tv_read_all_comment.setText(readAllCommentStr);
					holder.tv_read_all_comment.setTag(msgid);
					holder.tv_read_all_comment.setOnClickListener(onClick);
				}else{
					// Three or fewer comments are passed as the moment's own list, not a copy.
					circleMsgComment=commentInfos;
					holder.tv_read_all_comment.setVisibility(View.GONE);
				}
				
				// The comment adapter receives onClick, so clicks on a comment's tv_content view
				// come back here to reply to that comment.
				CommentAdapter commentAdapter;
		        if(holder.lv_msg_comment_container.getAdapter() == null){
		        	commentAdapter = new CommentAdapter(context, circleMsgComment, replySpanCallBack, onClick);
		        }else{
		        	commentAdapter = (CommentAdapter)holder.lv_msg_comment_container.getAdapter();
		        	commentAdapter.setData(context, circleMsgComment);
		        }  
		        holder.lv_msg_comment_container.setAdapter(commentAdapter);
				
			}else{
				holder.lv_msg_comment_container.setVisibility(View.GONE);
				holder.tv_read_all_comment.setVisibility(View.GONE);
			}
			
			// In status 0 the separator line appears only when both the laud names and the
			// comments are visible, while the container shows when either of them is.
			if(status==0){
				//点赞和评论按钮可点击
				holder.btn_laud.setClickable(true);
				holder.bt_msg_comment.setClickable(true);
				//隐藏发表失败提示
				holder.tv_send_false_title.setVisibility(View.GONE);
				
				if(holder.ly_laud_name.getVisibility()==View.VISIBLE&&holder.lv_msg_comment_container.getVisibility()==View.VISIBLE){
					holder.line.setVisibility(View.VISIBLE);
					holder.ly_msg_comment_container.setVisibility(View.VISIBLE);
				}else if(holder.ly_laud_name.getVisibility()==View.GONE&&holder.lv_msg_comment_container.getVisibility()==View.GONE){
					holder.line.setVisibility(View.GONE);
					holder.ly_msg_comment_container.setVisibility(View.GONE);
				}else if(holder.ly_laud_name.getVisibility()==View.VISIBLE&&holder.lv_msg_comment_container.getVisibility()==View.GONE){
					holder.line.setVisibility(View.GONE);
					holder.ly_msg_comment_container.setVisibility(View.VISIBLE);
				}else if(holder.ly_laud_name.getVisibility()==View.GONE&&holder.lv_msg_comment_container.getVisibility()==View.VISIBLE){
					holder.line.setVisibility(View.GONE);
					holder.ly_msg_comment_container.setVisibility(View.VISIBLE);
				}
				
				
			}else if(status==1){
				// Status 1 is a moment whose publishing failed. The laud and comment buttons stop
				// responding, the laud names are hidden, and the failure hint carries the moment
				// so that a tap can resend it.
				holder.ly_msg_comment_container.setVisibility(View.VISIBLE);
				holder.ly_laud_name.setVisibility(View.GONE);
				holder.tv_send_false_title.setOnClickListener(onClick);
				//点赞和评论按钮不可点击
				holder.btn_laud.setClickable(false);
				holder.bt_msg_comment.setClickable(false);
				//展示发表失败提示
				holder.tv_send_false_title.setVisibility(View.VISIBLE);
				holder.tv_send_false_title.setTag(dli);
			}
		}
		return convertView;
	}
	
	/**
	 * 监听点击
	 */
	private View.OnClickListener onClick = new View.OnClickListener() {
		
		// Dispatches on the view id and casts the tag to whatever type getView stored for that id;
		// a new tag type needs a matching cast here.
		@Override
		public void onClick(View v) {
			// Taps that UICommonUtil reports as coming too quickly after a previous one are
			// ignored before any id is checked.
			if (UICommonUtil.isFastClick()) {
				return;
			}
			
			String circleCacheKey;
			int viewid = v.getId();
			if(viewid==R.id.btn_laud){
				// Without a network connection a toast is shown and no callback fires.
				if (!ContextUtils.getNetWorkState(context)){
					ToastUtil.showSynShortToast(context, context.getString(R.string.nonetwordremindtext), 0);
				}else{
					String momentid = (String)v.getTag();
					MsgDetailInfo msgDetailInfo = getMomentsInfoFromMsgid(momentid);
					ArrayList<LaudDetailInfo> laudList = msgDetailInfo.getLaudList();
					boolean hasLaud=false;
					LaudDetailInfo myselfLaudInfo=null;
					if(laudList!=null){
						for (LaudDetailInfo laudInfo : laudList) {
							if(laudInfo.getLaudUserID().equals(mUserId)){
								hasLaud=true;
								myselfLaudInfo=laudInfo;
								break;
							}
						}
					}
					// operateType "1" means the current user has already lauded, and their laud
					// info is passed along. "0" means there is no laud yet, and myselfLaudInfo is
					// null.
					String operateType=hasLaud?"1":"0";
					if(onCircleItemClick!=null){
						onCircleItemClick.onPraiseClick(momentid, operateType, myselfLaudInfo);
					}
				}
			}else if(viewid==R.id.bt_msg_comment){
				if(onCircleItemClick!=null){
					int postion = (Integer)v.getTag();
					MsgDetailInfo msg=dataList.get(postion);
					String momentid=msg.getMsgID();
					// Cache keys are prefixed "0" for a moment and "1" for a comment, so a moment
					// and a comment with the same id get different keys. For example, moment 42
					// gives "042" and comment 42 gives "142".
					circleCacheKey="0"+momentid;
					onCircleItemClick.onCommentClick(getCommentCache(circleCacheKey), momentid, circleCacheKey,msg);
				}
				
			}else if(viewid==R.id.btn_delete){
				if(onCircleItemClick!=null){
					MsgDetailInfo mdi = (MsgDetailInfo)v.getTag();
					// The tag stays null while another user's moment has not been matched to one
					// of the current user's circles.
					if(mdi!=null){
						onCircleItemClick.onDelClick(mdi);
					}
				}
			}else if(viewid==R.id.tv_content){
				CommentDetailInfo commentDetailInfo=(CommentDetailInfo)v.getTag();
				circleCacheKey="1"+commentDetailInfo.getCommentID();
				onCircleItemClick.replyComment(getCommentCache(circleCacheKey),commentDetailInfo, circleCacheKey);
			}else if(viewid==R.id.tv_read_all_comment||viewid==R.id.tv_laud_count){
				String momentid = (String)v.getTag();
				
				if(onClickDetailListener!=null){
					onClickDetailListener.onClickDetail(momentid);
				}
				
			}else if(viewid==R.id.iv_item_icon||viewid==R.id.tv_item_name){
				Map<String, String> sespannableinfo = (Map<String, String>) v.getTag();
				if(replySpanCallBack!=null){
					// Passes the single-entry poster map with 0 and null to the same callback that
					// the laud-name spans use.
					replySpanCallBack.onSpanClick(sespannableinfo,0,null);
				}
			}else if(viewid==R.id.iv_item_img_only){
				ArrayList<MediaInfo> mediaInfos = (ArrayList<MediaInfo>)v.getTag();
				if(imgClickListener!=null){
					imgClickListener.OnImgClick(mediaInfos, 0);
				}
			}else if(viewid==R.id.tv_location){
				Bundle bundle = (Bundle)v.getTag();
				if(locClickListener!=null){
					locClickListener.OnLocClick(bundle);
				}
			}else if(viewid==R.id.tv_send_false_title){
				if(onResendMoment!=null){
					// The tag is the MsgDetailInfo set in the status 1 branch of getView.
					onResendMoment.onResendMoment((MsgDetailInfo)v.getTag());
				}
			}else if(viewid == R.id.tv_page_view){
				// The click is only set up when the current user's own moment has visibleType "2".
				String visibleCircleID=(String)v.getTag();
				if(onCircleItemClick!=null){
					onCircleItemClick.onVisibleClick(visibleCircleID);
				}
			}
		}
	};
}
