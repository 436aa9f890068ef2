/*
 * Shows bottom-anchored, full-screen popup menus over an Activity and reports the tapped choice
 * through OnSelectListener. Each helper holds one PopupWindow at a time. A show method builds it
 * from a layout when the field is null and wires each choice button to report a zero-based index
 * and then dismiss. It then hides the soft keyboard and shows the window at the bottom of the
 * parent's window. Dismissal through dismiss(), an outside touch or the back key reaches the
 * dismiss listener, which sets the field back to null so the next show call inflates a fresh
 * layout. While a window is still stored, any show method just reshows it and ignores its new
 * texts and listener.
 */
package cc.velroro.circle.util;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import cc.velroro.circle.R;

import com.velroro.utils.ContextUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.List;

public final class PopupHelper {
    /**
     * The single window this helper owns. Null means none is built, and a non-null value is what
     * makes a show call skip building.
     */
    private PopupWindow popupWindow;
    /**
     * Used to inflate layouts, create buttons, read strings and hide the keyboard, and held for
     * the helper's whole life.
     */
    private Activity activity;

    /**
     * Receives the zero-based index of the tapped choice; what each index means is set by the show
     * method that was called.
     */
    public interface OnSelectListener {
        void onSelect(int id);
    }

    public PopupHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * The empty tip makes showConfirmDialog hide the tip line.
     */
    public final void showOkDialog(View parent, String oklable, final OnSelectListener listener) {
        showConfirmDialog(parent, oklable, "", listener);
    }

