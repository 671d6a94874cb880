/*
 * Lists companies with their icons and ends with a single referral row. Every row except the last
 * is read from dataList as a CompanyInfo, and the shared ImageLoader loads its icon
 * asynchronously.
 */
package com.galmetra.bus.consumer.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galmetra.bus.consumer.BusApplication;
import com.galmetra.bus.consumer.R;
import com.galmetra.bus.consumer.model.CompanyInfo;
import com.galmetra.bus.consumer.model.EmptyModel;
import com.galmetra.bus.consumer.util.ViewFinder;

import java.util.List;

public class ParkListAdapter<T extends EmptyModel>
		extends
			ContextListBaseAdapter
{
	/**
	 * The same drawable serves as both the loading and the failure placeholder; images are cached
	 * in memory and on disk, scaled exactly to the view and decoded as RGB_565.
	 */
	DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.search_park)
			.showImageOnFail(R.drawable.search_park)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.imageScaleType(ImageScaleType.EXACTLY)
			.bitmapConfig(Bitmap.Config.RGB_565).build();
	public ParkListAdapter(Context ctx, List list)
	{
		super(ctx, list);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// the last row is the referral entry
		if(position == dataList.size() -1)
		{
			// A new view is inflated on every call and convertView is never reused, so a referral
			// row is never recycled as a company row, or the reverse.
			convertView = View.inflate(context, R.layout.item_search_park_referral, null);
		}else{
			CompanyInfo companyInfo = (CompanyInfo) dataList.get(position);
			 convertView = View.inflate(context, R.layout.item_search_park, null);
			
			final ImageView iv = (ImageView) ViewFinder.getCachedView(convertView,
					R.id.ivIcon);
			if (displayOptions != null&&iv!=null) {
				// The URL is baseUrl followed by the picture name minus its first three
				// characters; a name shorter than three characters makes substring throw.
				ImageLoader.getInstance().displayImage(
						
						BusApplication.baseUrl+companyInfo.getPicName().substring(3),
						iv, displayOptions);
		}}
		return convertView;
	}

	
}
