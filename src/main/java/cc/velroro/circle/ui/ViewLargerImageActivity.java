/*
 * Full-screen viewer for a user or group portrait, with an option to replace it. onCreate reads
 * image_type to set the replace button's visibility and the group flag, builds display options
 * with the matching placeholder, and loads the iconurl extra. Replace opens SelectPicActivity with
 * request 10. On a result, the picked local file is shown at once, written to the group record and
 * set as this activity's result, while a background task uploads it and stores the server URLs,
 * showing a toast on failure. Back returns the path with RESULT_OK only when it is a local file
 * URI.
 */
package cc.velroro.circle.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cc.velroro.circle.R;
import cc.velroro.circle.config.AndroidConfiguration;
import cc.velroro.circle.config.Configuration;
import cc.velroro.circle.contacts.ContactGroupDao;
import cc.velroro.circle.data.UserInfoDataManager;
import cc.velroro.circle.manager.LoginUserManager;
import cc.velroro.circle.network.CircleApi2;
import cc.velroro.circle.network.UrlBuilder;
import cc.velroro.circle.ui.base.BaseActivity;
import cc.velroro.circle.xmpp.SelectPicActivity;

import com.velroro.utils.ImageLoaderUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.util.Map;

public class ViewLargerImageActivity extends BaseActivity implements View.OnClickListener
{
    private final String className = ViewLargerImageActivity.class.getName();
    private View backView;
    private ImageView largerImageView;
    private TextView replaceView;
    /**
     * Recognised values are own_image, other_image, group_main_image and group_OTHER_image,
     * compared case-sensitively.
     */
    private String imageType;
    private DisplayImageOptions displayOptions;
    private final int headDefaultResId = R.drawable.bg_head_default_big;
    private final int groupDefaultResId = R.drawable.bg_group_default_big;
    private String iconUrl;
    private Configuration configuration;
    private String loginedUserNumber;
    /**
     * Chooses the group or head placeholder and the group or user upload route.
     */
    private boolean isGroupImage = false;
    /**
     * Set only for the two group image types; it stays null otherwise.
     */
    protected String groupId;

