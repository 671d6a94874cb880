/*
 * Week-grid calendar for choosing a bus shift on a day. setData stores the shifts and the
 * reference date. buildDays then lays out dayNumber weeks, starting from that date's Sunday, into
 * dateKeys (one yyyy-MM-dd label per cell) and dayShiftMap (the options for each label), and
 * bindAdapter hands both to LineDateAdapter. Tapping a cell either selects its single bookable
 * shift or, when the day has several, opens a horizontal list in a host-supplied overlay; the
 * chosen shift's id ends up in shiftId. setDayNumber must come before setData, and the overlay,
 * its adapter and its list view must be set before a day with several shifts is tapped.
 */
package com.galmetra.bus.consumer.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmetra.bus.consumer.R;
import com.galmetra.bus.consumer.adapter.ChangeClassesAdapter;
import com.galmetra.bus.consumer.fourmob.datepicker.Utils;
import com.galmetra.bus.consumer.model.BookingOptions;
import com.galmetra.bus.consumer.model.RideDay;
import com.galmetra.bus.consumer.ui.line.LineDateAdapter;
import com.galmetra.bus.consumer.util.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 更换班次日历框
 */

public class ChangeLineDateView extends FrameLayout implements AdapterView.OnItemClickListener {

    private Context context;
    /**
     * One label per grid cell, in display order; onItemClick uses the grid position to index it.
     */
    private ArrayList<String> dateKeys;
    private WarpContentLineGridView gridView;
    /**
     * Options for each label. A past or shift-less day has one disabled entry; any other day has
     * one enabled entry per shift.
     */
    private HashMap<String, ArrayList<BookingOptions>> dayShiftMap;
    private LineDateAdapter lineAdapter;
    private TextView dateTitle;
    private LinearLayout leftButton;
    private LinearLayout rightButton;
    private OnTotalNumChangeListener totalNumListener;
    private OnLeftButtonChangeListener leftListener;
    private OnRightButtonChangeListener rightListener;
    // 当前显示周数
    private int dayNumber;
    //setData中传入进的Date
    private Calendar calendar = Calendar.getInstance();
    //记录当前年月日
    private int year, month, day;
    private String selectedDate;
    // 实际班次日集合
    private List<RideDay> shiftList;
    /**
     * Shift id of the current pick, where 0 means none. onItemClick undoes the old highlight only
     * when it is above 0.
     */
    private int shiftId;
    private RelativeLayout changClassesListBack;
    private TextView ticketStatus, ticketStatusText;
    private ChangeClassesAdapter changeClassAdapter;
    /**
     * Cell view of the last tapped day, kept with ticketStatus and ticketStatusText so the next
     * tap can undo their highlight.
     */
    private View selectView;
    // 传入的当前时间
    private String nowTime;
    private int selectPosition = -1;
    /**
     * Options of the last tapped day, read by the overlay list's click handler.
     */
    private ArrayList<BookingOptions> list_class;
    private HorizontalListView changeClassListView;

    public void setChangeClassAdapter(ChangeClassesAdapter changeClassAdapter) {
        this.changeClassAdapter = changeClassAdapter;
    }

    public void setChangeClassListView(
            HorizontalListView changClassesListView) {
        this.changeClassListView = changClassesListView;
    }

    public RelativeLayout getClassesListBack() {
        return changClassesListBack;
    }

    public int getShiftId() {
        return shiftId;
    }

    public void setShiftId(int shiftId) {
        this.shiftId = shiftId;
    }

    public void setClassesListBack(RelativeLayout changClassesListBack) {
        this.changClassesListBack = changClassesListBack;
    }

    public ChangeLineDateView(Context context) {
        this(context, null);
    }

