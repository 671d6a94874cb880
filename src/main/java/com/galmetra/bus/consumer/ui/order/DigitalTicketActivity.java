/*
 * Pull-to-refresh list of the user's digital tickets. onCreate shows the loading state and
 * requests page 1 through ConsumerApi, and both pull-to-refresh and pull-to-load-more request page
 * 1 again. finishRefresh stops both list indicators, stamps the refresh time and decides whether
 * load-more stays enabled. The error and empty layouts both retry through
 * TicketRetryClickListener.
 */
package com.galmetra.bus.consumer.ui.order;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.query.ViewHelper;
import com.galmetra.bus.consumer.R;
import com.galmetra.bus.consumer.adapter.DigitalTicketAdapter;
import com.galmetra.bus.consumer.api.ConsumerApi;
import com.galmetra.bus.consumer.ui.BusgeRefreshBaseActivity;
import com.galmetra.bus.consumer.util.AppHelper;
import com.galmetra.bus.consumer.widget.pulltorefresh.RYListView;

import java.util.List;

/**
 * 电子票Activity
 */
@SuppressLint("HandlerLeak")
public class DigitalTicketActivity extends BusgeRefreshBaseActivity implements RYListView.RefreshListener{
	Context context;
	private RYListView ticketListView;
	private ViewHelper finder;
	/**
	 * Not assigned in this class. The adapter receives whatever reference is held here when
	 * initViews runs, and updatePullLoadEnable reads its size.
	 */
	List tickets;
	DigitalTicketAdapter ticketAdapter;
	
	Handler handler = new TicketHandler2(this);
	
	private void loadTickets(int pageNum) {
		ConsumerApi.getDigitalTickets(pageNum,new TicketsCallback(this));
	}
	
	private void initViews() {
		finder.find(R.id.tv_title).text(getString(R.string.digital_ticket));
		finder.find(R.id.tv_left).visibility(android.view.View.VISIBLE);
		// bindViews runs before getEmptyLayout is used for the list's empty view.
		bindViews();
		ticketListView = (RYListView)findViewById(R.id.ticket);
		ticketListView.setEmptyView(getEmptyLayout());
		ticketListView.setPullRefreshEnable(true);
		// Load-more starts disabled, and in this class only updatePullLoadEnable turns it on.
		ticketListView.setPullLoadEnable(false);
		ticketListView.setRYListViewListener(this);
		ticketListView.setRefreshTime(AppHelper.getCurrentDateTime());
		ticketAdapter = new DigitalTicketAdapter(context, tickets,1);
		ticketListView.setAdapter(ticketAdapter);
	}
	
	private void initListeners() {
		finder.find(R.id.layout_left).clicked(new BackClickListener(this));
		getErrorLayout().setOnClickListener(new TicketRetryClickListener(this));
		getEmptyLayout().setOnClickListener(new TicketRetryClickListener(this));
		ticketListView.setOnItemClickListener(new TicketItemClickListener(this));
	}

	private void updatePullLoadEnable(){
		int adapterCount = ticketAdapter.getCount();
		// Load-more is enabled only when the adapter shows some rows but fewer than tickets holds:
		// 10 shown of 15 enables it, while 0 of 15 or 15 of 15 disables it.
		if((adapterCount > 0) && (adapterCount < tickets.size())){
			ticketListView.setPullLoadEnable(true);
		}else{
			ticketListView.setPullLoadEnable(false);
		}
	}
	
	final void finishRefresh() {
		ticketListView.stopRefresh();
		ticketListView.stopLoadMore();
		ticketListView.setRefreshTime(AppHelper.getCurrentDateTime());
		updatePullLoadEnable();
	}

	@Override
	public void onRefresh() {
		// markInitialized comes from the base class and is called before every reload.
		markInitialized();
		loadTickets(1);
	}

	@Override
	public void onLoadMore() {
		markInitialized();
		loadTickets(1);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_digital_ticket);
		context = this;
		finder = new ViewHelper(this);
		initViews();
		initListeners();
		showLoading(true);
		loadTickets(1);
	}
}
