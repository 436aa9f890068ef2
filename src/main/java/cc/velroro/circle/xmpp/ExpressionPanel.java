/*
 * Drives a tabbed expression picker: four tab buttons choose an expression type, a view pager
 * pages through grids of that type, and a tap on a grid either edits the text field or sends a
 * message through the chat activity. Six grid views are shared by four page lists of different
 * lengths, so each tab switch clears every grid, binds page 0 and swaps the pager's adapter; other
 * pages are bound when the pager selects them. The field expressionType is the state that the tap
 * handler, the binder and the page listener all read. The constructor clicks the emoji tab, so the
 * panel starts on type 0.
 */
package cc.velroro.circle.xmpp;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;

import cc.velroro.circle.R;
import cc.velroro.circle.util.CommonUtils2;

import com.velroro.utils.ExpressionUtil;

import java.util.ArrayList;
import java.util.List;

final class ExpressionPanel implements View.OnClickListener {
   private final View rootView;
   private ImageButton emojiButton;
   private ImageButton defaultButton;
   private ImageButton newExpressionButton;
   private ImageButton newYearButton;
   private ViewPager viewPager;
   private ImageView pageIndicator0;
   private ImageView pageIndicator1;
   private ImageView pageIndicator2;
   private ImageView pageIndicator3;
   private ImageView pageIndicator4;
   private ImageView pageIndicator5;
   private GridView pageGrid0;
   private GridView pageGrid1;
   private GridView pageGrid2;
   private GridView pageGrid3;
   private GridView pageGrid4;
   private GridView pageGrid5;
   /**
    * The field the tap handler inserts expressions into and deletes from; it is passed in by the
    * caller and stays reachable from outside.
    */
   public final EditText editText;
   private ChatActivity chatActivity;
   /**
    * Stays -1 until the constructor's emoji click; after that it holds the value set by onClick's
    * emoji (0), default (3), new (2) or new-year (4) branch. Types 2 and 4 send on tap, while 0
    * and 3 edit the text.
    */
   private int expressionType = -1;
   /**
    * Per-type adapters that bindPage reuses when one is set; while a field is null, bindPage puts
    * a fresh adapter on the grid instead.
    */
   private ExpressionListAdapter emojiAdapter;
   private ExpressionListAdapter defaultAdapter;
   private ExpressionListAdapter newExpressionAdapter;
   private ExpressionListAdapter newYearAdapter;
   /**
    * The four lists hold the same six grid objects: emoji uses grids 0 to 3, default 0 to 2, new 0
    * to 5 and new year 0 to 1, so only one list can sit in the pager at a time.
    */
   private final List<GridView> emojiPages = new ArrayList<>();
   private final List<GridView> defaultPages = new ArrayList<>();
   private final List<GridView> newYearPages = new ArrayList<>();
   private final List<GridView> newExpressionPages = new ArrayList<>();
   /**
    * Serves the emoji list; the three adapters below follow the same pattern over their own lists.
    */
   PagerAdapter emojiPagerAdapter = new PagerAdapter() {
      public final boolean isViewFromObject(View roomView, Object obj) {
         return roomView == obj;
      }

      public final int getCount() {
         return ExpressionPanel.this.emojiPages.size();
      }

      // Detaches the grid at that position, so it is free to be added again under another tab's
      // adapter.
      public final void destroyItem(View roomView, int positon, Object obj) {
         ((ViewPager) roomView).removeView((View) ExpressionPanel.this.emojiPages.get(positon));
      }

      // The grid itself is returned as the page key, which is why isViewFromObject can compare by
      // identity.
      public final Object instantiateItem(View roomView, int positon) {
         ((ViewPager) roomView).addView((View) ExpressionPanel.this.emojiPages.get(positon));
         return ExpressionPanel.this.emojiPages.get(positon);
      }
   };
   PagerAdapter defaultPagerAdapter = new PagerAdapter() {
      public final boolean isViewFromObject(View roomView, Object obj) {
         return roomView == obj;
      }

      public final int getCount() {
         return ExpressionPanel.this.defaultPages.size();
      }

      public final void destroyItem(View roomView, int positon, Object obj) {
         ((ViewPager) roomView).removeView((View) ExpressionPanel.this.defaultPages.get(positon));
      }

      public final Object instantiateItem(View roomView, int positon) {
         ((ViewPager) roomView).addView((View) ExpressionPanel.this.defaultPages.get(positon));
         return ExpressionPanel.this.defaultPages.get(positon);
      }
   };
   PagerAdapter newYearPagerAdapter = new PagerAdapter() {
      public final boolean isViewFromObject(View roomView, Object obj) {
         return roomView == obj;
      }

      public final int getCount() {
         return ExpressionPanel.this.newYearPages.size();
      }

      public final void destroyItem(View roomView, int positon, Object obj) {
         ((ViewPager) roomView).removeView((View) ExpressionPanel.this.newYearPages.get(positon));
      }

      public final Object instantiateItem(View roomView, int positon) {
         ((ViewPager) roomView).addView((View) ExpressionPanel.this.newYearPages.get(positon));
         return ExpressionPanel.this.newYearPages.get(positon);
      }
   };
   PagerAdapter newExpressionPagerAdapter = new PagerAdapter() {
      public final boolean isViewFromObject(View roomView, Object obj) {
         return roomView == obj;
      }

      public final int getCount() {
         return ExpressionPanel.this.newExpressionPages.size();
      }

      public final void destroyItem(View roomView, int positon, Object obj) {
         ((ViewPager) roomView).removeView((View) ExpressionPanel.this.newExpressionPages.get(positon));
      }

      public final Object instantiateItem(View roomView, int positon) {
         ((ViewPager) roomView).addView((View) ExpressionPanel.this.newExpressionPages.get(positon));
         return ExpressionPanel.this.newExpressionPages.get(positon);
      }
   };
   /**
    * One listener serves every grid and reads expressionType at tap time, so the same grid behaves
    * differently per tab.
    */
   private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
      public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
         // Types 2 and 4, the four-column grids, send the tapped expression at once; types 0 and 3
         // edit the text field.
         if(ExpressionPanel.this.expressionType != 2 && ExpressionPanel.this.expressionType != 4) {
            // these grid ids are the delete keys
            if(id == 20L || id == 41L || id == 62L || id == 79L || ExpressionPanel.this.expressionType == 3 && id == 54L) {
               // The cursor position and the text length decide how much is removed.
               int start = ExpressionPanel.this.editText.getSelectionStart();
               int editText_length = ExpressionPanel.this.editText.getText().length();
               // Texts of three or more characters are handled by cursor position; shorter texts
               // only lose the character before the cursor.
               if(editText_length > 2) {
                  if(start == -1) {
                     if(editText_length == 6) {
                        ExpressionPanel.this.editText.getEditableText().length();
                     } else if(editText_length == 5) {
                        ExpressionPanel.this.editText.getEditableText().length();
                     } else if(editText_length == 4) {
                        ExpressionPanel.this.editText.getEditableText().length();
                     } else if(editText_length == 3) {
                        ExpressionPanel.this.editText.getEditableText().length();
                     }
                  } else if(start <= 2) {
                     if(start > 0 && start <= 2) {
                        ExpressionPanel.this.editText.getEditableText().delete(start - 1, start);
                     }
                  } else {
                     // remove a whole expression code ending at the cursor, else a single character
                     boolean removed = false;

                     // Spans of 3 to 6 characters ending at the cursor are tried shortest first,
                     // and the first one ExpressionUtil accepts is removed. With the cursor at 10
                     // it tests 7-10, 6-10, 5-10 and 4-10; at cursor 4 only lengths 3 and 4 are
                     // tried, because the start - codeLength check skips spans that would begin
                     // before 0.
                     for(int codeLength = 3; codeLength < 7; ++codeLength) {
                        if(start - codeLength >= 0) {
                           String candidate = ExpressionPanel.this.editText.getEditableText().subSequence(start - codeLength, start).toString();
                           if(ExpressionUtil.checkHasCharactersExpress(candidate)) {
                              ExpressionPanel.this.editText.getEditableText().delete(start - codeLength, start);
                              removed = true;
                              break;
                           }
                        }
                     }

                     // No span matched, so only the character just before the cursor is removed.
                     if(!removed) {
                        ExpressionPanel.this.editText.getEditableText().delete(start - 1, start);
                     }
                  }
               } else if(editText_length > 0 && start != -1 && start > 0) {
                  ExpressionPanel.this.editText.getEditableText().delete(start - 1, start);
               }
            } else if(id < 79L) {
               // skip the delete-key slots when mapping the grid id to an expression index
               int index = (int)id;
               // Each delete key below the id takes one slot, so id 21 maps to 20, id 42 to 40 and
               // id 63 to 60, while ids 0 to 19 keep their value.
               if(index > 61) {
                  index -= 3;
               } else if(index > 40) {
                  index -= 2;
               } else if(index >= 20) {
                  --index;
               }

               // The default grid can have more slots than the default set has images; taps past
               // the end do nothing.
               if(ExpressionPanel.this.expressionType == 3 && index >= ExpressionUtil.defaultResArrays.length) {
                  return;
               }

               int start = ExpressionPanel.this.editText.getSelectionStart();
               int end = ExpressionPanel.this.editText.getSelectionEnd();
               // With no selection the span goes in at the cursor; a selected range is replaced by
               // it.
               if(start == end) {
                  ExpressionPanel.this.editText.getEditableText().insert(start, ExpressionUtil.buildExpressionSpan(ExpressionPanel.this.chatActivity, index, ExpressionPanel.this.expressionType));
               } else {
                  ExpressionPanel.this.editText.getEditableText().replace(start, end, ExpressionUtil.buildExpressionSpan(ExpressionPanel.this.chatActivity, index, ExpressionPanel.this.expressionType));
               }
            }
         } else {
            // The raw grid id goes to buildExpressionText without the delete-key remapping used
            // above, and the result is sent as an expression message rather than typed into the
            // field.
            String sendString = ExpressionUtil.buildExpressionText((int)id, ExpressionPanel.this.expressionType);
            ExpressionPanel.this.chatActivity.sendText(sendString, "expression");
         }

      }
   };

   /**
    * Inflates the panel stub once, finds the dot indicators, tab buttons and pager, inflates six
    * grids from one layout and builds the four page lists from them before the first tab is
    * chosen.
    */
   public ExpressionPanel(ChatActivity activity, ViewStub expressionPanelStub, EditText editText) {
      this.chatActivity = activity;
      this.editText = editText;
      this.rootView = expressionPanelStub.inflate();
      this.pageIndicator0 = (ImageView)this.rootView.findViewById(R.id.page0_select);
      this.pageIndicator1 = (ImageView)this.rootView.findViewById(R.id.page1_select);
      this.pageIndicator2 = (ImageView)this.rootView.findViewById(R.id.page2_select);
      this.pageIndicator3 = (ImageView)this.rootView.findViewById(R.id.page3_select);
      this.pageIndicator4 = (ImageView)this.rootView.findViewById(R.id.page4_select);
      this.pageIndicator5 = (ImageView)this.rootView.findViewById(R.id.page5_select);
      this.emojiButton = (ImageButton)this.rootView.findViewById(R.id.btn_emoji_expression);
      this.emojiButton.setOnClickListener(this);
      this.defaultButton = (ImageButton)this.rootView.findViewById(R.id.btn_default_expression);
      this.defaultButton.setOnClickListener(this);
      this.newExpressionButton = (ImageButton)this.rootView.findViewById(R.id.btn_new_expression);
      this.newExpressionButton.setOnClickListener(this);
      this.newYearButton = (ImageButton)this.rootView.findViewById(R.id.btn_new_year_expression);
      this.newYearButton.setOnClickListener(this);
      this.viewPager = (ViewPager)this.rootView.findViewById(R.id.viewpager);
      int pageIndex = this.expressionType;
      // Six grids cover the longest list, the new set with six pages; the shorter lists reuse the
      // first ones.
      this.pageGrid0 = (GridView)View.inflate(this.chatActivity, R.layout.chat_grid, null);
      this.pageGrid1 = (GridView)View.inflate(this.chatActivity, R.layout.chat_grid, null);
      this.pageGrid2 = (GridView)View.inflate(this.chatActivity, R.layout.chat_grid, null);
      this.pageGrid3 = (GridView)View.inflate(this.chatActivity, R.layout.chat_grid, null);
      this.pageGrid4 = (GridView)View.inflate(this.chatActivity, R.layout.chat_grid, null);
      this.pageGrid5 = (GridView)View.inflate(this.chatActivity, R.layout.chat_grid, null);
      this.emojiPages.add(this.pageGrid0);
      this.emojiPages.add(this.pageGrid1);
      this.emojiPages.add(this.pageGrid2);
      this.emojiPages.add(this.pageGrid3);
      this.defaultPages.add(this.pageGrid0);
      this.defaultPages.add(this.pageGrid1);
      this.defaultPages.add(this.pageGrid2);
      this.newExpressionPages.add(this.pageGrid0);
      this.newExpressionPages.add(this.pageGrid1);
      this.newExpressionPages.add(this.pageGrid2);
      this.newExpressionPages.add(this.pageGrid3);
      this.newExpressionPages.add(this.pageGrid4);
      this.newExpressionPages.add(this.pageGrid5);
      this.newYearPages.add(this.pageGrid0);
      this.newYearPages.add(this.pageGrid1);
      // Page changes are where pages other than 0 get their data.
      this.viewPager.setOnPageChangeListener(new ExpressionPanel.PageChangeListener());
      // performClick runs onClick right away; since expressionType is still -1, the emoji branch's
      // check passes and page 0 is bound before the constructor returns.
      this.emojiButton.performClick();
      CommonUtils2.isFeatureEnabled();

   }

   public final void show() {
      rootView.setVisibility(View.VISIBLE);
   }

   public final void hide() {
      rootView.setVisibility(View.GONE);
   }

   /**
    * The grids are shared between tabs, so their data is dropped before a switch; pages other than
    * 0 then stay empty until the pager selects them.
    */
   private void clearGridAdapters() {
      this.pageGrid0.setAdapter(null);
      this.pageGrid1.setAdapter(null);
      this.pageGrid2.setAdapter(null);
      this.pageGrid3.setAdapter(null);
      this.pageGrid4.setAdapter(null);
      this.pageGrid5.setAdapter(null);
   }

   /**
    * Each tab branch runs only when that tab is not already active, so tapping the current tab
    * again keeps the page. A branch clears the grids, marks its own button pressed, sets
    * expressionType, resets the dots with dot 0 focused, binds page 0 and hands the pager that
    * type's adapter.
    */
   public final void onClick(View v) {
      switch (v.getId()) {
         case R.id.btn_emoji_expression:
            if (this.expressionType != 0) {
               this.clearGridAdapters();
               this.emojiButton.setBackgroundResource(R.drawable.chat_biaoqing_1_down);
               this.newExpressionButton.setBackgroundResource(R.drawable.chat_biaoqing_1);
               this.defaultButton.setBackgroundResource(R.drawable.chat_biaoqing_1);
               this.newYearButton.setBackgroundResource(R.drawable.chat_biaoqing_1);
               this.expressionType = 0;
               this.pageIndicator0.setImageDrawable(this.chatActivity.getResources().getDrawable(R.drawable.page_point_focused));
               this.pageIndicator1.setImageDrawable(this.chatActivity.getResources().getDrawable(R.drawable.page_point_unfocused));
               // Emoji shows dots 0 to 3, one per emoji page.
               this.pageIndicator2.setVisibility(View.VISIBLE);
               this.pageIndicator3.setVisibility(View.VISIBLE);
               this.pageIndicator4.setVisibility(View.GONE);
               this.pageIndicator5.setVisibility(View.GONE);
               this.pageIndicator2.setImageDrawable(this.chatActivity.getResources().getDrawable(R.drawable.page_point_unfocused));
               this.pageIndicator3.setImageDrawable(this.chatActivity.getResources().getDrawable(R.drawable.page_point_unfocused));
               this.bindPage(this.pageGrid0, this.expressionType, 0);
               // Giving the pager a new adapter makes it destroy the old adapter's pages first,
               // which detaches the shared grids before the new adapter adds them.
               this.viewPager.setAdapter(this.emojiPagerAdapter);
               this.emojiPagerAdapter.notifyDataSetChanged();
            }
            break;
         case R.id.btn_default_expression:
            if (this.expressionType != 3) {
               this.clearGridAdapters();
               this.emojiButton.setBackgroundResource(R.drawable.chat_biaoqing_1);
               this.newExpressionButton.setBackgroundResource(R.drawable.chat_biaoqing_1);
               this.defaultButton.setBackgroundResource(R.drawable.chat_biaoqing_1_down);
               this.newYearButton.setBackgroundResource(R.drawable.chat_biaoqing_1);
               this.expressionType = 3;
               this.pageIndicator0.setImageDrawable(this.chatActivity.getResources().getDrawable(R.drawable.page_point_focused));
               this.pageIndicator1.setImageDrawable(this.chatActivity.getResources().getDrawable(R.drawable.page_point_unfocused));
               this.pageIndicator2.setImageDrawable(this.chatActivity.getResources().getDrawable(R.drawable.page_point_unfocused));
               // Default shows dots 0 to 2 for its three pages.
               this.pageIndicator3.setVisibility(View.GONE);
               this.pageIndicator4.setVisibility(View.GONE);
               this.pageIndicator5.setVisibility(View.GONE);
               this.bindPage(this.pageGrid0, this.expressionType, 0);
               this.viewPager.setAdapter(this.defaultPagerAdapter);
               this.defaultPagerAdapter.notifyDataSetChanged();
            }
            break;
         case R.id.btn_new_expression:
            if (this.expressionType != 2) {
               this.clearGridAdapters();
               this.emojiButton.setBackgroundResource(R.drawable.chat_biaoqing_1);
               this.newExpressionButton.setBackgroundResource(R.drawable.chat_biaoqing_1_down);
               this.defaultButton.setBackgroundResource(R.drawable.chat_biaoqing_1);
               this.newYearButton.setBackgroundResource(R.drawable.chat_biaoqing_1);
               this.expressionType = 2;
               this.pageIndicator0.setImageDrawable(this.chatActivity.getResources().getDrawable(R.drawable.page_point_focused));
               this.pageIndicator1.setImageDrawable(this.chatActivity.getResources().getDrawable(R.drawable.page_point_unfocused));
               this.pageIndicator2.setImageDrawable(this.chatActivity.getResources().getDrawable(R.drawable.page_point_unfocused));
               this.pageIndicator3.setImageDrawable(this.chatActivity.getResources().getDrawable(R.drawable.page_point_unfocused));
               // The new set shows all six dots for its six pages.
               this.pageIndicator2.setVisibility(View.VISIBLE);
               this.pageIndicator3.setVisibility(View.VISIBLE);
               this.pageIndicator4.setVisibility(View.VISIBLE);
               this.pageIndicator5.setVisibility(View.VISIBLE);
               this.bindPage(this.pageGrid0, this.expressionType, 0);
               this.viewPager.setAdapter(this.newExpressionPagerAdapter);
               this.newExpressionPagerAdapter.notifyDataSetChanged();
            }
            break;
         case R.id.btn_new_year_expression:
            if (this.expressionType != 4) {
               this.clearGridAdapters();
               this.emojiButton.setBackgroundResource(R.drawable.chat_biaoqing_1);
               this.newExpressionButton.setBackgroundResource(R.drawable.chat_biaoqing_1);
               this.defaultButton.setBackgroundResource(R.drawable.chat_biaoqing_1);
               this.newYearButton.setBackgroundResource(R.drawable.chat_biaoqing_1_down);
               this.expressionType = 4;
               this.pageIndicator0.setImageDrawable(this.chatActivity.getResources().getDrawable(R.drawable.page_point_focused));
               this.pageIndicator1.setImageDrawable(this.chatActivity.getResources().getDrawable(R.drawable.page_point_unfocused));
               // New year shows only dots 0 and 1 for its two pages.
               this.pageIndicator2.setVisibility(View.GONE);
               this.pageIndicator3.setVisibility(View.GONE);
               this.pageIndicator4.setVisibility(View.GONE);
               this.pageIndicator5.setVisibility(View.GONE);
               this.bindPage(this.pageGrid0, this.expressionType, 0);
               this.viewPager.setAdapter(this.newYearPagerAdapter);
               this.newExpressionPagerAdapter.notifyDataSetChanged();
            }
      }

   }

   /**
    * Sets the grid to 7 columns for types 0 and 3 and to 4 columns for types 2 and 4. With no
    * cached adapter for the type, a new adapter for that type and page is put on the grid;
    * otherwise the cached one is given the type and page and invalidated so its views redraw. The
    * shared tap listener is set on every call because grids move between tabs.
    */
   private void bindPage(GridView grid, int type, int pageIndex) {
      if(type != 2 && type != 4) {
         grid.setNumColumns(7);
      } else {
         grid.setNumColumns(4);
      }

      ExpressionListAdapter adapter = null;
      if(type == 0) {
         adapter = this.emojiAdapter;
      } else if(type == 3) {
         adapter = this.defaultAdapter;
      } else if(type == 2) {
         adapter = this.newExpressionAdapter;
      } else if(type == 4) {
         adapter = this.newYearAdapter;
      }

      if(adapter == null) {
         grid.setAdapter(new ExpressionListAdapter(this.chatActivity, type, pageIndex));
      } else {
         adapter.setExpressionType(type);
         adapter.setmPageIndex(pageIndex);
         adapter.notifyDataSetInvalidated();
      }

      grid.setOnItemClickListener(this.itemClickListener);
   }

   /**
    * Keeps the dots in step with the pager and binds each page's grid when it is selected, since a
    * tab switch binds only page 0.
    */
   private final class PageChangeListener implements ViewPager.OnPageChangeListener {
      private PageChangeListener() {}

      public final void onPageScrollStateChanged(int state) {
      }

      public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      }

      /**
       * Each case focuses its own dot and unfocuses its neighbours, then binds the grid at that
       * position for the current type with the same page index.
       */
      public final void onPageSelected(int selected) {
         switch(selected) {
            case 0:
               ExpressionPanel.this.pageIndicator0.setImageDrawable(ExpressionPanel.this.chatActivity.getResources().getDrawable(R.drawable.page_point_focused));
               ExpressionPanel.this.pageIndicator1.setImageDrawable(ExpressionPanel.this.chatActivity.getResources().getDrawable(R.drawable.page_point_unfocused));
               // Emoji is the only type here whose page 0 has dots 2 and 3 showing, so they are
               // reset as well.
               if(ExpressionPanel.this.expressionType == 0) {
                  ExpressionPanel.this.pageIndicator2.setImageDrawable(ExpressionPanel.this.chatActivity.getResources().getDrawable(R.drawable.page_point_unfocused));
                  ExpressionPanel.this.pageIndicator3.setImageDrawable(ExpressionPanel.this.chatActivity.getResources().getDrawable(R.drawable.page_point_unfocused));
                  ExpressionPanel.this.bindPage(ExpressionPanel.this.emojiPages.get(0), ExpressionPanel.this.expressionType, 0);
               } else if(ExpressionPanel.this.expressionType == 3) {
                  ExpressionPanel.this.bindPage(ExpressionPanel.this.defaultPages.get(0), ExpressionPanel.this.expressionType, 0);
               } else if(ExpressionPanel.this.expressionType == 2) {
                  ExpressionPanel.this.bindPage(ExpressionPanel.this.newExpressionPages.get(0), ExpressionPanel.this.expressionType, 0);
               } else if(ExpressionPanel.this.expressionType == 4) {
                  ExpressionPanel.this.bindPage(ExpressionPanel.this.newYearPages.get(0), ExpressionPanel.this.expressionType, 0);
               }
               break;
            case 1:
               // Dot 2 is unfocused as well, since moving back from page 2 leaves it focused.
               ExpressionPanel.this.pageIndicator1.setImageDrawable(ExpressionPanel.this.chatActivity.getResources().getDrawable(R.drawable.page_point_focused));
               ExpressionPanel.this.pageIndicator0.setImageDrawable(ExpressionPanel.this.chatActivity.getResources().getDrawable(R.drawable.page_point_unfocused));
               ExpressionPanel.this.pageIndicator2.setImageDrawable(ExpressionPanel.this.chatActivity.getResources().getDrawable(R.drawable.page_point_unfocused));
               if(ExpressionPanel.this.expressionType == 0) {
                  ExpressionPanel.this.bindPage(ExpressionPanel.this.emojiPages.get(1), ExpressionPanel.this.expressionType, 1);
               } else if(ExpressionPanel.this.expressionType == 3) {
                  ExpressionPanel.this.bindPage(ExpressionPanel.this.defaultPages.get(1), ExpressionPanel.this.expressionType, 1);
               } else if(ExpressionPanel.this.expressionType == 2) {
                  ExpressionPanel.this.bindPage(ExpressionPanel.this.newExpressionPages.get(1), ExpressionPanel.this.expressionType, 1);
               } else if(ExpressionPanel.this.expressionType == 4) {
                  ExpressionPanel.this.bindPage(ExpressionPanel.this.newYearPages.get(1), ExpressionPanel.this.expressionType, 1);
               }
               break;
            case 2:
               ExpressionPanel.this.pageIndicator2.setImageDrawable(ExpressionPanel.this.chatActivity.getResources().getDrawable(R.drawable.page_point_focused));
               ExpressionPanel.this.pageIndicator1.setImageDrawable(ExpressionPanel.this.chatActivity.getResources().getDrawable(R.drawable.page_point_unfocused));
               ExpressionPanel.this.pageIndicator3.setImageDrawable(ExpressionPanel.this.chatActivity.getResources().getDrawable(R.drawable.page_point_unfocused));
               if(ExpressionPanel.this.expressionType == 0) {
                  ExpressionPanel.this.bindPage(ExpressionPanel.this.emojiPages.get(2), ExpressionPanel.this.expressionType, 2);
               } else if(ExpressionPanel.this.expressionType == 3) {
                  ExpressionPanel.this.bindPage(ExpressionPanel.this.defaultPages.get(2), ExpressionPanel.this.expressionType, 2);
               } else {
                  ExpressionPanel.this.bindPage(ExpressionPanel.this.newExpressionPages.get(2), ExpressionPanel.this.expressionType, 2);
               }
               break;
            case 3:
               ExpressionPanel.this.pageIndicator3.setImageDrawable(ExpressionPanel.this.chatActivity.getResources().getDrawable(R.drawable.page_point_focused));
               ExpressionPanel.this.pageIndicator2.setImageDrawable(ExpressionPanel.this.chatActivity.getResources().getDrawable(R.drawable.page_point_unfocused));
               ExpressionPanel.this.pageIndicator4.setImageDrawable(ExpressionPanel.this.chatActivity.getResources().getDrawable(R.drawable.page_point_unfocused));
               if(ExpressionPanel.this.expressionType == 0) {
                  ExpressionPanel.this.bindPage(ExpressionPanel.this.emojiPages.get(3), ExpressionPanel.this.expressionType, 3);
               }

               if(ExpressionPanel.this.expressionType == 3) {
                  ExpressionPanel.this.bindPage(ExpressionPanel.this.emojiPages.get(3), ExpressionPanel.this.expressionType, 3);
               }

               if(ExpressionPanel.this.expressionType == 2) {
                  ExpressionPanel.this.bindPage(ExpressionPanel.this.newExpressionPages.get(3), ExpressionPanel.this.expressionType, 3);
               }
               break;
            // Pages 4 and 5 exist only in the new-expression list, so these cases bind from it
            // without checking the type.
            case 4:
               ExpressionPanel.this.pageIndicator4.setImageDrawable(ExpressionPanel.this.chatActivity.getResources().getDrawable(R.drawable.page_point_focused));
               ExpressionPanel.this.pageIndicator3.setImageDrawable(ExpressionPanel.this.chatActivity.getResources().getDrawable(R.drawable.page_point_unfocused));
               ExpressionPanel.this.pageIndicator5.setImageDrawable(ExpressionPanel.this.chatActivity.getResources().getDrawable(R.drawable.page_point_unfocused));
               ExpressionPanel.this.bindPage(ExpressionPanel.this.newExpressionPages.get(4), ExpressionPanel.this.expressionType, 4);
               break;
            case 5:
               ExpressionPanel.this.pageIndicator5.setImageDrawable(ExpressionPanel.this.chatActivity.getResources().getDrawable(R.drawable.page_point_focused));
               ExpressionPanel.this.pageIndicator4.setImageDrawable(ExpressionPanel.this.chatActivity.getResources().getDrawable(R.drawable.page_point_unfocused));
               ExpressionPanel.this.bindPage(ExpressionPanel.this.newExpressionPages.get(5), ExpressionPanel.this.expressionType, 5);
         }

      }
   }
}
