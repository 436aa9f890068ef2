/*
 * A search header that inflates layout_search and listens to its search, circle, group and helper
 * rows itself. Every tap first checks the login state, and a logged-out user gets the login
 * dialog. For a logged-in user, a tap on the search row opens SearchActivity and taps on the other
 * rows do nothing further. setShortcutsVisible shows or hides the three non-search rows together.
 */
package cc.velroro.circle.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cc.velroro.circle.CCMainApplication;
import cc.velroro.circle.R;
import cc.velroro.circle.config.AndroidConfiguration;
import cc.velroro.circle.manager.LoginUserManager;
import cc.velroro.circle.ui.SearchActivity;
import cc.velroro.circle.util.Lib_DialogUtil;

/**
 * 综合搜索界面控件
 */
public class OverallSearchView extends LinearLayout implements
        View.OnClickListener
{
    private RelativeLayout searchLayout;
    private RelativeLayout circleLayout;
    private RelativeLayout groupLayout;
    private RelativeLayout helperLayout;
    /**
     * Kept for its Application, which the login dialog needs as a CCMainApplication.
     */
    private Activity activity;

    private Context context;

    public OverallSearchView(Context context, Activity activity)
    {
        super(context);
        this.context = context;
        this.activity = activity;
        View.inflate(getContext(), R.layout.layout_search, this);

        searchLayout = (RelativeLayout) findViewById(R.id.rl_search);
        searchLayout.setOnClickListener(this);
        circleLayout = (RelativeLayout) findViewById(R.id.rl_circle);
        circleLayout.setOnClickListener(this);
        groupLayout = (RelativeLayout) findViewById(R.id.rl_group);
        groupLayout.setOnClickListener(this);
        helperLayout = (RelativeLayout) findViewById(R.id.rl_helper);
        helperLayout.setOnClickListener(this);
    }

    /**
     * 设置是否展示圈子、群组、电话助手快捷行
     * 
     * @param visible
     */
    public final void setShortcutsVisible(boolean visible)
    {
        if (visible)
        {
            circleLayout.setVisibility(View.VISIBLE);
            groupLayout.setVisibility(View.VISIBLE);
            helperLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            circleLayout.setVisibility(View.GONE);
            groupLayout.setVisibility(View.GONE);
            helperLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v)
    {
        AndroidConfiguration config = new AndroidConfiguration(context);

        // The login check runs before the id switch, so a tap on any of the four rows can bring up
        // the dialog.
        if (!LoginUserManager.isLogined(config))
        {
            new Lib_DialogUtil(context,(CCMainApplication)activity.getApplication()).showLoginDialog();
            return;
        }
        switch (v.getId())
        {
        	case R.id.rl_search:
        	    Intent intent = new Intent(context,SearchActivity.class);
        	    context.startActivity(intent);
        		break;
        	default:
        	    break;
        }
        
    }
}
