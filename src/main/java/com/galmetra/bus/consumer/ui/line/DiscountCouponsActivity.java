/*
 * Shows the signed-in user's coupons from the server, either for browsing and redeeming exchange
 * codes or for picking one to apply to a booking. onCreate reads the booking context from the
 * intent: order amount, company, route and two mode values. Each onResume rebuilds the views,
 * adapter and listeners and fetches the list again. Network callbacks post messages to
 * messageHandler, which parses the JSON, replaces coupons and has updateCouponLists order them
 * with usable ones first for the current couponsMode. A tapped coupon is checked again against
 * company, route, type and price, then returned to the caller under RESULT_SELECTED.
 */
package com.galmetra.bus.consumer.ui.line;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.galmetra.bus.consumer.BusApplication;
import com.galmetra.bus.consumer.R;
import com.galmetra.bus.consumer.adapter.CouponAdapter;
import com.galmetra.bus.consumer.androidquery.AQuery;
import com.galmetra.bus.consumer.api.ApiException;
import com.galmetra.bus.consumer.api.BusApi;
import com.galmetra.bus.consumer.api.Callback;
import com.galmetra.bus.consumer.cache.UserProfile;
import com.galmetra.bus.consumer.util.AppHelper;
import com.galmetra.bus.consumer.util.AppUtility;
import com.galmetra.bus.consumer.util.DeviceInfo;
import com.galmetra.bus.consumer.util.Logger;
import com.galmetra.bus.consumer.util.SharedPrefsUtils;
import com.galmetra.bus.consumer.util.ToastUtils;
import com.galmetra.bus.consumer.model.ApiResponse;
import com.galmetra.bus.consumer.model.Coupon;
import com.galmetra.bus.consumer.sweetAlert.SweetAlertDialog;
import com.galmetra.bus.consumer.ui.BusgeBusBaseActivity;
import com.galmetra.bus.consumer.widget.ClearContentEditText;
import com.galmetra.bus.consumer.widget.WarpContentGridView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscountCouponsActivity extends BusgeBusBaseActivity implements View.OnClickListener {

    /**
     * Values of selectMode and couponsMode. Each non-zero mode accepts certain couponsTypeStatus
     * codes: route takes 1 and 2, charter 3, enterprise 5, park 6 and 7. MODE_NONE is browse only:
     * taps are ignored and the list is shown unsorted.
     */
    public static final int MODE_NONE = 0;
    public static final int MODE_ROUTE = 1;
    public static final int MODE_CHARTER = 2;
    public static final int MODE_ENTERPRISE = 5;
    public static final int MODE_PARK = 6;

    /**
     * Used both for a chosen coupon and for the no-use button. The two differ by bundle content:
     * only a chosen coupon carries discountCouponsId, and no-use sends price and lessPrice as "0".
     */
    public static final int RESULT_SELECTED = 25;
    public static final int RESULT_OTHER = 26;

    private Context mContext;
    private SweetAlertDialog loadingDialog;
    /**
     * Drives only the layout in initViews and the adapter's usage mode. Tap checks and list
     * ordering use couponsMode.
     */
    private int selectMode;//从哪个页面点击了优惠券
    /**
     * Order amount as text. The non-browse modes parse it as a number on every check, with
     * Double.parseDouble or Float.parseFloat.
     */
    private String bookPrice;
    /**
     * Zero means no company is known. Taps then skip the company check, and initAdapter does not
     * pass it on.
     */
    private int companyId;
    /**
     * Zero skips the route check on tap. In the list, route-limited enterprise coupons are marked
     * unusable when it is zero.
     */
    private int routeId;
    private WarpContentGridView couponsGridView;
    private ClearContentEditText exchangeCodeInput;
    private CouponAdapter couponAdapter;
    private EditText exchangeCodeEditText;
    /**
     * Login names split from openedCoupons; these users have already seen the coupon intro.
     */
    private String[] openedCouponTypes;
    private String openedCoupons;
    /**
     * Stays MODE_NONE unless the caller passes discount_coupons_mode.
     */
    private int couponsMode = MODE_NONE;

    /**
     * Replaced with a newly parsed list on each successful load.
     */
    private List<Coupon> coupons = new ArrayList<Coupon>();
    /**
     * Scratch lists that updateCouponLists clears and refills. After the merge, usableCoupons
     * holds the full ordered list.
     */
    private List<Coupon> usableCoupons = new ArrayList<Coupon>();
    private List<Coupon> unusableCoupons = new ArrayList<Coupon>();
    private List<Coupon> otherCoupons = new ArrayList<Coupon>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discout_coupons);
        BusApplication.getInstance().registerActivity(this);
        mContext = DiscountCouponsActivity.this;
        selectMode = getIntent().getIntExtra("select_coupons", MODE_NONE);
        bookPrice = getIntent().getStringExtra("bookPrice");
        companyId = getIntent().getIntExtra("companyId", 0);
        routeId = getIntent().getIntExtra("route_id", 0);
        // hasExtra keeps the MODE_NONE default when the extra is absent.
        if (getIntent().hasExtra("discount_coupons_mode")) {
            couponsMode = getIntent().getIntExtra("discount_coupons_mode", MODE_NONE);
        }
        // Created once and reused. loadCoupons shows it; messages 1 and -1 dismiss it.
        loadingDialog = new SweetAlertDialog(mContext, SweetAlertDialog.PROGRESS_TYPE);
        loadingDialog.setTitleText(getString(R.string.data_loading_progress));
    }

    @Override
    protected void onResume() {
        // Runs every time the activity returns to the front, such as after an activity it started
        // closes. Each time it rebuilds the adapter on the current coupons list and refetches, so
        // the list is refreshed.
        super.onResume();
        initViews();
        initAdapter();
        bindListeners();
        loadCoupons();
    }

    private void initViews() {
        // no_use starts visible. A selectMode of MODE_PARK or any other value matches neither
        // branch below, so no_use stays visible and the title is left as the layout sets it.
        getQuery().id(R.id.no_use).visibility(View.VISIBLE);
        couponsGridView = (WarpContentGridView) findViewById(R.id.coupons_gridview);
        exchangeCodeInput = (ClearContentEditText) findViewById(R.id.exchange_code_et);
        exchangeCodeInput.bindFocusListener();
        exchangeCodeEditText = exchangeCodeInput.getEditText();
        ClearContentEditText.styleEditText(mContext, exchangeCodeEditText, mContext.getString(R.string.input_conpons_exchange_code), 2);
        // Browse mode shows the exchange-code area and hides the no-use button.
        if (selectMode == MODE_NONE) {
            getQuery().id(R.id.title).text("优惠券");
            getQuery().id(R.id.exchange_layout).visibility(View.VISIBLE);
            getQuery().id(R.id.select_class).text("已有优惠券");
            getQuery().id(R.id.select_class).visibility(View.VISIBLE);
            getQuery().id(R.id.layout_right).visibility(View.GONE);
            getQuery().id(R.id.no_use).visibility(View.GONE);
        } else if (selectMode == MODE_ROUTE || selectMode == MODE_CHARTER || selectMode == MODE_ENTERPRISE) {
            getQuery().id(R.id.title).text("选择优惠券");
            getQuery().id(R.id.exchange_layout).visibility(View.GONE);
            getQuery().id(R.id.select_class).text("点击选择");
            getQuery().id(R.id.select_class).visibility(View.VISIBLE);
            getQuery().id(R.id.divider).visibility(View.VISIBLE);
            getQuery().id(R.id.layout_right).visibility(View.VISIBLE);
            getQuery().id(R.id.no_use).visibility(View.VISIBLE);
        }
    }

    private void initAdapter() {
        couponAdapter = new CouponAdapter(mContext, coupons);
        // Zero ids are not passed, so the adapter keeps its own defaults for them.
        if(companyId!=0){
            couponAdapter.setLineId(companyId);
        }
        if(routeId!=0) {
            couponAdapter.setRouteId(routeId);
        }
        couponsGridView.setAdapter(couponAdapter);
        couponAdapter.setUsageMode(selectMode);
        // The order amount is only passed when bookPrice is a valid string, so a missing price is
        // never parsed here.
        if (AppHelper.isValidString(bookPrice)) {
            couponAdapter.setOrderAmount(Double.parseDouble(bookPrice));
        }
    }

    private void bindListeners() {
        getQuery().id(R.id.back).clicked(this);
        getQuery().id(R.id.no_use).clicked(this);
        getQuery().id(R.id.read_btn).clicked(this);
        getQuery().id(R.id.exchange_btn).clicked(this);
        getQuery().id(R.id.refresh).clicked(this);
        // In MODE_NONE a tap does nothing. In the other modes the company and route checks run
        // first, then the type and price rules of the mode.
        couponsGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent;
                boolean isCanUseCoupons = false;

                if (couponsMode != MODE_NONE) {
                    int companyId = couponAdapter.getCoupon(position).getCompanyId();
                    // Skipped when either side's company id is zero. Example: booking company 4
                    // and coupon company 9 gives the "only for" toast and no result.
                    if (DiscountCouponsActivity.this.companyId != 0 && companyId != 0 && (DiscountCouponsActivity.this.companyId != couponAdapter.getCoupon(position).getCompanyId())) {
                        AppUtility.showToast(mContext, "此劵限" + couponAdapter.getCoupon(position).getCompanyName() + "使用");
                        return;
                    }
                    String routeId = (couponAdapter.getCoupon(position).getRouteId());
                    // The coupon's route list is comma separated; an empty string or the text
                    // "null" means no limit. Example: "3,7" with routeId 5 becomes ["3","7"],
                    // which has no "5", so the tap is refused.
                    if (routeId != null && !routeId.isEmpty() && !routeId.equals("null") && DiscountCouponsActivity.this.routeId != 0) {
                        List<String> routeList = Arrays.asList(routeId.split(","));
                        if (!routeList.contains("" + DiscountCouponsActivity.this.routeId)) {
                            AppUtility.showToast(mContext, "此劵限" + couponAdapter.getCoupon(position).getRouteName() + "路线使用");
                            return;
                        }
                    }
                }
                if (couponsMode != MODE_NONE) {
                    if (couponsMode == MODE_ROUTE) {
                        // Route bookings accept types 1 and 2 when the order covers the deduction.
                        // Example: bookPrice "30" and lessPrice "20" gives 30 >= 20, so the coupon
                        // is accepted.
                        if (couponAdapter.getCoupon(position).getCouponsTypeStatus() == 1 || couponAdapter.getCoupon(position).getCouponsTypeStatus() == 2) {
                            Double f = Double.valueOf((couponAdapter.getCoupon(position).getLessPrice()));
                            if (Double.parseDouble(bookPrice) >= f) {
                                isCanUseCoupons = true;
                            }
                            if (isCanUseCoupons) {
                                intent = new Intent();
                                Bundle b = new Bundle();
                                b.putString("discountCouponsId", couponAdapter.getCoupon(position).getUserCouponsId());
                                b.putString("price", couponAdapter.getCoupon(position).getPrice());
                                b.putString("lessPrice", couponAdapter.getCoupon(position).getLessPrice());
                                intent.putExtras(b);
                                setResult(RESULT_SELECTED, intent);
                            } else {
                                AppUtility.showToast(mContext, "购买金额小于抵用金额");
                                return;
                            }
                        } else {
                            // Other coupon types return silently, with no toast and no result.
                            return;
                        }
                    } else if (couponsMode == MODE_CHARTER) {
                        // Charter bookings check only the type, with no price comparison.
                        if (couponAdapter.getCoupon(position).getCouponsTypeStatus() == 3) {
                            intent = new Intent();
                            Bundle b = new Bundle();
                            b.putString("discountCouponsId", couponAdapter.getCoupon(position).getUserCouponsId());
                            b.putString("price", couponAdapter.getCoupon(position).getPrice());
                            b.putString("lessPrice", couponAdapter.getCoupon(position).getLessPrice());
                            intent.putExtras(b);
                            setResult(RESULT_SELECTED, intent);
                        } else {
                            AppUtility.showToast(mContext, "包车不能使用普通优惠券哦");
                            return;
                        }
                    } else if (couponsMode == MODE_ENTERPRISE) {
                        // Enterprise bookings accept only type 5, with the same price test of
                        // bookPrice >= lessPrice.
                        if (couponAdapter.getCoupon(position).getCouponsTypeStatus() == 5) {
                            Double f = Double.valueOf((couponAdapter.getCoupon(position).getLessPrice()));
                            if (Double.parseDouble(bookPrice) >= f) {
                                isCanUseCoupons = true;

                                if (isCanUseCoupons) {
                                    intent = new Intent();
                                    Bundle b = new Bundle();
                                    b.putString("discountCouponsId", couponAdapter.getCoupon(position).getUserCouponsId());
                                    b.putString("price", couponAdapter.getCoupon(position).getPrice());
                                    b.putString("lessPrice", couponAdapter.getCoupon(position).getLessPrice());
                                    intent.putExtras(b);
                                    setResult(RESULT_SELECTED, intent);
                                }
                            } else {
                                AppUtility.showToast(mContext, "购买金额小于抵用金额");
                                return;
                            }
                        } else {
                            AppUtility.showToast(mContext, "企业路线不能使用其他优惠券哦");
                            return;
                        }
                    } else if (couponsMode == MODE_PARK) {
                        // Park bookings accept types 6 and 7, again needing bookPrice >=
                        // lessPrice.
                        if (couponAdapter.getCoupon(position).getCouponsTypeStatus() == 6 || couponAdapter.getCoupon(position).getCouponsTypeStatus() == 7) {
                            Double f = Double.valueOf((couponAdapter.getCoupon(position).getLessPrice()));
                            if (Double.parseDouble(bookPrice) >= f) {
                                isCanUseCoupons = true;

                                if (isCanUseCoupons) {
                                    intent = new Intent();
                                    Bundle b = new Bundle();
                                    b.putString("discountCouponsId", couponAdapter.getCoupon(position).getUserCouponsId());
                                    b.putString("price", couponAdapter.getCoupon(position).getPrice());
                                    b.putString("lessPrice", couponAdapter.getCoupon(position).getLessPrice());
                                    intent.putExtras(b);
                                    setResult(RESULT_SELECTED, intent);
                                }
                            } else {
                                AppUtility.showToast(mContext, "购买金额小于抵用金额");
                                return;
                            }
                        } else {
                            AppUtility.showToast(mContext, "园区路线不能使用其他优惠券哦");
                            return;
                        }
                    }
                    // Reached only after a result was set in one of the four modes above, or with
                    // no result if couponsMode is a non-zero value none of them match.
                    finish();
                }
            }
        });
    }

    /**
     * Reads the field this.coupons and fills the adapter according to couponsMode.
     */
    private void updateCouponLists(List<Coupon> coupons) {
        // Clearing first stops repeated loads from stacking duplicates.
        usableCoupons.clear();
        unusableCoupons.clear();
        if (couponsMode == MODE_NONE) {
            couponAdapter.setCoupons(this.coupons);
            couponAdapter.notifyDataSetChanged();
        } else if (couponsMode == MODE_ROUTE) {
            for (Coupon coupon : this.coupons) {
                if (coupon.getCouponsTypeStatus() == 1) {
                    usableCoupons.add(coupon);
                } else if (coupon.getCouponsTypeStatus() == 2) {
                    Double f = Double.valueOf((coupon.getLessPrice()));
                    // Type 2 needs the order to exceed the deduction strictly. Example: bookPrice
                    // "15" and lessPrice "10" is usable; bookPrice "8" and lessPrice "10" is
                    // unusable.
                    if (Double.parseDouble(bookPrice) > f) {
                        usableCoupons.add(coupon);
                    } else {
                        unusableCoupons.add(coupon);
                    }
                } else {
                    // Types 3, 5, 6 and 7 are listed as unusable. Any other type is added to
                    // neither list, so it is not shown in route mode.
                    if (coupon.getCouponsTypeStatus() == 3 || coupon.getCouponsTypeStatus() == 5 ) {
                        unusableCoupons.add(coupon);
                    } else if (coupon.getCouponsTypeStatus() == 6 || coupon.getCouponsTypeStatus() == 7) {
                        unusableCoupons.add(coupon);
                    }
                }
            }
            // Appending unusable after usable puts usable coupons first. The adapter then gets
            // usableCoupons, which holds both groups.
            usableCoupons.addAll(unusableCoupons);
            couponAdapter.setCoupons(usableCoupons);
            couponAdapter.notifyDataSetChanged();
        } else if (couponsMode == MODE_CHARTER) {
            for (Coupon coupon : this.coupons) {
                // Charter mode is split on type 3 alone.
                if (coupon.getCouponsTypeStatus() == 3) {
                    usableCoupons.add(coupon);
                } else {
                    unusableCoupons.add(coupon);
                }
            }
            usableCoupons.addAll(unusableCoupons);
            couponAdapter.setCoupons(usableCoupons);
            couponAdapter.notifyDataSetChanged();
        } else if (couponsMode == MODE_ENTERPRISE) {
            for (Coupon coupon : this.coupons) {
                if (coupon.getCouponsTypeStatus() == 5) {
                    // A company-bound coupon must match the booking company. Then a route limit,
                    // if any, must include the current route, and finally the price must cover the
                    // deduction.
                    if (coupon.getCompanyId() != 0) {
                        //1.劵是公司劵  2.当前正在预定的路线是公司路线 3.两家公司IDID相同
                        if (companyId == coupon.getCompanyId()) {
                            String routeId = (coupon.getRouteId());
                            if(routeId!=null&&!routeId.isEmpty()&&!routeId.equals("null")) {
                                //1.劵是公司劵  2.当前正在预定的路线是公司路线 3.两家公司IDID相同
                                if (DiscountCouponsActivity.this.routeId != 0){
                                    //如果当前路线id!=0  劵不限制路线  直接判断抵用金额    若劵限制路线   应当验证在不在限用路线中
                                    List<String> routeList = Arrays.asList(routeId.split(","));
                                    // The route id is compared as text. Example: routeId 12
                                    // matches the entry "12" in "5,12".
                                    if (routeList.contains(""+DiscountCouponsActivity.this.routeId)) {
                                        // Unusable only when the deduction exceeds the order.
                                        // Example: lessPrice "10" and bookPrice "8" gives 10 > 8,
                                        // so unusable; equal amounts are usable.
                                        if(Float.parseFloat(coupon.getLessPrice())>Float.parseFloat(bookPrice)){
                                            unusableCoupons.add(coupon);
                                        }else {
                                            usableCoupons.add(coupon);
                                        }
                                    } else {
                                        unusableCoupons.add(coupon);
                                    }
                                }else {
                                    // A route-limited coupon cannot be matched when no route id
                                    // was passed, so it is unusable.
                                    unusableCoupons.add(coupon);
                                }
                            }else{
                                // With no route limit, only the price test applies.
                                if(Float.parseFloat(coupon.getLessPrice())>Float.parseFloat(bookPrice)){
                                    unusableCoupons.add(coupon);
                                }else {
                                    usableCoupons.add(coupon);
                                }
                            }
                        } else {
                            // The coupon belongs to a different company.
                            unusableCoupons.add(coupon);
                        }
                    } else {
                        // Type 5 coupons with no company face only the price test.
                        if(Float.parseFloat(coupon.getLessPrice())>Float.parseFloat(bookPrice)){
                            unusableCoupons.add(coupon);
                        }else {
                            usableCoupons.add(coupon);
                        }
                    }
                } else {
                    // Every non-type-5 coupon is unusable in enterprise mode.
                    unusableCoupons.add(coupon);
                }
            }
            usableCoupons.addAll(unusableCoupons);
            couponAdapter.setCoupons(usableCoupons);
            couponAdapter.notifyDataSetChanged();
        } else if (couponsMode == MODE_PARK) {
            for (Coupon coupon : this.coupons) {
                String routeId = (coupon.getRouteId());
                int companyId = coupon.getCompanyId();
                // Type 6 coupons have no price test. A company-free coupon is always usable; a
                // company coupon needs the matching company and, if limited, a listed route.
                if (coupon.getCouponsTypeStatus() == 6) {
                    //如果是园区线路优惠券
                    if (companyId == 0) {
                        //如果当前劵 该劵的公司id为0 直接当可用优惠券
                        usableCoupons.add(coupon);
                    } else {
                        //1.劵是公司劵  2.当前正在预定的路线是公司路线 3.两家公司IDID相同
                        if (DiscountCouponsActivity.this.companyId == companyId) {
                            // A route-limited company coupon is usable only when routeId is
                            // non-zero and listed; otherwise it is unusable.
                            if(routeId!=null&&!routeId.isEmpty()&&!routeId.equals("null")) {
                                //1.劵是公司劵  2.当前正在预定的路线是公司路线 3.两家公司IDID相同 并且劵填加了限用路线   验证当前路线在不在限用路线中
                                if (routeId != null && !routeId.isEmpty() && !routeId.equals("null") && DiscountCouponsActivity.this.routeId != 0) {
                                    //1.劵是公司劵  2.当前正在预定的路线是公司路线 3.两家公司IDID相同 并且劵填加了限用路线   验证当前路线在不在限用路线中
                                    List<String> routeList = Arrays.asList(routeId.split(","));
                                    if (routeList.contains("" + DiscountCouponsActivity.this.routeId)) {
                                        usableCoupons.add(coupon);
                                    } else {
                                        unusableCoupons.add(coupon);
                                    }
                                } else {
                                    unusableCoupons.add(coupon);
                                }
                            }else{
                                // A company coupon with no route limit is usable.
                                usableCoupons.add(coupon);
                            }
                        } else {
                            unusableCoupons.add(coupon);
                        }
                    }
                } else if (coupon.getCouponsTypeStatus() == 7) {
                    //如果是园区线路优惠券
                    Double f = Double.valueOf((coupon.getLessPrice()));
                    // Type 7 is usable at once when the order exceeds the deduction, and the
                    // company and route checks are then skipped. Otherwise the checks below
                    // decide.
                    if (Double.parseDouble(bookPrice) > f) {
                        usableCoupons.add(coupon);
                    } else {
                        // A company-free type 7 coupon is usable even when the order does not
                        // exceed the deduction.
                        if (companyId == 0) {
                            //如果当前劵 该劵的公司id为0 直接当可用优惠券
                            usableCoupons.add(coupon);
                        } else {
                            //1.劵是公司劵  2.当前正在预定的路线是公司路线 3.两家公司IDID相同
                            if (DiscountCouponsActivity.this.companyId == companyId) {
                                if(routeId!=null&&!routeId.isEmpty()&&!routeId.equals("null")) {
                                    //1.劵是公司劵  2.当前正在预定的路线是公司路线 3.两家公司IDID相同 并且劵填加了限用路线   验证当前路线在不在限用路线中
                                    List<String> routeList = Arrays.asList(routeId.split(","));
                                    // In this branch bookPrice is not greater than lessPrice, so
                                    // the price test passes only on equal amounts. Example: both
                                    // "10" gives usable; lessPrice "12" with bookPrice "10" gives
                                    // unusable.
                                    if (routeList.contains("" + DiscountCouponsActivity.this.routeId) && DiscountCouponsActivity.this.routeId != 0) {
                                        if(Float.parseFloat(coupon.getLessPrice())>Float.parseFloat(bookPrice)){
                                            unusableCoupons.add(coupon);
                                        }else {
                                            usableCoupons.add(coupon);
                                        }
                                    } else {
                                        unusableCoupons.add(coupon);
                                    }
                                }else{
                                    // With no route limit, a same-company coupon is usable
                                    // whatever the price.
                                    usableCoupons.add(coupon);
                                }
                            } else {
                                unusableCoupons.add(coupon);
                            }
                        }
                    }
                } else {
                    // Every type other than 6 and 7 is unusable in park mode.
                    unusableCoupons.add(coupon);
                }
            }
            usableCoupons.addAll(unusableCoupons);
            couponAdapter.setCoupons(usableCoupons);
            couponAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 用户第一次选择优惠券时弹出，给用户介绍如何使用优惠券
     * 若用户之前已经显示过了使用优惠券百科窗口，则再不显示
     */
    private void showCouponsIntroIfNeeded() {
        // Only picking modes show the intro automatically; browse mode never does.
        if (couponsMode == MODE_ROUTE || couponsMode == MODE_CHARTER || couponsMode == MODE_ENTERPRISE || couponsMode == MODE_PARK) {
            // The "is_open" preference holds a comma-joined list of login names that have already
            // seen the intro.
            openedCoupons = SharedPrefsUtils.getString2(mContext, "is_open", "");
            String user = UserProfile.getInstance().getLoginName();
            if (AppHelper.isValidString(openedCoupons)) {
                openedCouponTypes = openedCoupons.split(",");
                boolean isContain = false;
                for (int i = 0; i < openedCouponTypes.length; i++) {
                    // Compares each stored entry exactly. Example: stored "u1,u2" with user "u2"
                    // sets isContain, so the intro is skipped.
                    if (user.equals(openedCouponTypes[i])) {
                        isContain = true;
                    }
                }
                if (!isContain) {
                    Intent intent = new Intent(mContext, IntroduceCouponsUseDialogActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("close",1);
                    startActivity(intent);
                    // Appending the user means the intro appears once per login name on this
                    // device.
                    SharedPrefsUtils.putString(mContext, "is_open", openedCoupons + "," + user);
                }
            } else {
                Intent intent = new Intent(mContext, IntroduceCouponsUseDialogActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("close",1);
                startActivity(intent);
                // The first user seen starts the stored list.
                SharedPrefsUtils.putString(mContext, "is_open", user);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.read_btn:
                // The read button opens the intro every time, without the close extra that the
                // automatic path adds.
                Intent intent = new Intent(mContext, IntroduceCouponsUseDialogActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            case R.id.exchange_btn:
                // A blank code is refused locally. exchangeCoupon submits the code for exchange,
                // and its answer arrives as message 2.
                String couponCode = exchangeCodeEditText.getText().toString();
                if (AppHelper.isValidString(couponCode)) {
                    exchangeCoupon(couponCode);
                    hideKeyboard();
                } else {
                    ToastUtils.showShort(mContext, "兑换码不能为空");
                }
                break;
            case R.id.refresh:
                // Hides the error view that message -1 showed.
                loadCoupons();
                getQuery().id(R.id.loading_error).visibility(View.GONE);
                break;
            case R.id.back:
                finish();
                break;
            case R.id.no_use:
                // The bundle carries zero price and lessPrice and no discountCouponsId key.
                Intent intent5 = new Intent();
                Bundle b = new Bundle();
                b.putString("price", "0");
                b.putString("lessPrice", "0");
                intent5.putExtras(b);
                setResult(RESULT_SELECTED, intent5);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Bound to the Looper of the thread that builds the activity. The API callbacks only post
     * messages, so JSON parsing and view changes run on that thread. Message 1 is a loaded list, 2
     * is an exchange reply and -1 is an error text.
     */
    Handler messageHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1://查询优惠券回来
                    // Dismissing before parsing means a JSON failure still clears the dialog.
                    loadingDialog.dismiss();
                    String response = msg.obj.toString();
                    // Logs the whole response at error level.
                    Logger.error("DiscountCouponsActivity", response);
                    try {
                        JSONObject json = new JSONObject(response);
                        ApiResponse apiResponse = new ApiResponse(json);
                        if (apiResponse.getResultCode() == 1) {
                            JSONArray values = new JSONArray(apiResponse.getData());
                            // The old list is cleared, then the field is pointed at the new parsed
                            // list. In browse mode updateCouponLists hands that new list to the
                            // adapter.
                            coupons.clear();
                            coupons = Coupon.parseList(values);
                            // An empty list hides the grid and read area and skips
                            // updateCouponLists and the intro. The adapter keeps its earlier
                            // contents, but they are hidden.
                            if (coupons.size() == 0) {
                                getQuery().id(R.id.no_coupons_layout).visibility(View.VISIBLE);
                                getQuery().id(R.id.coupons_gridview_layout).visibility(View.GONE);
                                getQuery().id(R.id.read_layout).visibility(View.GONE);
                            } else {
                                getQuery().id(R.id.no_coupons_layout).visibility(View.GONE);
                                getQuery().id(R.id.coupons_gridview_layout).visibility(View.VISIBLE);
                                getQuery().id(R.id.read_layout).visibility(View.VISIBLE);
                                updateCouponLists(coupons);
                                // The intro is shown only after a non-empty list is on screen.
                                showCouponsIntroIfNeeded();
                            }
                        } else {
                            handleError(apiResponse.getMessage());
                        }
                    } catch (JSONException e1) {
                        // A parse failure only prints the stack trace; the views are left as they
                        // were.
                        e1.printStackTrace();
                    }
                    break;
                case 2://兑换优惠券回来
                    String response1 = msg.obj.toString();
                    try {
                        JSONObject json = new JSONObject(response1);
                        ApiResponse apiResponse = new ApiResponse(json);
                        if (apiResponse.getResultCode() == 1) {
                            // This local coupons is the data string and hides the coupons field
                            // inside this block.
                            String coupons = apiResponse.getData();
                            JSONObject couponsObj = new JSONObject(coupons);
                            // optString returns an empty string when price is missing, so the
                            // dialog still opens.
                            String couponPrice = couponsObj.optString("price");
                            Intent intent5 = new Intent(mContext, ExchangeConponsCodeDialogActivity.class);
                            // The input is cleared only after a successful exchange.
                            exchangeCodeEditText.setText("");
                            intent5.putExtra("couponPrice", couponPrice);
                            intent5.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent5);

                        } else {
                            // A rejected code shows the server's message and leaves the input as
                            // typed.
                            ToastUtils.showShort(mContext, apiResponse.getMessage());
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    break;
                case -1://有异常就显示异常
                    // The exchange path never shows the dialog, so it is dismissed only if it is
                    // showing.
                    if (loadingDialog != null) {
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    }
                    ToastUtils.showErrorMessage(mContext, msg.obj.toString());
                    // Refresh hides this error view again.
                    getQuery().id(R.id.loading_error).visibility(View.VISIBLE);
                    break;
            }
        }
    };

    private void loadCoupons() {
        DeviceInfo myDeviceInfo = new DeviceInfo(getApplicationContext());
        myDeviceInfo.loadBuildInfo();
        // The app version code is sent with the coupon query.
        String version = myDeviceInfo.getVersionCode();
        // Shown before the request, so every reply path must dismiss it; message 1 and -1 do so.
        loadingDialog.show();
        BusApi.queryUserCoupons(version, new Callback() {
            @Override
            public void onSuccess(String result) {
                Message m = new Message();
                m.what = 1;
                m.obj = result;
                messageHandler.sendMessage(m);
            }

            @Override
            public void onFailure(IOException e) {
                Message m = new Message();
                m.what = -1;
                // Network failures pass e.toString(), which includes the exception class, while
                // onError passes only the message.
                m.obj = e.toString();
                messageHandler.sendMessage(m);
            }

            @Override
            public void onError(ApiException e) {
                Message m = new Message();
                m.what = -1;
                m.obj = e.getMessage();
                messageHandler.sendMessage(m);
            }
        });
    }

    private void exchangeCoupon(String couponCode) {
        // No loading dialog is shown for an exchange.
        BusApi.exchangeCoupon(couponCode, new Callback() {
            @Override
            public void onSuccess(String result) {
                Message m = new Message();
                m.what = 2;
                m.obj = result;
                messageHandler.sendMessage(m);
            }

            @Override
            public void onFailure(IOException e) {

            }

            @Override
            public void onError(ApiException e) {
                // Uses the same -1 path as loading, so an exchange error also reveals the
                // loading-error view.
                Message m = new Message();
                m.what = -1;
                m.obj = e.getMessage();
                messageHandler.sendMessage(m);
            }
        });
    }
}
