/*
 * Supplies the registration side of the shared find-password/register flow. It reports renew mode
 * as false and binds the title and step views, then chooses the password layout or the phone
 * layout from registerType. In phone mode it adds a clickable disclaimer link coloured blue. Going
 * back finishes at once at stage 4; at any other stage it first asks the user to confirm leaving
 * registration.
 */
package cc.velroro.circle.ui;

import android.content.Intent;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.velroro.circle.CCMainApplication;
import cc.velroro.circle.R;
import cc.velroro.circle.util.Lib_DialogUtil;

import com.velroro.utils.ContextUtils;

public class RegisterActivity extends FindPwdOrResgisterBaseActivity {
	private LinearLayout disclaimerLayout;
    private TextView disclaimerText;

	@Override
	final boolean isRenewMode() {
		return false;
	}

	@Override
	final void initViews() {
		stepTitleView = (TextView) findViewById(R.id.tv_title);
		stepTitleView.setText(getString(R.string.register_account));
		stepHintView = (TextView) findViewById(R.id.tv_findpwd);
		resetPwdView = (TextView) findViewById(R.id.tv_resetpwd);
		findSuccessView = (TextView) findViewById(R.id.tv_findsuccess);

		// registerType 1 goes straight to password entry. Any other value shows phone entry with
		// the disclaimer.
		if (registerType == 1) {
			inflateRegisterPasswordLayout();
		} else {
			inflatePhoneLayout();
			disclaimerLayout = (LinearLayout) phoneLayout.findViewById(R.id.ll_disclaimer);
			disclaimerLayout.setVisibility(View.VISIBLE);
			disclaimerText = (TextView) phoneLayout.findViewById(R.id.tv_tip);
			// Builds an HTML anchor whose href is the web host followed by the disclaimer path and
			// whose text is register_tip1. Html.fromHtml turns it into text carrying a URLSpan.
			disclaimerText.setText(Html.fromHtml("<a href="
			        + getString(R.string.web_host).concat(getString(R.string.disclaimer_url)) + ">"
			        + getString(R.string.register_tip1) + "</a>"));
			// Without LinkMovementMethod the URLSpan would not respond to taps.
			disclaimerText.setMovementMethod(LinkMovementMethod.getInstance());
			CharSequence text = disclaimerText.getText();
			// If the text is not Spannable, the styling step is skipped and the link keeps its
			// default look.
			if (text instanceof Spannable) {
			    int end = text.length();
			    Spannable sp = (Spannable) disclaimerText.getText();
			    URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
			    // Copies the text and drops all of its spans. Each original link range then gets a
			    // fresh URLSpan plus a blue ForegroundColorSpan. Only link ranges keep any span
			    // after this rebuild.
			    SpannableStringBuilder style = new SpannableStringBuilder(text);
			    style.clearSpans();
			    for (URLSpan url : urls) {
			        URLSpan urlSpan = new URLSpan(url.getURL());
			        style.setSpan(urlSpan, sp.getSpanStart(url), sp.getSpanEnd(url), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			        ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.blue));
			        style.setSpan(span, sp.getSpanStart(url), sp.getSpanEnd(url), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			    }
			    disclaimerText.setText(style);
			}
		}
	}

	@Override
	final void goToPreviousStep() {
		// Stage 4 exits with no prompt. Earlier stages hide the soft keyboard and then show a
		// confirm dialog.
		if (stage == 4) {
			finish();
		} else {
			ContextUtils.hideSoftKeyboard(this);
			new Lib_DialogUtil(this, (CCMainApplication)getApplication()).showNormalDialog(getString(R.string.quit_register),
					new Lib_DialogUtil.ConfirmCallback() {
						@Override
						public final void onConfirm(boolean isOk) {
							if (isOk) {
								// On confirm, opens the activity class the application returns for
								// a null argument, then closes this screen. Cancelling leaves the
								// user on the current step.
								Class<?> contactDetailActivityCls = ((CCMainApplication) RegisterActivity.this.getApplication()).getContactDetailActivity(null);
								startActivity(new Intent(RegisterActivity.this, contactDetailActivityCls));
	                            finish();
							}
						}
					});
		}
	}
}