    /**
     * The tip line is shown only for a non-empty tipOfok. Ok reports 0 and cancel reports 1; with
     * a null listener neither button does anything, while a tap on the background still dismisses.
     */
    public final void showConfirmDialog(View parent, String oklable, String tipOfok, final OnSelectListener listener) {
        if (popupWindow == null) {
            View view = View.inflate(activity, R.layout.layout_popupwidow, null);
            // -1 is MATCH_PARENT for both sides, so the window covers the whole screen and its
            // background view takes the taps around the menu.
            popupWindow = new PopupWindow(view, -1, -1);
            applyScrollFix(popupWindow);
            popupWindow.setTouchable(true);
            popupWindow.setOutsideTouchable(true);
            // A non-null background is what lets a PopupWindow react to outside touches and the
            // back key on older platforms.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            // Clears the field on every dismissal, including ones the window starts itself, so the
            // next show call builds again with fresh texts and listener.
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                public final void onDismiss() {
                    PopupHelper.this.popupWindow = null;
                }
            });
            TextView textView_title = (TextView) view.findViewById(R.id.tv_tip);
            if (!TextUtils.isEmpty(tipOfok)) {
                textView_title.setText(tipOfok);
                textView_title.setVisibility(View.VISIBLE);
            } else {
                textView_title.setVisibility(View.GONE);
            }
            TextView tv_ok = (TextView) view.findViewById(R.id.tv_ok);
            tv_ok.setText(oklable);
            tv_ok.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {
                    if (listener != null) {
                        listener.onSelect(0);
                        PopupHelper.this.dismiss();
                    }
                }
            });
            ((TextView) view.findViewById(R.id.tv_cancle)).setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {
                    if (listener != null) {
                        listener.onSelect(1);
                        PopupHelper.this.dismiss();
                    }
                }
            });
            view.findViewById(R.id.rl_pop_bg).setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {
                    PopupHelper.this.dismiss();
                }
            });
        }
        // Runs on both the build path and the reuse path. 80 is Gravity.BOTTOM, with no offset.
        ContextUtils.hidesoftInput(activity, parent);
        popupWindow.showAtLocation(parent, 80, 0, 0);
        popupWindow.setFocusable(true);
    }

    /**
     * Uses the same layout and button indices as showConfirmDialog but sets no texts, so the
     * labels and the tip line keep what the layout defines.
     */
    public final void showDefaultConfirmDialog(View parent, final OnSelectListener listener) {
        if (popupWindow == null) {
            View view = View.inflate(activity, R.layout.layout_popupwidow, null);
            popupWindow = new PopupWindow(view, -1, -1);
            applyScrollFix(popupWindow);
            popupWindow.setTouchable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                public final void onDismiss() {
                    PopupHelper.this.popupWindow = null;
                }
            });
            ((TextView) view.findViewById(R.id.tv_ok)).setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {
                    if (listener != null) {
                        listener.onSelect(0);
                        PopupHelper.this.dismiss();
                    }
                }
            });
            ((TextView) view.findViewById(R.id.tv_cancle)).setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {
                    if (listener != null) {
                        listener.onSelect(1);
                        PopupHelper.this.dismiss();
                    }
                }
            });
            view.findViewById(R.id.rl_pop_bg).setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {
                    PopupHelper.this.dismiss();
                }
            });
        }
        ContextUtils.hidesoftInput(activity, parent);
        popupWindow.showAtLocation(parent, 80, 0, 0);
        popupWindow.setFocusable(true);
    }

    /**
     * Does nothing when no window is stored. Focus is turned off before dismissing. The field is
     * cleared here as well as in the dismiss listener, so it is null once this returns.
     */
    public final void dismiss() {
        if (popupWindow != null) {
            popupWindow.setFocusable(false);
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    /**
     * The layout has four choice buttons plus btn_5, which only closes the menu. The four slots
     * are filled unconditionally into an array sized by buttonTexts, so exactly four texts are
     * needed; choice i reports index i.
     */
    public final void showEmotionSelector(View parent, String[] buttonTexts, final OnSelectListener listener) {
        if (popupWindow == null) {
            View view = View.inflate(activity, R.layout.pop_select_emotion, null);
            popupWindow = new PopupWindow(view, -1, -1);
            applyScrollFix(popupWindow);
            popupWindow.setTouchable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.getContentView().setFocusableInTouchMode(true);
            popupWindow.getContentView().setFocusable(true);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                public final void onDismiss() {
                    PopupHelper.this.popupWindow = null;
                }
            });
            // With no texts the method returns before showing anything, and the built window stays
            // in the field, so a later show call reuses it as it is.
            if (buttonTexts == null || buttonTexts.length == 0) {
                return;
            }
            Button[] btns = new Button[buttonTexts.length];
            btns[0] = (Button) view.findViewById(R.id.btn_1);
            btns[1] = (Button) view.findViewById(R.id.btn_2);
            btns[2] = (Button) view.findViewById(R.id.btn_3);
            btns[3] = (Button) view.findViewById(R.id.btn_4);
            // btn_5 reports nothing to the listener and only dismisses, as the background does.
            View button4 = view.findViewById(R.id.btn_5);
            View rl_pop_bg = view.findViewById(R.id.rl_pop_bg);
            int len = buttonTexts.length;
            for (int i = 0; i < len; i++) {
                btns[i].setText(buttonTexts[i]);
                final int index = i;
                // Each listener captures its own copy of the loop index, so a tap reports the slot
                // it was made for.
                btns[i].setOnClickListener(new View.OnClickListener() {
                    public final void onClick(View view) {
                        if (listener != null) {
                            listener.onSelect(index);
                            PopupHelper.this.dismiss();
                        }
                    }
                });
            }
            button4.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {
                    PopupHelper.this.dismiss();
                }
            });
            rl_pop_bg.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {
                    PopupHelper.this.dismiss();
                }
            });
        }
        ContextUtils.hidesoftInput(activity, parent);
        popupWindow.showAtLocation(parent, 80, 0, 0);
        popupWindow.setFocusable(true);
    }

    /**
     * Works like showEmotionSelector but with three choice buttons, and here btn_4 only closes.
     * The three slots are filled unconditionally into an array sized by buttonTexts, so exactly
     * three texts are needed.
     */
    public final void showFourSelection(View parent, String[] buttonTexts, final OnSelectListener listener) {
        if (popupWindow == null) {
            View view = View.inflate(activity, R.layout.pop_four_selection, null);
            popupWindow = new PopupWindow(view, -1, -1);
            applyScrollFix(popupWindow);
            popupWindow.setTouchable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.getContentView().setFocusableInTouchMode(true);
            popupWindow.getContentView().setFocusable(true);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                public final void onDismiss() {
                    PopupHelper.this.popupWindow = null;
                }
            });
            if (buttonTexts == null || buttonTexts.length == 0) {
                return;
            }
            Button[] btns = new Button[buttonTexts.length];
            btns[0] = (Button) view.findViewById(R.id.btn_1);
            btns[1] = (Button) view.findViewById(R.id.btn_2);
            btns[2] = (Button) view.findViewById(R.id.btn_3);
            View button4 = view.findViewById(R.id.btn_4);
            View rl_pop_bg = view.findViewById(R.id.rl_pop_bg);
            int len = buttonTexts.length;
            for (int i = 0; i < len; i++) {
                btns[i].setText(buttonTexts[i]);
                final int index = i;
                btns[i].setOnClickListener(new View.OnClickListener() {
                    public final void onClick(View view) {
                        if (listener != null) {
                            listener.onSelect(index);
                            PopupHelper.this.dismiss();
                        }
                    }
                });
            }
            button4.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {
                    PopupHelper.this.dismiss();
                }
            });
            rl_pop_bg.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {
                    PopupHelper.this.dismiss();
                }
            });
        }
        ContextUtils.hidesoftInput(activity, parent);
        popupWindow.showAtLocation(parent, 80, 0, 0);
        popupWindow.setFocusable(true);
    }

    /**
     * Builds one button per phone entry at runtime, labelled with a type word and the number
     * through the bracket string, and reports the list index of the tapped entry.
     */
    public final void showContactNumbers(View parent, List<ContactUtils.PhoneInfo> list, final OnSelectListener listener) {
        if (popupWindow == null) {
            View view = View.inflate(activity, R.layout.pop_dialog_show, null);
            popupWindow = new PopupWindow(view, -1, -1);
            popupWindow.setFocusable(true);
            applyScrollFix(popupWindow);
            popupWindow.setTouchable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.getContentView().setFocusableInTouchMode(true);
            popupWindow.getContentView().setFocusable(true);
            // This dismisses the window when the focused content view receives the back key.
            // Returning false leaves the event unconsumed.
            view.setOnKeyListener(new View.OnKeyListener() {
                public final boolean onKey(View view, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && PopupHelper.this.popupWindow != null) {
                        PopupHelper.this.popupWindow.dismiss();
                    }
                    return false;
                }
            });
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                public final void onDismiss() {
                    PopupHelper.this.popupWindow = null;
                }
            });
            // A null or empty list returns before showing, and the built window stays stored
            // without number buttons.
            if (list == null || list.size() == 0) {
                return;
            }
            LinearLayout ll = (LinearLayout) view.findViewById(R.id.ll_button);
            RadioGroup.LayoutParams btnLayoutParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
            // Type codes map 2 to mobile, 1 to home, 3 to work, 4 and 5 to fax, and anything else
            // to other. For example, an entry of type 4 shows the fax word and its number through
            // the bracket string.
            for (int i = 0; i < list.size(); i++) {
                String type = activity.getString(R.string.other);
                if (list.get(i).getType() == 2) {
                    type = activity.getString(R.string.mobile);
                } else if (list.get(i).getType() == 1) {
                    type = activity.getString(R.string.home);
                } else if (list.get(i).getType() == 3) {
                    type = activity.getString(R.string.work);
                } else if (list.get(i).getType() == 5 || list.get(i).getType() == 4) {
                    type = activity.getString(R.string.fax);
                }
                final String number = list.get(i).getNumber();
                String btnTxt = activity.getString(R.string.bracket, new Object[]{type, number});
                Button btn = new Button(activity);
                btn.setText(btnTxt);
                btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
                btn.setLayoutParams(btnLayoutParams);
                btn.setGravity(Gravity.CENTER);
                btn.setBackgroundResource(R.drawable.pop_btn_bg);
                btn.requestLayout();
                // The copied index lets each button report its own entry's position in the list.
                final int index = i;
                btn.setOnClickListener(new View.OnClickListener() {
                    public final void onClick(View view) {
                        if (listener != null) {
                            listener.onSelect(index);
                            PopupHelper.this.dismiss();
                        }
                    }
                });
                ll.addView(btn);
                // Dividers go only between buttons, so three numbers give button, line, button,
                // line, button.
                if (i != list.size() - 1) {
                    View line = new View(activity);
                    line.setBackgroundResource(R.color.popwindow_line);
                    // Each divider spans the full width, with its height taken from
                    // ContextUtils.convertPX2DIP applied to 2.
                    line.setLayoutParams(new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, ContextUtils.convertPX2DIP(activity, 2)));
                    line.requestLayout();
                    ll.addView(line);
                }
            }
            View rl_pop_bg = view.findViewById(R.id.rl_pop_bg);
            // btn_cancel and the background both close the menu without calling the listener.
            view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {
                    PopupHelper.this.dismiss();
                }
            });
            rl_pop_bg.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {
                    PopupHelper.this.dismiss();
                }
            });
        }
        ContextUtils.hidesoftInput(activity, parent);
        popupWindow.showAtLocation(parent, 80, 0, 0);
        popupWindow.setFocusable(true);
    }

    /**
     * A non-null strings array needs at least two entries: btn_1 and btn_2 take the first two, and
     * btn_3 takes a third only when one exists. A null array keeps the layout's own labels. The
     * buttons report 0, 1 and 2, and btn_3 reports 2 even when it kept its layout text.
     */
    public final void showGenderSelector(View parent, String[] strings, final OnSelectListener listener) {
        if (popupWindow == null) {
            View view = View.inflate(activity, R.layout.activity_chat_select_gender, null);
            popupWindow = new PopupWindow(view, -1, -1);
            applyScrollFix(popupWindow);
            popupWindow.setTouchable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.getContentView().setFocusableInTouchMode(true);
            popupWindow.getContentView().setFocusable(true);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                public final void onDismiss() {
                    PopupHelper.this.popupWindow = null;
                }
            });
            Button btn1 = (Button) view.findViewById(R.id.btn_1);
            Button btn2 = (Button) view.findViewById(R.id.btn_2);
            Button btn3 = (Button) view.findViewById(R.id.btn_3);
            View rl_pop_bg = view.findViewById(R.id.rl_pop_bg);
            if (strings != null) {
                btn1.setText(strings[0]);
                btn2.setText(strings[1]);
                if (strings.length > 2) {
                    btn3.setText(strings[2]);
                }
            }
            btn1.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {
                    if (listener != null) {
                        listener.onSelect(0);
                        PopupHelper.this.dismiss();
                    }
                }
            });
            btn2.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {
                    if (listener != null) {
                        listener.onSelect(1);
                        PopupHelper.this.dismiss();
                    }
                }
            });
            btn3.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {
                    if (listener != null) {
                        listener.onSelect(2);
                        PopupHelper.this.dismiss();
                    }
                }
            });
            rl_pop_bg.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {
                    PopupHelper.this.dismiss();
                }
            });
        }
        ContextUtils.hidesoftInput(activity, parent);
        popupWindow.showAtLocation(parent, 80, 0, 0);
        popupWindow.setFocusable(true);
    }

    // Before API 14, wrap the window's scroll listener so it only runs while the anchor view is still alive.
    private void applyScrollFix(final PopupWindow window) {
        // On API 14 and later the window is left unchanged.
        if (Build.VERSION.SDK_INT < 14) {
            try {
                // These lookups throw when the platform class lacks these private fields; the
                // outer catch prints the error, and the window keeps its own listener.
                final Field anchorField = PopupWindow.class.getDeclaredField("mAnchor");
                anchorField.setAccessible(true);
                Field scrollListenerField = PopupWindow.class.getDeclaredField("mOnScrollChangedListener");
                scrollListenerField.setAccessible(true);
                // The window's current listener is read once here and called by the wrapper, so
                // the window's own scroll handling still runs while the anchor, held in a
                // WeakReference, is alive.
                final ViewTreeObserver.OnScrollChangedListener oldListener = (ViewTreeObserver.OnScrollChangedListener) scrollListenerField.get(window);
                scrollListenerField.set(window, new ViewTreeObserver.OnScrollChangedListener() {
                    public final void onScrollChanged() {
                        try {
                            WeakReference mAnchor = (WeakReference) anchorField.get(window);
                            if (mAnchor != null && mAnchor.get() != null) {
                                oldListener.onScrollChanged();
                            }
                        } catch (IllegalAccessException e) {
                            // An access failure is printed and that scroll event is skipped.
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