    @Override
    protected void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);
        setContentView(R.layout.activity_view_larger_image);
        backView = findViewById(R.id.back);
        backView.setOnClickListener(this);
        replaceView = (TextView) findViewById(R.id.tv_replace);
        replaceView.setOnClickListener(this);
			configuration = new AndroidConfiguration(this);
			loginedUserNumber = LoginUserManager.getLoginedUserNumber(configuration);
			if (getIntent().hasCategory("FOUNDER_ID")
					&& !getIntent().getStringExtra("FOUNDER_ID").equals(LoginUserManager.getLoginedUser(configuration))) {// 判断群主是不是登录者
				replaceView.setVisibility(View.GONE);
			}
        largerImageView = (ImageView) findViewById(R.id.iv_larger_image);
        imageType = getIntent().getStringExtra("image_type");
        // Without image_type nothing is loaded, displayOptions stays null and the replace button
        // keeps whatever visibility was set above.
        if(imageType != null)
        {
            if(imageType.equals("own_image"))
            {
                replaceView.setVisibility(View.VISIBLE);
            }
            else if(imageType.equals("other_image"))
            {
                replaceView.setVisibility(View.GONE);
            }
            else if(imageType.equals("group_main_image"))
            {
                replaceView.setVisibility(View.VISIBLE);
                isGroupImage = true;
                groupId = getIntent().getStringExtra("group_id");
            }
            else if(imageType.equals("group_OTHER_image"))
            {
                replaceView.setVisibility(View.GONE);
                isGroupImage = true;
                groupId = getIntent().getStringExtra("group_id");
            }

            // One placeholder serves loading, empty URI and failure; memory caching is off, and
            // RGB_565 (2 bytes per pixel instead of 4) with IN_SAMPLE_INT sampling keeps the large
            // image's memory down.
            displayOptions = ImageLoaderUtils.createDefaultDisplayImageOptionsBuilder().showImageOnLoading(isGroupImage ? groupDefaultResId : headDefaultResId)
                    .showImageForEmptyUri(isGroupImage ? groupDefaultResId : headDefaultResId)
                    .showImageOnFail(isGroupImage ? groupDefaultResId : headDefaultResId)
                    .cacheInMemory(false).bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
            iconUrl = getIntent().getStringExtra("iconurl");
            ImageLoaderUtils.getImagerLoader(this).displayImage(iconUrl, largerImageView, displayOptions);
        }
    }

    @Override
    public void onClick(View v)
    {
        switch(v.getId())
        {
            case R.id.back:
            {
                Intent backIntent = new Intent();
                backIntent.putExtra("PORTRAIT_FILE_PATH", iconUrl);
                if(!TextUtils.isEmpty(iconUrl) && iconUrl.startsWith("file://"))
                {
                    this.setResult(RESULT_OK, backIntent);
                }
                finish();
                break;
            }
            case R.id.tv_replace:
            {
                // configuration and loginedUserNumber are also assigned in onCreate, so they are
                // set after recreation. The upload in onActivityResult reads both.
                configuration = new AndroidConfiguration(this);
                loginedUserNumber = LoginUserManager.getLoginedUserNumber(configuration);
                Intent it = new Intent(ViewLargerImageActivity.this, SelectPicActivity.class);
                it.putExtra("SET_PORTRAIT", "SET_PORTRAIT");
                // Request code 10 must match the check in onActivityResult.
                startActivityForResult(it, 10);
                break;
            }
        }
    }

    @Override
    public void onBackPressed()
    {
        // Runs the back button's handler first, so the result is set before the default back
        // handling.
        backView.performClick();
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Results that are not OK, or that come from other request codes, are ignored.
        if(resultCode == RESULT_OK)
        {
            if(requestCode == 10)
            {
                if(data != null)
                {
                    final String portraitPath = data.getStringExtra("PORTRAIT_FILE_PATH");

                    iconUrl = "file://" + portraitPath;
                    Intent backIntent = new Intent();
                    backIntent.putExtra("PORTRAIT_FILE_PATH", iconUrl);
                    // Stores the local URI as both the full and the thumbnail group portrait, then
                    // shows it right away without waiting for the upload.
                    ContactGroupDao.updateGroupPortrait(ViewLargerImageActivity.this, groupId, new String[]{iconUrl, iconUrl}, null);
                    ImageLoaderUtils.getImagerLoader(ViewLargerImageActivity.this).displayImage(iconUrl, largerImageView, displayOptions);

                    this.setResult(RESULT_OK, backIntent);

                    // The upload runs in doInBackground, off the main thread; the local display
                    // and the result set above stay in place even if it fails.
                    new AsyncTask()
                    {
                        @Override
                        protected final Object doInBackground(Object... params)
                        {
                            boolean result = false;
                            if(isGroupImage)
                            {
                                // Group route: on a response the server's URLs replace the local
                                // ones, and any missing key is stored as "".
                                String updateGroupIconUrl = UrlBuilder.authUrlFromResource(ViewLargerImageActivity.this, R.string.update_group_icon_url);
                                Map<String,String> map = CircleApi2.uploadPortraitWithGroup(ViewLargerImageActivity.this, updateGroupIconUrl, new File(portraitPath), null,
                                        LoginUserManager.getLoginedUserId(configuration), groupId);
                                // 更新群组头像
                                if(map != null)
                                {
                                    String[] potraitUrls = new String[2];
                                    potraitUrls[0] = map.containsKey("portraitUrl") ? map.get("portraitUrl") : "";
                                    potraitUrls[1] = map.containsKey("portraitThumbnailUrl") ? map.get("portraitThumbnailUrl") : "";
                                    ContactGroupDao.updateGroupPortrait(ViewLargerImageActivity.this, groupId, potraitUrls, null);
                                    result = true;
                                }
                            }
                            else
                            {
                                // User route: a missing key is passed on as null by map.get.
                                String setUserPortraitUrl = UrlBuilder.authUrlFromResource(ViewLargerImageActivity.this, R.string.set_user_portrait_url_v2);
                                Map<String,String> map = CircleApi2.uploadPortrait(ViewLargerImageActivity.this, setUserPortraitUrl, 
                                        new File(portraitPath), loginedUserNumber, LoginUserManager.getLoginedUserId(configuration));
                                // 更新用户头像
                                if(map != null)
                                {
                                    UserInfoDataManager.updatePortraitUrl(ViewLargerImageActivity.this, loginedUserNumber,
                                            map.get("portraitUrl"),
                                            map.get("portraitThumbnailUrl"));
                                    result = true;
                                }
                            }
                            // A null map from either upload leaves this false, which is reported
                            // as a failure.
                            return result;
                        }

                        @Override
                        protected final void onPostExecute(Object result)
                        {
                            // Unboxes the Boolean returned from doInBackground; a toast appears
                            // only on failure.
                            boolean resultV = (Boolean) result;
                            if(!resultV)
                            {
                                Toast.makeText(ViewLargerImageActivity.this, R.string.photo_upload_failed, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }.execute();
                }
            }
        }
    }
}
