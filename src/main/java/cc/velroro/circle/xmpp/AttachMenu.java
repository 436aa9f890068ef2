/*
 * Inflates an attachment menu from a view stub, gives all five option views the caller's single
 * click listener, and afterwards only switches the inflated root between shown and gone. The
 * caller's listener tells the options apart; this class holds no choice of its own. The
 * constructor must run before show, hide, toggle or refresh, because they all act on the views it
 * finds.
 */
package cc.velroro.circle.xmpp;

import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import cc.velroro.circle.R;

final class AttachMenu {
   private ChatActivity activity;
   private final View rootView;
   private View imageOption;
   private View videoOption;
   private View locationOption;
   private View groupOption;
   private View blankOption;
   private boolean isConsult;

   public AttachMenu(ChatActivity activity, ViewStub attachMenuStub, View.OnClickListener onClickListener, boolean hideFastGroup, boolean isConsult) {
      this.activity = activity;
      // A view stub can be inflated only once, so each stub backs at most one menu; the returned
      // view takes the stub's place in its parent.
      this.rootView = attachMenuStub.inflate();
      this.isConsult = isConsult;
      this.imageOption = (TextView)this.rootView.findViewById(R.id.tv_image);
      this.imageOption.setOnClickListener(onClickListener);
      this.videoOption = (TextView)this.rootView.findViewById(R.id.tv_sendVedio);
      this.videoOption.setOnClickListener(onClickListener);
      this.locationOption = (TextView)this.rootView.findViewById(R.id.tv_send_location);
      this.locationOption.setOnClickListener(onClickListener);
      this.groupOption = (TextView)this.rootView.findViewById(R.id.tv_fast_group);
      this.groupOption.setOnClickListener(onClickListener);
      this.blankOption = (TextView)this.rootView.findViewById(R.id.tv_blank);
      this.blankOption.setOnClickListener(onClickListener);
      // The fast-group option can be hidden here or later with refresh; nothing here shows
      // it again.
      if(hideFastGroup) {
         this.groupOption.setVisibility(View.GONE);
      }

   }

   public final void hide() {
      this.rootView.setVisibility(View.GONE);
   }

   public final void toggle() {
      // Any state other than visible, including invisible, counts as hidden and becomes visible.
      if(this.rootView.getVisibility() == View.VISIBLE) {
         this.rootView.setVisibility(View.GONE);
      } else {
         this.rootView.setVisibility(View.VISIBLE);
      }

   }

   public final void show() {
      this.rootView.setVisibility(View.VISIBLE);
   }

   /** In a group chat the fast-group option stays hidden. */
   public final void refresh() {
      groupOption.setVisibility(View.GONE);
   }
}
