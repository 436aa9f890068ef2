/*
 * Binds timetable rows to a list item with a period label and seven weekday cells, and turns a
 * cell click into a callback carrying that cell's courses. Row 0 is the header and later rows are
 * numbered from their position. Every bind resets cell backgrounds and tags, because list items
 * are recycled. It then highlights today's column, fills the texts from courseArray and stores
 * each weekday's course list in the cell tag. onClick reads that tag back and forwards a non-empty
 * list to the registered OnItemClickListener. Rows come from setList, whose data follows the
 * seven-slot layout built by CourseActivity.
 */
package com.altetro.rebirth.activity.course.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.altetro.rebirth.R;
import com.altetro.rebirth.bean.CourseBean;
import com.altetro.rebirth.bean.CourseScheduleBean;
import com.altetro.rebirth.utils.NumberConventer;
import com.altetro.rebirth.utils.Utils;

import java.util.Date;
import java.util.List;
import java.util.Random;

public class CourseAdapter
        extends BaseAdapter
        implements View.OnClickListener {
    /**
     * Header row first, then one row per period; may be null, which getCount treats as zero rows.
     */
    private List<CourseScheduleBean> list;
    private Context mContext;

    /**
     * Backgrounds for cells holding more than one course; random.nextInt(4) picks index 0..3, so
     * the picks stay within these four entries.
     */
    private int[] backgrounds = new int[] {
            R.drawable.course_img_blue, R.drawable.course_img_green, R.drawable.course_img_red
            , R.drawable.course_img_yellow
    };
    /**
     * Today's weekday, computed once when the adapter is built; values 1..7 select the Monday to
     * Sunday column to highlight.
     */
    private int curWeekOfDate;
    /**
     * Called from onClick with the course list of the clicked cell; may be null, in which case
     * clicks are ignored.
     */
    public OnItemClickListener onItemClickListener;

    /**
     * Replaces the whole list and redraws; passing null empties the grid.
     */
    public void setList(List<CourseScheduleBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public CourseAdapter(Context context) {
        this.mContext = context;
        curWeekOfDate = Utils.getWeekOfDate(new Date(System.currentTimeMillis()));
    }

    @Override
    public int getCount() {
        // A null or empty list gives zero rows, so getView is never called without data.
        return Utils.listIsNullOrEmpty(list) ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return Utils.listIsNullOrEmpty(list) ? null : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Divider state, backgrounds and tags are set on every call, because a recycled view keeps
     * whatever a previous row left on it.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_course, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CourseScheduleBean item = list.get(position);

        // Every fourth row, at positions 0, 4, 8 and so on, shows the thick divider, and the other
        // rows show the thin line.
        if (position % 4 == 0) {
            holder.iv_divider.setVisibility(View.VISIBLE);
            holder.iv_line.setVisibility(View.GONE);
        } else {
            holder.iv_divider.setVisibility(View.GONE);
            holder.iv_line.setVisibility(View.VISIBLE);
        }
        // The last row shows neither, overriding the rule above.
        if (position == getCount() - 1) {
            holder.iv_divider.setVisibility(View.GONE);
            holder.iv_line.setVisibility(View.GONE);
        }
        // Row 0 is the weekday header with no period label; other rows show their position as the
        // period number.
        if (position == 0) {
            holder.tv_which.setText("");
        } else {
            holder.tv_which.setText(NumberConventer.converIntToHanzi(position) + "");
            holder.tv_mon.setOnClickListener(this);
            holder.tv_tue.setOnClickListener(this);
            holder.tv_wen.setOnClickListener(this);
            holder.tv_thu.setOnClickListener(this);
            holder.tv_fri.setOnClickListener(this);
            holder.tv_sat.setOnClickListener(this);
            holder.tv_sun.setOnClickListener(this);
        }

        // All cells go back to white first; then today's column gets the blue background, and a
        // cell with several courses gets one of the drawables below instead.
        holder.tv_which.setBackgroundColor(mContext.getResources().getColor(R.color.application_white));
        holder.tv_mon.setBackgroundColor(mContext.getResources().getColor(R.color.application_white));
        holder.tv_tue.setBackgroundColor(mContext.getResources().getColor(R.color.application_white));
        holder.tv_wen.setBackgroundColor(mContext.getResources().getColor(R.color.application_white));
        holder.tv_thu.setBackgroundColor(mContext.getResources().getColor(R.color.application_white));
        holder.tv_fri.setBackgroundColor(mContext.getResources().getColor(R.color.application_white));
        holder.tv_sat.setBackgroundColor(mContext.getResources().getColor(R.color.application_white));
        holder.tv_sun.setBackgroundColor(mContext.getResources().getColor(R.color.application_white));
        //高亮显示当前日
        if(curWeekOfDate==1){
            holder.tv_mon.setTextColor(mContext.getResources().getColor(R.color.application_white));
            holder.tv_mon.setBackgroundColor(mContext.getResources().getColor(R.color.application_blue));
        }else if (curWeekOfDate==2){
            holder.tv_tue.setTextColor(mContext.getResources().getColor(R.color.application_white));
            holder.tv_tue.setBackgroundColor(mContext.getResources().getColor(R.color.application_blue));
        }else if (curWeekOfDate==3){
            holder.tv_wen.setTextColor(mContext.getResources().getColor(R.color.application_white));
            holder.tv_wen.setBackgroundColor(mContext.getResources().getColor(R.color.application_blue));
        }else if (curWeekOfDate==4){
            holder.tv_thu.setTextColor(mContext.getResources().getColor(R.color.application_white));
            holder.tv_thu.setBackgroundColor(mContext.getResources().getColor(R.color.application_blue));
        }else if (curWeekOfDate==5){
            holder.tv_fri.setTextColor(mContext.getResources().getColor(R.color.application_white));
            holder.tv_fri.setBackgroundColor(mContext.getResources().getColor(R.color.application_blue));
        }else if (curWeekOfDate==6){
            holder.tv_sat.setTextColor(mContext.getResources().getColor(R.color.application_white));
            holder.tv_sat.setBackgroundColor(mContext.getResources().getColor(R.color.application_blue));
        }else if (curWeekOfDate==7){
            holder.tv_sun.setTextColor(mContext.getResources().getColor(R.color.application_white));
            holder.tv_sun.setBackgroundColor(mContext.getResources().getColor(R.color.application_blue));
        }
        // Indices 1..7 of courseArray feed Monday to Sunday; index 0 is not displayed here.
        if (item.courseArray != null) {
            holder.tv_mon.setText(item.courseArray[1]);
            holder.tv_tue.setText(item.courseArray[2]);
            holder.tv_wen.setText(item.courseArray[3]);
            holder.tv_thu.setText(item.courseArray[4]);
            holder.tv_fri.setText(item.courseArray[5]);
            holder.tv_sat.setText(item.courseArray[6]);
            holder.tv_sun.setText(item.courseArray[7]);
            // Tags are cleared before being refilled, so a recycled cell never reports the courses
            // of an earlier row.
            holder.tv_mon.setTag(null);
            holder.tv_tue.setTag(null);
            holder.tv_wen.setTag(null);
            holder.tv_thu.setTag(null);
            holder.tv_fri.setTag(null);
            holder.tv_sat.setTag(null);
            holder.tv_sun.setTag(null);
            // A non-empty perCourseList always has seven entries from convertList, so indices 0..6
            // match Monday to Sunday.
            if (!Utils.listIsNullOrEmpty(item.perCourseList)) {
                // The tag holds the whole list for that day, holder included, and is what onClick
                // hands on.
                if (!Utils.listIsNullOrEmpty(item.perCourseList.get(0).courseList)) {
                    holder.tv_mon.setTag(item.perCourseList.get(0).courseList);
                    if (item.perCourseList.get(0).courseList.size() > 1) {
                        // The colour is picked anew on each bind, so it is not fixed for a cell.
                        Random random = new Random();
                        holder.tv_mon.setBackgroundResource(backgrounds[random.nextInt(4)]);
                    }
                }

                if (!Utils.listIsNullOrEmpty(item.perCourseList.get(1).courseList)) {
                    holder.tv_tue.setTag(item.perCourseList.get(1).courseList);
                    if (item.perCourseList.get(1).courseList.size() > 1) {
                        Random random = new Random();
                        holder.tv_tue.setBackgroundResource(backgrounds[random.nextInt(4)]);
                    }
                }
                if (!Utils.listIsNullOrEmpty(item.perCourseList.get(2).courseList)) {
                    holder.tv_wen.setTag(item.perCourseList.get(2).courseList);
                    if (item.perCourseList.get(2).courseList.size() > 1) {
                        Random random = new Random();
                        holder.tv_wen.setBackgroundResource(backgrounds[random.nextInt(4)]);
                    }
                }
                if (!Utils.listIsNullOrEmpty(item.perCourseList.get(3).courseList)) {
                    holder.tv_thu.setTag(item.perCourseList.get(3).courseList);
                    if (item.perCourseList.get(3).courseList.size() > 1) {
                        Random random = new Random();
                        holder.tv_thu.setBackgroundResource(backgrounds[random.nextInt(4)]);
                    }
                }
                if (!Utils.listIsNullOrEmpty(item.perCourseList.get(4).courseList)) {
                    holder.tv_fri.setTag(item.perCourseList.get(4).courseList);
                    if (item.perCourseList.get(4).courseList.size() > 1) {
                        Random random = new Random();
                        holder.tv_fri.setBackgroundResource(backgrounds[random.nextInt(4)]);
                    }
                }
                if (!Utils.listIsNullOrEmpty(item.perCourseList.get(5).courseList)) {
                    holder.tv_sat.setTag(item.perCourseList.get(5).courseList);
                    if (item.perCourseList.get(5).courseList.size() > 1) {
                        Random random = new Random();
                        holder.tv_sat.setBackgroundResource(backgrounds[random.nextInt(4)]);
                    }
                }
                if (!Utils.listIsNullOrEmpty(item.perCourseList.get(6).courseList)) {
                    holder.tv_sun.setTag(item.perCourseList.get(6).courseList);
                    if (item.perCourseList.get(6).courseList.size() > 1) {
                        Random random = new Random();
                        holder.tv_sun.setBackgroundResource(backgrounds[random.nextInt(4)]);
                    }
                }
            }
        }else{
            // Rows without courseArray show blank text and no tags, so clicks on them do nothing.
            holder.tv_mon.setTag(null);
            holder.tv_tue.setTag(null);
            holder.tv_wen.setTag(null);
            holder.tv_thu.setTag(null);
            holder.tv_fri.setTag(null);
            holder.tv_sat.setTag(null);
            holder.tv_sun.setTag(null);

            holder.tv_which.setText("");
            holder.tv_mon.setText("");
            holder.tv_tue.setText("");
            holder.tv_wen.setText("");
            holder.tv_thu.setText("");
            holder.tv_fri.setText("");
            holder.tv_sat.setText("");
            holder.tv_sun.setText("");
        }
        return convertView;
    }


    /**
     * Only the tag matters here: a null or empty tag, as on header or empty cells, gives no
     * callback.
     */
    @Override
    public void onClick(View v) {
        String tag = ((TextView) v).getText().toString();
        List<CourseBean> courseBeanList = (List<CourseBean>) v.getTag();

        if (!Utils.listIsNullOrEmpty(courseBeanList)) {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(courseBeanList);
            }
        }
    }

    /**
     * One listener at a time; a later call replaces the earlier one.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Implemented by CourseActivity to open the course gallery dialog.
     */
    public interface OnItemClickListener {

        public void onItemClick(List<CourseBean> list);
    }


    /**
     * Caches the row's views in the item view's tag, so recycled rows skip findViewById.
     */
    public class ViewHolder {
        TextView tv_which;
        TextView tv_mon;
        TextView tv_tue;
        TextView tv_wen;
        TextView tv_thu;
        TextView tv_fri;
        TextView tv_sat;
        TextView tv_sun;
        ImageView iv_divider;
        ImageView iv_line;


        public ViewHolder(View view) {
            tv_which = (TextView) view.findViewById(R.id.tv_which);
            tv_mon = (TextView) view.findViewById(R.id.tv_mon);
            tv_tue = (TextView) view.findViewById(R.id.tv_tue);
            tv_wen = (TextView) view.findViewById(R.id.tv_wen);
            tv_thu = (TextView) view.findViewById(R.id.tv_thu);
            tv_fri = (TextView) view.findViewById(R.id.tv_fri);
            tv_sat = (TextView) view.findViewById(R.id.tv_sat);
            tv_sun = (TextView) view.findViewById(R.id.tv_sun);
            iv_divider = (ImageView) view.findViewById(R.id.iv_divider);
            iv_line = (ImageView) view.findViewById(R.id.iv_line);
        }
    }
}
