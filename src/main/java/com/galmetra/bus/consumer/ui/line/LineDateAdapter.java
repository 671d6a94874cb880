/*
 * Renders one grid cell per date key, styling it from the BookingOptions list that ticketMap holds
 * under that key. bindView folds each list into a mask and a selected flag, then uses them to pick
 * the background, the day-text colour and the status text. Callers must set dates and ticketMap
 * before the grid asks for its count or binds a cell, and must set currentDate whenever a list may
 * hold a non-optional option. createView stores a DateViewHolder in each view's tag, and bindView
 * reads it back from there.
 */
package com.galmetra.bus.consumer.ui.line;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmetra.bus.consumer.R;
import com.galmetra.bus.consumer.adapter.BaseListAdapter;
import com.galmetra.bus.consumer.model.BookingOptions;
import com.galmetra.bus.consumer.util.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class LineDateAdapter extends BaseListAdapter {
	private Context context;
	private ArrayList<String> dates;
	/**
	 * Keyed by the strings in dates; bindView reads element 0 of the list under each key, so every
	 * key needs a list with at least one option.
	 */
	private HashMap<String, ArrayList<BookingOptions>> ticketMap;
	private int todayDay;
	/**
	 * Compared with BookingOptions.getRank() in bindView, so it holds a rank value rather than a
	 * grid position.
	 */
	private int selectedDay;
	/**
	 * Parsed by DateUtils.parseDate in bindView as the reference date that labels of non-optional
	 * options are measured against.
	 */
	private String currentDate;
	
	private Calendar today = Calendar.getInstance();
	private Calendar ticketDate;
	private Calendar compareDate;
	
	private int colorBlack;
	private int colorGray;
	private int colorOrange;
	private int colorWhite;
	private int colorOrangeAlt;
	private int colorLightGray;
	
	public LineDateAdapter(Context context) {
		super(context);
		this.context = context;
		todayDay = today.get(Calendar.DAY_OF_MONTH);
		
		initColors();
	}
	
	public int getSelectedDay() {
		return selectedDay;
	}

	public void setSelectedDay(int selectedDay) {
		this.selectedDay = selectedDay;
	}

	public ArrayList<String> getDates() {
		return dates;
	}

	public void setDates(ArrayList<String> dates) {
		this.dates = dates;
	}

	public HashMap<String, ArrayList<BookingOptions>> getTicketMap() {
		return ticketMap;
	}

	public void setTicketMap(HashMap<String, ArrayList<BookingOptions>> ticketMap) {
		this.ticketMap = ticketMap;
	}

	/**
	 * Resolves the resource colours once, in the constructor, so bindView only assigns ints.
	 */
	private void initColors() {
		colorBlack = context.getResources().getColor(R.color.common_black_text);
		colorGray = context.getResources().getColor(R.color.line_date_gray);
		colorOrange = context.getResources().getColor(R.color.common_orange);
		colorWhite = context.getResources().getColor(R.color.white);
		colorOrangeAlt = context.getResources().getColor(R.color.common_orange);
		colorLightGray = context.getResources().getColor(R.color.light_gray);
	}

	@Override
	public View createView(ViewGroup parent) {
		LayoutInflater inflater = getInflater();
		// attachToRoot is false because the grid attaches the returned view itself.
		View view = inflater.inflate(R.layout.line_date_gridview_item, parent, false);
		DateViewHolder holder = new DateViewHolder();
		holder.dayText = (TextView) view.findViewById(R.id.line_date_text);
		holder.ticketStatusText = (TextView) view.findViewById(R.id.ticketStatus);
		holder.ticketLayout = (LinearLayout)view.findViewById(R.id.ticketLayout);
		// bindView casts the tag back to DateViewHolder, so it only works on views built here.
		view.setTag(holder);
		return view;
	}
	
	public void setCurrentDate(String currentDate) {
		this.currentDate = currentDate;
	}

	@Override
	public void bindView(View view, int position) {
		DateViewHolder holder = (DateViewHolder) view.getTag();
		
		ticketDate = Calendar.getInstance();
		compareDate = Calendar.getInstance();
		
		ArrayList<BookingOptions> list = ticketMap.get(dates.get(position));
		BookingOptions bookingOptions = list.get(0);
		
		// mask ends as 1 if no option is optional, 2 if some are optional but none has maxCount >
		// 0, and 3 if an optional one has maxCount > 0; selected becomes 1 when an optional
		// option's rank equals selectedDay.
		int mask = 1, selected = 0;
		holder.dayText.setTextColor(colorBlack);
		holder.ticketStatusText.setTextColor(context.getResources().getColor(R.color.common_orange_base));
		holder.dayText.setVisibility(View.VISIBLE);
		if(list.size() > 0){
			for (BookingOptions option : list) {
				if (option.getOptionalFlag()) {
					/*
					 * 日历：
					 * 灰色：过期或者不可选择
					 * 黑色：可选
					 * 橙色：已选择
					 */
					mask = mask == 3 ? 3 : 2;
					if(option.getMaxCount() > 0){
						mask = 3;
					}
					if (selectedDay == option.getRank()) {
						selected = 1;
					}
				} else {
					// A non-optional option greys the background, and its day-text colour comes
					// from comparing currentDate with the option's label.
					view.setBackgroundColor(colorLightGray);
					
					//显示过期时间
					Date date1 = DateUtils.parseDate(currentDate);
					Date date2 = DateUtils.parseDate(option.getLabel());
					
					ticketDate.setTime(date1);
					compareDate.setTime(date2);
					int year = ticketDate.get(Calendar.YEAR);
					int year2 = compareDate.get(Calendar.YEAR);
					
					int month = ticketDate.get(Calendar.MONTH);
					int month2 = compareDate.get(Calendar.MONTH);
					
					//比较周期日期是否超过当前日期
					if(DateUtils.compareDates(date1, date2) == -1 || DateUtils.compareDates(date1, date2) == 0){
						if(year2 > year){
							holder.dayText.setTextColor(colorGray);
						}else if(month2 > month){
							holder.dayText.setTextColor(colorGray);
						}else{
							holder.dayText.setTextColor(colorBlack);
							holder.dayText.setVisibility(View.VISIBLE);
						}
					}else{
						holder.dayText.setTextColor(colorGray);
					}
				}
			}
		}
		
		// Selection wins over the loop's colours: orange background with white text.
		if(selected == 1){
			view.setBackgroundColor(colorOrange);
			holder.dayText.setTextColor(colorWhite);
			holder.ticketStatusText.setTextColor(colorWhite);
		}
		
		holder.dayText.setVisibility(View.VISIBLE);
		// In both branches the background is reset to white and the status text is set. Mask 2
		// shows black day text with the orange status text 售罄, and mask 3 shows 有票.
		if(mask > 1){
			holder.dayText.setVisibility(View.VISIBLE);
			holder.ticketStatusText.setVisibility(View.VISIBLE);
			if(mask < 3){
				holder.dayText.setTextColor(colorBlack);
				view.setBackgroundColor(colorWhite);
				holder.ticketStatusText.setTextColor(colorOrange);
				holder.ticketStatusText.setText("售罄");
			}else {
				view.setBackgroundColor(colorWhite);
				holder.ticketStatusText.setText("有票");
			}
			
			// Selection is applied again because the branch above has just replaced the background
			// with white.
			if (selected == 1) {
				view.setBackgroundColor(colorOrange);
				holder.dayText.setTextColor(colorWhite);
				holder.ticketStatusText.setTextColor(colorWhite);
			}else{
				holder.dayText.setTextColor(colorBlack);
			}
		}
		
		// Mask 1 clears the status text and overrides any colour chosen in the loop with a fixed
		// opaque grey.
		if(mask == 1){
			holder.ticketStatusText.setText("");
			holder.dayText.setTextColor(0xFF808080);
		}
		
		// The cell's main text is the quantity of the list's first option.
		String quantityText = String.valueOf(bookingOptions.getQuantity());
		holder.dayText.setText(quantityText);
	}
	
	@Override
	public int getCount() {
		// Sized from dates, not from ticketMap.
		return dates.size();
	}

	@Override
	public Object getItem(int position) {
		return dates.get(position);
	}

	@Override
	public long getItemId(int position) {
		return super.getItemId(position);
	}
	
	/**
	 * Caches the views looked up in createView, so bindView does not repeat findViewById on each
	 * bind.
	 */
	private class DateViewHolder {
		TextView dayText;
		TextView ticketStatusText;
		LinearLayout ticketLayout;
	}
}
