/*
 * Lists tour routes from a JSON array in the "tourInfo" extra under the "moreTitle" extra, and
 * opens a tapped route's web page in WebViewActivity. loadTourLines parses the array into
 * tourLines and hands that same list to the adapter, so list positions index tourLines directly.
 * The page URL includes the user's uid only when the user is logged in.
 */
package com.galmetra.bus.consumer.ui.tour;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galmetra.bus.consumer.BusApplication;
import com.galmetra.bus.consumer.R;
import com.galmetra.bus.consumer.adapter.TourListAdapter;
import com.galmetra.bus.consumer.androidquery.AQuery;
import com.galmetra.bus.consumer.common.WebViewActivity;
import com.galmetra.bus.consumer.model.TourismRoute;
import com.galmetra.bus.consumer.ui.BusgeBusBaseActivity;
import com.galmetra.bus.consumer.cache.UserProfile;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/** 线路详情*/
public class TourLineDetailActivity extends BusgeBusBaseActivity implements View.OnClickListener {
	private String title,tourInfo;
	private Context context;
	private AQuery aq;
	private ListView listView;
	private TourListAdapter tourAdapter;
	/**
	 * Starts empty. If the extra cannot be parsed it stays empty and the list shows nothing.
	 */
	private List<TourismRoute> tourLines = new ArrayList<TourismRoute>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tour_line_detail);
		BusApplication.getInstance().registerActivity(this);
		context=this;
		aq=new AQuery(this);
		initViews();
		title = getIntent().getStringExtra("moreTitle");
		tourInfo = getIntent().getStringExtra("tourInfo");
		// This second call runs after title is read, so the title view shows the extra. It also
		// gives listView a new adapter, which loadTourLines then fills.
		initViews();
		loadTourLines();
		bindListeners();
	}
	
	private void initViews(){
		aq.id(R.id.title).text(title);
		listView = (ListView) findViewById(R.id.line_tour_detail);
		tourAdapter = new TourListAdapter(context);
		listView.setAdapter(tourAdapter);
		
	}
	private void bindListeners(){
		aq.id(R.id.back).clicked(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(context,WebViewActivity.class);
				String tourId = tourLines.get(position).getTourismRouteId();
				String links = tourLines.get(position).getWebLink();
				String web_url = "?tourismRouteId="+tourId+"&uuid="+UserProfile.getInstance().getUid();
				String webLink = "?tourismRouteId="+tourId;
				String weburl = ""; 
				if(!UserProfile.getInstance().isLogin()){
					if(links.startsWith("http://") || links.startsWith("https://")){
						weburl =  links+webLink;
					}else{
						weburl = "http://"+links+webLink;
					}
				}else{
					if(links.startsWith("http://") || links.startsWith("https://")){
						weburl =  links+web_url;
					}else{
						weburl = "http://"+links+web_url;
					}
				}
				intent.putExtra("isShare", "1");
				intent.putExtra("web_url", weburl); 
				intent.putExtra("web_activity_title", tourLines.get(position).getTitle());
				startActivity(intent);
			}
		});
	}
	
	/** 加载数据*/
	@SuppressLint("NewApi")
	private void loadTourLines(){
		try {
			// A JSONException is only printed, and tourLines and the adapter stay unchanged.
			tourLines=TourismRoute.parseList(new JSONArray(tourInfo));
			tourAdapter.setTours(tourLines);
			tourAdapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		default:
			break;
		}
		
	}
}