    public ChangeLineDateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChangeLineDateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        shiftId = 0;
        new ArrayList<String>();
        dayShiftMap = new HashMap<String, ArrayList<BookingOptions>>();
        //初始化年月日为当前时间
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        // Year, month and day default to today. dayNumber is still 0, so initData builds an empty
        // grid until setDayNumber and setData are called.
        initViews();
        initData();
        bindListeners();
    }

    public void setNowTime(String nowTime) {
        this.nowTime = nowTime;
    }

    private void bindListeners() {
        leftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (leftListener != null) {
                    leftListener.onLeftButtonClick();
                }
            }
        });

        rightButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (rightListener != null) {
                    rightListener.onRightButtonClick();
                }
            }
        });
    }

    private void initViews() {
        LayoutInflater mLayoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mLayoutInflater.inflate(R.layout.line_date_view, this, true);

        gridView = (WarpContentLineGridView) this
                .findViewById(R.id.line_date_gridView);
        dateTitle = (TextView) this.findViewById(R.id.line_date_tv); // 显示日期标题
        leftButton = (LinearLayout) this.findViewById(R.id.left); // 左箭头
        rightButton = (LinearLayout) this.findViewById(R.id.right); // 右箭头
        //设置为一行
        gridView.setRowCount(1);
        gridView.setOnItemClickListener(this);
    }

    public void setLeftButtonStatus(int type) {
        // 显示左点箭头
        if (type == 1) {
            leftButton.setVisibility(View.VISIBLE);
        } else if (type == 2) {
            leftButton.setVisibility(View.GONE);
        }
    }

    public void setRightButtonStatus(int type) {
        // 显示最末端的点击箭头
        if (type == 1) {
            rightButton.setVisibility(View.VISIBLE);
        } else if (type == 2) {
            rightButton.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化时初始化适配器但未初始化对应数据
     */
    private void initData() {
        lineAdapter = new LineDateAdapter(context);
        // 如果没有数据则展示当前日期
        if (dateKeys == null) {
            buildDays(dayNumber);
        }
        bindAdapter();
    }

    /**
     * 填充适配器
     */
    private void bindAdapter() {
        // Runs after every buildDays so the grid shows the new keys and map. It also passes
        // nowTime as the adapter's current date each time.
        lineAdapter.setDates(dateKeys);
        lineAdapter.setTicketMap(dayShiftMap);
        lineAdapter.setCurrentDate(nowTime);
        gridView.setAdapter(lineAdapter);
        lineAdapter.notifyDataSetChanged();
    }

    /**
     * 根据日期查找对应天数的班次
     *
     * @param daystr 查询日期字符串
     * @return 当天的班次，没有班次数据时为null
     */
    private ArrayList<RideDay> getShiftsByDate(String daystr) {
        // Walks every shift and keeps, in shiftList order, those for which DateUtils.compareDates
        // returns 0 against the parsed day label.
        ArrayList<RideDay> daylist = null;
        if (shiftList == null) {
            return daylist;
        }
        daylist = new ArrayList<RideDay>();
        for (RideDay currShift : shiftList) {
            if (DateUtils.compareDates(
                    DateUtils.parseDate(currShift.getSendTime()),
                    DateUtils.parseDate(daystr)) == 0) {
                daylist.add(currShift);
            }
        }
        return daylist;
    }

    /**
     * 根据当前日期生成指定周数的日历
     *
     * @param days
     */
    private void buildDays(int days) {
        dateKeys = new ArrayList<String>();
        // A new grid starts from empty day lists, so a month shown again lists each shift once.
        dayShiftMap.clear();
        //获取当前是星期几
        int ds = calendar.get(Calendar.DAY_OF_WEEK);
        // DAY_OF_WEEK is 1 for Sunday, so this is the week's Sunday. For example, day 3 on a
        // Wednesday (4) gives 0, and day 10 on a Sunday gives 10.
        int thisDay = day - (ds - 1);
        //获取上一个月的天数
        int lastDays = (0 == month ? Utils
                .getDaysInMonth(11, year - 1) : Utils
                .getDaysInMonth(month - 1, year));
        //获取当前月份的天数
        int thisDays = Utils.getDaysInMonth(month, year);
        //从当前星期日开始算，七天是一周，一直加到days周
        for (int i = 0; i < 7 * days; i++, thisDay++) {
            BookingOptions order = new BookingOptions();
            // Three ranges apply. thisDay at or below 0 is the previous month's day lastDays +
            // thisDay (0 with a 30-day previous month gives the 30th). Above thisDays it is next
            // month's day thisDay - thisDays (33 in a 31-day month gives the 2nd). Otherwise it is
            // the current month's day. The quantity holds the day number and the label the
            // zero-padded date.
            if (thisDay <= 0) {
                order.setQuantity(lastDays + thisDay);

                // Calendar months count from 0, so month itself is the previous month's one-based
                // number, and January wraps to December of the year before.
                if ((lastDays + thisDay) >= 20 && (lastDays + thisDay) <= 31) {
                    if (month == 0) {
                        order.setLabel((year - 1) + "-12-" + (lastDays + thisDay));
                    } else if(month < 10){
                        order.setLabel(year + "-0" + month + "-" + (lastDays + thisDay));
                    }else{
                        order.setLabel(year + "-" + month + "-" + (lastDays + thisDay));
                    }
                } else {
                    if (month + 1 < 10) {
                        if ((lastDays + thisDay) < 10) {
                            order.setLabel(year + "-0" + (month + 1) + "-0" + (lastDays + thisDay));
                        } else {
                            order.setLabel(year + "-0" + (month + 1) + "-" + (lastDays + thisDay));
                        }
                    } else {
                        if ((lastDays + thisDay) < 10) {
                            order.setLabel(year + "-" + (month + 1) + "-0" + (lastDays + thisDay));
                        } else {
                            order.setLabel(year + "-" + (month + 1) + "-" + (lastDays + thisDay));
                        }

                    }
                }
            } else if (thisDay > thisDays) {
                order.setQuantity(thisDay - thisDays);

                // December rolls over to January of the next year; otherwise month + 2 is the next
                // month's one-based number.
                if (month == 11) {
                    order.setLabel((year + 1) + "-01-" + ((thisDay - thisDays) < 10 ? "0" : "") + (thisDay - thisDays));
                } else if (month + 2 < 10) {
                    if ((thisDay - thisDays) < 10) {
                        order.setLabel(year + "-0" + (month + 2) + "-0" + (thisDay - thisDays));
                    } else {
                        order.setLabel(year + "-0" + (month + 2) + "-" + (thisDay - thisDays));
                    }
                } else {
                    if ((thisDay - thisDays) < 10) {
                        order.setLabel(year + "-" + (month + 2) + "-0" + (thisDay - thisDays));
                    } else {
                        order.setLabel(year + "-" + (month + 2) + "-" + (thisDay - thisDays));
                    }
                }
            } else {
                order.setQuantity(thisDay);

                // month + 1 turns the 0-based Calendar month into the label's month number, padded
                // to two digits below 10.
                if (month + 1 < 10) {
                    if (thisDay < 10) {
                        order.setLabel(year + "-0" + (month + 1) + "-0" + thisDay);
                    } else {
                        order.setLabel(year + "-0" + (month + 1) + "-" + thisDay);
                    }

                } else {
                    if (thisDay < 10) {
                        order.setLabel(year + "-" + (month + 1) + "-0" + thisDay);
                    } else {
                        order.setLabel(year + "-" + (month + 1) + "-" + thisDay);
                    }
                }
            }

            // Starts a fresh list unless one is already stored for the label. Since the map was
            // cleared, a list is reused only if the same label comes up twice within one build.
            ArrayList<BookingOptions> tempShift = dayShiftMap.get(order.getLabel());
            if (!dayShiftMap.containsKey(order.getLabel())) {
                tempShift = new ArrayList<BookingOptions>();
            }

            // 本周中今天之前的日子，更改标志为不可用
            if (i < ds - 1) {
                order.setOptionalFlag(false);
                tempShift.add(order);
            } else {
                ArrayList<RideDay> dShift = getShiftsByDate(order.getLabel());
                // 本天没有班次，更改标志为不可用
                if (dShift.isEmpty()) {
                    order.setOptionalFlag(false);
                    tempShift.add(order);
                } else {
                    // Each shift on the day becomes its own enabled copy of the cell. rank holds
                    // the shift id, tag holds the shift time shown once picked, and maxCount holds
                    // the remaining seats with negatives clamped to 0; the click handlers check
                    // maxCount before allowing a pick.
                    for (RideDay currShift : dShift) {
                        // 克隆对象后给状态码以及剩余票数进行赋值
                        BookingOptions clonedOrder = new BookingOptions();
                        clonedOrder.setQuantity(order.getQuantity());
                        clonedOrder.setLabel(order.getLabel());
                        clonedOrder.setOptionalFlag(true);
                        clonedOrder.setMaxCount(currShift.getLastCount() >= 0 ? currShift
                                .getLastCount() : 0);
                        clonedOrder.setRank(currShift.getShiftId());
                        clonedOrder.setTag(currShift.getClassesTime());
                        tempShift.add(clonedOrder);
                    }
                }
            }
            dayShiftMap.put(order.getLabel(), tempShift);
            // Keys are appended in build order, so grid position i maps to the i-th day built.
            dateKeys.add(order.getLabel());
        }
    }

    /**
     * 传入基本数据
     *
     * @param shifts 后台返回的班次明细
     * @param date   传入的时间对象
     */
    public void setData(List<RideDay> shifts, Date date) {
        // Shifts and date must be in place before buildDays, which reads shiftList, calendar and
        // dayNumber.
        this.shiftList = shifts;

        calendar.setTime(date);
        //记录当前年月日
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);

        String titleDate = DateUtils.formatChineseYearMonth(calendar.getTime());
        // 格式yyyy年 mm 排班表
        String fYear = titleDate.substring(0, 4);
        String fMonth = titleDate.substring(5, 8);

        dateTitle.setText(fYear + "年  " + fMonth + "  排班表");

        // 设定当前选中日期
        selectedDate = DateUtils.formatDate(date);
        // The formatted reference date and the current shiftId go to the adapter before the grid
        // is rebuilt.
        lineAdapter.setCurrentDate(selectedDate);
        lineAdapter.setSelectedDay(shiftId);
        // 最终构建日历并显示
        buildDays(dayNumber);
        bindAdapter();
    }

    public void setDayNumber(int dayNumber) {
        this.dayNumber = dayNumber;
    }

    /**
     * 提供选定日期改变监听器
     *
     * @param listener
     */
    public void setOnTotalNumChangeListener(
            OnTotalNumChangeListener listener) {
        this.totalNumListener = listener;
    }

    /**
     * 设置左键监听器
     *
     * @param listener the listener to set
     */
    public void setOnLeftBtnChangeListener(OnLeftButtonChangeListener listener) {
        this.leftListener = listener;
    }

    /**
     * 设置右键监听器
     *
     * @param listener
     */
    public void setOnRightBtnChangeListener(
            OnRightButtonChangeListener listener) {
        this.rightListener = listener;
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position,
                            long id) {
        // A new tap first undoes the previous pick: the old cell returns to white with the "有票"
        // text and default colours, and shiftId drops to 0. A tap that then selects nothing leaves
        // no shift chosen.
        if (shiftId > 0 && selectView != null) {
            ticketStatus.setText("有票");
            shiftId = 0;
            selectView.setBackgroundColor(context.getResources().getColor(R.color.white));
            ticketStatus.setTextColor(context.getResources().getColor(R.color.common_orange));
            ticketStatusText.setTextColor(context.getResources().getColor(R.color.common_black_text));
        }
        final ArrayList<BookingOptions> list = dayShiftMap.get(dateKeys.get(position));
        list_class = list;
        selectPosition = position;
        // Every built cell holds at least one option, so index 0 exists; for a single-option day
        // it is the only candidate.
        BookingOptions order = list.get(0);
        ticketStatus = (TextView) view.findViewById(R.id.ticketStatus);
        ticketStatusText = (TextView) view.findViewById(R.id.line_date_text);
        selectView = view;
        // Several options mean several shifts that day. The overlay's parent is shown, the overlay
        // is stretched to the FrameLayout around it, and the empty click listener keeps taps from
        // reaching the views beneath.
        if (list.size() > 1) {

            ViewGroup parent = (ViewGroup) changClassesListBack.getParent();
            parent.setVisibility(View.VISIBLE);
            FrameLayout frameLayout = (FrameLayout) parent.getParent();
            ViewGroup.LayoutParams params = changClassesListBack
                    .getLayoutParams();
            params.width = frameLayout.getWidth();
            params.height = frameLayout.getHeight();
            changClassesListBack.setLayoutParams(params);
            changeClassAdapter.setRoutes(list);
            changeClassAdapter.notifyDataSetChanged();

            // 拦截背景的点击
            changClassesListBack.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                }
            });
            ViewGroup.LayoutParams layoutParams = changeClassListView
                    .getLayoutParams();
            DisplayMetrics dm = this.getResources()
                    .getDisplayMetrics();
            // Width follows the option count at 85 px each. Below 5/7 of the screen width the list
            // gets twice that, so 3 shifts on a 1080 px screen give 510 px; otherwise it is capped
            // at 5/7 of the width.
            if (list.size() * 85 < dm.widthPixels * 5.0 / 7.0) {
                layoutParams.width = list.size() * 85 * 2;
            } else {
                layoutParams.width = dm.widthPixels * 5 / 7;
            }
            changeClassListView.setLayoutParams(layoutParams);
            changeClassListView
                    .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent,
                                                View view, int position, long id) {

                            BookingOptions order = list_class.get(position);
                            // Shifts with no seats left are ignored. A valid pick stores its id,
                            // shows its time, hides the overlay and highlights the cell orange.
                            if (order.getMaxCount() > 0) {
                                shiftId = order.getRank();
                                ticketStatus.setText(order
                                        .getTag());
                                ((ViewGroup) (changClassesListBack
                                        .getParent())).setVisibility(View.GONE);
                                ticketStatus.setTextColor(Color.WHITE);
                                ticketStatusText.setTextColor(Color.WHITE);
                                selectView.setBackgroundColor(context.getResources().getColor(R.color.common_orange));
                            }
                        }
                    });
        } else if (order.getOptionalFlag() && order.getMaxCount() > 0) {
            ticketStatus.setText(order.getTag());

            shiftId = order.getRank();
            ticketStatus.setTextColor(Color.WHITE);
            ticketStatusText.setTextColor(Color.WHITE);
            selectView.setBackgroundColor(context.getResources().getColor(R.color.common_orange));
        }


    }

    // 如果点选状态有改变抛出时间
    private void notifyTotalNum(int totalNuml) {
        if (totalNumListener != null) {
            totalNumListener.onTotalNumChange(totalNuml);
        }
    }


    // 当选择人数/地址改变，抛出方法，改变显示
    public interface OnTotalNumChangeListener {
        public void onTotalNumChange(int totalNum);
    }

    // 当点击左按钮
    public interface OnLeftButtonChangeListener {
        public void onLeftButtonClick();
    }

    // 当点击右按钮
    public interface OnRightButtonChangeListener {
        public void onRightButtonClick();
    }

}
