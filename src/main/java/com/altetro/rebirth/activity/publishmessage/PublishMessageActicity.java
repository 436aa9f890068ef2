/*
 * Lets the user choose one of up to three publishing pages (notice, homework, album) by tapping a
 * label or swiping a ViewPager, and sends the title-bar button's press to the current page. Label
 * taps and swipes both end in onClick, which updates the highlighted label, the pager position,
 * the button text and the tab field. The button then calls the listener interface that matches
 * tab. The page fragments implement these listeners and are registered either in initUI or, when
 * the fragment manager recreates them, in onAttachFragment. For role "64" the homework label and
 * page are left out, so the pager holds two pages.
 */
package com.altetro.rebirth.activity.publishmessage;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.altetro.rebirth.R;
import com.altetro.rebirth.adapter.FragmentAdapter;
import com.altetro.rebirth.base.BaseActivity;
import com.altetro.rebirth.fragment.AlbumClassFragment;
import com.altetro.rebirth.fragment.HomeworkAddFragment;
import com.altetro.rebirth.fragment.NoticeAddFragment;

import java.util.ArrayList;
import java.util.List;

public class PublishMessageActicity extends BaseActivity implements View.OnClickListener {

    private TextView tv_right;
    private TextView tv_notice;
    private TextView tv_homework;
    private TextView tv_album;

    private ViewPager vp_publish_message;

    private FragmentAdapter mAdapter;
    private List<Fragment> mFragmentList = new ArrayList<Fragment>();

    private Fragment mNoticeAddFragment;
    private Fragment mHomeworkAddFragment;
    private Fragment mAlbumClassFragment;

    /**
     * Each listener must be set before the button is pressed on its tab, because onClick calls it
     * directly.
     */
    private NoticeListener noticeListener;
    private HomeworkListener homeworkListener;
    private AlbumListener albumListener;

    /**
     * Tells the publish button which page it acts for: 0 is notice, 1 is homework and 2 is album.
     * Only onClick sets it, so it follows the label's index and not the pager position. For role
     * 64 the album is pager page 1 but tab is still 2.
     */
    private int tab = 0;

