/*
 * Shows a read-only month schedule of 42 day cells starting on the Sunday of the given date's
 * week, with year and month headers. setDate stores the ride list, moves the calendar and rebuilds
 * the cells. buildDates gives each cell the last count of a RideDay on the same date. The left and
 * right buttons both report to one listener, and nothing here tracks a selection.
 */
package com.galmetra.bus.consumer.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmetra.bus.consumer.R;
import com.galmetra.bus.consumer.adapter.DayCellAdapter;
import com.galmetra.bus.consumer.fourmob.datepicker.Utils;
import com.galmetra.bus.consumer.model.BookingOptions;
import com.galmetra.bus.consumer.model.RideDay;
import com.galmetra.bus.consumer.util.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 月排班表视图
 */
public class MonthLineDateView extends FrameLayout {

    private WarpContentLineGridView gridView;
    private TextView yearText, monthText;
    private LinearLayout leftButton, rightButton;
    private ArrayList<BookingOptions> dateList;
    private DayCellAdapter dateAdapter;

    private List<RideDay> ticketList;
    private Calendar calendar = Calendar.getInstance();
    private String selectedDate;
    private Context context;
    private int year, month, day;

    public MonthLineDateView(Context context) {
        this(context, null);
    }

    public MonthLineDateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MonthLineDateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        initViews();
        initAdapter();
    }

    private void initViews() {
        LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.month_date_view, this, true);
        gridView = (WarpContentLineGridView) findViewById(R.id.line_date_gridView);
        yearText = (TextView) findViewById(R.id.line_date_year);
        monthText = (TextView) findViewById(R.id.line_date_month);
        leftButton = (LinearLayout) findViewById(R.id.left);
        rightButton = (LinearLayout) findViewById(R.id.right);
        gridView.setLineMode(1);

        // Both buttons report to the one listener, and taps are dropped while none is set.
        leftButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onLeftClick();
                }
            }
        });

        rightButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRightClick();
                }
            }
        });
    }

    private void initAdapter() {
        dateAdapter = new DayCellAdapter(context);
        if (dateList == null) {
            buildDates();
        }
        refreshAdapter();
    }

    /**
     * Unlike the weekly view, this does not call notifyDataSetChanged; it relies on rebinding the
     * adapter to redraw.
     */
    private void refreshAdapter() {
        dateAdapter.setRecords(dateList);
        gridView.setAdapter(dateAdapter);
        dateAdapter.setSelectedPosition(-1);
    }

    private void buildDates() {
        dateList = new ArrayList<BookingOptions>();
        int w = calendar.get(Calendar.DAY_OF_WEEK);
        // The first cell is the Sunday of the date's week. For example, Wednesday the 2nd gives w
        // = 4 and d = -1, that is the 29th when the previous month has 30 days.
        int d = day - (w - 1);
        int pre = 0;
        if (month == 0)
            pre = Utils.getDaysInMonth(11, year - 1);
        else
            pre = Utils.getDaysInMonth(month - 1, year);
        int max = Utils.getDaysInMonth(month, year);
        for (int i = 0; i < 42; i++) {
            BookingOptions info = new BookingOptions();
            if (d <= 0) {
                info.setQuantity(pre + d);
                // month is zero-based, so used unchanged it is the previous month's one-based
                // number, with January falling back to December of the year before. Labels here
                // are not zero-padded, such as "2024-3-5", so matching depends on
                // DateUtils.parseDate reading the unpadded form.
                if (pre + d >= 20 && pre + d <= 31) {
                    if (month == 0) {
                        info.setLabel((year - 1) + "-12-" + (pre + d));
                    } else {
                        info.setLabel(year + "-" + month + "-" + (pre + d));
                    }
                } else {
                    info.setLabel(year + "-" + (month + 1) + "-" + (pre + d));
                }
            } else if (d > max) {
                // For a day past the month's end, the next month's day is d - max: with max = 30,
                // d = 32 gives the 2nd. month + 2 is next month's one-based number, and December
                // rolls into January of the next year.
                info.setQuantity(d - max);
                if (month == 11) {
                    info.setLabel((year + 1) + "-1-" + (d - max));
                } else {
                    info.setLabel(year + "-" + (month + 2) + "-" + (d - max));
                }
            } else {
                info.setQuantity(d);
                info.setLabel(year + "-" + (month + 1) + "-" + d);
            }

            // Unlike the weekly view, days before the given date can also be marked when a ride
            // exists. A negative last count is shown as 0.
            RideDay m = findTicket(info.getLabel());
            if (m == null) {
                info.setOptionalFlag(false);
            } else {
                info.setOptionalFlag(true);
                info.setMaxCount(m.getLastCount() >= 0 ? m.getLastCount() : 0);
            }

            dateList.add(info);
            d++;
        }
    }

    private RideDay findTicket(String date) {
        if (ticketList != null) {
            for (RideDay mode : ticketList) {
                Date date1 = DateUtils.parseDate(mode.getSendTime());
                Date date2 = DateUtils.parseDate(date);
                if (DateUtils.compareDates(date1, date2) == 0) {
                    return mode;
                }
            }
            return null;
        }
        return null;
    }

    public List<BookingOptions> getBuyTicketList() {
        return dateAdapter.getTicketedDays();
    }

    public void setDate(List<RideDay> list, Date date) {
        // Any failure while parsing the header or rebuilding is printed and swallowed, so the view
        // keeps its previous cells.
        try {
            ticketList = list;
            calendar.setTime(date);
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
            day = calendar.get(Calendar.DAY_OF_MONTH);
            String btnString = DateUtils.formatChineseYearMonth(calendar
                    .getTime());
            // The header year takes the first five characters of the formatted text, and the month
            // is characters 5–7 through Integer.valueOf, which drops a leading zero.
            String year = btnString.substring(0, 5);
            String month1 = btnString.substring(5, 7);
            yearText.setText(year);
            monthText.setText(Integer.valueOf(month1) + "月");
            selectedDate = DateUtils.formatDate(date);
            dateAdapter.setSelectedDate(selectedDate);
            buildDates();
            refreshAdapter();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface OnMonthLeftRightListener {
        public void onRightClick();

        public void onLeftClick();
    }

    private OnMonthLeftRightListener listener;

    public void setOnclickLeftOrRightLisenter(OnMonthLeftRightListener aListener) {
        listener = aListener;
    }

    public interface OnMonthTotalNumChangeListener {
        public void onTotalNumChange(int num);
    }

}
