package com.galmetra.bus.consumer.adapter;

import android.content.Context;
import android.content.Intent;

import com.galmetra.bus.consumer.ui.line.CheckTicketActivity;

import java.util.List;

/**
 * The e-ticket rows: TicketAdapter's ticket rows (type 1 = current tickets), started with the given
 * tickets (null for none). A row's check button opens the boarding check of that ticket, as in the
 * trips list.
 */
public class DigitalTicketAdapter extends TicketAdapter {

	@SuppressWarnings("unchecked")
	public DigitalTicketAdapter(final Context context, List tickets, int type) {
		super(context, type);
		replaceTickets(tickets);
		setOnTicketClickListener(new OnTicketClickListener() {
			@Override
			public void onTicketClick(String ticketId) {
				Intent intent = new Intent(context, CheckTicketActivity.class);
				intent.putExtra("ticketId", ticketId);
				context.startActivity(intent);
			}
		});
	}
}
