/*
 * Shows a 21-cell grid of day numbers covering three weeks. The grid starts on the Sunday of the
 * week holding a reference date. The user can pick a day that has ticket info and set how many
 * tickets to buy for it. setData supplies the TicketInfo list and the date; buildDays then
 * rebuilds the DayItem list and refreshGrid hands it to the DayAdapter. Clicking an available cell
 * selects it and sets the count and cap of the attached AddAndSubView. Each count change from that
 * view goes to the adapter, and the summed total goes to the OnTotalNumChangeListener.
 */
package com.galmetra.bus.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fourmob.datepicker.Utils;
import com.galmetra.bus.common.IdRes;
import com.galmetra.bus.common.LayoutRes;
import com.galmetra.bus.common.adapter.DayAdapter;
import com.galmetra.bus.common.util.DateUtils;
import com.galmetra.bus.common.model.DayItem;
import com.galmetra.bus.common.model.TicketInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class LineDateView extends FrameLayout implements AdapterView.OnItemClickListener, OnNumChangeListener {

    private Context context;
    private DayAdapter adapter;
    private WarpContentLineGridView gridView;
    private ArrayList dayList;
    /**
     * Shared by the constructor and setData. buildDays reads its DAY_OF_WEEK, so it must hold the
     * reference date before buildDays runs.
     */
    private Calendar calendar = Calendar.getInstance();
    private int year;
    private int month;
    private int day;
    private TextView dateText;
    private List ticketList;
    private AddAndSubView addAndSubView;
    private OnTotalNumChangeListener totalListener;
    public LineDateView(Context context) {
        this(context,null);
    }

    public LineDateView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public LineDateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        // Until setData is called, the reference date is now and ticketList is null, so every cell
        // starts unavailable.
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        initViews();
        initAdapter();
        bindListeners();
    }

    private void bindListeners() {
        gridView.setOnItemClickListener(this);
    }

    /**
     * Linear scan that returns the first TicketInfo whose day equals the given day-of-month, or
     * null when the list is unset or nothing matches. Months are not compared.
     */
    private TicketInfo findTicket(int day) {
        if(ticketList != null) {
            for(Object o : ticketList) {
                TicketInfo i = (TicketInfo) o;
                if(i.getDay() == day) {
                    return i;
                }
            }
        }
        return null;
    }

    private void initViews() {
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(LayoutRes.line_date_view,this,true);
        gridView = (WarpContentLineGridView) findViewById(IdRes.line_date_gridView);
        dateText = (TextView) findViewById(IdRes.line_date_tv);
    }

    private void initAdapter() {
        adapter = new DayAdapter(context);
        if(dayList == null) {
            buildDays();
        }
        refreshGrid();
    }

    /**
     * Setting the adapter again makes the grid reload; -1 clears any earlier selection, so every
     * rebuild drops the chosen cell.
     */
    private void refreshGrid() {
        adapter.setData(dayList);
        gridView.setAdapter(adapter);
        adapter.setSelectedPosition(-1);
    }

    // Fills three weeks of days starting from the week containing the current day.
    private void  buildDays() {
        dayList = new ArrayList();
        int firstDayWeek = calendar.get(Calendar.DAY_OF_WEEK);
        // Day-of-month of the first cell. DAY_OF_WEEK is 1 for Sunday, so day 10 on a Wednesday
        // (4) gives 7. A value of zero or below means the week starts in the previous month.
        int firstDay = day - firstDayWeek + 1;
        int preMonthDayNum;
        if(month==0){
            preMonthDayNum = Utils.getDaysInMonth(11, year - 1);
        }else {
            preMonthDayNum = Utils.getDaysInMonth(month-1, year);
        }
        // Despite its name, this holds the length of the reference date's own month, and cells
        // past that length wrap back to 1, 2 and so on.
        int nextMonthDayNum = Utils.getDaysInMonth(month, year);

        for(int i=0;i<21;i++) {
            DayItem item = new DayItem();
            // Example: day 2 on a Thursday (5) gives firstDay -2, so with a 31-day previous month
            // the first cell shows 29.
            if(firstDay <= 0){
                item.setDay(preMonthDayNum + firstDay);
            }else if(firstDay > nextMonthDayNum){
                item.setDay(firstDay - nextMonthDayNum);
            }else {
                item.setDay(firstDay);
            }
            // Cells before the reference day in its own week are always unavailable; for a
            // Wednesday that means indices 0 to 2.
            if(i<firstDayWeek-1 ) {
                item.setAvailable(false);
            }else {
                TicketInfo ticket = findTicket(item.getDay());
                if(ticket == null) {
                    item.setAvailable(false);
                } else {
                    item.setAvailable(true);
                    item.setRemainCount(ticket.getRemainCount());
                }
            }
            dayList.add(item);
            firstDay++;
        }
    }

    /**
     * Sums the buy numbers above zero across every DayItem in the grid, across all selected days
     * rather than just one.
     */
    private int getTotalNum() {
        int total = 0;
        for(Object o : dayList) {
            DayItem i = (DayItem) o;
            if(i.getBuyNumber() > 0) {
                total += i.getBuyNumber();
            }
        }

        return total;
    }

    @Override
    public void onNumChange(int num) {
        adapter.setBuyNumber(num);
        if(totalListener != null) {
            totalListener.onTotalNumChange(getTotalNum());
        }
    }

    public void setData(List li,Date date) {
        ticketList = li;
        // Moves the shared calendar so that the DAY_OF_WEEK read in buildDays follows the new
        // date.
        calendar.setTime(date);
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        dateText.setText(DateUtils.formatDate(calendar.getTime()));
        buildDays();
        refreshGrid();
    }
    public List getBuyTicketList() {
        return adapter.getBuyTicketList();
    }
    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // The position indexes dayList directly, which works because refreshGrid gives the adapter
        // this same list.
        DayItem item = (DayItem) dayList.get(position);
        if(item.isAvailable()) {
            adapter.setSelectedPosition(position);
            adapter.notifyDataSetChanged();
            // setAddAndSubView must have been called first. The stepper shows the selected day's
            // stored count and is capped at 4 or at the remaining tickets, whichever is smaller: 2
            // left gives a cap of 2, and 10 left gives 4.
            addAndSubView.setNum(adapter.getBuyNumber(position));
            addAndSubView.setMaxNum(Math.min(4, item.getRemainCount()));
        }
    }

    public void setAddAndSubView(AddAndSubView addAndSubView) {
        this.addAndSubView = addAndSubView;
        if(this.addAndSubView!=null){
            this.addAndSubView.setOnNumChangeListener(this);
            // A cap of 0 holds the stepper at zero until an available day is clicked.
            this.addAndSubView.setMaxNum(0);
        }
    }

    public void setBuyNumber(int buyNumber) {
        adapter.setBuyNumber(buyNumber);
    }

    public void setOnTotalNumChangeListener(OnTotalNumChangeListener listener) {
        totalListener = listener;
    }
}
