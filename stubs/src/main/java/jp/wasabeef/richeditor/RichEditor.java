// Small replacement for the RichEditor library (not served): an EditText whose text is read and
// written as HTML; the formatting calls style the selection (or the paragraph, for headings and
// alignment), with undo and redo over HTML snapshots.
package jp.wasabeef.richeditor;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Html;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.AlignmentSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.regex.Pattern;

public class RichEditor extends EditText {
	private final Deque<String> undo = new ArrayDeque<String>();
	private final Deque<String> redo = new ArrayDeque<String>();

	public RichEditor(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Html.toHtml writes non-ASCII characters as &#N;; an editor's HTML keeps them as they are. */
	public String getHtml() {
		return Pattern.compile("&#(\\d+);").matcher(Html.toHtml(getText())).replaceAll(m -> new String(Character.toChars(Integer.parseInt(m.group(1)))));
	}

	public void setHtml(String html) {
		setText(html == null ? "" : Html.fromHtml(html));
	}

	public void setPlaceholder(String placeholder) {
		setHint(placeholder);
	}

	public void undo() {
		if (!undo.isEmpty()) {
			redo.push(getHtml());
			setHtml(undo.pop());
		}
	}

	public void redo() {
		if (!redo.isEmpty()) {
			undo.push(getHtml());
			setHtml(redo.pop());
		}
	}

	public void setBold() {
		// Each call adds another bold span here, where the library's bold command toggles bold off
		// again on text already bold.
		style(new StyleSpan(Typeface.BOLD), false);
	}

	public void setItalic() {
		style(new StyleSpan(Typeface.ITALIC), false);
	}

	public void setUnderline() {
		style(new UnderlineSpan(), false);
	}

	public void setTextColor(int color) {
		style(new ForegroundColorSpan(color), false);
	}

	/** h1 to h6: larger to smaller bold text. */
	public void setHeading(int level) {
		// Level 1 gives 1.8 times the size and level 6 gives 0.8 times, as size and bold spans;
		// the library instead wraps the paragraph in an h1 to h6 block.
		style(new RelativeSizeSpan(2.0f - 0.2f * level), true);
		style(new StyleSpan(Typeface.BOLD), true);
	}

	public void setAlignLeft() {
		style(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_NORMAL), true);
	}

	public void setAlignCenter() {
		style(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), true);
	}

	public void setAlignRight() {
		style(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_OPPOSITE), true);
	}

	public void insertImage(String url, String alt) {
		undo.push(getHtml());
		redo.clear();
		int at = Math.max(0, getSelectionStart());
		getText().insert(at, Html.fromHtml("<img src=\"" + url + "\" alt=\"" + alt + "\">"));
	}

	private void style(Object span, boolean paragraph) {
		undo.push(getHtml());
		redo.clear();
		Editable text = getText();
		int start = Math.max(0, getSelectionStart());
		int end = Math.max(start, getSelectionEnd());
		if (paragraph || start == end) {
			String s = text.toString();
			start = s.lastIndexOf('\n', Math.max(0, start - 1)) + 1;
			int nl = s.indexOf('\n', end);
			end = nl < 0 ? s.length() : nl;
		}
		text.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
	}
}
