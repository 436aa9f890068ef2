/*
 * Builds the list of apps a text can be shared to and handles a tap on one of them. The
 * constructor gathers share targets from CommonUtils2, adds a WeChat Moments entry when that app
 * supports it, sorts the entries with ShareAppComparator and wraps them in ShareAppAdapter. A tap
 * goes either through WeChatShare or through an explicit ACTION_SEND intent. Outside overseas mode
 * it then reports share points with a per-package code, and in every mode it finally calls
 * ShareCallback.
 */
package cc.velroro.circle.manager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cc.velroro.circle.R;
import cc.velroro.circle.bean.IconInfo;
import cc.velroro.circle.config.AndroidConfiguration;
import cc.velroro.circle.network.CircleRequestLauncher;
import cc.velroro.circle.share.WeChatShare;
import cc.velroro.circle.util.CommonUtils2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 邀请好友管理类
 */
public final class ShareAppManager {

	/**包名和code的对应值*/
	public static Map<String, String> packageCodes = new HashMap<String, String>();
	
	/**分享文本*/
	private String shareText = "";
	/**分享链接*/
	private String shareUrl = "";
	/**适配器*/
	private ShareAppAdapter adapter;
	private Context context;
	/**
	 * Called after each tap, whichever share path ran.
	 */
	private ShareCallback shareCallback;
	/**代表外国版本*/
	private boolean isOverseas;
	
	/**
	 * 构造分享适配器
	 * @param context
	 * @param text 分享文本
	 * @param url 分享链接
	 * @param shareCallback 分享后的回调
	 */
	public ShareAppManager(Context context, String text, String url,ShareCallback shareCallback) {
		this.context = context;
		this.shareText = text;
		this.shareUrl = url;
		this.shareCallback = shareCallback;
		
		// This flag decides both where share targets come from and whether the comparator ranks by
		// icon type or by package.
		isOverseas = CommonUtils2.isFeatureEnabled();
		// 构造装有应用信息的列表
		List<IconInfo> installedApps;
		if (isOverseas) {
			installedApps = CommonUtils2.getShareTargets(this.context);
		}else{
			installedApps = CommonUtils2.getShareTargetsWithLog(this.context);
		}
		
		if (WeChatShare.isInstalled(context) && WeChatShare.supportsTimeline(context)){
			 IconInfo wechat = new IconInfo();
			 wechat.setExtra(context.getString(R.string.wechat_moment));
			 wechat.setIcon(context.getResources().getDrawable(R.drawable.wechat_share_logo));
			 // The title holds the package name, as it does for the other entries, so the
			 // comparator ranks this entry with the WeChat package.
			 wechat.setTitle("com.tencent.mm");
			 wechat.setIconType(5);
			 installedApps.add(wechat);
		}

		// Building the comparator also fills packageCodes in domestic mode, so codes exist before
		// any tap. Collections.sort is stable, so entries of equal rank keep their source order.
		Collections.sort(installedApps, new ShareAppComparator());
		
		adapter = new ShareAppAdapter(installedApps);
	}
	
	public final ShareAppAdapter getAdapter() {
		return adapter;
	}

	/**
	 * Instances read isOverseas from the enclosing manager, so that flag must be set before one is
	 * built.
	 */
	final class ShareAppComparator implements Comparator<Object> {
		
		/**
		 * Packages ranked first. The list stays empty in overseas mode, where rank is not used.
		 */
		private final List<String> allowedPackages = new ArrayList<String>();
		public ShareAppComparator() {
			 if (! isOverseas) {//国内版本
				 allowedPackages.add("com.facebook.katana");
				 allowedPackages.add("com.twitter.android");
				 allowedPackages.add("com.android.mms");
				 // Codes reported with share points; a package missing from this map reports a
				 // null code.
				 packageCodes.put("com.tencent.mm", "1006");
				 packageCodes.put("com.android.mms", "1003");
				 packageCodes.put("com.sina.weibo", "1008");
				 packageCodes.put("com.qzone", "1005");
				 packageCodes.put("com.twitter.android", "1002");
				 packageCodes.put("com.tencent.mobileqq", "1007");
				 packageCodes.put("com.facebook.katana", "1001");
			 }
		}
		
