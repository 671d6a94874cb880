package com.galmetra.bus.consumer.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galmetra.bus.consumer.R;
import com.galmetra.bus.consumer.model.TicketInfo;
import com.galmetra.bus.consumer.ui.TakeBusTicketFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the "my tickets" lists. Type 1 is the tickets still to ride: a row offers the ticket
 * check, which goes to the OnTicketClickListener with the ticket id. Type 2 is the history: a
 * row offers delete, which asks the TakeBusTicketFragment showing this adapter to confirm and
 * delete that ticket. Indices here are adapter indices; the list's header row makes the list
 * position one higher.
 */
public class TicketAdapter extends BaseListAdapter {

	/**
	 * Called with the ticket id when the check button of a row is tapped.
	 */
	public interface OnTicketClickListener {
		void onTicketClick(String ticketId);
	}

	private int type;
	private List<TicketInfo> tickets = new ArrayList<TicketInfo>();
	private OnTicketClickListener onTicketClickListener;

	public TicketAdapter(Context context, int type) {
		super(context);
		this.type = type;
	}

	public void setOnTicketClickListener(OnTicketClickListener listener) {
		this.onTicketClickListener = listener;
	}

	/**
	 * Replaces all rows with a copy of the given page.
	 */
	public void replaceTickets(List<TicketInfo> page) {
		tickets = new ArrayList<TicketInfo>();
		if (page != null) {
			tickets.addAll(page);
		}
	}

	/**
	 * Appends a page after the rows already shown.
	 */
	public void addTickets(List<TicketInfo> page) {
		if (page != null) {
			tickets.addAll(page);
		}
	}

	/**
	 * An index outside the rows is ignored.
	 */
	public void removeTicket(int position) {
		if (position >= 0 && position < tickets.size()) {
			tickets.remove(position);
		}
	}

	public TicketInfo getTicket(int position) {
		return tickets.get(position);
	}

	/**
	 * A refund was applied for the ticket (status 1 of "change_refund_status").
	 */
	public void markRefunded(String ticketId) {
		TicketInfo ticket = findTicket(ticketId);
		if (ticket != null) {
			ticket.setRefundStatus(1);
		}
	}

	/**
	 * The ticket's refund was withdrawn (status 3 of "change_refund_status", sent by
	 * RefundProcessActivity after cancelRefund), so it is a plain ticket again.
	 */
	public void markOverdue(String ticketId) {
		TicketInfo ticket = findTicket(ticketId);
		if (ticket != null) {
			ticket.setRefundStatus(0);
		}
	}

	/**
	 * The ticket detail of the history list gave result 2 for the ticket: its order was cancelled,
	 * so the row now leads to the refund progress.
	 */
	public void updateTicket(String ticketId) {
		TicketInfo ticket = findTicket(ticketId);
		if (ticket != null) {
			ticket.setRefundStatus(1);
		}
	}

	private TicketInfo findTicket(String ticketId) {
		if (ticketId == null) {
			return null;
		}
		for (TicketInfo ticket : tickets) {
			if (ticketId.equals(ticket.getTicketId())) {
				return ticket;
			}
		}
		return null;
	}

	@Override
	public int getCount() {
		return tickets.size();
	}

	@Override
	public Object getItem(int position) {
		return getTicket(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View createView(ViewGroup parent) {
		View view = getInflater().inflate(R.layout.view_take_bus_line_new, parent, false);
		TicketViewHolder holder = new TicketViewHolder();
		holder.routeName = (TextView) view.findViewById(R.id.route_name);
		holder.takeBusTime = (TextView) view.findViewById(R.id.take_bus_time);
		holder.classTime = (TextView) view.findViewById(R.id.class_time);
		holder.station = (TextView) view.findViewById(R.id.station);
		holder.plateNum = (TextView) view.findViewById(R.id.plateNum);
		holder.ticketPrice = (TextView) view.findViewById(R.id.ticket_price);
		holder.ticketStatus = (TextView) view.findViewById(R.id.ticket_status);
		holder.checkTicket = (TextView) view.findViewById(R.id.check_ticket);
		holder.delete = (TextView) view.findViewById(R.id.delete_btn);
		view.setTag(holder);
		return view;
	}

	@Override
	public void bindView(View view, final int position) {
		TicketViewHolder holder = (TicketViewHolder) view.getTag();
		final TicketInfo ticket = tickets.get(position);

		holder.routeName.setText(ticket.getRouteName());
		// sendTime is "yyyy-MM-dd HH:mm"; the row shows the day, the shift time is shown beside it
		String sendTime = ticket.getSendTime();
		holder.takeBusTime.setText(sendTime != null && sendTime.length() > 10
				? sendTime.substring(0, 10) : sendTime);
		holder.classTime.setText(ticket.getClassesTime());
		holder.station.setText(isBlank(ticket.getLocationName()) ? "未设置" : ticket.getLocationName());
		holder.plateNum.setText(ticket.getBusPlate());
		holder.ticketPrice.setText(ticket.getTicketPrice() + "元");

		if (type == 1) {
			holder.delete.setVisibility(View.GONE);
			if (ticket.getRefundStatus() == 1) {
				// a ticket being refunded can no longer be checked
				holder.ticketStatus.setText("退票中");
				holder.checkTicket.setVisibility(View.GONE);
			} else {
				holder.ticketStatus.setText(ticket.getTicketOut() == 1 ? "已验票" : "待乘车");
				holder.checkTicket.setVisibility(View.VISIBLE);
			}
			holder.checkTicket.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onTicketClickListener != null) {
						onTicketClickListener.onTicketClick(ticket.getTicketId());
					}
				}
			});
		} else {
			holder.checkTicket.setVisibility(View.GONE);
			if (ticket.getRefundStatus() == 1) {
				holder.ticketStatus.setText("已退票");
			} else if (ticket.getCommentStatus() == 1) {
				holder.ticketStatus.setText("已评价");
			} else {
				holder.ticketStatus.setText("已乘车");
			}
			holder.delete.setVisibility(View.VISIBLE);
			holder.delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					confirmDelete(position, ticket.getTicketId());
				}
			});
		}
	}

	/**
	 * Hands the delete to the fragment that shows this adapter: it keeps the row to remove
	 * (selectTicket takes the list position, one past the index) and asks before deleting.
	 */
	private void confirmDelete(int position, String ticketId) {
		TakeBusTicketFragment fragment = findFragment();
		if (fragment != null) {
			fragment.selectTicket(position + 1);
			fragment.confirmDelete(ticketId);
		}
	}

	private TakeBusTicketFragment findFragment() {
		if (!(getContext() instanceof FragmentActivity)) {
			return null;
		}
		List<Fragment> fragments = ((FragmentActivity) getContext())
				.getSupportFragmentManager().getFragments();
		if (fragments == null) {
			return null;
		}
		for (Fragment fragment : fragments) {
			if (fragment instanceof TakeBusTicketFragment
					&& ((TakeBusTicketFragment) fragment).getAdapter() == this) {
				return (TakeBusTicketFragment) fragment;
			}
		}
		return null;
	}

	private static boolean isBlank(String text) {
		return text == null || text.trim().length() == 0 || "null".equals(text);
	}

	private class TicketViewHolder {
		TextView routeName;
		TextView takeBusTime;
		TextView classTime;
		TextView station;
		TextView plateNum;
		TextView ticketPrice;
		TextView ticketStatus;
		TextView checkTicket;
		TextView delete;
	}
}
