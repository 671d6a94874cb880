/*
 * Shows a booking calendar of 42 day cells, six rows of seven, starting on the Sunday of the week
 * that holds the given date. setDate stores the ride list, moves the calendar and rebuilds the
 * cells; buildDates marks a cell selectable when a RideDay with the same date is found. A grid tap
 * or selectAll updates three selection maps kept in step and passes the number of chosen ranks to
 * the total listener. The left and right buttons only forward clicks to their listeners.
 */
package com.galmetra.bus.consumer.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmetra.bus.consumer.R;
import com.galmetra.bus.consumer.adapter.DateGridAdapter;
import com.galmetra.bus.consumer.fourmob.datepicker.Utils;
import com.galmetra.bus.consumer.model.BookingOptions;
import com.galmetra.bus.consumer.model.RideDay;
import com.galmetra.bus.consumer.util.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 线路排班日期视图
 */
public class LineDateView extends FrameLayout implements AdapterView.OnItemClickListener {

    private WarpContentLineGridView gridView;
    private TextView dateText;
    private LinearLayout leftButton, rightButton;
    private ArrayList<BookingOptions> dateList;
    private DateGridAdapter dateAdapter;

    private List<RideDay> ticketList;
    private Calendar calendar = Calendar.getInstance();
    private String selectedDate;
    private Context context;
    private int year, month, day;
    private boolean allChoose; // 是否默认全选

    /**
     * Every select or deselect writes all three maps together: selectMap by grid index, buyMap by
     * the cell's rank (the RideDay shift id), timeMap by its date label. buyMap's size is the
     * count sent to the total listener.
     */
    private Map<Integer, Boolean> selectMap = new HashMap<>(); // 选中的view position
    private Map<Integer, Boolean> buyMap = new HashMap<>(); // 购买的rank
    private Map<String, Boolean> timeMap = new HashMap<>(); // 购买的时间

    /**
     * 是否全部选中为true，默认为false
     */
    public boolean isAllChoose() {
        return allChoose;
    }

    public void setAllChoose(boolean allChoose) {
        selectAll(allChoose);
    }

    /**
     * 是否全部选中为true，默认为false
     */
    public void selectAll(boolean isAll) {
        // Selecting adds only cells that are selectable and have a positive max count. Deselecting
        // drops each cell whose rank is in buyMap, together with its label and grid index.
        if (isAll) {
            for (int i = 0; i < dateList.size(); i++) {
                if (dateList.get(i).getOptionalFlag() && dateList.get(i).getMaxCount() > 0) {
                    buyMap.put(dateList.get(i).getRank(), true);
                    timeMap.put(dateList.get(i).getLabel(), true);
                    selectMap.put(i, true);
                }
            }
        } else {
            for (int i = 0; i < dateList.size(); i++) {
                if (buyMap.containsKey(dateList.get(i).getRank())) {
                    buyMap.remove(dateList.get(i).getRank());
                    timeMap.remove(dateList.get(i).getLabel());
                    selectMap.remove(i);
                }
            }
        }

        // The adapter gets buyMap before the cells are rebuilt and the grid is reattached, and the
        // listener then gets the new count.
        dateAdapter.setSelectedDates(buyMap);
        buildDates();
        refreshAdapter();
        notifyTotalNum(buyMap.size());
    }

    public Map<Integer, Boolean> getSelect() {
        return selectMap;
    }

    public void setSelect(Map<Integer, Boolean> select) {
        // Each setter swaps in the caller's map instance, so later clicks write into that map, and
        // the getters hand out the live maps, not copies.
        this.selectMap = select;
    }

    public Map<Integer, Boolean> getIsBuy() {
        return buyMap;
    }

    public void setIsBuy(Map<Integer, Boolean> buyState) {
        this.buyMap = buyState;
    }

    public Map<String, Boolean> getIsTime() {
        return timeMap;
    }

    public void setIsTime(Map<String, Boolean> timeState) {
        this.timeMap = timeState;
    }

    public LineDateView(Context context) {
        this(context, null);
    }

