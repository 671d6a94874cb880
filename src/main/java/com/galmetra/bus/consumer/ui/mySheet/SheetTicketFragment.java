/*
 * Shows a ticket list through the list, adapter and loading views inherited from
 * TakeBusTicketFragment, and wires their clicks. Tapping a row copies that ticket's fields into
 * extras for TicketDetailForCustomerNewActivity and stores the row's adapter index in
 * selectedPosition. A TextEvent posted on EventBus later writes its value into the status of that
 * same ticket. The refresh view, the empty layout and reloadTickets all restart loading the same
 * way, and onTicketResult updates rows by ticket id from a returned Intent.
 */
package com.galmetra.bus.consumer.ui.mySheet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.galmetra.bus.consumer.adapter.TicketAdapter;
import com.galmetra.bus.consumer.model.event.TextEvent;
import com.galmetra.bus.consumer.ui.TakeBusTicketFragment;
import com.galmetra.bus.consumer.ui.line.CheckTicketActivity;
import com.galmetra.bus.consumer.ui.line.TicketDetailForCustomerNewActivity;
import com.galmetra.bus.consumer.util.AppUtility;

import de.greenrobot.event.EventBus;

public class SheetTicketFragment extends TakeBusTicketFragment {

    /**
     * activity
     */
    private Activity hostActivity;
    /**
     * 位置
     */
    private int selectedPosition;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.hostActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stays registered for the whole fragment lifetime, up to the matching unregister in
        // onDestroy, so TextEvents still arrive while the fragment is stopped.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after the parent's setup in super.onActivityCreated, once per creation of the
        // activity.
        bindListeners();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from the detail or check screen applies ticket type
        // 1 through the parent again.
        setTicketType(1);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate; without it the bus keeps a reference to the
        // destroyed fragment and keeps calling onEventMainThread.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Bind click listeners to view components
     */
    private void bindListeners() {
        // List item click listener
        getTicketList().setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // Skips the tap whenever AppUtility.isFastClick() returns true.
                if (!AppUtility.isFastClick()) {
                    // 跳转至车票详情页
                    Intent mIntent = new Intent(hostActivity, TicketDetailForCustomerNewActivity.class);
                    // List positions run one ahead of adapter indexes: tapping position 3 stores
                    // 2, and every extra below reads adapter ticket 2.
                    selectedPosition = position - 1;
                    mIntent.putParcelableArrayListExtra("stationList", getAdapter().getTicket(position - 1).getStationList());
                    mIntent.putExtra("locationId", getAdapter().getTicket(position - 1).getLocationId());
                    mIntent.putExtra("totalTime", getAdapter().getTicket(position - 1).getTotalTime());
                    mIntent.putExtra("totalDistance", getAdapter().getTicket(position - 1).getTotalDistance());
                    mIntent.putExtra("routeName", getAdapter().getTicket(position - 1).getRouteName());
                    mIntent.putExtra("buyTime", getAdapter().getTicket(position - 1).getBuyTime());
                    mIntent.putExtra("takeBusTime", getAdapter().getTicket(position - 1).getTakeBusTime());
                    mIntent.putExtra("classTime", getAdapter().getTicket(position - 1).getClassTime());
                    mIntent.putExtra("plateNum", getAdapter().getTicket(position - 1).getPlateNum());
                    mIntent.putExtra("ticketPrice", getAdapter().getTicket(position - 1).getTicketPrice());
                    mIntent.putExtra("routeMessage", getAdapter().getTicket(position - 1).getRouteMessage());
                    mIntent.putExtra("buyType", getAdapter().getTicket(position - 1).getBuyType());
                    mIntent.putExtra("tricketNum", getAdapter().getTicket(position - 1).getTicketNum());
                    mIntent.putExtra("ticketId", getAdapter().getTicket(position - 1).getTicketId());
                    mIntent.putExtra("shiftId", getAdapter().getTicket(position - 1).getShiftId());
                    mIntent.putExtra("routeId", getAdapter().getTicket(position - 1).getRouteId());
                    mIntent.putExtra("ticketType", getAdapter().getTicket(position - 1).getTicketType());
                    mIntent.putExtra("refundStatus", getAdapter().getTicket(position - 1).getRefundStatus());
                    mIntent.putExtra("couponsCommon", getAdapter().getTicket(position - 1).getCouponsCommon());
                    mIntent.putExtra("changeTime", getAdapter().getTicket(position - 1).getChangeTime());
                    mIntent.putExtra("isMonthTicketly", getAdapter().getTicket(position - 1).getMonthTicketly());
                    // Only payWay 4 sends isCompany 1; every other value, for example 0 or 1,
                    // sends 0.
                    if (getAdapter().getTicket(position - 1).getPayWay() == 4) {// 是否企业支付
                        mIntent.putExtra("isCompany", 1);
                    } else {
                        mIntent.putExtra("isCompany", 0);
                    }
                    // Always 1 when the detail screen is opened from this fragment.
                    mIntent.putExtra("isSheet", 1);
                    startActivityForResult(mIntent, 0);
                }
            }

        });
        // 点击重新加载车票
        getRefreshView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same three steps as reloadTickets: show the loader, start the refresh indicator,
                // then load with argument 1.
                showLoading(true);
                startRefreshing();
                loadTickets(1);
            }
        });
        // 列表为空时点击重新加载车票
        getEmptyLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading(true);
                startRefreshing();
                loadTickets(1);
            }
        });
        // 打开验票页面
        getAdapter().setOnTicketClickListener(new TicketAdapter.OnTicketClickListener() {
            @Override
            public void onTicketClick(String ticketId) {
                // ticketId comes from the adapter's own callback rather than a list position, so
                // no offset is applied.
                Intent checkTicket = new Intent(hostActivity, CheckTicketActivity.class);
                checkTicket.putExtra("ticketId", ticketId);
                startActivity(checkTicket);
            }
        });
    }

    /**
     * Public form of the reload that the refresh view and the empty layout trigger on click.
     */
    public void reloadTickets() {
        showLoading(true);
        startRefreshing();
        loadTickets(1);
    }

    /**
     * 根据返回的状态更新车票列表
     */
    public void onTicketResult(Intent intent) {
        // A missing status reads as 0 and, like any value other than 1 or 3, leaves the list
        // unchanged.
        switch (intent.getIntExtra("status", 0)) {
            case 1:
                // Status 1 passes the returned id to markRefunded. notifyDataSetChanged is needed
                // so the visible rows redraw with the changed ticket.
                String ticketId = intent.getExtras().getString("ticketId");
                getAdapter().markRefunded(ticketId);
                getAdapter().notifyDataSetChanged();
                break;
            case 3:
                String ticketId2 = intent.getExtras().getString("ticketId");
                // Status 3 does the same through markOverdue.
                getAdapter().markOverdue(ticketId2);
                getAdapter().notifyDataSetChanged();
                break;
        }
    }

    /**
     * 接收EventBus事件,更新所选车票
     *
     * @param event 事件
     */
    public void onEventMainThread(TextEvent event) {
        // EventBus calls this method by its name on the main thread, so the adapter can be touched
        // here. The ticket is found by the last tapped index, not by id.
        getAdapter().getTicket(selectedPosition).setStatus(event.getValue());
    }
}
