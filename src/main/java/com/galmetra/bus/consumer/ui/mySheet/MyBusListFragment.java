/*
 * Shows the ticket list of type 2 through the list, adapter and loading helpers inherited from
 * TakeBusTicketFragment, and adds its own tap and retry listeners once the activity is created. A
 * tapped ticket opens RefundProcessActivity when its refund status is 1 and otherwise opens
 * CommentAndShareNewActivity. A result code of 2 from any started activity marks the returned
 * ticket as updated in the adapter.
 */
package com.galmetra.bus.consumer.ui.mySheet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.galmetra.bus.consumer.ui.TakeBusTicketFragment;
import com.galmetra.bus.consumer.ui.enterpriseBus.RefundProcessActivity;
import com.galmetra.bus.consumer.ui.line.CommentAndShareNewActivity;

public class MyBusListFragment extends TakeBusTicketFragment {
	
	private Activity hostActivity;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.hostActivity = activity;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set in onCreate, before onCreateView and onActivityCreated run; the retry listeners
		// below also request type 2.
		setTicketType(2);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Bound after the parent's onActivityCreated, so these item and click listeners replace
		// any the parent set on the same views.
		bindListeners();
	}

	private void bindListeners(){
		getTicketList().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// List position p maps to adapter entry p-1. Refund status 1 passes on only the
				// status; any other status sends the ticket's details to the comment screen.
				if(getAdapter().getTicket(position-1).getRefundStatus() == 1){
					Intent intent =new Intent(hostActivity, RefundProcessActivity.class);
					intent.putExtra("refundStatus", getAdapter().getTicket(position - 1).getRefundStatus());
					startActivity(intent);
				} else {
					Intent intent = new Intent(hostActivity, CommentAndShareNewActivity.class);
					intent.putExtra("locationName", getAdapter().getTicket(position - 1).getLocationName());
					intent.putExtra("totalTime", getAdapter().getTicket(position - 1).getTotalTime());
					intent.putExtra("totalDistance", getAdapter().getTicket(position - 1).getTotalDistance());
					intent.putExtra("routeName", getAdapter().getTicket(position - 1).getRouteName());
					intent.putExtra("buyTime", getAdapter().getTicket(position - 1).getBuyTime());
					intent.putExtra("takeBusTime",getAdapter().getTicket(position - 1).getTakeBusTime());
					intent.putExtra("classTime", getAdapter().getTicket(position - 1).getClassTime());
					intent.putExtra("plateNum",getAdapter().getTicket(position - 1).getPlateNum());
					intent.putExtra("ticketPrice", getAdapter().getTicket(position - 1).getTicketPrice());
					intent.putExtra("routeMessage", getAdapter().getTicket(position - 1).getRouteMessage());
					intent.putExtra("buyType", getAdapter().getTicket(position - 1).getBuyType());
					// The key is spelled tricketNum, and the receiving screen must read that exact
					// key.
					intent.putExtra("tricketNum",getAdapter().getTicket(position - 1).getTicketNum());
					intent.putExtra("ticketId", getAdapter().getTicket(position - 1).getTicketId());
					intent.putExtra("shiftId", getAdapter().getTicket(position - 1).getShiftId());
					intent.putExtra("routeId", getAdapter().getTicket(position - 1).getRouteId());
					intent.putExtra("ticketType", getAdapter().getTicket(position - 1).getTicketType());
					intent.putExtra("commentStatus", getAdapter().getTicket(position - 1).getCommentStatus());
					if(getAdapter().getTicket(position - 1).getBusType() == 4){
						intent.putExtra("isCompany", 1);//企业班车
					} else {
						intent.putExtra("isCompany", 0);//普通线路
					}
					// Request code 5 is not checked in onActivityResult; only the result code is.
					startActivityForResult(intent,5);
				}
			}
		});
		getRefreshView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Both retry targets show the loading layout, start the refresh state, then
				// request type 2 tickets.
				showLoading(true);
				startRefreshing();
				loadTickets(2);
			}
		});
		getEmptyLayout().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showLoading(true);
				startRefreshing();
				loadTickets(2);
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any returned result code 2 calls updateTicket with the ticketId extra, so the result
		// Intent must carry that extra.
		if(resultCode == 2){
			String ticketId = data.getExtras().getString("ticketId");
			getAdapter().updateTicket(ticketId);
			getAdapter().notifyDataSetChanged();
		}
	}
}
