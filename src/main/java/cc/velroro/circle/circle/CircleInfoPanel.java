/*
 * Builds the info panel for one circle: a description row, an id row, male/female/unknown member
 * counts, an optional strip of up to four member avatars, and a founder row. The constructor
 * stores its collaborators, hides the inherited header and fills `members` from the circle. `bind`
 * swaps in a new circle and permission flags, clears the content area and rebuilds every row in a
 * fixed order. The two click listeners keep a reference to the panel and read its package-private
 * fields `operations`, `configuration`, `loginUser` and `circleInfo` when clicked, so those fields
 * must hold the values the clicks should act on.
 */
package cc.velroro.circle.circle;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cc.velroro.circle.R;
import cc.velroro.circle.bo.CircleInfo;
import cc.velroro.circle.bo.GroupMember;
import cc.velroro.circle.bo.User;
import cc.velroro.circle.config.Configuration;
import cc.velroro.circle.manager.LoginUserManager;
import cc.velroro.circle.ui.BaseInfoView;
import cc.velroro.circle.util.CommonUtils2;

import com.velroro.utils.ImageLoaderUtils;

import java.util.ArrayList;
import java.util.List;

public final class CircleInfoPanel extends BaseInfoView{

	/**
	 * Trimmed copy of the circle's members, rebuilt by `loadMembers`; it holds at most five
	 * entries, of which only the first four are drawn.
	 */
	private List<GroupMember> members;

	final CircleOperationUtils operations;
	final Configuration configuration;
	final User loginUser;
	
	//保存群组信息，所有操作都与此对象中的成员变量有关
	CircleInfo circleInfo;
	
	//显示的最多的成员界面数量
	private final int maxVisibleMembers = 4;
	
	/**
	 * Both flags stay false until `bind` sets them, so a panel that has not been bound shows the
	 * member strip only when the circle itself allows it.
	 */
	private boolean canViewMembers = false,//当前用户是否可以查看成员信息
					isManager = false;//当前用户是否是管理员
	
	public CircleInfoPanel(Activity activity, CircleOperationUtils operationUtils,
						   CircleInfo circleInfo, Configuration configuration) {
		super(activity, true);
		this.circleInfo = circleInfo;
		this.operations = operationUtils;
		this.configuration = configuration;
		this.loginUser = LoginUserManager.getLoginedUser(configuration);
		// The header is hidden, so the panel shows only the rows that `bind` adds.
		headerView.setVisibility(View.GONE);
		loadMembers();
	}
	
