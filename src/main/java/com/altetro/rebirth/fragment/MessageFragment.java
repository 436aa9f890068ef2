/*
 * Hosts two child fragments, the conversation list and the contacts, in one container and switches
 * between them with the two tab labels. onActivityCreated binds the labels, finds or creates the
 * children by tag, wires the clicks and always starts on conversations. show() keeps label
 * selection and child visibility in step, so exactly one label is selected and one child is
 * visible. A static self points at the live instance so other code can reach it, and it is cleared
 * on destroy.
 */
package com.altetro.rebirth.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.altetro.rebirth.R;
import com.altetro.rebirth.base.BaseFragment;
import com.altetro.rebirth.ui.fragment.ConversationListFragment;

/**
 * 消息: the chat conversations and the contacts, one shown at a time.
 */
public class MessageFragment extends BaseFragment {

    /**
     * Set in onActivityCreated; onDestroy clears it only if it still points here, so an older
     * instance being destroyed cannot wipe a newer one.
     */
    public static MessageFragment self;

    private TextView tv_conversation;
    private TextView tv_contact;
    private Fragment conversationFragment;
    private Fragment contactFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_message, null);
        return mainView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        self = this;
        tv_conversation = (TextView) findViewById(R.id.tv_conversation);
        tv_contact = (TextView) findViewById(R.id.tv_contact);
        // After recreation the child manager restores both children, so they are looked up by tag
        // instead of being added twice.
        conversationFragment = getChildFragmentManager().findFragmentByTag("conversation");
        contactFragment = getChildFragmentManager().findFragmentByTag("contact");
        if (conversationFragment == null || contactFragment == null) {
            conversationFragment = new ConversationListFragment();
            contactFragment = new ContactFragment();
            getChildFragmentManager().beginTransaction()
                    .add(R.id.fl_message_content, conversationFragment, "conversation")
                    .add(R.id.fl_message_content, contactFragment, "contact")
                    .commit();
        }
        tv_conversation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toConversationFragment();
            }
        });
        tv_contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show(false);
            }
        });
        // This transaction is committed after the add above, so both children are already attached
        // when show and hide apply.
        toConversationFragment();
    }

    public void toConversationFragment() {
        show(true);
    }

    private void show(boolean conversation) {
        tv_conversation.setSelected(conversation);
        tv_contact.setSelected(!conversation);
        getChildFragmentManager().beginTransaction()
                .show(conversation ? conversationFragment : contactFragment)
                .hide(conversation ? contactFragment : conversationFragment)
                .commit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (self == this) {
            self = null;
        }
    }
}
