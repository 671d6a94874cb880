/*
 * Renders a list of Coupon rows and marks each one as usable or grayed out for the purchase the
 * caller describes. The caller sets usageMode, orderAmount, routeId and lineId on the adapter. For
 * each row, getView either reuses a recycled row or inflates a new one through createView, whose
 * ViewHolder is stored in the row's tag, and then bindView fills it. bindView splits the price
 * into integer and decimal text, then chooses the label, colors and wording from the pair of
 * usageMode and the coupon's type status. Depending on that pair, it checks the order amount
 * against the coupon's minimum, the coupon's company against lineId, and its route list against
 * routeId. The setters only assign fields, so their effect appears the next time rows are bound.
 */
package com.galmetra.bus.consumer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmetra.bus.consumer.R;
import com.galmetra.bus.consumer.model.Coupon;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Description:优惠券适配器
 */
public class CouponAdapter extends BaseAdapter {
    /**
     * Used to get the inflater and the four colors in the constructor, and to format the
     * effect_time and use_range_price strings each time a row is bound.
     */
    private Context context;
    private LayoutInflater inflater;
    /**
     * Rows read this list by position. It is the caller's own list, held by reference from the
     * constructor or setCoupons, so edits the caller makes to it show up on the next redraw. A
     * null list makes getCount throw.
     */
    List<Coupon> coupons = new ArrayList<Coupon>();
    /**
     * These form two color schemes. A usable row paints the type label in mainTextColor, the
     * integer, decimal and dot views in priceColor, and the range and end-time lines in
     * secondaryTextColor. A grayed row paints all six views in lightGrayColor.
     */
    private int lightGrayColor, mainTextColor, priceColor, secondaryTextColor;
    /**
     * Chooses the rule set in bindView. The values 1, 2, 5 and 6 each have their own branch. Any
     * other value, including the default 0, falls to the last branch, which runs no usability
     * checks.
     */
    private int usageMode;
    /**
     * Compared with a coupon's minimum price (getLessPrice) in the threshold checks of modes 1, 5
     * and 6. It starts at 0.0, so until it is set, any coupon with a positive minimum fails those
     * checks and is grayed.
     */
    private double orderAmount;
    /**
     * The current route. It is matched, as its decimal string, against the coupon's
     * comma-separated route list. The default 0 skips every route check.
     */
    private int routeId;
    /**
     * Compared with the coupon's getCompanyId. In mode 6 the company checks are skipped while it
     * is 0. In mode 5, a coupon with a non-zero company is grayed unless lineId equals that
     * company, even when lineId is 0.
     */
    private int lineId;

    @Override
    public Object getItem(int position) {
        // Returns the same Coupon object as getCoupon, so callers such as click listeners can cast
        // the result to Coupon.
        return getCoupon(position);
    }

    /**
     * Keeps the list by reference and looks up the inflater and colors once, so binding a row
     * needs no color lookups.
     */
    public CouponAdapter(Context context, List<Coupon> coupons) {
        this.context = context;
        this.coupons = coupons;
        // Taken from the context's system services; createView uses it for every new row.
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each color resource is looked up here once and reused for every row the adapter binds.
        lightGrayColor = context.getResources().getColor(R.color.coupon_light_gray);
        mainTextColor = context.getResources().getColor(R.color.common_black_text);
        priceColor = context.getResources().getColor(R.color.dark_price_orange);
        secondaryTextColor = context.getResources().getColor(R.color.common_light_gray);
    }
    public int getRouteId() {
        return routeId;
    }
    /**
     * Plain assignment. Rows reflect the new route only when they are bound again, for example
     * after notifyDataSetChanged.
     */
    public void setRouteId(int routeId) {
        this.routeId = routeId;
    }
    public int  getLineId() {
        return lineId;
    }
    /**
     * Like setRouteId: nothing is redrawn here. The value is read during the company checks of
     * modes 5 and 6 on the next bind.
     */
    public void setLineId(int lineId) {
        this.lineId = lineId;
    }
    @Override
    public int getCount() {
        // The row count equals the list size, so an empty list produces no rows and getView is not
        // called for any of them.
        return coupons.size();
    }

    public Coupon getCoupon(int position) {
        // Direct index lookup; a position outside 0 to size-1 throws IndexOutOfBoundsException.
        return coupons.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids change whenever items are inserted, removed or
        // reordered.
        return position;
    }

    public void setCoupons(List<Coupon> coupons) {
        // Only swaps the list reference. The list view is not notified here, so the caller must
        // call notifyDataSetChanged to see the new rows.
        this.coupons = coupons;
    }

    public void setOrderAmount(double orderAmount) {
        // Read by the threshold checks. For example, with orderAmount 8.5 a coupon whose minimum
        // is "10" is grayed. With 10.0 it passes, because every check uses a strict less-than.
        this.orderAmount = orderAmount;
    }

    public void setUsageMode(int usageMode) {
        // Not validated. It takes effect on the next bind, and any value other than 1, 2, 5 or 6
        // gets the branch without usability checks.
        this.usageMode = usageMode;
    }

