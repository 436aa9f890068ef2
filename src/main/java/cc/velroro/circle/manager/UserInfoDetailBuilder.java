/*
 * Fills a vertical LinearLayout with a user's profile as label and value rows, built from a
 * UserInfo by showUserInfo. The constructor loads the lookup arrays and fixes which of the 18 row
 * indexes are hidden as soon as they are inflated. showUserInfo then hands views to
 * ViewUtil.addViewToLayout for the container in this order: an optional section title, an age row,
 * and one inflated row per index, with further section titles after rows 10 and 14. The row views
 * go in detailViews and their label and value TextViews in keyViews and valueViews, all indexed by
 * the same row number, so a second pass can fill values or set rows GONE by index. Each call adds
 * rows without clearing the container.
 */
package cc.velroro.circle.manager;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.velroro.circle.R;
import cc.velroro.circle.bo.UserInfo;
import cc.velroro.circle.util.CommonUtils2;

import com.velroro.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public final class UserInfoDetailBuilder {
    private Context context;
    public LinearLayout container;
    /**
     * Label and value views per row index 0 to 17; each showUserInfo call overwrites the entries
     * with the newest rows.
     */
    public TextView[] keyViews;
    public TextView[] valueViews;
    private UserInfo userInfo;
    /**
     * Row root views, indexed like keyViews; hiding a row means setting its entry here to GONE.
     */
    private View[] detailViews;
    /**
     * Lookup arrays indexed by the numeric string stored in UserInfo, e.g. an emotion status of
     * "1" selects emotionStatuses[1].
     */
    private String[] emotionStatuses;
    private String[] constellations;
    private String[] bloodStatuses;
    /**
     * Row count; it sizes the view arrays and bounds the row loop, so the label chain in
     * showUserInfo must cover each index below it, or that row gets a null label.
     */
    private int detailCount = 18;
    private final int sectionCount = 6;
    /**
     * Rows set GONE right after inflation: name, phone, note, gender, birth and email (0, 2, 3, 4,
     * 6, 17). Nothing in showUserInfo sets a row back to VISIBLE, so filling their text later does
     * not show them.
     */
    private List<Integer> hiddenIndexes;
    
    
    public UserInfoDetailBuilder(Activity context, LinearLayout linearLayout) {
        this.hiddenIndexes = new ArrayList<Integer>();
        this.context = context;
        this.container = linearLayout;
        this.emotionStatuses = context.getResources().getStringArray(R.array.userInfo_emotionStatus);
        this.constellations = context.getResources().getStringArray(R.array.userInfo_constellation);
        this.bloodStatuses = context.getResources().getStringArray(R.array.userInfo_bloodStatus);
        // Sized from detailCount, whose field initializer has already run when the constructor
        // body starts.
        this.keyViews = new TextView[this.detailCount];
        this.valueViews = new TextView[this.detailCount];
        // Order of insertion does not matter here; the list is only queried with contains().
        this.hiddenIndexes.add(0);
        this.hiddenIndexes.add(4);
        this.hiddenIndexes.add(2);
        this.hiddenIndexes.add(3);
        this.hiddenIndexes.add(17);
        this.hiddenIndexes.add(6);
    }

    
    /**
     * A null userInfo adds nothing. Otherwise the rows are built and added first, then each row is
     * filled or hidden by index, so rows hidden in the build loop stay hidden whatever value they
     * get afterwards.
     */
    public final void showUserInfo(UserInfo userInfo) {

        if (userInfo != null) {
            this.userInfo = userInfo;
            // sec1Hide ends true when at least one of birthday, emotion, stature, constellation or
            // blood is non-empty, and then the section 0 title is added before the age row.
            boolean sec1Hide = false;
            if (!(TextUtils.isEmpty(this.userInfo.getBirthday())
                    && TextUtils.isEmpty(this.userInfo.getEmotionStatus())
                    && TextUtils.isEmpty(this.userInfo.getStature()) && TextUtils
                    .isEmpty(this.userInfo.getConstellation()) && TextUtils
                    .isEmpty(this.userInfo.getBlood()))) {
                sec1Hide = true;
            }
            if (sec1Hide) {
                ViewUtil.addViewToLayout(this.container, this.createTitleView(0));
            }
            
            // The age row is inflated from detail_item outside the indexed arrays, so nothing
            // later in this method can hide or change it.
            if (!TextUtils.isEmpty(userInfo.getBirthday())) {
                String age = "";
                String birthday = userInfo.getBirthday();
                if (birthday != null) {
                    // Only the text before the first "-" is taken as the year. A birthday of just
                    // "-" splits to an empty array, which the length check skips, so age stays
                    // empty and no age row is added.
                    String[] dateParts = birthday.split("-");
                    if (dateParts != null && dateParts.length > 0
                            && !TextUtils.isEmpty(dateParts[0])) {
                        // Age is the current year in the GMT+8 zone minus the year part, with no
                        // month or day adjustment: a year part of N always gives current year
                        // minus N, even before the birthday has passed this year.
                        Time time = new Time("GMT+8");
                        time.setToNow();
                        try {
                            age = String
                                    .valueOf(time.year - Integer.parseInt(dateParts[0]));
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                            // an unparsable year leaves the raw birthday as the shown value
                            age = birthday;
                        }
                    } 
                } 
                // An empty age adds no row; this happens when the year part is empty or the split
                // gives no parts.
                if (!TextUtils.isEmpty(age)) {
                    LinearLayout layout = this.container;
                    Context ctx = this.context;
                    String key = this.context.getString(R.string.userInfo_age);
                    View view = View.inflate(ctx, R.layout.detail_item, null);
                    ((TextView) view
                            .findViewById(R.id.tv_desc))
                            .setText(key);
                    ( (TextView)view.findViewById(R.id.tv_content)).setText(age);
                    
                    ViewUtil.addViewToLayout(layout, view);
                }
            } 
            
            // Replaced on each call, so after a repeated call only the newest rows can be hidden
            // or filled by index.
            this.detailViews = new View[detailCount];
            for (int i = 0; i < detailCount; i++) {
                View view = View.inflate(this.context,
                        R.layout.layout_userinfo_detail_base, null);
                this.valueViews[i] = (TextView) view.findViewById(R.id.tv_value);
                        
                // The indexes in this chain are the row numbers used everywhere below, e.g. 7 is
                // emotion, 9 constellation, 10 blood and 14 countryside.
                String key = i == 0 ? context.getString(R.string.name) :
                             i == 1 ? context.getString(R.string.imsdk_number) :
                             i == 2 ? context.getString(R.string.ph_no) :
                             i == 3 ? context.getString(R.string.what_s_up) :
                             i == 4 ? context.getString(R.string.gender) : 
                             i == 5 ? context.getString(R.string.region) :
                             i == 6 ? context.getString(R.string.birth) :
                             i == 7 ? context.getString(R.string.userInfo_emotion) :
                             i == 8 ? context.getString(R.string.userInfo_stature) :
                             i == 9 ? context.getString(R.string.userInfo_constellation) : 
                             i == 10 ? context.getString(R.string.userInfo_blood) : 
                             i == 11 ? context.getString(R.string.userInfo_job) : 
                             i == 12 ? context.getString(R.string.userInfo_company) : 
                             i == 13 ? context.getString(R.string.userInfo_school) : 
                             i == 14 ? context.getString(R.string.userInfo_countryside) : 
                             i == 15 ? context.getString(R.string.userInfo_hobby) : 
                             i == 16 ? context.getString(R.string.userInfo_topic) : 
                             i == 17 ? this.context.getString(R.string.email) :
                             null;
                         
                this.keyViews[i] = (TextView) view.findViewById(R.id.tv_key);
                this.keyViews[i].setText(key);
                ViewUtil.addViewToLayout(this.container, view);
                
                // The else-if branches run only for rows that are not hidden; rows 10 and 14 are
                // not in hiddenIndexes, so their title checks always run.
                if (view != null && this.hiddenIndexes.contains(i)) {
                    view.setVisibility(View.GONE);
                } else if (i == 10) {
                    boolean hide = false;
                    if (!TextUtils.isEmpty(this.userInfo.getJob())
                            || !TextUtils.isEmpty(this.userInfo.getSchool())
                            || !TextUtils.isEmpty(this.userInfo.getCompany())
                            || !TextUtils.isEmpty(this.userInfo
                                    .getCountryside())) {
                        hide = true;
                    }                    
                    
                    if (hide) {
                        ViewUtil.addViewToLayout(this.container,
                                this.createTitleView(1));
                    }
                } else if (i == 14) {
                    boolean hide = false;
                    if (!TextUtils.isEmpty(this.userInfo.getHobby())
                            || (!TextUtils.isEmpty(this.userInfo.getTopic()))) {
                        hide = true;
                    }
                    
                    if (hide) {
                        ViewUtil.addViewToLayout(this.container,
                                this.createTitleView(2));
                    }
                }
                
                this.detailViews[i] = view;
            }
            
            if (userInfo != null) {
                // Row 0 gets the name only when the name is empty and is hidden otherwise; it is
                // hidden again further down and is also in hiddenIndexes.
                if (TextUtils.isEmpty(userInfo.getName())) {
                    this.valueViews[0].setText(userInfo.getName());
                } else {
                    this.detailViews[0].setVisibility(View.GONE);
                }
    
                // Blood is stored as an index into bloodStatuses: "2" shows bloodStatuses[2]. A
                // non-number or out-of-range index is caught, and the row stays visible with an
                // empty value.
                if (!TextUtils.isEmpty(userInfo.getBlood())) {
                    String blood = "";
                    try {
                        blood = this.bloodStatuses[Integer.parseInt(userInfo
                                .getBlood())];
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                    
                    this.valueViews[10].setText(blood);
                } else {
                    this.detailViews[10].setVisibility(View.GONE);
                }
                
                // 这里手机去掉单位信息
                this.detailViews[12].setVisibility(View.GONE);
                    
                // Row 9 (constellation) is derived from the birthday through CommonUtils2, not
                // read from the constellation field.
                if (!TextUtils.isEmpty(userInfo.getBirthday())) {
                    this.valueViews[9].setText(CommonUtils2.getConstellation(this.context, userInfo.getBirthday()));
                } else {
                    this.detailViews[9].setVisibility(View.GONE);
                }
    
                if (!TextUtils.isEmpty(userInfo.getCountryside())) {
                    this.valueViews[14].setText(userInfo.getCountryside());
                } else {
                    this.detailViews[14].setVisibility(View.GONE);
                }
                
                // Same rule as blood: the index picks an entry of emotionStatuses, and a bad index
                // leaves the row visible with an empty value.
                if (!TextUtils.isEmpty(userInfo.getEmotionStatus())) {
                    String status = "";
                    try {
                        status = this.emotionStatuses[Integer.parseInt(userInfo.getEmotionStatus())];
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                    this.valueViews[7].setText(status);
                } else {
                    this.detailViews[7].setVisibility(View.GONE);
                }
                
                // Any non-empty gender other than exactly "male" shows the female label.
                if (!TextUtils.isEmpty(userInfo.getGender())) {
                    if ("male".equals(userInfo.getGender())) {
                        this.valueViews[4].setText(this.context.getString(R.string.male));
                    } else {
                        this.valueViews[4].setText(this.context.getString(R.string.female));
                    }
                } else {
                    this.detailViews[4].setVisibility(View.GONE);
                }
                
                if (!TextUtils.isEmpty(userInfo.getHobby())) {
                    this.valueViews[15].setText(StringUtils.parserString(userInfo.getHobby()));
                } else {
                    this.detailViews[15].setVisibility(View.GONE);
                }
                
                // imsdk_number
                this.detailViews[1].setVisibility(View.GONE);
                
                // A job of the literal "\nnull" is treated the same as an empty one and hides the
                // row.
                if (!TextUtils.isEmpty(userInfo.getJob()) && !"\nnull".equals(userInfo.getJob())) {
                    this.valueViews[11].setText(userInfo.getJob());
                } else {
                    this.detailViews[11].setVisibility(View.GONE);
                }
                
                // name
                this.detailViews[0].setVisibility(View.GONE);
                
                if (!TextUtils.isEmpty(userInfo.getPhonenum())) {
                    this.valueViews[2].setText(userInfo.getPhonenum());
                } else {
                    this.detailViews[2].setVisibility(View.GONE);
                }
                
                if (!TextUtils.isEmpty(userInfo.getTopic())) {
                    this.valueViews[16].setText(StringUtils.parserString(userInfo.getTopic()));
                } else {
                    this.detailViews[16].setVisibility(View.GONE);
                }
                
                if (!TextUtils.isEmpty(userInfo.getSchool())) {
                    this.valueViews[13].setText(userInfo.getSchool());
                } else {
                    this.detailViews[13].setVisibility(View.GONE);
                }
                
                // A stature of "0" hides the row but still sets its text to "0cm"; any other value
                // has "cm" appended, e.g. "175" shows "175cm".
                if (!TextUtils.isEmpty(userInfo.getStature())) {
                    if (TextUtils.equals(userInfo.getStature(), "0")) {
                        this.detailViews[8].setVisibility(View.GONE);
                    }
                    this.valueViews[8].setText(userInfo.getStature() + "cm");
                } else {
                    this.detailViews[8].setVisibility(View.GONE);
                }
                
                if (!TextUtils.isEmpty(userInfo.getNote())) {
                    this.valueViews[3].setText(userInfo.getNote());
                } else {
                    this.detailViews[3].setVisibility(View.GONE);
                }
            }
            // region
            this.detailViews[5].setVisibility(View.GONE);
        }
    }
    
    /**
     * Section 0 uses the about title, 1 the background title and 2 the hobbies title; any other
     * section leaves the title text null.
     */
    private View createTitleView(int section) {
        View view = View.inflate(this.context, R.layout.layout_detail_title, null);
        String title = section == 0 ? context.getString(R.string.userInfo_about) :
            section == 1 ? context.getString(R.string.userInfo_bg) :
            section == 2 ? context.getString(R.string.userInfo_hobbys) :
            null;  
         ((TextView) view
                 .findViewById(R.id.tv_title))
                 .setText(title);       
        return view;
    }
}