    public LineDateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * initViews must run before initAdapter and bindListeners, since both use the grid and buttons
     * found in the inflated layout. year, month and day start as today until setDate replaces
     * them.
     */
    public LineDateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        initViews();
        initAdapter();
        bindListeners();
    }

    private void bindListeners() {
        gridView.setOnItemClickListener(this);
        leftButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (leftListener != null) {
                    leftListener.onLeftClick();
                }

            }
        });
        rightButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (rightListener != null) {
                    rightListener.onRightClick();
                }
            }
        });
    }

    private void initViews() {
        LayoutInflater li = (LayoutInflater)context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.line_date_view, this, true);
        gridView = (WarpContentLineGridView)findViewById(R.id.line_date_gridView);
        dateText = (TextView)findViewById(R.id.line_date_tv);
        leftButton = (LinearLayout)findViewById(R.id.left);
        rightButton = (LinearLayout)findViewById(R.id.right);
        gridView.setLineMode(1);
    }

    public void setLeftButtonStatus(int status) {
        // 1 shows the button and 2 removes it from layout (GONE). Any other value leaves it
        // unchanged.
        if (status == 1) {
            leftButton.setVisibility(View.VISIBLE);
        } else if (status == 2) {
            leftButton.setVisibility(View.GONE);
        }
    }

    public void setRightButtonStatus(int status) {
        if (status == 1) {
            rightButton.setVisibility(View.VISIBLE);
        } else if (status == 2) {
            rightButton.setVisibility(View.GONE);
        }
    }

    private void initAdapter() {
        dateAdapter = new DateGridAdapter(context);
        if (dateList == null) {
            buildDates();
        }
        refreshAdapter();
    }

    /**
     * The records are set and the grid rebound on every rebuild, because buildDates creates a new
     * list. Afterwards the adapter's single selected position is cleared with -1.
     */
    private void refreshAdapter() {
        dateAdapter.setRecords(dateList);
        gridView.setAdapter(dateAdapter);
        dateAdapter.notifyDataSetChanged();
        dateAdapter.setSelectedPosition(-1);
    }

    /**
     * Rebuilds dateList from year, month, day and the calendar's weekday, then asks findTicket for
     * each cell's RideDay. Labels are "yyyy-MM-dd", except where the previous month's day is not
     * padded.
     */
    private void buildDates() {
        dateList = new ArrayList<BookingOptions>();

        // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so w - 1 days are stepped back to
        // reach Sunday. For Wednesday the 2nd, w = 4 and d = 2 - 3 = -1.
        int w = calendar.get(Calendar.DAY_OF_WEEK);
        int d = day - (w - 1);
        // pre is the length of the previous month, with December of the year before when month is
        // January. It turns a d of zero or less into that month's day: with pre = 30, d = -1 gives
        // 29 and d = 0 gives 30.
        int pre = 0;
        if (month == 0)
            pre = Utils.getDaysInMonth(11, year - 1);
        else
            pre = Utils.getDaysInMonth(month - 1, year);
        int max = Utils.getDaysInMonth(month, year);

        // There are 42 cells, six rows of seven days, and d keeps counting past max into the
        // following months.
        for (int i = 0; i < 42; i++) {
            BookingOptions info = new BookingOptions();
            if (d <= 0) {
                info.setQuantity(pre + d);
                if (pre + d >= 20 && pre + d <= 31) {
                    // month is zero-based, so used unchanged it is the previous month's one-based
                    // number (December of the year before for January), while month + 1 below is
                    // the current month.
                    if (month == 0) {
                        info.setLabel((year - 1) + "-12-" + (pre + d));
                    } else if (month < 10) {
                        info.setLabel(year + "-0" + month + "-" + (pre + d));
                    } else {
                        info.setLabel(year + "-" + month + "-" + (pre + d));
                    }
                } else {
                    if (month + 1 < 10) {
                        if (pre + d < 10) {
                            info.setLabel(year + "-0" + (month + 1) + "-0" + (pre + d));
                        } else {
                            info.setLabel(year + "-0" + (month + 1) + "-" + (pre + d));
                        }
                    } else {
                        if (pre + d < 10) {
                            info.setLabel(year + "-" + (month + 1) + "-0" + (pre + d));
                        } else {
                            info.setLabel(year + "-" + (month + 1) + "-" + (pre + d));
                        }
                    }
                }
            } else if (d > max) {
                // A lenient Calendar rolls a day past the month's end into the next month and
                // year. For example, December with d = 33 becomes January 2 of the next year, so d
                // can keep counting for all 42 cells.
                Calendar next = (Calendar) calendar.clone();
                next.setLenient(true);
                next.set(year, month, d);
                int ny = next.get(Calendar.YEAR);
                int nm = next.get(Calendar.MONTH) + 1;
                int nd = next.get(Calendar.DAY_OF_MONTH);
                info.setQuantity(nd);
                if (nm < 10) {
                    if (nd < 10) {
                        info.setLabel(ny + "-0" + nm + "-0" + nd);
                    } else {
                        info.setLabel(ny + "-0" + nm + "-" + nd);
                    }
                } else {
                    if (nd < 10) {
                        info.setLabel(ny + "-" + nm + "-0" + nd);
                    } else {
                        info.setLabel(ny + "-" + nm + "-" + nd);
                    }
                }
            } else {
                info.setQuantity(d);
                if (month + 1 < 10) {
                    if (d < 10) {
                        info.setLabel(year + "-0" + (month + 1) + "-0" + d);
                    } else {
                        info.setLabel(year + "-0" + (month + 1) + "-" + d);
                    }
                } else {
                    if (d < 10) {
                        info.setLabel(year + "-" + (month + 1) + "-0" + d);
                    } else {
                        info.setLabel(year + "-" + (month + 1) + "-" + d);
                    }
                }
            }
            // Cells before the given date in its week are never selectable, whatever tickets
            // exist. For Wednesday, w = 4, so cells 0 to 2 are off and cell 3 is the date itself.
            if (i < w - 1) {
                info.setOptionalFlag(false);
            } else {
                RideDay m = findTicket(info.getLabel());
                if (m == null) {
                    info.setOptionalFlag(false);
                } else {
                    info.setOptionalFlag(true);
                    // A selectable cell takes its max count from the RideDay's last count and its
                    // rank from the shift id. Selection maps and the adapter key on that rank.
                    info.setMaxCount(m.getLastCount());
                    info.setRank(m.getShiftId());
                }
            }
            dateList.add(info);
            d++;
        }
    }


    /**
     * Linear scan that returns the first RideDay whose send time parses to the same date as the
     * label. It returns null when the list is unset or nothing matches.
     */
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
        // The list is kept for findTicket, and the calendar is moved to the date so that
        // buildDates starts from that date's week.
        this.ticketList = list;

        calendar.setTime(date);
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);

        String btnString = DateUtils.formatChineseYearMonth(calendar.getTime());

        // This local year is a String and hides the int field, which was already updated above.
        // Characters 0–4 and 5–7 of the formatted text are taken as year and month, and
        // Integer.valueOf drops a leading zero, so "03" shows as 3.
        String year = btnString.substring(0, 4);
        String month1 = btnString.substring(5, 7);
        dateText.setText(year + "年" + " " + " " + Integer.valueOf(month1) + "月" + " " + " 排班表");

        selectedDate = DateUtils.formatDate(date);
        dateAdapter.setSelectedDate(selectedDate);
        // buyMap is keyed by rank rather than by grid index, so the adapter can still mark chosen
        // shifts after the cells are rebuilt for another date.
        dateAdapter.setSelectedDates(buyMap);
        buildDates();
        refreshAdapter();
    }

    public void setBuyNumber(int number) {
        dateAdapter.updateTicketCount(number);
    }


    private OnTotalNumChangeListener totalNumListener;


    public interface OnTotalNumChangeListener {
        public void onTotalNumChange(int num);
    }

    public void setOnTotalNumChangeListener(OnTotalNumChangeListener onTotalNumChangeListener) {
        totalNumListener = onTotalNumChangeListener;
    }

    private OnLeftBtnChangeListener leftListener;

    public interface OnLeftBtnChangeListener {

        public void onLeftClick();
    }

    public void setOnLeftBtnChangeListener(OnLeftBtnChangeListener onLeftBtnChangeListener) {
        leftListener = onLeftBtnChangeListener;
    }

    private OnRightBtnChangeListener rightListener;

    public interface OnRightBtnChangeListener {

        public void onRightClick();
    }

    public void setOnRightBtnChangeListener(OnRightBtnChangeListener onRightBtnChangeListeners) {
        rightListener = onRightBtnChangeListeners;
    }


    @Override
    public void onItemClick(AdapterView<?> arg0, View item, int position, long arg3) {
        BookingOptions bk = dateList.get(position);//当天
        // Taps on cells that are not selectable or have a zero max count do nothing, and no count
        // is sent.
        if (bk.getOptionalFlag() && bk.getMaxCount() != 0) {
            if (!selectMap.containsKey(position)) {//没选中
                // The rank is in buyMap even though this grid index was not recorded, for example
                // after a rebuild. The tap is then treated as a deselect.
                if (buyMap.containsKey(bk.getRank())) {//购买
                    dateAdapter.setSelectedPosition(position);
                    dateAdapter.updateTicketCount(0);
                    dateAdapter.notifyDataSetChanged();
                    buyMap.remove(bk.getRank());
                    timeMap.remove(bk.getLabel());
                    selectMap.remove(position);
                } else {//没购买  就要选中 并且显示+1
                    dateAdapter.setSelectedPosition(position);
                    dateAdapter.updateTicketCount(1);
                    dateAdapter.notifyDataSetChanged();
                    buyMap.put(bk.getRank(), true);
                    timeMap.put(bk.getLabel(), true);
                    selectMap.put(position, true);
                }

            } else {//选中的
                // A second tap on a recorded index deselects it. The adapter gets the position
                // before the count of 0 and the redraw.
                dateAdapter.setSelectedPosition(position);
                dateAdapter.updateTicketCount(0);
                dateAdapter.notifyDataSetChanged();
                buyMap.remove(bk.getRank());
                timeMap.remove(bk.getLabel());
                selectMap.remove(position);
            }

            // The count is the number of distinct ranks chosen, not the size of selectMap.
            notifyTotalNum(buyMap.size());
        }
    }

    public void clearSelect() {
        // Only the grid indices are cleared. buyMap and timeMap keep their entries, and no new
        // count is sent.
        if (!selectMap.isEmpty()) {
            selectMap.clear();
        }
    }

    private void notifyTotalNum(int size) {
        if (totalNumListener != null) {
            totalNumListener.onTotalNumChange(size);
        }
    }

}
