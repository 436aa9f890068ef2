/*
 * Drives the two-button bottom bar of a detail screen found inside a host view. The constructor
 * makes the host and its ic_bottom child visible, gives both side layouts the same click listener
 * and keeps their icon and label views. Each setLeftAs or setRightAs method then changes one
 * side's icon, label and visibility. The Context is kept only to resolve label strings.
 */
package cc.velroro.circle.manager;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.velroro.circle.R;

public final class DetailBottomBar {
    private Context context;
    private RelativeLayout rightLayout;
    private RelativeLayout leftLayout;
    private ImageView leftIcon;
    private TextView leftText;
    private ImageView rightIcon;
    private TextView rightText;

    /**
     * Both halves share one listener, which receives the clicked layout and can tell the sides
     * apart by the ids rl_bottom_left and rl_bottom_right.
     */
    public DetailBottomBar(Context context, View view, View.OnClickListener listener) {
        this.context = context;
        view.setVisibility(View.VISIBLE);

        View bottomView = view.findViewById(R.id.ic_bottom);
        bottomView.setVisibility(View.VISIBLE);

        this.rightLayout = ((RelativeLayout) bottomView.findViewById(R.id.rl_bottom_right));
        this.rightLayout.setOnClickListener(listener);
        this.leftLayout = ((RelativeLayout) bottomView.findViewById(R.id.rl_bottom_left));
        this.leftLayout.setOnClickListener(listener);

        this.leftIcon = ((ImageView) bottomView.findViewById(R.id.iv_bottom_left));
        this.leftText = ((TextView) bottomView.findViewById(R.id.tv_bottom_left));
        this.rightIcon = ((ImageView) bottomView.findViewById(R.id.iv_bottom_right));
        this.rightText = ((TextView) bottomView.findViewById(R.id.tv_bottom_right));
    }

    public final void setRightAsMessage() {
        setRightVisible(true);
        this.rightIcon.setImageResource(R.drawable.btn_message);
        this.rightText.setText(this.context.getString(R.string.message));
    }

    public final void setRightAsUnblock() {
        setRightVisible(true);
        this.rightIcon.setImageResource(R.drawable.btn_detail_bottom_unblock);
        this.rightText.setText(this.context.getString(R.string.unblock));
    }

    public final void setLeftAsJoin() {
        setLeftVisible(true);
        this.leftIcon.setImageResource(R.drawable.btn_detail_bottom_join);
        this.leftText.setText(this.context.getString(R.string.circle_notify_request_tip));
    }

    /**
     * Unlike setLeftAsJoin and setLeftAsAdd, this hides the left side while loading the invite
     * icon and label, so they appear only after a later setLeftVisible(true).
     */
    public final void setLeftAsInvite() {
        setLeftVisible(false);
        this.leftText.setText(this.context.getString(R.string.invite_new_member));
        this.leftIcon.setImageResource(R.drawable.btn_detail_bottom_invite);
    }

    public final void hideRight() {
        setRightVisible(false);
    }

    public final void setLeftAsAdd() {
        setLeftVisible(true);
        this.leftIcon.setImageResource(R.drawable.btn_detail_bottom_add);
        this.leftText.setText(this.context.getString(R.string.add));
    }

    /**
     * Also leaves the left side hidden while loading the call icon and label.
     */
    public final void setLeftAsCall() {
        setLeftVisible(false);
        this.leftIcon.setImageResource(R.drawable.btn_detail_bottom_call);
        this.leftText.setText(this.context.getString(R.string.chat_call));
    }

    /**
     * Uses GONE rather than INVISIBLE, so a hidden side takes no space in the layout.
     */
    public final void setLeftVisible(boolean visible) {
        if (visible)
            this.leftLayout.setVisibility(View.VISIBLE);
        else
            this.leftLayout.setVisibility(View.GONE);
    }

    /**
     * Same rule for the right side; hideRight is this call with false.
     */
    public final void setRightVisible(boolean visible) {
        if (visible)
            this.rightLayout.setVisibility(View.VISIBLE);
        else
            this.rightLayout.setVisibility(View.GONE);
    }
}
