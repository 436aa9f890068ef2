/*
 * Fills a detail panel for a stranger from either a NearbyUserInfo or a UserInfo. Both entry
 * points store the gender, clear the content layout and pass the number and phone to one row
 * builder. That builder adds an ID row with a gender icon, a hidden company row and a region row.
 */
package cc.velroro.circle.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cc.velroro.circle.R;
import cc.velroro.circle.bo.NearbyUserInfo;
import cc.velroro.circle.bo.UserInfo;
import cc.velroro.circle.data.CountryCodeDb;

public final class StrangerInfoPanel extends BaseInfoView {

	private String gender;
	private View idRow;
	public StrangerInfoPanel(StrangerDetailActivity context) {
		super(context, false);
		headerDivider.setVisibility(View.VISIBLE);
		footerDivider.setVisibility(View.VISIBLE);
	}

	public final void showInfo(NearbyUserInfo info) {
		if (info == null) {
			return;
		}
		gender = info.getGender();
		// Clearing first keeps repeated calls from stacking duplicate rows.
		contentLayout.removeAllViews();
		buildRows(info.getIMSDKNumber(),info.getUserNumber());
	}

	public final void showUserInfo(UserInfo userInfo) {
		if (userInfo == null) {
			return;
		}
		gender = userInfo.getGender();
		contentLayout.removeAllViews();
		buildRows(userInfo.getIMSDKnumber(),userInfo.getPhonenum());
	}
	
	/**
	 * Reads the gender field, so callers must set it before calling this.
	 */
	private void buildRows(String imsdkNumber,String phoneNum) {
		idRow = createGenderItemByGender(activity.getString(R.string.imsdk_no), imsdkNumber,gender);
		addContentView(idRow);
		
		companyView = createDetailItem(activity.getString(R.string.userInfo_company), "");
		addContentView(companyView);
		companyView.setVisibility(View.GONE);
		
		// The region is looked up from the first two digits of the phone number
		String countryName = "";
		// A phone of two characters or fewer, such as "44", gets an empty region. For "4412345"
		// the code looks up "44", and an empty result from the lookup also becomes an empty
		// string.
		if (!TextUtils.isEmpty(phoneNum) && phoneNum.length() > 2) {
			String code = phoneNum.substring(0, 2);
			countryName = CountryCodeDb.lookupCountryName(activity, code);
			if (TextUtils.isEmpty(countryName)) {
				countryName = "";
			}
		}
		addContentView(createDetailItem(activity.getString(R.string.region), countryName));
		
	}
	
	public final void setGenderIcon(String gender) {
		if(idRow != null){
			// Only the exact string "male" picks icon_mr; null or any other value falls to
			// icon_ms, and nothing happens before a show call has built idRow.
			if("male".equals(gender)) {
				((ImageView)idRow.findViewById(R.id.iv_icon)).setImageResource(R.drawable.icon_mr);
			} else {
				((ImageView)idRow.findViewById(R.id.iv_icon)).setImageResource(R.drawable.icon_ms);
			}
		}
	}

}