    /**
     * Holds one row's child views so bindView can reach them through the row's tag without
     * searching the layout on every bind. Each inflated row gets exactly one holder.
     */
    private class ViewHolder {
        TextView priceIntegerView; //整数
        TextView priceDecimalView; //小数
        TextView typeView;//优惠券类型
        TextView useRangeView;//使用范围
        TextView endTimeView;//使用截止时间
        RelativeLayout couponsView;//布局
        TextView dotView;//小数点
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Only a missing row needs inflating; a recycled one already carries its ViewHolder in
            // its tag.
            convertView = createView(parent);
        }
        // The same bind runs for new and recycled rows, so a freshly inflated row and a reused one
        // end up looking the same for a given coupon.
        bindView(convertView, position);
        return convertView;
    }

    /**
     * Fills one row in four steps. It splits the price, builds the effect-time text, picks the
     * label, colors and end-time wording from usageMode and the coupon type (1 to 7), and finally
     * rewrites the range line from the coupon's company and route restriction.
     */
    private void bindView(View convertView, int position) {
        // The tag was set by createView. A row view built elsewhere would make this cast fail or
        // return null.
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        Coupon coupon = coupons.get(position);
        // Round-trips the price through double so an ordinary price gets a decimal point: "5"
        // becomes "5.0" and "12.50" becomes "12.5". A null or non-numeric price throws here,
        // before anything is drawn.
        String price = "" + Double.parseDouble(coupons.get(position).getPrice());
        // Takes the text before the first dot as the integer part, for example "12" from "12.5".
        // The dot itself goes into neither view.
        String priceInteger = price.substring(0,price.indexOf("."));
        // Takes the text after the dot: "5" from "12.5", or "0" from "5.0", so whole prices show a
        // decimal digit of 0.
        String priceFloat = price.substring(price.indexOf(".") + 1, price.length());
        viewHolder.priceIntegerView.setText(priceInteger);
        // The decimal text carries the unit suffix, so a price of 12.5 shows "12" and "5 元".
        viewHolder.priceDecimalView.setText(priceFloat + " 元");
        // Keeps the first 11 characters of the end time and passes them to the effect_time format
        // string. An end time shorter than 11 characters throws StringIndexOutOfBoundsException.
        String effectTime = context.getString(R.string.effect_time, coupons.get(position).getEndTime().substring(0, 11));
        // This is the end-time text a branch keeps if it does not write its own wording, as the
        // type 4 case in mode 1 does.
        viewHolder.endTimeView.setText(effectTime);
        // Parsed for every coupon before any branch runs, so each coupon needs a numeric minimum
        // even where it is never compared. Only the mode 5, type 5 non-zero case reads this float.
        float lessPrice = Float.parseFloat(coupon.getLessPrice()); //最低购票价
        // 按使用场景(usageMode)决定每种券是否可用, 不可用的置灰
        if (usageMode == 1){
            // Mode 1: type 1 is usable with no checks, type 2 is usable when the order reaches its
            // minimum, and types 3 to 7 are grayed.
            if(coupons.get(position).getCouponsTypeStatus() == 1){
                viewHolder.typeView.setText("通用券");
                viewHolder.useRangeView.setText(" ");
                viewHolder.typeView.setTextColor(mainTextColor);
                viewHolder.priceIntegerView.setTextColor(priceColor);
                viewHolder.priceDecimalView.setTextColor(priceColor);
                viewHolder.dotView.setTextColor(priceColor);
                viewHolder.useRangeView.setTextColor(secondaryTextColor);
                viewHolder.endTimeView.setTextColor(secondaryTextColor);
                // Puts the general-use wording, four spaces and then the effect time on the
                // end-time line. This wording, spacing, time pattern recurs in every branch.
                viewHolder.endTimeView.setText("上下班购票通用" + "    " + effectTime);
            } else if(coupons.get(position).getCouponsTypeStatus() == 2){
                // Type 2 in mode 1 depends on the amount, so both of its outcomes below set all
                // six colors.
                viewHolder.useRangeView.setText("上下班" + context.getString(R.string.use_range_price, coupons.get(position).getLessPrice()));
                // Threshold check. With getLessPrice "10", an orderAmount of 8.5 takes the grayed
                // branch, while 10.0 or more takes the usable one.
                double price1 = Double.parseDouble(coupons.get(position).getLessPrice());
                if(orderAmount < price1) {
                    // Grayed case: the label gains the unavailable suffix and all six views turn
                    // lightGrayColor.
                    viewHolder.typeView.setText("抵用券(当前不可用)");
                    viewHolder.typeView.setTextColor(lightGrayColor);
                    viewHolder.priceIntegerView.setTextColor(lightGrayColor);
                    viewHolder.priceDecimalView.setTextColor(lightGrayColor);
                    viewHolder.dotView.setTextColor(lightGrayColor);
                    viewHolder.useRangeView.setTextColor(lightGrayColor);
                    viewHolder.endTimeView.setTextColor(lightGrayColor);
                }else {
                    // Usable case: the label loses the suffix and the normal scheme is applied.
                    // This is needed because a recycled row may still be gray from another coupon.
                    viewHolder.typeView.setText("抵用券");
                    viewHolder.typeView.setTextColor(mainTextColor);
                    viewHolder.priceIntegerView.setTextColor(priceColor);
                    viewHolder.priceDecimalView.setTextColor(priceColor);
                    viewHolder.dotView.setTextColor(priceColor);
                    viewHolder.useRangeView.setTextColor(secondaryTextColor);
                    viewHolder.endTimeView.setTextColor(secondaryTextColor);
                }
                // price1 is a double, so a minimum of "10" prints as 10.0 in this text, while
                // other branches print the raw minimum string.
                viewHolder.endTimeView.setText("上下班购票满" + price1 + "元可用" + "    " + effectTime);
            } else if(coupons.get(position).getCouponsTypeStatus() == 3){
                // In mode 1 a type 3 coupon is grayed in every case; only its wording depends on
                // the minimum.
                viewHolder.typeView.setText("包车券(当前不可用)");
                viewHolder.typeView.setTextColor(lightGrayColor);
                viewHolder.priceIntegerView.setTextColor(lightGrayColor);
                viewHolder.priceDecimalView.setTextColor(lightGrayColor);
                viewHolder.dotView.setTextColor(lightGrayColor);
                viewHolder.useRangeView.setTextColor(lightGrayColor);
                viewHolder.endTimeView.setTextColor(lightGrayColor);
                // Exact string match on "0". A minimum written as "0.0" takes the else branch and
                // shows the threshold wording with 0.0 in it.
                if ("0".equals(coupons.get(position).getLessPrice())) {
                    viewHolder.useRangeView.setText("包车时直接抵扣");
                    viewHolder.endTimeView.setText("包车时直接抵扣" + "    " + effectTime);
                } else {
                    viewHolder.useRangeView.setText("包车时满" + coupons.get(position).getLessPrice() + "可用");
                    viewHolder.endTimeView.setText("包车时满" + coupons.get(position).getLessPrice() + "可用" + "    " + effectTime);
                }
            } else if(coupons.get(position).getCouponsTypeStatus() == 4){
                // Grayed with only the label and colors set. The end-time line keeps the plain
                // effect time written at the top of bindView.
                viewHolder.typeView.setText("旅游券(当前不可用)");
                viewHolder.typeView.setTextColor(lightGrayColor);
                viewHolder.priceIntegerView.setTextColor(lightGrayColor);
                viewHolder.priceDecimalView.setTextColor(lightGrayColor);
                viewHolder.dotView.setTextColor(lightGrayColor);
                viewHolder.useRangeView.setTextColor(lightGrayColor);
                viewHolder.endTimeView.setTextColor(lightGrayColor);
            } else if(coupons.get(position).getCouponsTypeStatus() == 5) {
                // Type 5 wording splits on the exact string "0": a zero minimum gets the general
                // company label, any other minimum gets the threshold label. Both are grayed in
                // this mode.
                if (coupons.get(position).getLessPrice().equals("0")) {
                    viewHolder.typeView.setText("企业优惠券(当前不可用)");
                    viewHolder.endTimeView.setText("仅购买企业班车路线时可用" + "    " + effectTime);
                } else {
                    viewHolder.typeView.setText("企业抵用券(当前不可用)");
                    viewHolder.endTimeView.setText("购买企业班车路线时" + coupons.get(position).getLessPrice() + "可用" + "    " + effectTime);
                }
                viewHolder.typeView.setTextColor(lightGrayColor);
                viewHolder.priceIntegerView.setTextColor(lightGrayColor);
                viewHolder.priceDecimalView.setTextColor(lightGrayColor);
                viewHolder.dotView.setTextColor(lightGrayColor);
                viewHolder.useRangeView.setTextColor(lightGrayColor);
                viewHolder.endTimeView.setTextColor(lightGrayColor);
            } else if(coupons.get(position).getCouponsTypeStatus() == 6){
                // Types 6 and 7 are grayed in mode 1, each with its own wording.
                viewHolder.typeView.setText("园区通用券(当前不可用)");
                viewHolder.useRangeView.setText("仅购买园区班车路线时使用");
                viewHolder.typeView.setTextColor(lightGrayColor);
                viewHolder.priceIntegerView.setTextColor(lightGrayColor);
                viewHolder.priceDecimalView.setTextColor(lightGrayColor);
                viewHolder.dotView.setTextColor(lightGrayColor);
                viewHolder.useRangeView.setTextColor(lightGrayColor);
                viewHolder.endTimeView.setTextColor(lightGrayColor);
                viewHolder.endTimeView.setText("仅购买园区班车路线时使用"+ "    " + effectTime);
            }else if(coupons.get(position).getCouponsTypeStatus() == 7){
                viewHolder.typeView.setText("园区抵用券(当前不可用)");
                viewHolder.typeView.setTextColor(lightGrayColor);
                viewHolder.priceIntegerView.setTextColor(lightGrayColor);
                viewHolder.priceDecimalView.setTextColor(lightGrayColor);
                viewHolder.dotView.setTextColor(lightGrayColor);
                viewHolder.useRangeView.setTextColor(lightGrayColor);
                viewHolder.endTimeView.setTextColor(lightGrayColor);
                // The same sentence fills both the range and end-time lines. For example, a
                // minimum of "20" puts 20 into it, and the end-time line then adds the effect
                // time.
                String pd1 ="购买园区路线时满"+coupons.get(position).getLessPrice()+"可用";
                viewHolder.useRangeView.setText(pd1);
                viewHolder.endTimeView.setText(pd1 + "    " + effectTime);
            }
        } else if(usageMode == 2){
            // Mode 2: type 3 is the only usable type and is shown without any amount, company or
            // route check. Types 1, 2 and 4 to 7 are grayed.
            if(coupons.get(position).getCouponsTypeStatus() == 1){
                viewHolder.typeView.setText("通用券(当前不可用)");
                viewHolder.useRangeView.setText("上下班购票通用");
                viewHolder.typeView.setTextColor(lightGrayColor);
                viewHolder.priceIntegerView.setTextColor(lightGrayColor);
                viewHolder.priceDecimalView.setTextColor(lightGrayColor);
                viewHolder.dotView.setTextColor(lightGrayColor);
                viewHolder.useRangeView.setTextColor(lightGrayColor);
                viewHolder.endTimeView.setTextColor(lightGrayColor);
                viewHolder.endTimeView.setText("上下班购票通用" + "    " + effectTime);
            } else if(coupons.get(position).getCouponsTypeStatus() == 2){
                viewHolder.typeView.setText("抵用券(当前不可用)");
                // Range wording built from the use_range_price format string, using the raw
                // minimum text.
                viewHolder.useRangeView.setText("上下班" + context.getString(R.string.use_range_price, coupons.get(position).getLessPrice()));
                viewHolder.typeView.setTextColor(lightGrayColor);
                viewHolder.priceIntegerView.setTextColor(lightGrayColor);
                viewHolder.priceDecimalView.setTextColor(lightGrayColor);
                viewHolder.dotView.setTextColor(lightGrayColor);
                viewHolder.useRangeView.setTextColor(lightGrayColor);
                viewHolder.endTimeView.setTextColor(lightGrayColor);
                viewHolder.endTimeView.setText("上下班购票满" + coupons.get(position).getLessPrice() + "元可用" + "    " + effectTime);
            } else if(coupons.get(position).getCouponsTypeStatus() == 3){
                // Usable in mode 2. The range wording adds 元 after the minimum, while the end-time
                // wording does not.
                viewHolder.typeView.setText("包车券");
                if ("0".equals(coupons.get(position).getLessPrice())) {
                    viewHolder.useRangeView.setText("包车时直接抵扣");
                    viewHolder.endTimeView.setText("包车时直接抵扣" + "    " + effectTime);
                } else {
                    viewHolder.useRangeView.setText("包车时满" + coupons.get(position).getLessPrice() + "元可用");
                    viewHolder.endTimeView.setText("包车时满" + coupons.get(position).getLessPrice() + "可用" + "    " + effectTime);
                }
                viewHolder.typeView.setTextColor(mainTextColor);
                viewHolder.priceIntegerView.setTextColor(priceColor);
                viewHolder.priceDecimalView.setTextColor(priceColor);
                viewHolder.dotView.setTextColor(priceColor);
                viewHolder.useRangeView.setTextColor(secondaryTextColor);
                viewHolder.endTimeView.setTextColor(secondaryTextColor);
            } else if(coupons.get(position).getCouponsTypeStatus() == 4){
                // Unlike mode 1, a grayed type 4 row here also gets its own end-time wording.
                viewHolder.typeView.setText("旅游券(当前不可用)");
                viewHolder.typeView.setTextColor(lightGrayColor);
                viewHolder.priceIntegerView.setTextColor(lightGrayColor);
                viewHolder.priceDecimalView.setTextColor(lightGrayColor);
                viewHolder.dotView.setTextColor(lightGrayColor);
                viewHolder.useRangeView.setTextColor(lightGrayColor);
                viewHolder.endTimeView.setTextColor(lightGrayColor);
                viewHolder.endTimeView.setText("仅购买旅游路线时可用" + "    " + effectTime);
            } else if(coupons.get(position).getCouponsTypeStatus() == 5){
                if (coupons.get(position).getLessPrice().equals("0")) {
                    viewHolder.typeView.setText("企业优惠券(当前不可用)");
                    viewHolder.endTimeView.setText("仅购买企业班车路线时可用" + "    " + effectTime);
                } else {
                    viewHolder.typeView.setText("企业抵用券(当前不可用)");
                    viewHolder.endTimeView.setText("购买企业班车路线时"+coupons.get(position).getLessPrice()+"可用"+"    " +effectTime);
                }
                viewHolder.typeView.setTextColor(lightGrayColor);
                viewHolder.priceIntegerView.setTextColor(lightGrayColor);
                viewHolder.priceDecimalView.setTextColor(lightGrayColor);
                viewHolder.dotView.setTextColor(lightGrayColor);
                viewHolder.useRangeView.setTextColor(lightGrayColor);
                viewHolder.endTimeView.setTextColor(lightGrayColor);
            } else if(coupons.get(position).getCouponsTypeStatus() == 6){
                viewHolder.typeView.setText("园区通用券(当前不可用)");
                viewHolder.useRangeView.setText("仅购买园区班车路线时使用");
                viewHolder.typeView.setTextColor(lightGrayColor);
                viewHolder.priceIntegerView.setTextColor(lightGrayColor);
                viewHolder.priceDecimalView.setTextColor(lightGrayColor);
                viewHolder.dotView.setTextColor(lightGrayColor);
                viewHolder.useRangeView.setTextColor(lightGrayColor);
                viewHolder.endTimeView.setTextColor(lightGrayColor);
                viewHolder.endTimeView.setText("仅购买园区班车路线时使用"+ "    " + effectTime);
            }else if(coupons.get(position).getCouponsTypeStatus() == 7){
                viewHolder.typeView.setText("园区抵用券(当前不可用)");
                viewHolder.typeView.setTextColor(lightGrayColor);
                viewHolder.priceIntegerView.setTextColor(lightGrayColor);
                viewHolder.priceDecimalView.setTextColor(lightGrayColor);
                viewHolder.dotView.setTextColor(lightGrayColor);
                viewHolder.useRangeView.setTextColor(lightGrayColor);
                viewHolder.endTimeView.setTextColor(lightGrayColor);
                viewHolder.useRangeView.setText("购买园区路线时满" + coupons.get(position).getLessPrice() + "可用");
                viewHolder.endTimeView.setText("购买园区路线时满" + coupons.get(position).getLessPrice() + "可用" + "    " + effectTime);
            }
        } else  if(usageMode == 6){
            // Mode 6: types 6 and 7 can be usable, subject to the company and route checks and,
            // for type 7, the amount check. Types 1 to 5 are grayed.
            if(coupons.get(position).getCouponsTypeStatus() == 1){
                viewHolder.typeView.setText("通用券(当前不可用)");
                viewHolder.useRangeView.setText("上下班购票通用");
                viewHolder.typeView.setTextColor(lightGrayColor);
                viewHolder.priceIntegerView.setTextColor(lightGrayColor);
                viewHolder.priceDecimalView.setTextColor(lightGrayColor);
                viewHolder.dotView.setTextColor(lightGrayColor);
                viewHolder.useRangeView.setTextColor(lightGrayColor);
                viewHolder.endTimeView.setTextColor(lightGrayColor);
                viewHolder.endTimeView.setText("上下班购票通用" + "    " + effectTime);
            } else if(coupons.get(position).getCouponsTypeStatus() == 2){
                viewHolder.typeView.setText("抵用券(当前不可用)");
                viewHolder.useRangeView.setText("上下班" + context.getString(R.string.use_range_price, coupons.get(position).getLessPrice()));
                viewHolder.typeView.setTextColor(lightGrayColor);
                viewHolder.priceIntegerView.setTextColor(lightGrayColor);
                viewHolder.priceDecimalView.setTextColor(lightGrayColor);
                viewHolder.dotView.setTextColor(lightGrayColor);
                viewHolder.useRangeView.setTextColor(lightGrayColor);
                viewHolder.endTimeView.setTextColor(lightGrayColor);
                viewHolder.endTimeView.setText("上下班购票满" + coupons.get(position).getLessPrice() + "元可用" + "    " + effectTime);
            } else if(coupons.get(position).getCouponsTypeStatus() == 3){
                viewHolder.typeView.setText("包车券(当前不可用)");
                viewHolder.typeView.setTextColor(lightGrayColor);
                viewHolder.priceIntegerView.setTextColor(lightGrayColor);
                viewHolder.priceDecimalView.setTextColor(lightGrayColor);
                viewHolder.dotView.setTextColor(lightGrayColor);
                viewHolder.useRangeView.setTextColor(lightGrayColor);
                viewHolder.endTimeView.setTextColor(lightGrayColor);
                if ("0".equals(coupons.get(position).getLessPrice())) {
                    viewHolder.useRangeView.setText("包车时直接抵扣");
                    viewHolder.endTimeView.setText("包车时直接抵扣" + "    " + effectTime);
                } else {
                    viewHolder.useRangeView.setText("包车时满" + coupons.get(position).getLessPrice() + "可用");
                    viewHolder.endTimeView.setText("包车时满" + coupons.get(position).getLessPrice() + "可用" + "    " + effectTime);
                }
            } else if(coupons.get(position).getCouponsTypeStatus() == 4){
                viewHolder.typeView.setText("旅游券(当前不可用)");
                viewHolder.typeView.setTextColor(lightGrayColor);
                viewHolder.priceIntegerView.setTextColor(lightGrayColor);
                viewHolder.priceDecimalView.setTextColor(lightGrayColor);
                viewHolder.dotView.setTextColor(lightGrayColor);
                viewHolder.useRangeView.setTextColor(lightGrayColor);
                viewHolder.endTimeView.setTextColor(lightGrayColor);
                viewHolder.endTimeView.setText("仅购买旅游路线时可用" + "    " + effectTime);
            } else if(coupons.get(position).getCouponsTypeStatus() == 5){
                if (coupons.get(position).getLessPrice().equals("0")) {
                    viewHolder.typeView.setText("企业优惠券(当前不可用)");
                    viewHolder.endTimeView.setText("仅购买企业班车路线时可用" + "    " + effectTime);
                } else {
                    viewHolder.typeView.setText("企业抵用券(当前不可用)");
                    viewHolder.endTimeView.setText("购买企业班车路线时"+coupons.get(position).getLessPrice()+"可用"+"    " +effectTime);
                }
                viewHolder.typeView.setTextColor(lightGrayColor);
                viewHolder.priceIntegerView.setTextColor(lightGrayColor);
                viewHolder.priceDecimalView.setTextColor(lightGrayColor);
                viewHolder.dotView.setTextColor(lightGrayColor);
                viewHolder.useRangeView.setTextColor(lightGrayColor);
                viewHolder.endTimeView.setTextColor(lightGrayColor);
            } else if(coupons.get(position).getCouponsTypeStatus() == 6){
                // Starts in the usable scheme and is then regrayed by either check below. Both
                // checks can fire, and the second only repeats the same gray settings.
                viewHolder.typeView.setText("园区通用券");
                viewHolder.useRangeView.setText("仅购买园区班车路线时使用");
                viewHolder.typeView.setTextColor(mainTextColor);
                viewHolder.priceIntegerView.setTextColor(priceColor);
                viewHolder.priceDecimalView.setTextColor(priceColor);
                viewHolder.dotView.setTextColor(priceColor);
                viewHolder.useRangeView.setTextColor(secondaryTextColor);
                viewHolder.endTimeView.setTextColor(secondaryTextColor);
                viewHolder.endTimeView.setText("仅购买园区班车路线时使用"+ "    " + effectTime);
                /**
                 * 所属企业不匹配, 或限定路线中没有当前路线时不可用
                 */
                int companyId = coupons.get(position).getCompanyId();
                // The company check needs all three conditions: lineId set, the coupon's company
                // set, and a mismatch. For example, with lineId 3, company 0 stays usable, company
                // 3 stays usable, and company 4 is grayed.
                if(lineId!=0 && companyId!= 0 && companyId != lineId){
                    // Regraying changes only the label and colors; the range and end-time texts
                    // written above stay as they are.
                    viewHolder.typeView.setText("园区通用券(当前不可用)");
                    viewHolder.typeView.setTextColor(lightGrayColor);
                    viewHolder.priceIntegerView.setTextColor(lightGrayColor);
                    viewHolder.priceDecimalView.setTextColor(lightGrayColor);
                    viewHolder.dotView.setTextColor(lightGrayColor);
                    viewHolder.useRangeView.setTextColor(lightGrayColor);
                    viewHolder.endTimeView.setTextColor(lightGrayColor);
                }
                String routeIds = coupons.get(position).getRouteId();
                // Route check. A null, empty or "null" route list, or routeId 0, skips it. With
                // the list "12,15", routeId 15 matches and the row stays usable, while routeId 7
                // grays it. Entries are compared as exact strings, so "12, 15" would not match 15.
                if (routeIds != null && !routeIds.isEmpty() && !routeIds.equals("null") && routeId != 0 && !Arrays.asList(routeIds.split(",")).contains(routeId+"")){
                    viewHolder.typeView.setText("园区通用券(当前不可用)");
                    viewHolder.typeView.setTextColor(lightGrayColor);
                    viewHolder.priceIntegerView.setTextColor(lightGrayColor);
                    viewHolder.priceDecimalView.setTextColor(lightGrayColor);
                    viewHolder.dotView.setTextColor(lightGrayColor);
                    viewHolder.useRangeView.setTextColor(lightGrayColor);
                    viewHolder.endTimeView.setTextColor(lightGrayColor);
                }
            } else if(coupons.get(position).getCouponsTypeStatus() == 7){
                // Type 7 combines the amount and company tests. With lineId set, a coupon company
                // of 0 also counts as a mismatch here, unlike type 6.
                viewHolder.typeView.setText("园区抵用券");
                // Minimum parsed as a double. For example, "20" with orderAmount 15 grays the row,
                // while orderAmount 20 keeps it usable if the company also matches.
                double price2 = Double.parseDouble(coupons.get(position).getLessPrice());
                if(orderAmount < price2 || (lineId!= 0 && coupons.get(position).getCompanyId()!=lineId)) {
                    viewHolder.typeView.setText("园区抵用券(当前不可用)");
                    viewHolder.typeView.setTextColor(lightGrayColor);
                    viewHolder.priceIntegerView.setTextColor(lightGrayColor);
                    viewHolder.priceDecimalView.setTextColor(lightGrayColor);
                    viewHolder.dotView.setTextColor(lightGrayColor);
                    viewHolder.useRangeView.setTextColor(lightGrayColor);
                    viewHolder.endTimeView.setTextColor(lightGrayColor);
                }else {
                    // Usable case: the normal scheme is applied, so a recycled gray row regains
                    // its colors before the later checks run.
                    viewHolder.typeView.setText("园区抵用券");
                    viewHolder.typeView.setTextColor(mainTextColor);
                    viewHolder.priceIntegerView.setTextColor(priceColor);
                    viewHolder.priceDecimalView.setTextColor(priceColor);
                    viewHolder.dotView.setTextColor(priceColor);
                    viewHolder.useRangeView.setTextColor(secondaryTextColor);
                    viewHolder.endTimeView.setTextColor(secondaryTextColor);
                }
                /**
                 * 所属企业不匹配时不可用
                 */
                if(lineId!= 0 && lineId!=coupons.get(position).getCompanyId() ){
                    viewHolder.typeView.setText("园区抵用券(当前不可用)");
                    viewHolder.typeView.setTextColor(lightGrayColor);
                    viewHolder.priceIntegerView.setTextColor(lightGrayColor);
                    viewHolder.priceDecimalView.setTextColor(lightGrayColor);
                    viewHolder.dotView.setTextColor(lightGrayColor);
                    viewHolder.useRangeView.setTextColor(lightGrayColor);
                    viewHolder.endTimeView.setTextColor(lightGrayColor);
                }
                String routeIds = coupons.get(position).getRouteId();
                // Route check for type 7. A non-empty route list that lacks routeId grays the row
                // when routeId is set, even if the amount and company passed.
                if (routeIds != null && !routeIds.isEmpty() && routeId != 0 && !Arrays.asList(routeIds.split(",")).contains(routeId+"")){
                    viewHolder.typeView.setText("园区抵用券(当前不可用)");
                    viewHolder.typeView.setTextColor(lightGrayColor);
                    viewHolder.priceIntegerView.setTextColor(lightGrayColor);
                    viewHolder.priceDecimalView.setTextColor(lightGrayColor);
                    viewHolder.dotView.setTextColor(lightGrayColor);
                    viewHolder.useRangeView.setTextColor(lightGrayColor);
                    viewHolder.endTimeView.setTextColor(lightGrayColor);
                }
                // Both texts are written after all checks, so they read the same whether the row
                // ended up usable or grayed.
                viewHolder.useRangeView.setText("购买园区路线时满" + coupons.get(position).getLessPrice() + "可用");
                viewHolder.endTimeView.setText("购买园区路线时满" + coupons.get(position).getLessPrice() + "可用" + "    " + effectTime);
            }
        }else  if(usageMode == 5){
            // Mode 5: only type 5 can be usable, depending on its minimum, company and route.
            // Types 1 to 4, 6 and 7 are grayed.
            if(coupons.get(position).getCouponsTypeStatus() == 1){
                viewHolder.typeView.setText("通用券(当前不可用)");
                viewHolder.useRangeView.setText("上下班购票通用");
                viewHolder.typeView.setTextColor(lightGrayColor);
                viewHolder.priceIntegerView.setTextColor(lightGrayColor);
                viewHolder.priceDecimalView.setTextColor(lightGrayColor);
                viewHolder.dotView.setTextColor(lightGrayColor);
                viewHolder.useRangeView.setTextColor(lightGrayColor);
                viewHolder.endTimeView.setTextColor(lightGrayColor);
                viewHolder.endTimeView.setText("上下班购票通用" + "    " + effectTime);
            } else if(coupons.get(position).getCouponsTypeStatus() == 2){
                viewHolder.typeView.setText("抵用券(当前不可用)");
                viewHolder.useRangeView.setText("上下班" + context.getString(R.string.use_range_price, coupons.get(position).getLessPrice()));
                viewHolder.typeView.setTextColor(lightGrayColor);
                viewHolder.priceIntegerView.setTextColor(lightGrayColor);
                viewHolder.priceDecimalView.setTextColor(lightGrayColor);
                viewHolder.dotView.setTextColor(lightGrayColor);
                viewHolder.useRangeView.setTextColor(lightGrayColor);
                viewHolder.endTimeView.setTextColor(lightGrayColor);
                viewHolder.endTimeView.setText("上下班购票满" + coupons.get(position).getLessPrice() + "元可用" + "    " + effectTime);
            } else if(coupons.get(position).getCouponsTypeStatus() == 3){
                viewHolder.typeView.setText("包车券(当前不可用)");
                viewHolder.typeView.setTextColor(lightGrayColor);
                viewHolder.priceIntegerView.setTextColor(lightGrayColor);
                viewHolder.priceDecimalView.setTextColor(lightGrayColor);
                viewHolder.dotView.setTextColor(lightGrayColor);
                viewHolder.useRangeView.setTextColor(lightGrayColor);
                viewHolder.endTimeView.setTextColor(lightGrayColor);
                if ("0".equals(coupons.get(position).getLessPrice())) {
                    viewHolder.useRangeView.setText("包车时直接抵扣");
                    viewHolder.endTimeView.setText("包车时直接抵扣" + "    " + effectTime);
                } else {
                    viewHolder.useRangeView.setText("包车时满" + coupons.get(position).getLessPrice() + "可用");
                    viewHolder.endTimeView.setText("包车时满" + coupons.get(position).getLessPrice() + "可用" + "    " + effectTime);
                }
            } else if(coupons.get(position).getCouponsTypeStatus() == 4){
                viewHolder.typeView.setText("旅游券(当前不可用)");
                viewHolder.typeView.setTextColor(lightGrayColor);
                viewHolder.priceIntegerView.setTextColor(lightGrayColor);
                viewHolder.priceDecimalView.setTextColor(lightGrayColor);
                viewHolder.dotView.setTextColor(lightGrayColor);
                viewHolder.useRangeView.setTextColor(lightGrayColor);
                viewHolder.endTimeView.setTextColor(lightGrayColor);
                viewHolder.endTimeView.setText("仅购买旅游路线时可用" + "    " + effectTime);
            } else if(coupons.get(position).getCouponsTypeStatus() == 5){
                // A zero-minimum type 5 coupon starts in the usable scheme, and no amount check
                // applies to it.
                if (coupons.get(position).getLessPrice().equals("0")) {
                    viewHolder.typeView.setText("企业优惠券");
                    viewHolder.useRangeView.setText("仅购买企业班车路线时使用");
                    viewHolder.typeView.setTextColor(mainTextColor);
                    viewHolder.priceIntegerView.setTextColor(priceColor);
                    viewHolder.priceDecimalView.setTextColor(priceColor);
                    viewHolder.dotView.setTextColor(priceColor);
                    viewHolder.useRangeView.setTextColor(secondaryTextColor);
                    viewHolder.endTimeView.setTextColor(secondaryTextColor);
                    viewHolder.endTimeView.setText("仅购买企业班车路线时可用" + "    " + effectTime);
                    // A coupon with company 0 stays usable. Otherwise lineId must equal the
                    // company, or the row is grayed with the company-wide unavailable label and
                    // threshold wording.
                    if(coupons.get(position).getCompanyId()!=0){
                        if(lineId == coupons.get(position).getCompanyId()){
                            // With a matching company, a non-empty route list that lacks routeId
                            // still grays the row; routeId 0 skips this check.
                            String routeIds = coupons.get(position).getRouteId();
                            if (routeIds != null && !routeIds.isEmpty() && routeId != 0 && !Arrays.asList(routeIds.split(",")).contains(routeId+"")){
                                viewHolder.typeView.setTextColor(lightGrayColor);
                                viewHolder.priceIntegerView.setTextColor(lightGrayColor);
                                viewHolder.priceDecimalView.setTextColor(lightGrayColor);
                                viewHolder.dotView.setTextColor(lightGrayColor);
                                viewHolder.useRangeView.setTextColor(lightGrayColor);
                                viewHolder.endTimeView.setTextColor(lightGrayColor);
                                viewHolder.typeView.setText("企业通用券(当前不可用)");
                                viewHolder.endTimeView.setText("购买企业班车路线时"+coupons.get(position).getLessPrice()+"可用"+"    " +effectTime);
                            }
                        }else {
                            viewHolder.typeView.setTextColor(lightGrayColor);
                            viewHolder.priceIntegerView.setTextColor(lightGrayColor);
                            viewHolder.priceDecimalView.setTextColor(lightGrayColor);
                            viewHolder.dotView.setTextColor(lightGrayColor);
                            viewHolder.useRangeView.setTextColor(lightGrayColor);
                            viewHolder.endTimeView.setTextColor(lightGrayColor);
                            viewHolder.typeView.setText("企业通用券(当前不可用)");
                            viewHolder.endTimeView.setText("购买企业班车路线时"+coupons.get(position).getLessPrice()+"可用"+"    " +effectTime);
                        }
                    }
                } else {
                    // Non-zero minimum: the row starts usable, then the amount test runs, and the
                    // company and route tests run only when the amount is met.
                    viewHolder.typeView.setText("企业抵惠券");
                    viewHolder.useRangeView.setText("仅购买企业班车路线时使用");
                    viewHolder.typeView.setTextColor(mainTextColor);
                    viewHolder.priceIntegerView.setTextColor(priceColor);
                    viewHolder.priceDecimalView.setTextColor(priceColor);
                    viewHolder.dotView.setTextColor(priceColor);
                    viewHolder.useRangeView.setTextColor(secondaryTextColor);
                    viewHolder.endTimeView.setTextColor(secondaryTextColor);
                    viewHolder.endTimeView.setText("购买企业班车路线时满" + coupons.get(position).getLessPrice() + "可用" + "    " + effectTime);
                    // Uses the float parsed at the top of bindView. For example, a minimum of "30"
                    // with orderAmount 25.0 grays the row, while 30.0 passes on to the company
                    // test.
                    if(orderAmount < lessPrice){
                        viewHolder.typeView.setTextColor(lightGrayColor);
                        viewHolder.priceIntegerView.setTextColor(lightGrayColor);
                        viewHolder.priceDecimalView.setTextColor(lightGrayColor);
                        viewHolder.dotView.setTextColor(lightGrayColor);
                        viewHolder.useRangeView.setTextColor(lightGrayColor);
                        viewHolder.endTimeView.setTextColor(lightGrayColor);
                        viewHolder.typeView.setText("企业抵用券(当前不可用)");
                        viewHolder.endTimeView.setText("购买企业班车路线时满"+coupons.get(position).getLessPrice()+"可用"+"    " +effectTime);
                    }else {
                        // Same company and route tests as in the zero-minimum case above, with
                        // company 0 again leaving the row usable.
                        if(coupons.get(position).getCompanyId()!=0){
                            if(lineId == coupons.get(position).getCompanyId()){
                                String routeIds = coupons.get(position).getRouteId();
                                if (routeIds != null && !routeIds.isEmpty() && routeId != 0 && !Arrays.asList(routeIds.split(",")).contains(routeId+"")){
                                    viewHolder.typeView.setTextColor(lightGrayColor);
                                    viewHolder.priceIntegerView.setTextColor(lightGrayColor);
                                    viewHolder.priceDecimalView.setTextColor(lightGrayColor);
                                    viewHolder.dotView.setTextColor(lightGrayColor);
                                    viewHolder.useRangeView.setTextColor(lightGrayColor);
                                    viewHolder.endTimeView.setTextColor(lightGrayColor);
                                    viewHolder.typeView.setText("企业通抵券(当前不可用)");
                                    viewHolder.endTimeView.setText("购买企业班车路线时"+coupons.get(position).getLessPrice()+"可用"+"    " +effectTime);
                                }
                            }else {
                                viewHolder.typeView.setTextColor(lightGrayColor);
                                viewHolder.priceIntegerView.setTextColor(lightGrayColor);
                                viewHolder.priceDecimalView.setTextColor(lightGrayColor);
                                viewHolder.dotView.setTextColor(lightGrayColor);
                                viewHolder.useRangeView.setTextColor(lightGrayColor);
                                viewHolder.endTimeView.setTextColor(lightGrayColor);
                                viewHolder.typeView.setText("企业抵用券(当前不可用)");
                                viewHolder.endTimeView.setText("购买企业班车路线时"+coupons.get(position).getLessPrice()+"可用"+"    " +effectTime);
                            }
                        }
                    }
                }
            } else if(coupons.get(position).getCouponsTypeStatus() == 6){
                // Types 6 and 7 are grayed in mode 5, each with its own wording.
                viewHolder.typeView.setText("园区通用券(当前不可用)");
                viewHolder.useRangeView.setText("仅购买园区班车路线时使用");
                viewHolder.typeView.setTextColor(lightGrayColor);
                viewHolder.priceIntegerView.setTextColor(lightGrayColor);
                viewHolder.priceDecimalView.setTextColor(lightGrayColor);
                viewHolder.dotView.setTextColor(lightGrayColor);
                viewHolder.useRangeView.setTextColor(lightGrayColor);
                viewHolder.endTimeView.setTextColor(lightGrayColor);
                viewHolder.endTimeView.setText("仅购买园区班车路线时使用"+ "    " + effectTime);
            }else if(coupons.get(position).getCouponsTypeStatus() == 7){
                viewHolder.typeView.setText("园区抵用券(当前不可用)");
                viewHolder.typeView.setTextColor(lightGrayColor);
                viewHolder.priceIntegerView.setTextColor(lightGrayColor);
                viewHolder.priceDecimalView.setTextColor(lightGrayColor);
                viewHolder.dotView.setTextColor(lightGrayColor);
                viewHolder.useRangeView.setTextColor(lightGrayColor);
                viewHolder.endTimeView.setTextColor(lightGrayColor);
                viewHolder.useRangeView.setText("购买园区路线时满"+coupons.get(position).getLessPrice()+"可用");
                viewHolder.endTimeView.setText("购买园区路线时满"+coupons.get(position).getLessPrice()+"可用"+"    " +effectTime);
            }
        } else {
            // Any other usageMode: each type gets its label and wording with no usability checks,
            // and only the type 4 case sets colors.
            if (coupons.get(position).getCouponsTypeStatus() == 1) {
                viewHolder.typeView.setText("通用券");
                viewHolder.useRangeView.setText("上下班购票通用");
                viewHolder.endTimeView.setText("上下班购票通用" + "    " + effectTime);
            } else if (coupons.get(position).getCouponsTypeStatus() == 2) {
                viewHolder.typeView.setText("抵用券");
                viewHolder.useRangeView.setText("上下班" + context.getString(R.string.use_range_price, coupons.get(position).getLessPrice()));
                viewHolder.endTimeView.setText("上下班购票满" + coupons.get(position).getLessPrice() + "元可用" + "    " + effectTime);
            } else if (coupons.get(position).getCouponsTypeStatus() == 3) {
                viewHolder.typeView.setText("包车券");
                if ("0".equals(coupons.get(position).getLessPrice())) {
                    viewHolder.useRangeView.setText("包车时直接抵扣");
                    viewHolder.endTimeView.setText("包车时直接抵扣" + "    " + effectTime);
                } else {
                    viewHolder.useRangeView.setText("包车时满" + coupons.get(position).getLessPrice() + "元可用");
                    viewHolder.endTimeView.setText("包车时满" + coupons.get(position).getLessPrice() + "可用" + "    " + effectTime);
                }
            } else if (coupons.get(position).getCouponsTypeStatus() == 4) {
                // Type 4 is the only case in this branch that applies the usable color scheme
                // explicitly.
                viewHolder.typeView.setText("旅游券");
                viewHolder.typeView.setTextColor(mainTextColor);
                viewHolder.priceIntegerView.setTextColor(priceColor);
                viewHolder.priceDecimalView.setTextColor(priceColor);
                viewHolder.dotView.setTextColor(priceColor);
                viewHolder.useRangeView.setTextColor(secondaryTextColor);
                viewHolder.endTimeView.setTextColor(secondaryTextColor);
                viewHolder.endTimeView.setText("仅购买旅游路线时可用" + "    " + effectTime);
            } else if (coupons.get(position).getCouponsTypeStatus() == 5) {
                // Type 5 first writes the zero-minimum wording, then overwrites it when the
                // minimum is not exactly the string "0".
                viewHolder.typeView.setText("企业优惠券");
                viewHolder.useRangeView.setText("仅购买企业班车路线时使用");
                viewHolder.endTimeView.setText("仅购买企业班车路线时可用" + "    " + effectTime);
                if (coupons.get(position).getLessPrice().equals("0")) {
                    viewHolder.typeView.setText("企业优惠券");
                    viewHolder.endTimeView.setText("仅购买企业班车路线时可用" + "    " + effectTime);
                } else {
                    viewHolder.typeView.setText("企业抵用券");
                    viewHolder.endTimeView.setText("购买企业班车路线时" + coupons.get(position).getLessPrice() + "可用" + "    " + effectTime);
                }
            } else if (coupons.get(position).getCouponsTypeStatus() == 6) {
                viewHolder.typeView.setText("园区通用券");
                viewHolder.useRangeView.setText("仅购买园区班车路线时使用");
                viewHolder.endTimeView.setText("仅购买园区班车路线时使用" + "    " + effectTime);
            } else if (coupons.get(position).getCouponsTypeStatus() == 7) {
                viewHolder.typeView.setText("园区抵用券");
                viewHolder.useRangeView.setText("购买园区班车路线时满" + coupons.get(position).getLessPrice() + "元可用");
                viewHolder.endTimeView.setText("购买园区路线时满" + coupons.get(position).getLessPrice() + "可用" + "    " + effectTime);
            }
        }
        // Clears the range line so its final text comes only from the company and route
        // restriction below. A coupon with neither a company nor a route list shows an empty range
        // line.
        viewHolder.useRangeView.setText("");
        // A non-zero company produces a company restriction; a valid route list narrows it to the
        // company name plus the route name.
        if(coupon.getCompanyId()!=0){
            viewHolder.useRangeView.setText("限"+coupon.getCompanyName()+"使用");
            // A route list counts only when it is non-null, non-empty and not the text "null".
            if(coupon.getRouteId()!=null && !coupon.getRouteId().isEmpty() && !coupon.getRouteId().equals("") && !coupon.getRouteId().equals("null")){
                viewHolder.useRangeView.setText("限"+coupon.getCompanyName()+":"+coupon.getRouteName()+"使用");
            }
        }else{
            // With no company, a valid route list (same test as above) produces a route-only
            // restriction showing the route name.
            if(coupon.getRouteId()!= null && !coupon.getRouteId().isEmpty() && !"".equals(coupon.getRouteId()) && !"null".equals(coupon.getRouteId())){
                viewHolder.useRangeView.setText("限"+coupon.getRouteName()+"路线使用");
                if(coupon.getRouteId()!=null){
                    viewHolder.useRangeView.setText("限"+coupon.getRouteName()+"路线使用");
                }
                if(!coupon.getRouteId().isEmpty()){
                    viewHolder.useRangeView.setText("限"+coupon.getRouteName()+"路线使用");
                }
                if(!"".equals(coupon.getRouteId())){
                    viewHolder.useRangeView.setText("限"+coupon.getRouteName()+"路线使用");
                }
                if(!"null".equals(coupon.getRouteId())){
                    viewHolder.useRangeView.setText("限"+coupon.getRouteName()+"路线使用");
                }
            }
        }

    }

    /**
     * Inflates a new row and builds its ViewHolder. The holder goes into the tag so bindView can
     * read the child views back from any recycled row.
     */
    private View createView(ViewGroup parent) {
        // With attachToRoot false, the parent's layout params are applied, but the row is not
        // added to the parent; the list adds it itself.
        View convertView = inflater.inflate(R.layout.view_discount_coupons_new, parent, false);
        ViewHolder viewHolder = new ViewHolder();
        // The integer part goes into coupons_price_ten and the decimal part into
        // coupons_price_float. The dot view sits between them and is colored along with both.
        viewHolder.priceIntegerView = (TextView) convertView.findViewById(R.id.coupons_price_ten);
        viewHolder.priceDecimalView = (TextView) convertView.findViewById(R.id.coupons_price_float);
        viewHolder.typeView = (TextView) convertView.findViewById(R.id.coupons_type);
        viewHolder.useRangeView = (TextView) convertView.findViewById(R.id.use_range);
        viewHolder.endTimeView = (TextView) convertView.findViewById(R.id.end_time);
        viewHolder.couponsView = (RelativeLayout) convertView.findViewById(R.id.coupons_view);
        viewHolder.dotView = (TextView) convertView.findViewById(R.id.dot);
        // bindView relies on this tag; without it, the holder read back would be null and the
        // first view access would fail.
        convertView.setTag(viewHolder);
        return convertView;
    }
}
