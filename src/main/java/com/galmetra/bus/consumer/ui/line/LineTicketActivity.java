/*
 * Shows the user's bus e-tickets as a swipeable cover-flow carousel with one page dot per ticket
 * and a "boarded" button. Tickets are parsed from a JSON array string passed in the launching
 * intent. Selecting a card updates the dots, the boarded icon and the company logo, and records
 * selectedPosition. Tapping the boarded button on an unchecked ticket opens the QR scanner; the
 * scanned code is sent to the server, and a "Y" status marks the ticket checked locally. A
 * TextEvent arriving through EventBus updates the location id of the ticket whose details were
 * last opened.
 */
package com.galmetra.bus.consumer.ui.line;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galmetra.bus.consumer.BusApplication;
import com.galmetra.bus.consumer.R;
import com.galmetra.bus.consumer.adapter.MonthTicketAdapter;
import com.galmetra.bus.consumer.api.ApiException;
import com.galmetra.bus.consumer.api.BusApi;
import com.galmetra.bus.consumer.api.ToastResponseHandler;
import com.galmetra.bus.consumer.cache.UserProfile;
import com.galmetra.bus.consumer.model.ClassTimeInfo;
import com.galmetra.bus.consumer.model.Ticket;
import com.galmetra.bus.consumer.model.event.TextEvent;
import com.galmetra.bus.consumer.ui.BusgeBusBaseActivity;
import com.galmetra.bus.consumer.util.AppHelper;
import com.galmetra.bus.consumer.util.AppUtility;
import com.galmetra.bus.consumer.util.DensityUtils;
import com.galmetra.bus.consumer.util.ViewFinder;
import com.galmetra.bus.consumer.widget.FancyCoverFlow;
import com.galmetra.bus.consumer.xch.scanzxing.zxing.android.CaptureActivity;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class LineTicketActivity extends BusgeBusBaseActivity implements View.OnClickListener {
    private Context context;
    private TextView titleView;
    private List<Ticket> tickets = new ArrayList<>();
    private MonthTicketAdapter adapter;
    private FancyCoverFlow coverFlow;
    private String monthTicketInfo;
    private ImageView dotView;
    private static final int MAX_DOTS = 3;
    private ImageView[] dots;
    private ViewGroup dotContainer;
    private ImageView companyLogo;
    private ImageView hasGetOnView;
    private String scanCode = "";
    /**
     * Index of the card currently selected in the cover flow. It stays 0 until onItemSelected
     * fires, and it is read by the boarded click, the scan result and markBoarded.
     */
    private int selectedPosition = 0;
    /**
     * Index of the ticket whose detail screen was opened last. It is 0 if none has been opened
     * yet, and it is used only by onEventMainThread.
     */
    private int detailPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_line_ticket);
        // Registration has to happen before any TextEvent is posted for onEventMainThread to
        // receive it, and onDestroy undoes it.
        EventBus.getDefault().register(this);
        BusApplication.getInstance().registerActivity(this);
        context = this;
        // This order is required because setListeners uses hasGetOnView from initViews and
        // coverFlow and adapter from initAdapter; calling it earlier would dereference null
        // fields.
        initViews();
        initAdapter();
        setListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initViews() {
        getQuery().id(R.id.title).text("电子票");
        dotContainer = (ViewGroup) findViewById(R.id.ll);
        companyLogo = (ImageView) findViewById(R.id.company_logo);
        hasGetOnView = (ImageView) ViewFinder.findActivityView(this, R.id.ivHasGetOn);
    }

    private void initDots() {
        // Margins are an eighth of 20dp on each side of a dot, so if dipToPx returns 40 px, each
        // dot gets 5 px left and right.
        int imgSize = context.getResources().getDimensionPixelSize(R.dimen.dot_image_size);
        int imgLeftRight = DensityUtils.dipToPx(context, 20.0f);
        // The dots array is sized from tickets, so it must run after parsing; onItemSelected
        // indexes dots by the same position it uses for tickets.
        dots = new ImageView[tickets.size()];
        for (int i = 0; i < tickets.size(); i++) {
            dotView = new ImageView(this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(imgSize, imgSize);
            lp.setMargins(imgLeftRight / 8, 0, imgLeftRight / 8, 0);
            dotView.setLayoutParams(lp);
            dots[i] = dotView;
            // Only the first dot starts active, matching the cover flow's initial position of 0.
            if (i == 0) {
                dots[i].setImageResource(R.drawable.icon_e_ticket_num_active);
            } else {
                dots[i].setImageResource(R.drawable.icon_e_ticket_num_normal);
            }
            dotContainer.addView(dots[i]);

        }
    }

    private void initAdapter() {
        adapter = new MonthTicketAdapter(context);
        monthTicketInfo = getIntent().getStringExtra("monthTicketInfo");
        coverFlow = (FancyCoverFlow) findViewById(R.id.fancyCoverFlow);
        coverFlow.setAdapter(adapter);
        // Unselected cards keep full opacity but are desaturated to grey and drawn at half scale
        // with no rotation.
        coverFlow.setUnselectedAlpha(1.0f);
        coverFlow.setUnselectedSaturation(0.0F);
        coverFlow.setUnselectedScale(0.5f);
        coverFlow.setSpacing(20);
        coverFlow.setMaxRotation(0);
        coverFlow.setScaleDownGravity(0.2f);
        coverFlow.setActionDistance(Integer.MAX_VALUE);
        try {
            JSONArray jsonArray = new JSONArray(monthTicketInfo);
            tickets = Ticket.parseList(jsonArray);
            adapter.setTickets(tickets);
            adapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        initDots();
    }

    private void updateArrowVisibility(int selectedItem) {
        if (tickets.size() == 1) {
            getQuery().id(R.id.left).visibility(View.GONE);
            getQuery().id(R.id.right).visibility(View.GONE);
        } else if (selectedItem + 1 < tickets.size() && selectedItem + 1 > 1) {
            getQuery().id(R.id.left).visibility(View.VISIBLE);
            getQuery().id(R.id.right).visibility(View.VISIBLE);
        } else if (selectedItem + 1 > 1 && selectedItem + 1 == tickets.size()) {
            getQuery().id(R.id.left).visibility(View.VISIBLE);
            getQuery().id(R.id.right).visibility(View.GONE);
        } else if (selectedItem + 1 == 1 && tickets.size() > 1) {
            getQuery().id(R.id.left).visibility(View.GONE);
            getQuery().id(R.id.right).visibility(View.VISIBLE);
        }
    }

    /**
     * Wires up the back button, the boarded button, card selection and the adapter's two click
     * callbacks; all of them look up tickets by position in the shared tickets list.
     */
    private void setListeners() {
        getQuery().id(R.id.back).clicked(this);
        hasGetOnView.setOnClickListener(this);
        coverFlow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedPosition = position;
                // A check type of "1" is the value markBoarded writes after a successful scan, so
                // those tickets show the white boarded icon.
                if (tickets.get(position).getCheckType().equals("1")) {
                    hasGetOnView.setImageResource(R.drawable.has_get_on_white);
                } else {
                    hasGetOnView.setImageResource(R.drawable.has_get_on);
                }
                // Each pass marks the selected dot active and every other dot normal; with 3
                // tickets and position 2, dots 0 and 1 end up normal and dot 2 active.
                for (int i = 0; i < dots.length; i++) {
                    dots[position].setImageResource(R.drawable.icon_e_ticket_num_active);
                    if (position != i) {
                        dots[i].setImageResource(R.drawable.icon_e_ticket_num_normal);
                    }
                }
                // Only tickets whose company-route flag is 1 show the logo block. The logo URL
                // comes from the user profile, not the ticket, so every company ticket shows the
                // same logo.
                if (tickets.get(position).getCompanyRoute() == 1) {
                    getQuery().id(R.id.company_logo_layout).visibility(View.VISIBLE);
                    String logoUrl = AppUtility.buildApiUrl(UserProfile.getInstance().getSmallLogo());
                    if (AppHelper.isValidString(logoUrl)) {
                        // 加载公司 logo，默认图为 e_design_logo_default
                        DisplayImageOptions options = new DisplayImageOptions.Builder()
                                .showImageOnLoading(R.drawable.e_design_logo_default)
                                .showImageOnFail(R.drawable.e_design_logo_default)
                                .cacheInMemory(true)
                                .cacheOnDisk(true)
                                .imageScaleType(ImageScaleType.EXACTLY)
                                .bitmapConfig(Bitmap.Config.RGB_565)
                                .build();
                        // The default drawable shows while loading and on failure, and the result
                        // is cached in memory and on disk so repeated swipes need no refetch.
                        ImageLoader.getInstance().displayImage(logoUrl, companyLogo, options);
                    } else {
                        // This path is used when the built logo URL fails the validity check, so
                        // no load is attempted.
                        companyLogo.setImageDrawable(getResources().getDrawable(R.drawable.e_design_logo_default));
                    }
                } else {
                    getQuery().id(R.id.company_logo_layout).visibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        adapter.setTicketClickListener(new MonthTicketAdapter.TicketClickListener() {
            @Override
            public void onTicketClick(int position) {
                // Tapping a card opens the map screen for that ticket's route and shift.
                Intent intent = new Intent(context, LineWatchInMapActivity.class);
                intent.putExtra("routeId", tickets.get(position).getRouteId());
                intent.putExtra("shiftId", tickets.get(position).getShiftId());
                intent.putExtra("title", "查看车辆位置");
                startActivity(intent);
            }
        });
        adapter.setDetailClickListener(new MonthTicketAdapter.DetailClickListener() {
            @Override
            public void onDetailClick(int position) {
                // Remembered so that a later TextEvent updates the location id of this ticket and
                // not the currently selected one.
                detailPosition = position;
                Intent intent = new Intent(context, TicketDetailForCustomerNewActivity.class);
                tickets.get(position).getTicketType();
                // The class times are passed twice, as a Serializable inside a bundle under "test"
                // and as a parcelable list under "stationList"; both calls compile only because
                // ClassTimeInfo is both Serializable and Parcelable.
                ArrayList<ClassTimeInfo> classTimes = tickets.get(position).getClassTimes();
                Bundle bundle = new Bundle();
                bundle.putSerializable("stationList", classTimes);
                intent.putExtra("test", bundle);
                intent.putParcelableArrayListExtra("stationList", classTimes);
                intent.putExtra("totalTime", tickets.get(position).getAboutTime());
                intent.putExtra("totalDistance", tickets.get(position).getAboutDistance());
                intent.putExtra("routeName", tickets.get(position).getRouteName());
                intent.putExtra("buyTime", tickets.get(position).getCreateTime());
                intent.putExtra("takeBusTime", tickets.get(position).getSendTime());
                intent.putExtra("classTime", tickets.get(position).getClassesTime());
                intent.putExtra("plateNum", tickets.get(position).getBusPlate());
                intent.putExtra("ticketPrice", tickets.get(position).getTicketPrice());
                intent.putExtra("buyType", tickets.get(position).getCouponsTypeText());
                intent.putExtra("ticketId", tickets.get(position).getTicketId());
                intent.putExtra("shiftId", tickets.get(position).getShiftId());
                intent.putExtra("routeId", tickets.get(position).getRouteId());
                intent.putExtra("ticketType", tickets.get(position).getTicketType());
                intent.putExtra("refundStatus", tickets.get(position).getRefundStatus());
                intent.putExtra("isCompany", tickets.get(position).getCompanyRoute());
                intent.putExtra("couponsCommon", tickets.get(position).getCouponsUseType());
                intent.putExtra("locationId", tickets.get(position).getLocationId());
                // onActivityResult handles only request code 1, so a result from the detail screen
                // is passed to the superclass and nothing else.
                startActivityForResult(intent, 1004);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivHasGetOn:
                // The scanner opens only for a ticket not yet checked; tapping on a checked ticket
                // does nothing.
                if (!tickets.get(selectedPosition).getCheckType().equals("1")) {
                    Intent intent = new Intent(LineTicketActivity.this, CaptureActivity.class);
                    startActivityForResult(intent, 1);  //请求码传1
                }
                break;
            case R.id.back:
                finish();
        }
    }

    //扫码回调函数
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the scanner request code and RESULT_SCANNED must match before the "code" extra is
        // read from data.
        if (requestCode == 1 && resultCode == CaptureActivity.RESULT_SCANNED) {
            String code = data.getStringExtra("code");
            // The ticket id comes from selectedPosition at the time the result arrives, so it
            // refers to the card that is selected when the scan finishes.
            BusApi.scanTicketQrCode(tickets.get(selectedPosition).getTicketId(), code, new ToastResponseHandler(activity) {
                @Override
                public void onSuccess(String response) {
                    super.onSuccess(response);
                    // status is read after super.onSuccess(response) has handled the response, so
                    // the super call must stay first; any value other than "Y" leaves the ticket
                    // unchanged.
                    if (status.equals("Y")) {
                        markBoarded();
                    }
                }

                @Override
                public void onFailure(IOException e) {

                }

                @Override
                public void onError(ApiException ex) {
                    // onError may come on NetRequest's worker thread, so the toast is posted to
                    // the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, "扫码检票失败。请检查网络", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });

        }
    }

    /**
     * Updates both the icon and the in-memory ticket. Swiping back to this card then shows the
     * white icon again, and the boarded button no longer opens the scanner.
     */
    private void markBoarded() {
        hasGetOnView.setImageResource(R.drawable.has_get_on_white);
        tickets.get(selectedPosition).setCheckType("1");
        Toast.makeText(LineTicketActivity.this, "上车成功", Toast.LENGTH_SHORT).show();
    }

    private void verifyTicket() {
        BusApi.scanTicketQrCode(tickets.get(selectedPosition).getTicketId(), "", new ToastResponseHandler(this) {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                if (status.equals("Y")) {
                    markBoarded();
                }
            }

            @Override
            public void onFailure(IOException e) {

            }

            @Override
            public void onError(ApiException ex) {

            }
        });


    }

    /**
     * EventBus calls onEventMainThread methods on the main thread, so the list is updated on the
     * same thread that reads it. The event value replaces the location id of the ticket at
     * detailPosition.
     */
    public void onEventMainThread(TextEvent event) {
        tickets.get(detailPosition).setLocationId(event.getValue());
    }
}
