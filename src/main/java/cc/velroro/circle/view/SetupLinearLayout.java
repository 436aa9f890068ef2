/*
 * A settings row that inflates a layout of left icon, text, right arrow, check box and radio
 * button. It then reads the text, icon and view type from XML attributes to decide which parts
 * show. Clicking anywhere on the row flips the check box and radio button together unless the row
 * is an arrow row. The view type read in the constructor drives both the visibility choice and
 * onClick.
 */
package cc.velroro.circle.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import cc.velroro.circle.R;

/**
 * 这个组件是在设置页使用的，包含了勾选等状态设置
 * 
 */
public class SetupLinearLayout extends LinearLayout implements View.OnClickListener {

    public interface SelectionCallback {
    }

    public interface ClickCallback {
    }

    private TextView middleText;
    private ImageView leftIcon;
    private ImageView rightIcon;
    private CheckBox checkBox;
    private RadioButton radioButton;
    private SelectionCallback selectionCallback;
    private ClickCallback clickCallback;
    /**
     * 0 普通 1 箭头 2 checkbox 3 radio
     */
    private int viewType;

    @Override
    public void setEnabled(boolean en) {
        // Only the check box and radio button are enabled or disabled here; the row's own enabled
        // state is left as it was.
        checkBox.setEnabled(en);
        radioButton.setEnabled(en);
    }

    private CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        }
    };

    public SetupLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setOrientation(HORIZONTAL);
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with attachToRoot true places the layout's children directly inside this row.
        inflater.inflate(R.layout.setup_item, this, true);
        leftIcon = (ImageView) findViewById(R.id.iv_left);
        rightIcon = (ImageView) findViewById(R.id.iv_right);
        middleText = (TextView) findViewById(R.id.text_middle);
        checkBox = (CheckBox) findViewById(R.id.check);
        radioButton = (RadioButton) findViewById(R.id.radio);
        leftIcon.setVisibility(View.GONE);
        rightIcon.setVisibility(View.GONE);
        this.setOnClickListener(this);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.setupItem);
        String textStr = a.getString(R.styleable.setupItem_text);
        if (null != textStr) {
            middleText.setText(textStr);
        }
        Drawable d = a.getDrawable(R.styleable.setupItem_icon);
        if (null != d) {
            leftIcon.setImageDrawable(d);
            leftIcon.setVisibility(View.VISIBLE);
        } else {
            leftIcon.setVisibility(View.GONE);
        }
        // The type is 0 when the attribute is absent. Type 1 shows the arrow, 2 the check box and
        // 3 the radio button, and any other value hides all three.
        viewType = a.getInt(R.styleable.setupItem_viewtype, 0);
        rightIcon.setVisibility(viewType == 1 ? View.VISIBLE : View.GONE);
        checkBox.setVisibility(viewType == 2 ? View.VISIBLE : View.GONE);
        radioButton.setVisibility(viewType == 3 ? View.VISIBLE : View.GONE);
        if (viewType == 2) {
            checkBox.setOnCheckedChangeListener(checkListener);
        }
        if (viewType == 3) {
            radioButton.setOnCheckedChangeListener(checkListener);
        }
    }

    /**
     * View onClick
     */
    @Override
    public void onClick(View v) {
        // Reads the check box state and writes its inverse to both controls, so an unchecked row
        // ends up with both checked; arrow rows skip this.
        if (viewType != 1) {
            //点击全部就改变状态
            boolean originSel = checkBox.isChecked();
            checkBox.setChecked(!originSel);
            radioButton.setChecked(!originSel);
        }
    }
}