	public final void bind(CircleInfo circleInfo, boolean canViewMembers, boolean isManager) {
		this.circleInfo = circleInfo;
		this.canViewMembers = canViewMembers;
		this.isManager = isManager;
		
		if (circleInfo != null) {
			// Clearing first lets `bind` be called again without stacking a second copy of every
			// row.
			contentLayout.removeAllViews();
			
			//载入群成员列表
			loadMembers();
			
			//群描述
			addItemView(createDetailItem(activity.getString(R.string.circle_des), 
					this.circleInfo.getDescription() == null ? "" : this.circleInfo.getDescription()));
			
			//群id
			addItemView(createDetailItem(activity.getString(R.string.circle_id), this.circleInfo.getGroupId()));
			
			//群成员数量
			int unknownCount = (this.circleInfo.getMembers() == null ? 0 :(this.circleInfo.getMembers().size() 
					- this.circleInfo.getMaleAmount() - this.circleInfo.getFemaleAmount()));
			// The count is clamped at zero: with 10 members, 6 male and 5 female, 10 - 6 - 5 = -1
			// is shown as 0.
			unknownCount = unknownCount > 0 ? unknownCount : 0;
			View amountView = View.inflate(activity, R.layout.userinfo_member_amount, null);
			((TextView) amountView.findViewById(R.id.tv_key)).setText(activity.getString(R.string.circle_member_count));
			((TextView) amountView.findViewById(R.id.tv_male)).setText(String.valueOf(this.circleInfo.getMaleAmount()));
			((TextView) amountView.findViewById(R.id.tv_female)).setText(String.valueOf(this.circleInfo.getFemaleAmount()));
			((TextView) amountView.findViewById(R.id.tv_unknown)).setText(String.valueOf(unknownCount));
			addItemView(amountView);
			
			//群成员列表
			if (this.circleInfo.getMember_visible() == 1 || this.canViewMembers || this.isManager) {
				MemberListClickListener listener = new MemberListClickListener(this);
				View membersView = View.inflate(activity, R.layout.layout_tv_images, null);
				((TextView) membersView.findViewById(R.id.tv_key)).setText(activity.getString(R.string.circle_member));
				membersView.findViewById(R.id.iv_icon).setVisibility(View.GONE);
				if (members != null && members.size() > 0) {
					// The arrays are sized 4 to match the four fixed slots iv1..iv4 and tv1..tv4
					// in the layout.
					ImageView[] avatarViews = new ImageView[maxVisibleMembers];
					TextView[] nameViews = new TextView[maxVisibleMembers];
					avatarViews[0] = (ImageView) membersView.findViewById(R.id.iv1);
					avatarViews[1] = (ImageView) membersView.findViewById(R.id.iv2);
					avatarViews[2] = (ImageView) membersView.findViewById(R.id.iv3);
					avatarViews[3] = (ImageView) membersView.findViewById(R.id.iv4);
					nameViews[0] = (TextView) membersView.findViewById(R.id.tv1);
					nameViews[1] = (TextView) membersView.findViewById(R.id.tv2);
					nameViews[2] = (TextView) membersView.findViewById(R.id.tv3);
					nameViews[3] = (TextView) membersView.findViewById(R.id.tv4);
					// Only the first min(size, 4) members are drawn: five loaded members give
					// count 4, and two give count 2.
					int count = members.size() > maxVisibleMembers ? maxVisibleMembers : members.size();
					for (int i = 0; i < count; i++) {
						avatarViews[i].setVisibility(View.VISIBLE);
						GroupMember member = members.get(i);
						// Picks the avatar source: a member with an id gets its cloud avatar
						// loaded, one with only a name gets a text avatar built from that name,
						// and anything else gets the unknown placeholder.
						if (member != null && !TextUtils.isEmpty(member.getMemberId())) {
							ImageLoaderUtils.displayCloudContactAvatar(activity, avatarViews[i], nameViews[i],
									member.getName(), member.getMemberId(), R.drawable.btn_default_colour);
						} else if (member != null && !TextUtils.isEmpty(member.getName())) {
							CommonUtils2.setAvatarText(activity, nameViews[i], avatarViews[i], member.getName());
						} else {
							CommonUtils2.showUnknownAvatar(nameViews[i], avatarViews[i]);
						}
					}
				}
				// The click target is wired even when no avatars were drawn, so an empty strip
				// still opens the member list.
				membersView.findViewById(R.id.ll_detail_content).setOnClickListener(listener);
				addItemView(membersView);
			} 
			
			//创建者
			View founderView = createDetailItemWithIcon(activity.getString(R.string.circle_founder),
					this.circleInfo.getFounderName(), true, R.drawable.arrow);
			// Clearing the icon's own listener leaves clicks to the whole row, which opens the
			// founder's details.
			founderView.findViewById(R.id.iv_icon).setOnClickListener(null);
			founderView.setOnClickListener(new FounderClickListener(this));
			addItemView(founderView);
		}
	}
	
	/**
	 * Copies the circle's members into `members`, one more than `maxVisibleMembers`; it does
	 * nothing when `circleInfo` is null.
	 */
	private void loadMembers() {
		if (circleInfo != null) {
			List<GroupMember> originMembers = this.circleInfo.getMembers();
			this.members = new ArrayList<GroupMember>();

			if (originMembers != null && originMembers.size() > 0) {
				int index = 0;
				for (GroupMember member : originMembers) {
					this.members.add(member);
					member.getMemberId();
					// The check runs after the add, so the loop stops once index 4 is reached and
					// five members have been copied.
					if (index == maxVisibleMembers) {
						break;
					}
					index++;
				}
			}
		}
	}
}
