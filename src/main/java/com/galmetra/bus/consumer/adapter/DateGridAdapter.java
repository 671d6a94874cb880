/*
 * Renders a grid of day cells from a list of BookingOptions records. Each cell shows the record's
 * quantity as its day number and a ticket-status word chosen from its max count. setRecords,
 * setSelectedDate and setMode must be called before the grid draws, because bindView reads them
 * directly. bindView colours each cell in successive passes, and a later pass overrides an earlier
 * one, so a record with a positive limit always ends orange. updateTicketCount writes a count into
 * the selected record and redraws, and getTicketedDays collects the records that have such a
 * count.
 */
package com.galmetra.bus.consumer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmetra.bus.consumer.R;
import com.galmetra.bus.consumer.model.BookingOptions;
import com.galmetra.bus.consumer.util.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DateGridAdapter extends BaseListAdapter {

	private Context context;
	private Calendar calendar = Calendar.getInstance();
			
	private int today;
	
	/**
	 * -1 means no cell is selected, and updateTicketCount then does nothing.
	 */
	private int selectedPosition = -1;// 选中的位置
	
	/**
	 * Only the presence of a record's rank as a key is checked in bindView; the Boolean values are
	 * never read.
	 */
	private Map<Integer, Boolean> selectedDates = new HashMap<Integer, Boolean>();

	private ArrayList<BookingOptions> records;

	// 不同日期的颜色
	private int orangeColor;
	private int lineGrayColor;
	private int blackColor;
	private int whiteColor;
	private int altOrangeColor;
	private int lightGrayColor;
			
	/**
	 * In mode 1, the optional cell whose label equals selectedDate is greyed and made non-optional
	 * during binding.
	 */
	private int mode = 0; // 0 can change 1 not changing
	
	/**
	 * Parsed by DateUtils.parseDate for non-optional cells and compared with labels in mode 1, so
	 * it must be set before either case binds.
	 */
	private String selectedDate;
	
	private boolean ticketFilter;
	
	/**
	 * Both calendars are recreated on each bindView and hold the selected date and the cell's date
	 * while that cell is compared.
	 */
	private Calendar cellCalendar;
	private Calendar compareCalendar;
	
	public DateGridAdapter(Context context) {
		super(context);
		this.context = context;
		today = calendar.get(Calendar.DAY_OF_MONTH);
		initColors();
	}

	private void initColors() {
		blackColor = context.getResources().getColor(R.color.common_black_text);
		lineGrayColor = context.getResources().getColor(R.color.line_date_gray);
		orangeColor = context.getResources().getColor(R.color.common_orange);
		whiteColor = context.getResources().getColor(R.color.white);
		altOrangeColor = context.getResources().getColor(R.color.common_orange);
		lightGrayColor = context.getResources().getColor(R.color.light_gray);
	}
	
	public void setMode(int mode){
		this.mode = mode;
	}

	public Map<Integer, Boolean> getSelectedDates() {
		return selectedDates;
	}

	public void setSelectedDates(Map<Integer, Boolean> selectedDates) {
		this.selectedDates = selectedDates;
	}

	public void setSelectedDate(String selectedDate) {
		this.selectedDate = selectedDate;
	}
	
	public void setRecords(
			ArrayList<BookingOptions> bookingOptions) {
		this.records = bookingOptions;
	}
	
	public void setSelectedPosition(int selectedPosition){
		this.selectedPosition = selectedPosition;
	}
	
	public void setTicketFilter(boolean ticketFilter){
		this.ticketFilter = ticketFilter;
	}
	
	/**
	 * The bounds check makes a call a no-op when nothing is selected or the position is past the
	 * end of records; otherwise the redraw makes the new count show, and a count above 0 turns the
	 * cell orange.
	 */
	public void updateTicketCount(int ticketCount) {
		if (selectedPosition >= 0 && selectedPosition < records.size()) {
			records.get(selectedPosition).setLimit(ticketCount);;
			notifyDataSetChanged();
		}
	}

	public int getTicketCount(int position) {
		return records.get(position).getLimit();
	}

	/**
	 * Builds a new list that shares the record objects; a limit of 0 or less is left out, so
	 * limits 0, 2 and -1 yield one entry.
	 */
	public List<BookingOptions> getTicketedDays() {
		List<BookingOptions> ticketedDays = new ArrayList<BookingOptions>();
		Iterator<BookingOptions> iterator = records.iterator();
		while (iterator.hasNext()) {
			BookingOptions next = iterator.next();
			if (next.getLimit() > 0) {
				ticketedDays.add(next);
			}
		}
		return ticketedDays;
	}

	private class ViewHolder {
		TextView dateText, ticketStatus;
		LinearLayout ticketLayout;
	}

	@Override
	public void bindView(View view, int position) {
		ViewHolder holder = (ViewHolder) view.getTag();
		
		cellCalendar = Calendar.getInstance();
		compareCalendar = Calendar.getInstance();
		BookingOptions ticketCountRecord = records.get(position);

		// The quantity field holds the number shown in the cell; it is written to the text at the
		// end of bindView.
		int dateNumber = ticketCountRecord.getQuantity();
		// 选中状态
		if(selectedPosition == position){
			view.setBackgroundColor(orangeColor);
			holder.dateText.setTextColor(whiteColor);
			holder.ticketStatus.setTextColor(whiteColor);
		}else if(ticketCountRecord.getLimit() > 0){
			view.setBackgroundColor(orangeColor);
			holder.dateText.setTextColor(whiteColor);
			holder.ticketStatus.setTextColor(whiteColor);
		}else {
			view.setBackgroundColor(whiteColor);
		}
		if (records.get(position).getOptionalFlag()) {
			holder.dateText.setVisibility(View.VISIBLE);
			holder.ticketStatus.setVisibility(View.VISIBLE);
			if(selectedPosition == position){
				holder.dateText.setTextColor(whiteColor);
			}else {
				holder.dateText.setTextColor(blackColor);
			}
			// Max count 1 to 5 gives "紧张" and 6 or more gives "有票"; -1 gives "停止售票"; 0 and other
			// negatives give "售罄".
			if (ticketCountRecord.getMaxCount() > 0 && ticketCountRecord.getMaxCount() <= 5) {
				holder.ticketStatus.setText("紧张");
			} else if (ticketCountRecord.getMaxCount() > 5) {
				holder.ticketStatus.setText("有票");
			}else if(ticketCountRecord.getMaxCount() == -1) {
				holder.ticketStatus.setText("停止售票");
			}else{
				holder.ticketStatus.setText("售罄");
			}
			Integer limit = ticketCountRecord.getLimit();
			
			// A limit of 0 or less resets the cell to white with black date text and orange status
			// text, undoing the orange from the first pass even for the selected position.
			if (limit <= 0) {
				view.setBackgroundColor(whiteColor);
				holder.dateText.setTextColor(blackColor);
				holder.ticketStatus.setTextColor(orangeColor);
			}
			
			// A rank held in selectedDates turns the cell orange again, overriding the limit reset
			// just above.
			if (selectedDates.containsKey(records.get(position).getRank())) {
				view.setBackgroundColor(orangeColor);
				holder.dateText.setTextColor(whiteColor);
				holder.ticketStatus.setTextColor(whiteColor);
			}
			
			if(mode == 1){
				String currentDateStr = ticketCountRecord.getLabel();
				// Clearing the optional flag changes the record itself, so every later bind of
				// this record takes the greyed non-optional branch.
				if(selectedDate.equals(currentDateStr)){
					// 背景置灰
					view.setBackgroundColor(lightGrayColor);
					holder.ticketStatus.setVisibility(View.INVISIBLE);
					ticketCountRecord.setOptionalFlag(false);
				}
				
			}
			
		} else { // 不可选择 不可点击改变状态
			
			// 背景置灰
			view.setBackgroundColor(lightGrayColor);
			
			// 该日期需要被置灰
			Date currentDate = DateUtils.parseDate(selectedDate);
			// Both the selected date string and the record's label are parsed the same way so the
			// two can be compared by date and by calendar fields.
			Date compareDate = DateUtils.parseDate(ticketCountRecord.getLabel());
			
			cellCalendar.setTime(currentDate);
			compareCalendar.setTime(compareDate);
			
			/* 判断日期的置灰*/
			// 当前日期
			int calendar_year = cellCalendar.get(Calendar.YEAR);
			// 被比较日期
			int compareCalendar_year = compareCalendar.get(Calendar.YEAR);
			
			int calendar_month = cellCalendar.get(Calendar.MONTH);
			int compareCalendar_month = compareCalendar.get(Calendar.MONTH);
			
			// The date text stays black only if compareDates returns -1 or 0 and neither the
			// cell's year nor its month is later than the selected one's; a cell one month after
			// the selected month is grey even when compareDates returns -1.
			if(!(DateUtils.compareDates(currentDate, compareDate) == -1 || DateUtils.compareDates(currentDate, compareDate) == 0)){
				holder.dateText.setTextColor(lineGrayColor);
			}else{
				if(compareCalendar_year > calendar_year) {
					holder.dateText.setTextColor(lineGrayColor);
				}else if(compareCalendar_month > calendar_month){
					holder.dateText.setTextColor(lineGrayColor);
				}else{
					holder.dateText.setTextColor(blackColor);
					holder.dateText.setVisibility(View.VISIBLE);
				}
				
			}
		}
		
		// 选中状态橙色
		if(records.get(position).getLimit() > 0){
			view.setBackgroundColor(orangeColor);
			holder.dateText.setTextColor(whiteColor);
			holder.ticketStatus.setTextColor(whiteColor);
		}
		
		holder.dateText.setText(String.valueOf(dateNumber));

	}

	@Override
	public View createView(ViewGroup parent) {
		// Each row's views are found once and kept in the tag, where bindView reads them back.
		LayoutInflater inflater = getInflater();
		View convertView = inflater.inflate(
				R.layout.line_date_gridview_item, parent, false);
		ViewHolder holder = new ViewHolder();
		holder.dateText = (TextView) convertView.findViewById(R.id.line_date_text);
		holder.ticketStatus = (TextView) convertView.findViewById(R.id.ticketStatus);
		holder.ticketLayout = (LinearLayout) convertView.findViewById(R.id.ticketLayout);
		convertView.setTag(holder);
		return convertView;
	}

	@Override
	public int getCount() {
		// records must be set before the adapter is attached, since its size is read here.
		return records.size();
	}

	@Override
	public Object getItem(int position) {
		return records.get(position);
	}

	@Override
	public long getItemId(int position) {
		return super.getItemId(position);
	}

}
