/*
 * Shows commute-sharing requests as rows of submit time, company address, work and home times,
 * contact name, phone and head count. getView inflates a row only when no recycled row is given
 * and caches its text views in an EnterpriseViewHolder tag. bindView then fills them from the
 * CommuteShare at that position. The list can be replaced, appended to or shortened from outside;
 * none of these calls notify the list widget, so callers must do that.
 */
package com.galmetra.bus.consumer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galmetra.bus.consumer.R;
import com.galmetra.bus.consumer.model.CommuteShare;

import java.util.ArrayList;
import java.util.List;

public class EnterpriseAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context mContext;
	/**
	 * setEnterprises and replaceEnterprises keep the caller's list itself, so a later
	 * addEnterprises or removeEnterprise changes that same list.
	 */
	private List<CommuteShare> mEnterprises;


	public EnterpriseAdapter(Context context) {
		this.mEnterprises = new ArrayList<CommuteShare>();
		this.mContext = context;
        this.mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

	public void setEnterprises(List<CommuteShare> mEnterprises) {
		this.mEnterprises = mEnterprises;
	}

	/**
	 * Appends after the current rows; if the list held is unmodifiable, addAll throws.
	 */
	public void addEnterprises(List<CommuteShare> subEnterprises) {
		this.mEnterprises.addAll(subEnterprises);
	}

	@Override
	public int getCount() {
		return mEnterprises.size();
	}

	@Override
	public Object getItem(int position) {
		return getEnterprise(position);
	}

	public CommuteShare getEnterprise(int position) {
		return mEnterprises.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public LayoutInflater getInflater() {
		return mInflater;
	}

	public void setInflater(LayoutInflater mInflater) {
		this.mInflater = mInflater;
	}

	public List<CommuteShare> getEnterprises() {
		return mEnterprises;
	}

	public void replaceEnterprises(List<CommuteShare> enterprises) {
		this.mEnterprises = enterprises;

	}

	/**
	 * Later rows shift down one position; an index outside the list throws.
	 */
	public void removeEnterprise(int position) {
		this.mEnterprises.remove(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = createView(parent);
		}
		bindView(convertView, position);
		return convertView;
	}

	private void bindView(View convertView, int position) {
		EnterpriseViewHolder mEnterpriseViewHolder = (EnterpriseViewHolder)convertView.getTag();
		final CommuteShare commuteShare = mEnterprises.get(position);
		mEnterpriseViewHolder.submitTimeText.setText(commuteShare.getCreateTime());
		mEnterpriseViewHolder.companyAddressText.setText(commuteShare.getCompanyAddress());
		mEnterpriseViewHolder.workTimeText.setText(commuteShare.getWorkTime());
		mEnterpriseViewHolder.offWorkTimeText.setText(commuteShare.getHomeTime());
		// A phone number of exactly "xxx" is shown as an empty field; any other value, null
		// included, goes to setText as it is.
		if("xxx".equals(commuteShare.getPhoneNumber())) {
			mEnterpriseViewHolder.contactPhoneText.setText("");
		} else {
			mEnterpriseViewHolder.contactPhoneText.setText(commuteShare.getPhoneNumber());
		}
		mEnterpriseViewHolder.peopleNumText.setText(commuteShare.getPeopleNumber());
		mEnterpriseViewHolder.contactPeopleText.setText(commuteShare.getContacts());

	}

	/**
	 * Inflated with the parent for its layout params but not attached; the list widget attaches
	 * it.
	 */
	private View createView(ViewGroup parent) {
		View convertView = mInflater.inflate(R.layout.view_enterprise, parent, false);
		EnterpriseViewHolder mEnterpriseViewHolder = new EnterpriseViewHolder();
		mEnterpriseViewHolder.submitTimeText = (TextView)convertView.findViewById(R.id.submit_time);
		mEnterpriseViewHolder.companyAddressText = (TextView)convertView.findViewById(R.id.company_address);
		mEnterpriseViewHolder.workTimeText = (TextView)convertView.findViewById(R.id.work_time);
		mEnterpriseViewHolder.offWorkTimeText = (TextView)convertView.findViewById(R.id.off_work_time);
		mEnterpriseViewHolder.contactPeopleText = (TextView)convertView.findViewById(R.id.contact_people);
		mEnterpriseViewHolder.contactPhoneText = (TextView)convertView.findViewById(R.id.contact_phone);
		mEnterpriseViewHolder.peopleNumText = (TextView)convertView.findViewById(R.id.people_num);
		convertView.setTag(mEnterpriseViewHolder);
		return convertView;
	}

	private class EnterpriseViewHolder {
		TextView submitTimeText;
		TextView companyAddressText;
		TextView workTimeText;
		TextView offWorkTimeText;
		TextView contactPeopleText;
		TextView contactPhoneText;
		TextView peopleNumText;
		private EnterpriseViewHolder() {
		}
	}
}