		@Override
		public int compare(Object object1, Object object2) {
			IconInfo icon1 = (IconInfo) object1;
			IconInfo icon2 = (IconInfo) object2;
			int result = -1;
			if (isOverseas) {//Foreign version
				// Overseas mode sorts by icon type ascending, so the Moments entry (type 5) comes
				// after every type below 5.
				if (icon1.getIconType() < icon2.getIconType()) {
					result = -1;
				}else if (icon1.getIconType() > icon2.getIconType()) {
					result = 1;
				} else {
					result = 0;
				}
			} else {//Domestic version
				// Facebook, Twitter and SMS come first, then the other listed apps, then the rest.
				result = rank(icon1.getTitle()) - rank(icon2.getTitle());
			}
			return result;
		}

		/**
		 * Example: com.android.mms gives 0, com.tencent.mobileqq gives 1 and any other package
		 * gives 2, so the difference orders the tiers and is 0 within a tier.
		 */
		private int rank(String title) {
			if (allowedPackages.contains(title)) {
				return 0;
			}
			return title.equals("com.tencent.mm") || title.equals("com.tencent.mobileqq")
					|| title.equals("com.sina.weibo") || title.equals("com.qzone") ? 1 : 2;
		}
	}
	/**
	 * Adapter for sharing application, containing APP icon and text
	 */
	public final class ShareAppAdapter extends BaseAdapter implements View.OnClickListener{
		/**数据源*/
		List<IconInfo> items;
		public ShareAppAdapter(List<IconInfo> items) {
			this.items = items;
		}
		
		@Override
		public final int getCount() { 
			return items == null ? 0 : items.size();
		}

		@Override
		public final Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public final long getItemId(int position) {
			return position;
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			ShareAppViewHolder holder;
			// Recycled rows are reused through the holder stored as their tag.
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.share_app_item, null);
				holder = new ShareAppViewHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.iv_app_icon);
				holder.label =(TextView)convertView.findViewById(R.id.tv_app_name);
				convertView.setTag(holder);
			} else {
				holder = (ShareAppViewHolder) convertView.getTag();
			}
			IconInfo info = items.get(position);
			holder.icon.setImageDrawable(info.getIcon());
			holder.label.setText(info.getExtra());
			// The row's id carries its position so onClick can look up the item; it is set again
			// on every bind, so recycled rows stay correct.
			convertView.setId(position);
			convertView.setOnClickListener(this);
			return convertView;
		}

		@Override
		public final void onClick(View v) {
			int position = v.getId();
			// The login id and number are read again on each tap for the share-points report.
			String loginedUserId = LoginUserManager.getLoginedUserId(new AndroidConfiguration(context));
			String uniqueCode = LoginUserManager.getLoginedUserNumber(new AndroidConfiguration(context));
			
			IconInfo info = items.get(position);
			// The Moments entry is recognised by its label matching the string resource set in the
			// constructor.
			if (info.getExtra().equals(context.getString(R.string.wechat_moment))) {
				WeChatShare.share(context, shareText, shareUrl, R.drawable.app_icon);
				if (! isOverseas) {
					// Moments reports the fixed code 1004, which is not in packageCodes.
					CircleRequestLauncher.sendSharePoints(context, 1,
							uniqueCode, loginedUserId,
							"1004", info.getExtra(),null);
				}
			}else {
				Intent intent = new Intent(Intent.ACTION_SEND);
				// An explicit target: the title is the package and the subtitle the class name, so
				// only the chosen app receives the text. Only shareText is attached on this path.
				intent.setComponent(new ComponentName(info.getTitle(), info.getSubtitle()));
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, shareText);
				// NEW_TASK is required because the context may not be an Activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				if (! isOverseas) {
					CircleRequestLauncher.sendSharePoints(context, 1,
							uniqueCode, loginedUserId,
							packageCodes.get(info.getTitle()), info.getExtra(),null);
				}
			}
			if (shareCallback != null) {
				shareCallback.onShare();
			}
		}
		class ShareAppViewHolder {
			ImageView icon;
			TextView label;
		}
	}
	
	/**返回操作的回调接口*/
    public interface ShareCallback{
    	void onShare();
    }
   
}
