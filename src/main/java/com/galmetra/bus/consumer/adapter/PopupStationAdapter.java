/*
 * Renders a popup list of stops, each with its name, arrival time, a start, middle or end icon and
 * a dot showing whether it is the chosen stop. Items come from the list held by the base class and
 * are cast to ClassTimeInfo. Child views are fetched through ViewFinder rather than through a
 * holder class. Tapping any stop but the last makes it checked, clearing the other flags first
 * when it was not already checked, and redraws the list.
 */
package com.galmetra.bus.consumer.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmetra.bus.consumer.R;
import com.galmetra.bus.consumer.model.ClassTimeInfo;
import com.galmetra.bus.consumer.util.ViewFinder;

import java.util.List;

public class PopupStationAdapter extends ContextListBaseAdapter {

  public PopupStationAdapter(Context context, List list) {
    super(context, list);
  }
  
  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    // The cast assumes that every list element is a ClassTimeInfo.
    final ClassTimeInfo info = (ClassTimeInfo) list.get(position);
    View resultView;
    // Reuses the recycled row when one is given and inflates a new one only when convertView is
    // null.
    if (convertView == null) {
      resultView = View.inflate(context, R.layout.item_popup_change_station, null);
    } else {
      resultView = convertView;
    }
    
    ImageView ivIcon = (ImageView) ViewFinder.getCachedView(resultView, R.id.ivIcon);
    ImageView ivDot = (ImageView) ViewFinder.getCachedView(resultView, R.id.ivDot);
    TextView tvStationName = (TextView) ViewFinder.getCachedView(resultView, R.id.tvStationName);
    TextView tvTime = (TextView) ViewFinder.getCachedView(resultView, R.id.tvTime);
    
    tvStationName.setText(info.getLocationName());
    // A literal "null" string hides the time view.
    if ("null".equals(info.getArrivalTime())) {
      tvTime.setVisibility(View.GONE);
    } else {
      tvTime.setVisibility(View.VISIBLE);
      tvTime.setText(info.getArrivalTime());
    }

    // Position 0 gets the start icon, the last position the end icon and the others the arrow; a
    // one-item list shows the start icon.
    if (position + 1 == 1) {
      ivIcon.setBackground(context.getResources().getDrawable(R.drawable.icon_bus_line_start));
    } else if (position + 1 == list.size()) {
      ivIcon.setBackground(context.getResources().getDrawable(R.drawable.icon_bus_line_end));
    } else {
      ivIcon.setBackground(context.getResources().getDrawable(R.drawable.icon_bus_line_arrow));
    }
    if (info.isChecked()) {
      ivDot.setImageResource(R.drawable.icon_green_dot_hit);
    } else {
      ivDot.setImageResource(R.drawable.icon_gray_dot);
    }

    resultView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // the last stop cannot be selected
        if (!(position == list.size() - 1)) {
          // Tapping a stop that is already checked leaves it checked. Tapping another stop clears
          // all flags first, so that stop becomes the only checked one.
          if (info.isChecked()) {
            info.setChecked(true);
          } else {
            resetSelections();
            info.setChecked(true);
          }
          notifyDataSetChanged();
        }
      }
    });
    return resultView;
  }
  
  /**
   * Sets the checked flag to false on every element of the list.
   */
  private void resetSelections() {
    for (int i=0; i<list.size(); i++) {
      ClassTimeInfo ci = (ClassTimeInfo)list.get(i);
      ci.setChecked(false);
    }
  }
}
