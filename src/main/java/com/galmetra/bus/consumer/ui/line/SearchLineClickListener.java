/*
 * Maps a tapped row back to the activity's current searchResults by position and starts
 * LineDetailNewActivity with that route's id and flags.
 */
package com.galmetra.bus.consumer.ui.line;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.galmetra.bus.consumer.model.BusRoute;

/** A tapped line opens its detail, with the extras the other line lists send. */
class SearchLineClickListener implements AdapterView.OnItemClickListener {

    private final LineSearchActivity activity;

    SearchLineClickListener(LineSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position indexes searchResults, which must be the list the adapter shows.
        BusRoute route = (BusRoute) activity.searchResults.get(position);
        Intent intent = new Intent(activity, LineDetailNewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("class_time", route.getClassesList());
        bundle.putInt("line_id", route.getRouteId());
        // "" means no boarding station is preselected on the detail screen.
        bundle.putString("station", "");
        // The route's month-ticket flag, used there only when the detail reply lacks its own.
        bundle.putString("monthTicketStatus", route.getIsMonthlyTicket());
        bundle.putInt("routeType", route.getRouteType());
        bundle.putInt("companyRoute", route.getIsCompanyRoute());
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }
}
