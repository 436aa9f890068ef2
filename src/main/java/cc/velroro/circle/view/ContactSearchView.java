/*
 * A search bar built as a LinearLayout whose child views only exist once setTextListener or
 * setListeners runs setup, which inflates contact_search, binds the fields and wires the
 * listeners; the getters and the visibility methods depend on that call having happened. Typed
 * text goes through a TextWatcher into a Handler that waits for a pause, then shows or hides the
 * erase button and passes the query to OnSearchTextListener. Taps on the helper, group and circle
 * rows go to OnSearchActionListener. The close icon clears the text and hides the keyboard, and
 * the invite row opens the share platform.
 */
package cc.velroro.circle.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.velroro.circle.R;
import cc.velroro.circle.util.CommonUtils2;

import com.velroro.utils.ContextUtils;

public class ContactSearchView extends LinearLayout implements View.OnClickListener
{
    private final String className = ContactSearchView.class.getName();
    /**
     * Used for string lookups, dp conversion and the invite share; only the Context-only and hint
     * constructors assign it.
     */
    private Context context;
    private RelativeLayout searchLayout;
    private RelativeLayout helperLayout;
    private RelativeLayout groupLayout;
    private RelativeLayout circleLayout;
    /**
     * Read by setup, so it has to come through the constructor before any listener is set.
     */
    private String hintText;
    private final int flags = 0;

    /**
     * Latest text, written by the TextWatcher and read later by the Handler when its delayed
     * message arrives.
     */
    private String queryText;

    private OnSearchTextListener textListener;
    private EditText searchInput;
    private LinearLayout titleLayout;
    private LinearLayout inviteLayout;

    private ImageView closeButton;

    public ContactSearchView(Context context)
    {
        super(context);
        this.context = context;
    }

    public ContactSearchView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ContactSearchView(Context context, String hint)
    {
        super(context);
        this.hintText = hint;
        this.context = context;
    }

    /**
     * Returns null until setup has inflated the layout; the same holds for the other getters.
     */
    public final RelativeLayout getSearchLayout()
    {
        return searchLayout;
    }

    public final RelativeLayout getHelperLayout()
    {
        return helperLayout;
    }

    public final EditText getSearchInput()
    {
        return searchInput;
    }

    /**
     * 只进行文本变化处理
     */
    public final void setTextListener(OnSearchTextListener textListener)
    {
        // No action listener is passed, so onClick's null checks make the row taps do nothing.
        setup(textListener, null, "");
    }

    /**
     * 设置文本变化和动作监听
     */
    public final void setListeners(OnSearchTextListener textListener,
            OnSearchActionListener actionListener)
    {
        setup(textListener, actionListener, "");
    }

    private OnSearchActionListener actionListener;
    
