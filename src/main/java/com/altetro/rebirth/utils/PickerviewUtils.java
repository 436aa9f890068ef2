/*
 * Shows a single-column OptionsPickerView filled with strings and reports the chosen index through
 * PickerviewListener. The title is read from mTitle each time showPickerview runs, so setmTitle
 * must be called before it.
 */
package com.altetro.rebirth.utils;

import android.content.Context;

import com.altetro.rebirth.view.pickerview.OptionsPickerView;

import java.util.ArrayList;

/**
 * Pickerview上的数据显示
 */
public class PickerviewUtils {
    private OptionsPickerView pickerView;
    private Context context;
    /**
     * Default title, used until setmTitle is called.
     */
    private String mTitle = "请选择";

    public PickerviewUtils(Context context) {
        this.context = context;
        pickerView = new OptionsPickerView(context);
    }

    public void setmTitle(String title){
        this.mTitle = title;
    }

    public void showPickerview(final ArrayList<String> source, final PickerviewListener pickerviewListener){
        // A null or empty source shows nothing, and the listener is never called.
        if(Utils.listIsNullOrEmpty(source)){
            return;
        }
        // A new select listener replaces the earlier one on each show. Only the first column
        // index, options1, is passed on.
        pickerView.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                pickerView.dismiss();
                pickerviewListener.getSelectOptions(options1);
            }
        });
        pickerView.setCancelable(true);
        pickerView.setTitle(mTitle);
        pickerView.setPicker(source);
        pickerView.setCyclic(false);
        pickerView.show();

    }

    public interface PickerviewListener{
        void getSelectOptions(int position);
    }

}
