/*
 * Backs a sectioned city picker. Up to two header rows come first, recent cities and then popular
 * cities, each showing a grid of city cells. They are followed by one row per city from the list
 * given to the constructor, sorted with FastScrollComparator and labelled by a
 * FastScrollSectionList. getCount, getItem and getItemViewType share one position mapping, which
 * shifts city indexes by the number of non-empty header lists. setHideSections(true) drops the
 * headers and labels, so positions map straight into the city list. Taps on a city row or a grid
 * cell both reach the registered OnItemClickListener through notifyItemClick.
 */
package com.galmetra.bus.consumer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galmetra.bus.consumer.R;
import com.galmetra.bus.consumer.model.PageQuery;
import com.galmetra.bus.consumer.citydata.CityDataManager;
import com.galmetra.bus.consumer.widget.WarpContentGridView;
import com.galmetra.bus.consumer.widget.fastscrolllist.FastScrollComparator;
import com.galmetra.bus.consumer.widget.fastscrolllist.FastScrollSectionList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 *
 * 所有可用的城市列表
 *
 */
public class CityListAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Optional; when it is null, notifyItemClick ignores taps.
	 */
	private OnItemClickListener mItemClickListener;
	private LayoutInflater mInflater;

	/**
	 * City rows in FastScrollComparator order; indexed after any header rows.
	 */
	private List<PageQuery> mCities;
	/**
	 * When true, header rows are left out of the count and the position mapping, and section
	 * labels are hidden.
	 */
	private boolean mHideSections;
	private FastScrollSectionList mSectionList;

    /**
     * Each of these two lists yields one header row only when it is non-empty; both are read once
     * in the constructor from CityDataManager.
     */
    private List<PageQuery> mHotCities;
    private List<PageQuery> mPreviousCities;
    /**
     * Must cover the type values 0 to 2 below, because the list widget requires getItemViewType to
     * return a value under this count.
     */
    private static final int CITY_VIEW_TYPE_COUNT = 3;
    private static final int TYPE_PREVIOUS_CITY = 0;
    private static final int TYPE_HOT_CITY = 1;
    private static final int TYPE_CITY_ITEM = 2;

    public CityListAdapter(Context context, List<PageQuery> cities) {
		mHideSections = false;
		mSectionList = null;
        mCities = new ArrayList<PageQuery>();
        mHotCities = new ArrayList<PageQuery>();
        mPreviousCities = new ArrayList<PageQuery>();
		 this.mContext = context;
        this.mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mHotCities = CityDataManager.getInstance().getPopularCities(mContext);
        mPreviousCities = CityDataManager.getInstance().getRecentCities(mContext);
        // Sorts the caller's list in place before keeping it, so section starts computed from it
        // line up with the order the rows are shown in.
        Collections.sort(cities, new FastScrollComparator());
        this.mCities = cities;
        // The section list is built from the sorted list and is told whether a recent-cities
        // header exists; setCities and setHideSections leave it unchanged.
        setSectionList(new FastScrollSectionList(cities, mPreviousCities.size() > 0, true));
    }

    //点击监听
	public void setItemClickListener(OnItemClickListener itemClickListener) {
		this.mItemClickListener = itemClickListener;
	}

	/**
	 * Looks up the label view by id; findViewById returns null if the given view has none.
	 */
	public TextView findSectionText(View view) {
        return ((TextView) (view.findViewById(R.id.sectionTextView)));
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        // The type decides both which layout is inflated and how the row is bound. A recycled
        // convertView is only handed back for a position of the same type, so a grid row never
        // receives a city-row view.
        int cell = getItemViewType(position);
        if(convertView == null) {
            convertView = createView(parent, position, cell);
        }
		bindView(convertView, position, cell);
		return convertView;
	}

	//数据绑定
    private void bindView(View convertView, final int position, int cell) {
        // Only the views of the inflated layout are set in the holder: cityName for city rows and
        // cityGrid for header rows.
        CityViewHolder cityViewHolder = (CityViewHolder)convertView.getTag();
        if(mHideSections) {
            cityViewHolder.sectionText.setVisibility(View.GONE);
            if(cell == 1 || cell == 0) {
                cityViewHolder.cityGrid.setVisibility(View.GONE);
                return;
            }
        }
        if(cell == TYPE_CITY_ITEM) {
            final PageQuery pageQuery = (PageQuery)getItem(position);
            cityViewHolder.cityName.setText(pageQuery.getSearchText());
            cityViewHolder.cityName.setTag(pageQuery);
            // The PageQuery is carried on the view tag, so the listener reports the item shown now
            // and passes its getPageSize() value as the city id.
            cityViewHolder.cityName.setOnClickListener(
                new android.view.View.OnClickListener() {
                public void onClick(View v) {
                    PageQuery pageQuery = (PageQuery)v.getTag();
                    notifyItemClick(v, pageQuery.getPageSize());
                }
            });
            if(!mHideSections) {
                // position is the adapter position, header rows included. Only the first city of a
                // section shows its label; the others hide it, so a recycled view does not keep an
                // old label.
                if(mSectionList.isSectionStart(position)) {
                    String parts = mSectionList.getSectionLabel(pageQuery.getCategory());
                    cityViewHolder.sectionText.setText(parts);
                    cityViewHolder.sectionText.setVisibility(View.VISIBLE);
                } else {
                    cityViewHolder.sectionText.setVisibility(View.GONE);
                }
            }
        } else
        if(cell == TYPE_HOT_CITY || cell == TYPE_PREVIOUS_CITY) {
            CityGridAdapter gridAdapter;
            // A new grid adapter is made on every bind and reads the shared popular or recent list
            // directly.
            if(cell == TYPE_HOT_CITY) {
                cityViewHolder.sectionText.setText(mContext.getResources().getString(R.string.hot_city));
                gridAdapter = new CityGridAdapter(mHotCities);
            } else {
                cityViewHolder.sectionText.setText(mContext.getResources().getString(R.string.previous_city));
                gridAdapter = new CityGridAdapter(mPreviousCities);
            }
            cityViewHolder.cityGrid.setAdapter(gridAdapter);
        }
    }

    //构造view
    private View createView(ViewGroup parent, int position, int cell) {
        View convertView;
        CityViewHolder cityViewHolder = new CityViewHolder();
        if(cell == TYPE_CITY_ITEM) {
            convertView = mInflater.inflate(R.layout.city_list_item, parent, false);
            cityViewHolder.sectionText = (TextView)convertView.findViewById(R.id.sectionTextView);
            cityViewHolder.cityName = (TextView)convertView.findViewById(R.id.cityName);
        } else {
            convertView = mInflater.inflate(R.layout.city_list_item_gridview, parent, false);
            cityViewHolder.sectionText = (TextView)convertView.findViewById(R.id.sectionTextView);
            cityViewHolder.cityGrid = (WarpContentGridView)convertView.findViewById(R.id.city_list_gridView);
        }
        convertView.setTag(cityViewHolder);
        return convertView;
    }

    //externalize mcitieslist
    public void setCities(List<PageQuery> cities) {
		// Replaces the list reference only; no sorting and no change notification happen here.
		mCities = cities;
	}
	//splits mark
	public boolean isHideSections() {
		return mHideSections;
	}
	public void setHideSections(boolean mHideSections) {
		// Changes the count and the position mapping; the change shows once the list widget reads
		// the adapter again.
		this.mHideSections = mHideSections;
	}
	//singleSection
	public FastScrollSectionList getSectionList() {
		return mSectionList;
	}

	public void setSectionList(FastScrollSectionList mSectionList) {
		this.mSectionList = mSectionList;
	}
	
    @Override
	public int getCount() {
        // Example: 30 cities, 4 recent and 8 popular, with sections shown, give 32 rows. With
        // sections hidden, or with both header lists empty, the count is 30.
        int count = mCities.size();
        if(!mHideSections) {
            if(mHotCities.size() > 0) count++;
            if(mPreviousCities.size() > 0) count++;
        }
        return count;
	}

	@Override
	public Object getItem(int position) {
        // Uses the same mapping as getItemViewType, and returns a whole List rather than a
        // PageQuery for header rows. Example: with both lists non-empty, position 2 gives
        // mCities.get(0). With only popular cities, position 0 gives the popular list and position
        // 1 gives mCities.get(0).
        if(mHideSections)
        {
        	return mCities.get(position);
        } else
        if(mPreviousCities.size() > 0 && position == 0) {
            return mPreviousCities;	//previouscitys
        } else
        if(mHotCities.size() > 0 && position == (mPreviousCities.size() <= 0 ? 0 : 1)) {
            return mHotCities;	//hot
        } else {
            // Subtracts one for each non-empty header list.
            int index = position - (mPreviousCities.size() <= 0 ? 0 : 1) - (mHotCities.size() <= 0 ? 0 : 1);
            return mCities.get(index);
        }
    }

    @Override
	public long getItemId(int position) {
		// Positions double as ids, so an id follows the row slot and not the city.
		return position;
	}


    @Override
    public int getItemViewType(int position) {
        if(!mHideSections) {
            if(mPreviousCities.size() > 0 && position == 0) {
                return TYPE_PREVIOUS_CITY;
            }
            // The popular header sits at 0 when there are no recent cities, and at 1 otherwise.
            if(mHotCities.size() > 0 && position == (mPreviousCities.size() <= 0 ? 0 : 1)) {
                return TYPE_HOT_CITY;
            }
        }
        return TYPE_CITY_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        return CITY_VIEW_TYPE_COUNT;
    }

	//提醒变化
	private void notifyItemClick(View v, int cityId) {
		// Taps on city rows and on grid cells both end here.
		if (mItemClickListener != null) {
			mItemClickListener.onItemClick(v, cityId);
		}

	}

	public interface OnItemClickListener {
		public void onItemClick(View view, int cityId);
	}

    /**
     * Binds the cells of a header row's grid to one of the shared city lists.
     */
    private class CityGridAdapter extends BaseAdapter {
        private List<PageQuery> mCities;

        public CityGridAdapter(List<PageQuery> cities) {
            mCities = new ArrayList<PageQuery>();
            mCities = cities;
        }

        public int getCount() {
            return mCities.size();
        }

        public Object getItem(int i) {
            return mCities.get(i);
        }

        public long getItemId(int i) {
            return i;
        }

        public View getView(int i, View view, ViewGroup viewgroup) {
            // Reuses the cell view when one is given; text, tag and listener are reset every time,
            // so a recycled cell shows and reports the current city.
            if(view == null)
                view = mInflater.inflate(R.layout.city_list_gridview_item, viewgroup, false);
            TextView itemText = (TextView)view.findViewById(R.id.itemText);
            itemText.setText(mCities.get(i).getSearchText());
            itemText.setTag(mCities.get(i));
            itemText.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(View view) {
                    PageQuery pageQuery = (PageQuery)view.getTag();
                    notifyItemClick(view, pageQuery.getPageSize());
                }
            });
            return view;
        }
    }

    /**
     * Cached on each row's tag by createView; fields that don't belong to the inflated layout stay
     * null.
     */
    private class CityViewHolder {
        WarpContentGridView cityGrid;
        TextView cityName;
        TextView sectionText;

        private CityViewHolder() {
        }
    }
}
