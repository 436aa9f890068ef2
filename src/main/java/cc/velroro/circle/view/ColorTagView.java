/*
 * Lays out tag TextViews in rows that wrap at the available width, or in columns when the
 * tagOrientation attribute is vertical. onMeasure computes each child's position into its
 * TagLayoutParams, and onLayout places the child there. Every tag gets a colour drawn from a pool
 * that is refilled once empty. The labelNames list decides which tags exist and what counts as
 * selected. Selected names are split into system labels, matched by name against systemLabels, and
 * custom names for getSelectedTagParams and getSelectedLabels.
 */
package cc.velroro.circle.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.velroro.circle.R;
import cc.velroro.circle.bo.CircleLabel;
import cc.velroro.circle.ui.CustomLabelActivity;

import com.velroro.utils.ContextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class ColorTagView extends ViewGroup {

	// Constants for orientation
	private static final int orientationHorizontal = 0x00;
	/**
	 * These values are compared with the integer read from the tagOrientation attribute.
	 */
	private static final int orientationVertical = 0x01;

	private int horizontalSpacing = 0;
	private int verticalSpacing = 0;
	private int orientation = orientationHorizontal;

	/**
	 * Names of the shown tags, in insertion order; containsLabel, getLabelCount and both selection
	 * methods read it, and each view is found again through its tag, which holds the name.
	 */
	private final List<String> labelNames = new ArrayList<String>();

	private final List<String> unusedNames = new ArrayList<String>();
	
	// 系统标签集合
	private final List<CircleLabel> systemLabels = new ArrayList<CircleLabel>();
	
	/**
	 * Filled by setLabels only; addLabelView and removeLabel do not change it.
	 */
	private final List<CircleLabel> allLabels = new ArrayList<CircleLabel>();

	/**
	 * 每一个Label的句柄
	 */
	private final List<TextView> tagViews = new ArrayList<TextView>();

	/**
	 * 色彩池
	 */
	private final List<Integer> colorResPool = new ArrayList<Integer>();

	/**
	 * Called with true after each added label and false after each removed one.
	 */
	private LabelChangeListener labelChangeListener;

	/**
	 * 文字大小，单位SP，默认为13sp
	 */
	private int labelTextSize = 13;// sp
	/**
	 * 高度，单位DP，默认为22dp
	 */
	private int labelHeight = 22;// dp
	/**
	 * Label的Padding
	 */
	private int paddingLeft = 5;// dp
	/**
	 * The padding fields and the size fields are read only when a label or the custom button is
	 * created.
	 */
	private int paddingTop = 0;// dp
	private int paddingRight = 5;// dp
	private int paddingBottom = 0;// dp

	/**
	 * 文本颜色
	 */
	private int textColor;

	/**
	 * 禁用状态下Label使用的背景颜色
	 */
	private final int disabledBackgroundRes = R.color.main_grey;

	private final String className = ColorTagView.class.getName();

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		// TagLayoutParams(int, int) ignores its arguments and always uses WRAP_CONTENT.
		return new TagLayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new TagLayoutParams(getContext(), attrs);
	}

	@Override
	protected LayoutParams generateLayoutParams(LayoutParams p) {
		return new TagLayoutParams(p);
	}

	public ColorTagView(Context context, AttributeSet attrs) {
		super(context, attrs);
		readStyleAttributes(context, attrs);
	}

	public ColorTagView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readStyleAttributes(context, attrs);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int count = getChildCount();

		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			TagLayoutParams props = (TagLayoutParams) child.getLayoutParams();
			// Uses positions computed in onMeasure, so it depends on measure having run with the
			// current children.
			child.layout(props.x, props.y, props.x + child.getMeasuredWidth(), props.y + child.getMeasuredHeight());
		}
	}

	@Override
	protected boolean checkLayoutParams(LayoutParams p) {
		// Rejecting other params makes ViewGroup convert them through
		// generateLayoutParams(LayoutParams), which keeps the casts in onMeasure and onLayout
		// valid.
		return p instanceof TagLayoutParams;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int targetDimension, maxLinearDimension;
		// Space left along each axis after this view's padding; the main-axis value is the wrap
		// limit.
		int sizeX = MeasureSpec.getSize(widthMeasureSpec) - getPaddingRight() - getPaddingLeft();
		int sizeY = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
		int modeX = MeasureSpec.getMode(widthMeasureSpec);
		int modeY = MeasureSpec.getMode(heightMeasureSpec);
		if (orientation == ColorTagView.orientationHorizontal) {
			targetDimension = sizeX;
			// maxLinearDimension holds the measure mode, not a size; with UNSPECIFIED, only a
			// child's newLine flag starts a new line.
			maxLinearDimension = modeX;
		} else {
			targetDimension = sizeY;
			maxLinearDimension = modeY;
		}

		int lineThicknessWithSpacing = 0; // Thickness of the widest view taking
											// spacing into account
		int lineThickness = 0; // Thickness of the widest view
		int lineLengthWithSpacing = 0;
		int lineStartPosition = 0; // Start position of this line
		int linesThickness = 0; // The total thickness of the lines so far
		int linesLength = 0; // The length of the longest line so far
		boolean newLine = false; // Set to true if we need to start a new line

		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE)
				continue;
			TagLayoutParams lParams = (TagLayoutParams) child.getLayoutParams();

			// Find out how big everyone wants to be
			measureChild(child, widthMeasureSpec, heightMeasureSpec);

			// Use orientation to find the appropriate spacing and horizontal or
			// vertical position
			int childHorizontalSpacing = lParams.hasHorizontalSpacing() ? lParams.horizontalSpacing : horizontalSpacing;
			int childVerticalSpacing = lParams.hasVerticalSpacing() ? lParams.verticalSpacing : verticalSpacing;

			int childDimension, childThickness, spacingXColumn, spacingYRow;
			int childWidth = child.getMeasuredWidth();
			int childHeight = child.getMeasuredHeight();
			if (orientation == ColorTagView.orientationHorizontal) {
				childDimension = childWidth;
				childThickness = childHeight;
				spacingXColumn = childHorizontalSpacing;
				spacingYRow = childVerticalSpacing;
			} else {
				childDimension = childHeight;
				childThickness = childWidth;
				spacingXColumn = childVerticalSpacing;
				spacingYRow = childHorizontalSpacing;
			}

			// See if we need to start a new row
			int lineLength = lineLengthWithSpacing + childDimension;
			lineLengthWithSpacing = lineLength + spacingXColumn;
			if (lParams.newLine || (maxLinearDimension != MeasureSpec.UNSPECIFIED && lineLength > targetDimension)) {
				newLine = true;
			}

			if (newLine) {
				// On the first child, lineThicknessWithSpacing is still 0, so an oversized first
				// child stays on line zero.
				lineStartPosition += lineThicknessWithSpacing;
				lineLength = childDimension;
				lineLengthWithSpacing = childDimension + spacingXColumn;
				lineThicknessWithSpacing = childThickness + spacingYRow;
				lineThickness = childThickness;
				newLine = false;
			}

			lineThickness = Math.max(lineThickness, childThickness);
			lineThicknessWithSpacing = Math.max(lineThicknessWithSpacing, childThickness + spacingYRow);

			int positionX;
			int positionY;
			if (orientation == ColorTagView.orientationHorizontal) {
				// lineLength - childDimension is the offset where this child starts within its
				// line.
				positionX = getPaddingLeft() + lineLength - childDimension;
				positionY = getPaddingTop() + lineStartPosition;
			} else {
				positionX = getPaddingLeft() + lineStartPosition;
				positionY = getPaddingTop() + lineLength - childHeight;
			}
			lParams.setPosition(positionX, positionY);

			linesLength = Math.max(linesLength, lineLength);

			// Total cross-axis extent is the start of the current line plus its thickest child,
			// with no trailing spacing.
			linesThickness = lineStartPosition + lineThickness;
		}

		int width, height;
		if (orientation == ColorTagView.orientationHorizontal) {
			width = getPaddingLeft() + getPaddingRight() + linesLength;
			height = getPaddingBottom() + getPaddingTop() + linesThickness;
		} else {
			height = getPaddingBottom() + getPaddingTop() + linesLength;
			width = getPaddingLeft() + getPaddingRight() + linesThickness;
		}

		if (orientation == ColorTagView.orientationHorizontal) {
			// resolveSize clamps the content size to the measure spec, so an EXACTLY parent spec
			// wins over the computed size.
			width = resolveSize(width, widthMeasureSpec);
			height = resolveSize(height, heightMeasureSpec);
			setMeasuredDimension(width, height);
		} else {
			width = resolveSize(width, widthMeasureSpec);
			height = resolveSize(height, heightMeasureSpec);
			setMeasuredDimension(width, height);
		}
	}

	private void readStyleAttributes(Context context, AttributeSet attrs) {
		// The array is recycled in finally so it is released even if reading an attribute throws.
		TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.ColorTagView);
		try {
			horizontalSpacing = attributes.getDimensionPixelSize(R.styleable.ColorTagView_horizontalSpacing, 0);
			verticalSpacing = attributes.getDimensionPixelSize(R.styleable.ColorTagView_verticalSpacing, 0);
			orientation = attributes.getInteger(R.styleable.ColorTagView_tagOrientation, ColorTagView.orientationHorizontal);
		} finally {
			attributes.recycle();
		}

		// Runs once per constructor, so a new view starts with all ten colours.
		fillColorPool();

		Resources res = getResources();
		textColor = res.getColor(R.color.white);
	}

	private void fillColorPool() {
		colorResPool.add(R.color.color1);
		colorResPool.add(R.color.color2);
		colorResPool.add(R.color.color3);
		colorResPool.add(R.color.color4);
		colorResPool.add(R.color.color5);
		colorResPool.add(R.color.color6);
		colorResPool.add(R.color.color7);
		colorResPool.add(R.color.color8);
		colorResPool.add(R.color.color9);
		colorResPool.add(R.color.color10);
	}

	/**
	 * 初始化标签
	 * 
	 * @param labels 要显示的标签，可为null
	 */
	public final void setLabels(List<CircleLabel> labels) {

		// Removes every child, including a custom label button added earlier; systemLabels is
		// kept.
		allLabels.clear();
		labelNames.clear();
		tagViews.clear();
		removeAllViews();

		if(labels != null) {
			allLabels.addAll(labels);
			
			// Duplicate names produce one view, because addLabelView skips names already present;
			// each new view fires the change listener.
			for (CircleLabel label : labels) {
				addLabelView(label.getLabelName());
			}			
		}
	}
	
	public final void setSystemLabels(List<CircleLabel> labels) {
		systemLabels.clear();
		// labels must not be null; ArrayList.addAll throws a NullPointerException on null.
		systemLabels.addAll(labels);
	}

	/**
	 * 随机从色彩池里抽取颜色，抽到最后一个颜色时重新填充色彩池
	 * 
	 * @return 颜色资源ID
	 */
	private int pickRandomColor() {
		// Draws without replacement: with ten colours, nine random draws leave one, and the tenth
		// takes it and refills the pool. No colour repeats within a cycle of ten draws.
		int count = colorResPool.size();
		int position = 0;
		int fetchColor = 0;
		if (count == 1) {
			fetchColor = colorResPool.get(position);
			colorResPool.remove(position);
			fillColorPool();
		} else {
			Random random = new Random();
			position = random.nextInt(count);
			fetchColor = colorResPool.get(position);
			colorResPool.remove(position);
		}
		return fetchColor;
	}

	/**
	 * 添加一个Label
	 * 
	 * @param labelName
	 *            Label的名称，值为汉字或者任意字符
	 * @return 新创建的View，若已存在则返回已有的View
	 */
	public final TextView addLabelView(String labelName) {
		TextView tv;
		// An existing name returns the view found by tag and fires no listener call.
		if (!containsLabel(labelName)) {
			final Context context = getContext();
			tv = new TextView(context);
			tv.setSingleLine(true);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, labelTextSize);
			tv.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
			tv.setGravity(Gravity.CENTER);
			tv.setBackgroundResource(pickRandomColor());
			// Height is given in dp and converted to pixels; the text size is set in sp.
			int height = ContextUtils.convertDIP2PX(context, labelHeight);
			tv.setHeight(height);
			tv.setTextColor(textColor);
			tv.setText(labelName);
			addView(tv);
			tv.setTag(labelName);
			tagViews.add(tv);

			labelNames.add(labelName);
			if (labelChangeListener != null) {
				labelChangeListener.onLabelsChanged(true);
			}
		} else {
			tv = (TextView) findViewWithTag(labelName);
		}
		return tv;
	}

	public final int getLabelCount() {
		return labelNames.size();
	}

	/**
	 * 删除一个Label
	 * 
	 * @param labelName Label的名称
	 */
	public final void removeLabel(String labelName) {
		if (containsLabel(labelName)) {
			// Both lookups run before removeView, so each finds the still-attached view;
			// List.remove drops only the first matching name.
			tagViews.remove(findViewWithTag(labelName));
			labelNames.remove(labelName);
			removeView(findViewWithTag(labelName));
			if (labelChangeListener != null) {
				labelChangeListener.onLabelsChanged(false);
			}
		}
	}

	/**
	 * 监听器，当Label发送变化的时候
	 * 
	 * @param lis 监听器
	 */
	public final void setOnLabelChangeListener(LabelChangeListener lis) {
		this.labelChangeListener = lis;
	}

	private boolean containsLabel(String labelName) {
		return labelNames.contains(labelName);
	}

	public final void setLabelEnabled(String labelName, boolean enable) {
		if (containsLabel(labelName)) {
			TextView tv = ((TextView) findViewWithTag(labelName));
			tv.setEnabled(enable);
			// Re-enabling draws a new colour, so the label may not get back its earlier
			// background.
			if (!enable) {
				tv.setBackgroundResource(disabledBackgroundRes);
			} else {
				tv.setBackgroundResource(pickRandomColor());
			}
		}
	}

	public final void disableLabels(List<CircleLabel> labels, boolean hasCustomLabelButton) {
		// labels must be non-null; names that are not shown are skipped.
		for (CircleLabel label : labels) {
			if (containsLabel(label.getLabelName())) {
				setLabelEnabled(label.getLabelName(), false);
			}
		}
	}

	public final List<TextView> getTagViews() {
		// Returns the live internal list; changes made by the caller change this view's own
		// record.
		return tagViews;
	}

	/**
	 * 设置Label的文字大小为15sp，参数不使用
	 */
	public final void setLabelTextSize(int labelTextSize) {
		// Only labels created after this call use the new size.
		this.labelTextSize = 15;
	}

	/**
	 * 设置Label的高度为50dp，参数不使用
	 */
	public final void setLabelHeight(int labelHeight) {
		this.labelHeight = 50;
	}

	/**
	 * 设置文本的padding为固定值，参数不使用
	 */
	public final void setLabelPadding(int left, int top, int right, int bottom) {
		this.paddingLeft = 20;
		this.paddingTop = 0;
		this.paddingRight = 20;
		this.paddingBottom = 0;
	}

	// A LayoutParams that remembers some extra stuff about children in the
	// view group
	final class TagLayoutParams extends ViewGroup.LayoutParams {

		/**
		 * -1 marks a spacing that was not set, so onMeasure falls back to the view-wide spacing.
		 */
		private int unsetValue = -1;
		private int horizontalSpacing = unsetValue;
		private int verticalSpacing = unsetValue;
		/**
		 * Written by onMeasure through setPosition and read by onLayout.
		 */
		private int x;
		private int y;

		// True if this view should be the first in a row / column
		private boolean newLine = false;

		public TagLayoutParams(int width, int height) {
			super(WRAP_CONTENT, WRAP_CONTENT);
		}

		public TagLayoutParams(Context c, AttributeSet attrs) {
			super(c, attrs);

			TypedArray a = c.obtainStyledAttributes(attrs, R.styleable.ColorTagView_LayoutParams);

			try {
				horizontalSpacing = a.getDimensionPixelSize(R.styleable.ColorTagView_LayoutParams_layout_horizontalSpacing, unsetValue);
				verticalSpacing = a.getDimensionPixelSize(R.styleable.ColorTagView_LayoutParams_layout_verticalSpacing, unsetValue);
				newLine = a.getBoolean(R.styleable.ColorTagView_LayoutParams_layout_newLine, false);
			} finally {
				a.recycle();
			}
		}

		public TagLayoutParams(LayoutParams p) {
			// Only width and height are copied; spacing stays unset and newLine stays false.
			super(p);
		}

		public final boolean hasHorizontalSpacing() {
			return horizontalSpacing != unsetValue;
		}

		public final boolean hasVerticalSpacing() {
			return verticalSpacing != unsetValue;
		}

		public final void setPosition(int x, int y) {
			this.x = x;
			this.y = y;
		}
	}

	public interface LabelChangeListener {
		/**
		 * isAdd is true after addLabelView creates a tag and false after removeLabel removes one.
		 */
		public abstract void onLabelsChanged(boolean isAdd);
	}

	public final void addCustomLabelButton(boolean hasSelectedSystemLabel, final Activity activity) {
		final String name = getResources().getString(R.string.circle_custom_label);
		// The tag lookup keeps a second button from being added; the button is not put in
		// labelNames or tagViews, so it is never counted or selected.
		if (findViewWithTag(name) == null) {
			TextView custbtn = new TextView(getContext());
			custbtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, labelTextSize);
			custbtn.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
			custbtn.setBackgroundResource(pickRandomColor());
			custbtn.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
			custbtn.setGravity(Gravity.CENTER);
			int height = ContextUtils.convertDIP2PX(getContext(), labelHeight);
			custbtn.setHeight(height);
			custbtn.setTextColor(textColor);
			custbtn.setText(name);
			addView(custbtn);
			custbtn.setTag(name);

			custbtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public final void onClick(View v) {
					// With an activity, request code 10 sends the result to that activity's
					// onActivityResult; otherwise the view's context starts the screen without a
					// result.
					Intent mIntent = new Intent(getContext(), CustomLabelActivity.class);
					if(activity == null) {
						getContext().startActivity(mIntent);
					} else {
						activity.startActivityForResult(mIntent, 10);
					}
				}
			});
		}
	}

	/**
	 * 标签参数格式：id1##id2##id3 / name1##name2##name3
	 * @return system_tag为系统标签ID，custom_tag为自建标签名称
	 */
	public final Map<String, String> getSelectedTagParams() {
		// Iterates all shown names; each is matched by name against systemLabels, and the loop
		// falls through with j == labelsSize when none matches.
		int systemTagsCount = this.labelNames.size();
		int labelsSize = this.systemLabels.size();

		String sysTags = "";
		String customTags = "";

		for (int i = 0; i < systemTagsCount; i++) {
			int j = 0;
			for (j = 0; j < labelsSize; j++) {
				CircleLabel label = systemLabels.get(j);
				if (label.getLabelName().equals(labelNames.get(i))) {
					sysTags += (label.getLabelId() + "##");
					break;
				}
			}
			if (j == labelsSize) {
				customTags += (labelNames.get(i) + "##");
			}
		}

		if (!TextUtils.isEmpty(sysTags)) {
			// Strips the final "##". Example: names [A, X, B] with system labels A (id 3) and B
			// (id 7) give system_tag "3##7" and custom_tag "X"; with no names both are empty
			// strings.
			sysTags = sysTags.substring(0, sysTags.length() - 2);
		}

		if (!TextUtils.isEmpty(customTags)) {
			customTags = customTags.substring(0, customTags.length() - 2);
		}


		Map<String, String> tags = new HashMap<String, String>();
		tags.put("system_tag", sysTags);
		tags.put("custom_tag", customTags);
		return tags;
	}
	
	/**
	 * Same matching as getSelectedTagParams, in labelNames order: a matched system label object is
	 * returned as is, and an unmatched name becomes a new CircleLabel carrying only that name.
	 */
	public final List<CircleLabel> getSelectedLabels() {
		List<CircleLabel> labels = new ArrayList<CircleLabel>();
		
		final int tagCount = this.labelNames.size();
		final int labelCount = this.systemLabels.size();
		
		for (int i = 0; i < tagCount; i++) {
			int j = 0;
			for (j = 0; j < labelCount; j++) {
				CircleLabel label = systemLabels.get(j);
				if (label.getLabelName().equals(labelNames.get(i))) {
					labels.add(label);
					break;
				}
			}
			if (j == labelCount) {
				labels.add(new CircleLabel(null, labelNames.get(i), null));
			}
		}
		
		return labels;
	}
}
