/*
 * Builds one square coloured TextView card per course for the gallery in CourseActivity's popup.
 * All cards are built once in the constructor and getView hands back the prebuilt views. Each card
 * lists the course, teacher, classroom and class name, each cut to eight characters, on separate
 * lines. Its text block is pushed right by half the free width so the widest line sits centred.
 * getScale gives a size factor that halves for each step away from offset 0.
 */
package com.altetro.rebirth.activity.course.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altetro.rebirth.R;
import com.altetro.rebirth.base.BaseApplication;
import com.altetro.rebirth.bean.CourseBean;
import com.altetro.rebirth.utils.Utils;

import java.util.List;

public class CourseMultiAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * One prebuilt card per course, in list order; its length is the item count.
     */
    private TextView[] courseTextViewList;
    private LayoutInflater inflater;
    private List<CourseBean> list;

    public CourseMultiAdapter(Context context, List<CourseBean> list) {
        this.mContext = context;
        this.inflater = LayoutInflater.from(mContext);
        this.list = list;
        // Cards are built here once, so later changes to the list are not reflected.
        createGalleryWithCourseList(list);
    }

    private void createGalleryWithCourseList(List<CourseBean> courseList) {
        int[] background = {R.drawable.shape_rectangle_green70db57, R.drawable.shape_rectangle_pinkff806f, R.drawable.shape_rectangle_yellowfcbd25};
        // The course beans are the same objects held in CourseAdapter's cell tags, so the
        // truncation below also changes them there.
        courseTextViewList = new TextView[courseList.size()];
        for (int i = 0; i < courseList.size(); i++) {
            CourseBean course = courseList.get(i);
            TextView textView = new TextView(mContext);
            String content = "";
            if (!Utils.isEmpty(course.courseName)) {
                // Fields longer than 8 characters are cut to their first 8; empty fields are left
                // out of the card text.
                if (course.courseName.length() > 8) {
                    course.courseName = course.courseName.substring(0, 8);
                }
                content += "课程：" + course.courseName;
            }
            if (!Utils.isEmpty(course.teacherName)) {
                if (course.teacherName.length() > 8) {
                    course.teacherName = course.teacherName.substring(0, 8);
                }
                content += "\n老师：" + course.teacherName;
            }
            if (!Utils.isEmpty(course.classRoomName)) {
                if (course.classRoomName.length() > 8) {
                    course.classRoomName = course.classRoomName.substring(0, 8);
                }
                content += "\n教室：" + course.classRoomName;
            }
            if (!Utils.isEmpty(course.className)) {
                if (course.className.length() > 8) {
                    course.className = course.className.substring(0, 8);
                }
                content += "\n班级：" + course.className;
            }
            textView.setText(content);
            // Each card is a square with a side of half the screen width.
            Gallery.LayoutParams lp = new Gallery.LayoutParams(BaseApplication.screenWidth / 2,
                    BaseApplication.screenWidth / 2);
            textView.setLayoutParams(lp);
            textView.setTextColor(Color.WHITE);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            // Free width in the square after the widest line. Example: a screen width of 1080
            // gives 540; with a widest line of 300 the gap is 240, so the left padding is 120. A
            // gap of zero or less gives no padding.
            int gas = BaseApplication.screenWidth / 2 - calculateWidth(course);
            textView.setPadding(gas > 0 ? gas / 2 : 0, 0, 0, 0);
            // Colours cycle through the three shapes by index: 0 green, 1 pink, 2 yellow, 3 green
            // again. Alpha 222 of 255 makes the card slightly see-through.
            textView.setBackgroundResource(background[i % 3]);
            textView.getBackground().setAlpha(222);
            courseTextViewList[i] = textView;
        }
    }

    @Override
    public int getCount() {
        return courseTextViewList.length;
    }

    @Override
    public Object getItem(int position) {
        return courseTextViewList[position];
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Returns the prebuilt card for the position and ignores convertView.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return courseTextViewList[position];
    }

    /**
     * Offset 0 gives 1.0, offset ±1 gives 0.5, offset ±2 gives 0.25; the result is always
     * positive, so the max with 0 never changes it.
     */
    public float getScale(boolean focused, int offset) {
        return Math.max(0, 1.0f / (float) Math.pow(2, Math.abs(offset)));
    }

    public class ViewHolder {
        public LinearLayout ll_content;
        public TextView tv_teacher;
        public TextView tv_classroom;
        public TextView tv_subject;
    }

    /**
     * Measures each labelled line with a default TextView paint and returns the largest width in
     * pixels, which the constructor uses to centre the text.
     */
    private int calculateWidth(CourseBean course) {
        TextView textView = new TextView(mContext);
        textView.setText("课程：" + course.courseName);
        int width1 = (int) (textView.getPaint().measureText(textView.getText().toString()));
        textView.setText("老师：" + course.teacherName);
        int width2 = (int) (textView.getPaint().measureText(textView.getText().toString()));
        textView.setText("教师：" + course.classRoomName);
        int width3 = (int) (textView.getPaint().measureText(textView.getText().toString()));
        textView.setText("班级：" + course.className);
        int width4 = (int) (textView.getPaint().measureText(textView.getText().toString()));
        int width = width1 > width2 ? width1 : width2;
        width = width < width3 ? width3 : width;
        width = width < width4 ? width4 : width;
        return width;
    }
}