    private String roleId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_message);
        // Read once here and used only to hide the homework label. The page listener and the
        // fragment list read role_id from spu again.
        roleId = spu.getString("role_id");
        initUI();
    }

    private void initUI() {
        tv_title.setText("快捷发布");

        tv_right = (TextView) findViewById(R.id.tv_right);
        tv_right.setText("发布");
        tv_right.setVisibility(View.VISIBLE);
        // The activity handles clicks for this button and for the three labels, and onClick tells
        // them apart by view id.
        tv_right.setOnClickListener(this);

        tv_notice = (TextView) findViewById(R.id.tv_notice);
        tv_homework = (TextView) findViewById(R.id.tv_homework);
        tv_album = (TextView) findViewById(R.id.tv_album);

        // Role "64" has no homework tab
        if ("64".equals(roleId)) {
            tv_homework.setVisibility(View.GONE);
        }

        tv_notice.setOnClickListener(this);
        tv_homework.setOnClickListener(this);
        tv_album.setOnClickListener(this);

        vp_publish_message = (ViewPager) findViewById(R.id.vp_publish_message);
        vp_publish_message.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                // Maps the page swiped to back to its label and clicks that label, so the
                // highlight, button text and tab follow swipes too. For role 64, position 1 is the
                // album page; for all other roles it is homework.
                if ("64".equals(spu.getString("role_id"))) {
                    if (position == 0) {
                        tv_notice.callOnClick();
                    } else if (position == 1) {
                        tv_album.callOnClick();
                    }
                } else {
                    if (position == 0) {
                        tv_notice.callOnClick();
                    } else if (position == 1) {
                        tv_homework.callOnClick();
                    } else if (position == 2) {
                        tv_album.callOnClick();
                    }
                }
            }
        });

        mNoticeAddFragment = new NoticeAddFragment();
        // The fragments are set as listeners before being added to the pager, so the publish
        // button can call into them as soon as the screen shows. Fragments restored by the
        // fragment manager were already set as listeners in onAttachFragment and are kept.
        if (noticeListener == null) {
            setNoticeListener((NoticeAddFragment) mNoticeAddFragment);
        }
        mHomeworkAddFragment = new HomeworkAddFragment();
        if (homeworkListener == null) {
            setHomeworkListener((HomeworkAddFragment) mHomeworkAddFragment);
        }
        mAlbumClassFragment = new AlbumClassFragment();
        if (albumListener == null) {
            setAlbumListener((AlbumClassFragment) mAlbumClassFragment);
        }

        // The order of the list fixes each page's position. The offscreen limit is at least the
        // page count minus one, so every page stays created while off screen and the listener
        // behind it keeps a live fragment.
        if ("64".equals(spu.getString("role_id"))) {
            mFragmentList.add(mNoticeAddFragment);
            mFragmentList.add(mAlbumClassFragment);
            vp_publish_message.setOffscreenPageLimit(2);
        } else {
            mFragmentList.add(mNoticeAddFragment);
            mFragmentList.add(mHomeworkAddFragment);
            mFragmentList.add(mAlbumClassFragment);
            vp_publish_message.setOffscreenPageLimit(3);
        }
        mAdapter = new FragmentAdapter(getSupportFragmentManager(), mFragmentList);
        vp_publish_message.setAdapter(mAdapter);

        // Starts on the notice tab: highlights its label, shows page 0 and sets tab to 0.
        tv_notice.callOnClick();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_notice:
                clearSelected();
                tv_notice.setSelected(true);
                vp_publish_message.setCurrentItem(0);
                tv_right.setText("发布");
                tab = 0;
                break;
            case R.id.tv_homework:
                clearSelected();
                tv_homework.setSelected(true);
                vp_publish_message.setCurrentItem(1);
                tv_right.setText("发布");
                tab = 1;
                break;
            case R.id.tv_album:
                clearSelected();
                tv_album.setSelected(true);
                vp_publish_message.setCurrentItem(2);
                // The album tab gives the button a different label from the other two tabs.
                tv_right.setText("上传");
                tab = 2;
                break;
            // Calls the current tab's fragment; a tab value outside 0 to 2 does nothing.
            case R.id.tv_right:
                if (tab == 0) {
                    noticeListener.publishNotice();
                } else if (tab == 1) {
                    homeworkListener.publishHomework();
                } else if (tab == 2) {
                    albumListener.publishAlbum();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // Matches by type, so whichever instance of a page type is attached last becomes that
        // tab's listener.
        if (fragment instanceof NoticeAddFragment) {
            setNoticeListener((NoticeAddFragment) fragment);
        } else if (fragment instanceof HomeworkAddFragment) {
            setHomeworkListener((HomeworkAddFragment) fragment);
        } else if (fragment instanceof AlbumClassFragment) {
            setAlbumListener((AlbumClassFragment) fragment);
        }
    }

    /**
     * Clears all three labels, including the homework label that is hidden for role 64, so that
     * onClick can then select exactly one.
     */
    private void clearSelected() {
        tv_notice.setSelected(false);
        tv_homework.setSelected(false);
        tv_album.setSelected(false);
    }

    // 监听接口
    public void setNoticeListener(NoticeListener listener) {
        this.noticeListener = listener;
    }

    public void setHomeworkListener(HomeworkListener listener) {
        this.homeworkListener = listener;
    }

    public void setAlbumListener(AlbumListener listener) {
        this.albumListener = listener;
    }

    /**
     * Implemented by the page fragments. The activity only calls these from the button, and each
     * fragment's method does the work for its own page.
     */
    public interface NoticeListener {
        public void publishNotice();
    }

    public interface HomeworkListener {
        public void publishHomework();
    }
    
    public interface AlbumListener {
        public void publishAlbum();
    }
}
