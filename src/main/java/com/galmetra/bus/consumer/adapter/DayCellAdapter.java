/*
 * Renders a simpler grid of day cells from the same kind of BookingOptions records. Each bind
 * first resets the cell to a white background, hides the status text and writes the quantity as
 * the day number. Optional records then get black text and a visible month-ticket icon.
 * Non-optional records hide the icon, and their text turns grey or black depending on how the
 * record's label date compares with selectedDate. updateTicketCount and getTicketedDays act on the
 * records list and on selectedPosition.
 */
package com.galmetra.bus.consumer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmetra.bus.consumer.R;
import com.galmetra.bus.consumer.model.BookingOptions;
import com.galmetra.bus.consumer.util.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class DayCellAdapter extends BaseListAdapter {
	
	private Context context;
	
	private Calendar calendar = Calendar.getInstance();
			
	private int today;
	
	/**
	 * -1 means no cell is selected, and updateTicketCount then does nothing.
	 */
	private int selectedPosition = -1;// 选中的位置
	
	private ArrayList<BookingOptions> records;

	// 不同日期的颜色
	private int grayColor;
	private int blackColor;
	private int whiteColor;
	
	/**
	 * Parsed for every non-optional cell, so it must be set before such cells bind.
	 */
	private String selectedDate;
	
	private Calendar cellCalendar;
	private Calendar compareCalendar;
	public DayCellAdapter(Context context) {
		super(context);
		this.context = context;
		today = calendar.get(Calendar.DAY_OF_MONTH);
		initColors();
	}

	private void initColors() {
		blackColor = context.getResources().getColor(R.color.common_black_text);
		grayColor = context.getResources().getColor(R.color.line_date_gray);
		whiteColor = context.getResources().getColor(R.color.white);
	}
	
	public void setRecords(
			ArrayList<BookingOptions> bookingOptions) {
		this.records = bookingOptions;
	}
	
	public void setSelectedPosition(int selectedPosition){
		this.selectedPosition = selectedPosition;
	}
	

	public String getSelectedDate() {
		return selectedDate;
	}

	public void setSelectedDate(String selectedDate) {
		this.selectedDate = selectedDate;
	}

	/**
	 * Writes the count only for a position inside records, then asks the grid to redraw.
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
	 * Returns a new list of the shared record objects whose limit is above 0.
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
		ImageView monthTicketHas;
	}

	@Override
	public void bindView(View view, int position) {
		ViewHolder holder = (ViewHolder) view.getTag();
		// 获得单元格对象
		cellCalendar = Calendar.getInstance();
		compareCalendar = Calendar.getInstance();
		BookingOptions ticketCountRecord = records.get(position);

		// 获得日期
		int dateNumber = ticketCountRecord.getQuantity();
		// The reset runs for every cell, so a recycled view never keeps the colour or status
		// visibility of the row it showed before.
		view.setBackgroundColor(context.getResources().getColor(R.color.white));
		holder.ticketStatus.setVisibility(View.GONE);
		holder.dateText.setText(dateNumber+"");
		
		if (records.get(position).getOptionalFlag()) {
			holder.dateText.setTextColor(blackColor);
			holder.monthTicketHas.setVisibility(View.VISIBLE);
		} else { // 不可选择 不可点击改变状态
			// Grey is set first; the comparison below can change it back to black.
			holder.dateText.setTextColor(grayColor);
			holder.monthTicketHas.setVisibility(View.GONE);
			// 该日期需要被置灰
			Date currentDate = DateUtils.parseDate(selectedDate);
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
			
			// The text turns black only when compareDates returns -1 or 0 and the record's year
			// and month are both no later than the selected date's; any other result leaves it
			// grey.
			if(!(DateUtils.compareDates(currentDate, compareDate) == -1 || DateUtils.compareDates(currentDate, compareDate) == 0)){
				holder.dateText.setTextColor(grayColor);
			}else{
				if(compareCalendar_year > calendar_year) {
					holder.dateText.setTextColor(grayColor);
				}else if(compareCalendar_month > calendar_month){
					holder.dateText.setTextColor(grayColor);
				}else{
					holder.dateText.setTextColor(blackColor);
					holder.dateText.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	@Override
	public View createView(ViewGroup parent) {
		LayoutInflater inflater = getInflater();
		// Looks up the day text, the month-ticket icon and the status text once per inflated row
		// and stores them in the tag for bindView.
		View convertView = inflater.inflate(
				R.layout.line_date_gridview_item, parent, false);
		ViewHolder holder = new ViewHolder();
		holder.dateText = (TextView) convertView.findViewById(R.id.line_date_text);
		holder.monthTicketHas = (ImageView) convertView.findViewById(R.id.month_ticket_has);
		holder.ticketStatus = (TextView) convertView.findViewById(R.id.ticketStatus);
		convertView.setTag(holder);
		return convertView;
	}

	@Override
	public int getCount() {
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
