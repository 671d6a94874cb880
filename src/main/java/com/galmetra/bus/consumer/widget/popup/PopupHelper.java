/*
 * Shows two kinds of PopupWindow: a guide bubble placed next to an anchor view, and a bottom panel
 * for choosing a boarding stop. Both return without showing anything while the anchor has no
 * window token. However a guide bubble closes, its key is recorded in shared preferences. The
 * station panel keeps a snapshot of the checked stop, then either reports a confirmed change
 * through a Handler message or restores the snapshot.
 */
package com.galmetra.bus.consumer.widget.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.galmetra.bus.consumer.R;
import com.galmetra.bus.consumer.adapter.PopupStationAdapter;
import com.galmetra.bus.consumer.model.ClassTimeInfo;
import com.galmetra.bus.consumer.util.SharedPrefsUtils;

import java.util.ArrayList;

/**
 * 弹出层：新手引导气泡和更换上车站点面板。
 * A guide bubble closes on any tap; when it closes, its key is added to the "new_user_guide"
 * preference ("|key" appended), which the screens read to show each guide once.
 */
public class PopupHelper {

    /** 气泡显示在锚点上方 */
    private static final int MODE_ABOVE = 1;
    /** 气泡显示在锚点下方(下方放不下时在上方) */
    private static final int MODE_BELOW = 2;

    /** 更换站点后发给 Handler 的消息，obj 为新的 locationId */
    private static final int MSG_STATION_CHANGED = 3;

    /**
     * Preference that holds the keys of closed guides as one string, each key prefixed by '|'.
     */
    private static final String GUIDE_PREF_KEY = "new_user_guide";

    private final Context context;

    private PopupHelper(Context context) {
        this.context = context;
    }

    /**
     * Makes a new helper on every call; instances share nothing beyond the stored preference.
     */
    public static PopupHelper getInstance(Context context) {
        return new PopupHelper(context);
    }

    /**
     * Shows content as a bubble next to anchor; mode is MODE_ABOVE or MODE_BELOW. Nothing is
     * shown while the anchor is not attached to a window.
     */
    public void showGuide(View anchor, View content, int mode, final String key) {
        if (anchor == null || anchor.getWindowToken() == null) {
            return;
        }
        final PopupWindow popup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background drawable is set so that, with outside touch enabled, a tap outside the
        // bubble closes it.
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(true);
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Runs however the bubble closes, so the key is recorded even when the user taps
                // outside it.
                markGuideShown(key);
            }
        });

        // Measures the content without constraints so its size is known before showing. xOff then
        // centres it on the anchor: an anchor 200 wide and content 120 wide give 40.
        content.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int xOff = (anchor.getWidth() - content.getMeasuredWidth()) / 2;
        if (mode == MODE_ABOVE) {
            int[] location = new int[2];
            anchor.getLocationInWindow(location);
            // Window coordinates put the bubble's bottom at the anchor's top; both coordinates are
            // clamped at 0 so the bubble is never placed at negative positions.
            popup.showAtLocation(anchor, Gravity.NO_GRAVITY, Math.max(0, location[0] + xOff),
                    Math.max(0, location[1] - content.getMeasuredHeight()));
        } else {
            popup.showAsDropDown(anchor, xOff, 0);
        }
    }

    private void markGuideShown(String key) {
        if (key == null || key.length() == 0) {
            return;
        }
        // Appends without checking for duplicates. Starting from "", the keys home then route give
        // "|home" then "|home|route", and closing home again adds another "|home".
        String shown = SharedPrefsUtils.getString2(context, GUIDE_PREF_KEY, "");
        SharedPrefsUtils.putString(context, GUIDE_PREF_KEY, shown + "|" + key);
    }

    /**
     * Lets the user pick another boarding stop. On confirm with a different stop checked,
     * handler gets MSG_STATION_CHANGED with that stop's locationId; closing without confirm
     * restores the previous choice.
     */
    public void showStationPopup(View anchor, final Handler handler,
                                 final ArrayList<ClassTimeInfo> stations) {
        if (anchor == null || anchor.getWindowToken() == null) {
            return;
        }
        ClassTimeInfo checked = null;
        for (ClassTimeInfo info : stations) {
            if (info.isChecked()) {
                checked = info;
                break;
            }
        }
        // Snapshot of the first checked stop, or null when none is checked; reference equality
        // against it decides whether the choice changed.
        final ClassTimeInfo previous = checked;

        View content = View.inflate(context, R.layout.popup_change_station, null);
        ListView listView = (ListView) content.findViewById(R.id.lvStation);
        listView.setAdapter(new PopupStationAdapter(context, stations));

        final PopupWindow popup = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popup.setOutsideTouchable(true);
        // A one-element array, so the anonymous listeners can share and update the flag.
        final boolean[] confirmed = {false};

        content.findViewById(R.id.llClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });
        content.findViewById(R.id.tvConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmed[0] = true;
                // Only the first checked stop counts, and its locationId travels as the message's
                // obj.
                for (ClassTimeInfo info : stations) {
                    if (info.isChecked()) {
                        if (info != previous) {
                            Message msg = handler.obtainMessage(MSG_STATION_CHANGED, info.getLocationId());
                            handler.sendMessage(msg);
                        }
                        break;
                    }
                }
                popup.dismiss();
            }
        });
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Closing without confirm checks only the snapshot stop again; with no snapshot,
                // every stop ends up unchecked.
                if (!confirmed[0]) {
                    for (ClassTimeInfo info : stations) {
                        info.setChecked(info == previous);
                    }
                }
            }
        });
        popup.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }
}