    /**
     * Each call appends another inflated copy of contact_search to this view.
     */
    private void setup(OnSearchTextListener textListener,
            OnSearchActionListener actionListener, String queryText)
    {
        View.inflate(getContext(), R.layout.contact_search, this);
        closeButton = (ImageView) findViewById(R.id.contact_search_close);
        closeButton.setOnClickListener(this);
        searchInput = (EditText) findViewById(R.id.contact_autotextview);
        // The initial text is set before the watcher is attached, so it does not start a delayed
        // report.
        searchInput.setText(queryText);
        searchInput.addTextChangedListener(textWatcher);

        if (!TextUtils.isEmpty(hintText))
        {
            searchInput.setHint(hintText);
        }

        helperLayout = (RelativeLayout) findViewById(R.id.rl_helper);
        groupLayout = (RelativeLayout) findViewById(R.id.rl_group);
        searchLayout = (RelativeLayout) findViewById(R.id.rl_search);
        circleLayout = (RelativeLayout) findViewById(R.id.rl_circle);
        titleLayout = (LinearLayout) findViewById(R.id.linkman_title_layout);
        eraseButton = (Button) findViewById(R.id.b_Erase);

        // Clearing the text fires the watcher, which after the delay hides this button and reports
        // an empty query.
        eraseButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                searchInput.setText("");
            }
        });

        // Either may be null; onClick and the Handler check before calling them.
        this.actionListener = actionListener;
        this.textListener = textListener;

        helperLayout.setOnClickListener(this);
        groupLayout.setOnClickListener(this);
        circleLayout.setOnClickListener(this);

        inviteLayout = (LinearLayout) findViewById(R.id.ll_invite);
        inviteLayout.setOnClickListener(this);

    }

    /**
     * Returns element 1 of the array that ContextUtils.getViewSize gives for the search row, or 0
     * before setup has bound it.
     */
    public final int getSearchLayoutHeight()
    {
        if (searchLayout != null)
        {
            int[] measuredSize = ContextUtils.getViewSize(searchLayout);
            return measuredSize[1];
        }
        return 0;
    }

    /**
     * Passing false shows the group, circle, title and invite rows and hides the helper row;
     * passing true hides all five.
     */
    public final void setGroupAndCircleVisible(boolean visible)
    {
        if (!visible)
        {
            groupLayout.setVisibility(View.VISIBLE);
            circleLayout.setVisibility(View.VISIBLE);
            helperLayout.setVisibility(View.GONE);
            titleLayout.setVisibility(View.VISIBLE);
            inviteLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            groupLayout.setVisibility(View.GONE);
            circleLayout.setVisibility(View.GONE);
            helperLayout.setVisibility(View.GONE);
            titleLayout.setVisibility(View.GONE);
            inviteLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Turns the group and circle rows into text rows: it sets their labels, pads the text on every
     * side by 8 dp converted to pixels, hides the leading icons and shows the arrows. It needs
     * setup to have run and context to be set.
     */
    public final void setupGroupAndCircleItems()
    {
        groupLayout.setVisibility(View.VISIBLE);
        TextView tvGroup = (TextView) groupLayout.findViewById(R.id.tv_group);
        tvGroup.setText(context.getString(R.string.im_group_text));
        int padding = ContextUtils.convertDIP2PX(context, 8);
        tvGroup.setPadding(padding, padding, padding, padding);
        groupLayout.findViewById(R.id.iv_group).setVisibility(View.GONE);
        groupLayout.findViewById(R.id.iv_group_arrow).setVisibility(
                View.VISIBLE);

        circleLayout.setVisibility(View.VISIBLE);
        TextView tvCircle = (TextView) circleLayout
                .findViewById(R.id.tv_circle);
        tvCircle.setText(context.getString(R.string.select_exist_circle));
        tvCircle.setPadding(padding, padding, padding, padding);
        circleLayout.findViewById(R.id.iv_circle).setVisibility(View.GONE);
        circleLayout.findViewById(R.id.iv_circle_arrow).setVisibility(
                View.VISIBLE);

    }

    private Button eraseButton;
    private TextWatcher textWatcher = new TextWatcher()
    {
        public void afterTextChanged(Editable editable)
        {
            // Stored in the field because the Handler runs later and reads the field, not the
            // Editable.
            queryText = editable.toString();
            // debounce: only report the query once typing pauses for 500 ms
            if (handler.hasMessages(0))
            {
                handler.removeMessages(0);
            }
            // Each keystroke removes the pending message, so typing "abc" quickly sends a single
            // report of "abc" 500 ms after the last key.
            handler.sendMessageDelayed(handler.obtainMessage(0), 500);
        }
        public void beforeTextChanged(CharSequence char_sequence, int start,
                int count, int after)
        {
        }
        public void onTextChanged(CharSequence char_sequence, int start,
                int before, int count)
        {
        }
    };
    /**
     * Created without a Looper argument, so it binds to the thread that constructs the view and
     * handles messages on it.
     */
    private Handler handler = new Handler()
    {
        public final void handleMessage(Message message)
        {
            super.handleMessage(message);
            if (message.what == 0)
            {
                // With empty text the erase button is hidden, and one second later the input is
                // given focus again.
                if (TextUtils.isEmpty(queryText))
                {
                    eraseButton.setVisibility(View.GONE);
                    handler.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                           searchInput.requestFocus();
                                
                        }
                        
                    }, 1000);
                }
                else
                {
                    eraseButton.setVisibility(View.VISIBLE);
                }
                // The query is reported in both branches, including the empty string after a
                // clear.
                if (textListener != null)
                {
                    textListener.onQueryChanged(queryText);
                }
            }
            return;
        }
    };

    public static void noop()
    {
        return;
    }

    /**
     * Row callbacks fired from onClick; the invite and close taps are handled inside the view
     * instead.
     */
    public interface OnSearchActionListener
    {
        void onCircleClick();

        void onGroupClick();

        void onHelperClick();
    }

    public interface OnSearchTextListener
    {
        void onQueryChanged(String query);
    }



    /**
     * Routes by view id; the three row cases do nothing when there is no action listener.
     */
    @Override
    public void onClick(View view)
    {
        int id = view.getId();
        if (id == R.id.rl_helper)
        {
            if (actionListener != null)
            {
                actionListener.onHelperClick();
            }
        }
        else if (id == R.id.rl_group)
        {
            if (actionListener != null)
            {
                actionListener.onGroupClick();
            }
        }
        else if (id == R.id.rl_circle)
        {
            if (actionListener != null)
            {
                actionListener.onCircleClick();
            }
        }
        else if (id == R.id.contact_search_close)
        {
            // Clearing goes through the TextWatcher, so the text listener still receives the empty
            // query after the delay.
            searchInput.setText("");
            ContextUtils.hidesoftInput(getContext(), searchInput);
        }else if(id == R.id.ll_invite){
            CommonUtils2.openSharePlatform(context);
        }
    }

}
