/*
 * A counter widget with plus and minus buttons. It inflates its layout into itself and shows num
 * in a text view. Each click moves num by one within 0..maxNum, redrawing and calling an optional
 * listener only when the value actually changes. All constructors lead to the three-argument one,
 * which must find the child views before the text is set or the listeners are bound. setNum
 * updates the text but neither clamps nor notifies.
 */
package com.galmetra.bus.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galmetra.bus.common.IdRes;
import com.galmetra.bus.common.LayoutRes;
import com.galmetra.bus.common.util.Logger;

public class AddAndSubView extends FrameLayout implements View.OnClickListener{
    private ImageButton addButton;
    private ImageButton subButton;
    private TextView valueTextView;
    
    /**
     * Upper bound that only clicks enforce; defaults to 4.
     */
    private int maxNum = 4;
    private int num = 0;
    private Context context;
    private OnNumChangeListener listener; 
    
    public AddAndSubView(Context context){
        this(context,null);
        
    }

    public AddAndSubView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        
    }

    //在创建AddAndSubView类时 所有的创建最终都会转换为调用3个参数的构造函数 所以把内部的逻辑都写在这个构造函数中即可
    public AddAndSubView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        findViews();
        initValue();
        bindListeners();
    }

    private void bindListeners() {
        addButton.setOnClickListener(this);
        subButton.setOnClickListener(this);
    }
    /*
     * 接口回调    通知调用者数量发生了改变
     */
    private void notifyNumChange(){
        if(listener != null){
            listener.onNumChange(num);
        }
    }
    
    private void findViews() {
        ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(LayoutRes.add_and_sub_view, this, true);
        addButton = (ImageButton) findViewById(IdRes.add_btn);
        subButton = (ImageButton) findViewById(IdRes.sub_btn);
        valueTextView = (TextView) findViewById(IdRes.value_tv);
    }
    
    private void updateValueText(){
        // Concatenation turns the int into text; passing the bare int to setText would treat it as
        // a string resource id.
        valueTextView.setText(num+"");
    }
    
    private void initValue(){
        
        updateValueText();
    }

    public int getMaxNum() {
        return maxNum;
    }

    public int getNum() {
        return num;
    }

    @Override
    public void onClick(View v) {
        // While the widget is disabled, clicks are ignored here even though the child buttons
        // still have listeners.
        if(!this.isEnabled()){//如果控件不是可用状态
            return;   //直接返回
        }
        int id = v.getId();
        if(id == IdRes.add_btn){//点击了添加按钮
            // E.g. maxNum 4 and num 4 stays 4 with no redraw or callback, while num 3 becomes 4
            // and is reported.
            if(num >= maxNum){  //如果当前值 大于等于了 最大值
                Logger.info("AddAndSubView", "had been max value !!");
                // Also pulls num down to maxNum if setNum or setMaxNum left it above, but without
                // redrawing the text.
                num = maxNum;
            }else{        // 否则值加1
                num++;
                updateValueText();
                notifyNumChange();
            }
        }
        else if(id == IdRes.sub_btn){
            // Mirrors the add case with a fixed lower bound of 0; a negative value from setNum is
            // reset here without a redraw.
            if(num <= 0){
                Logger.info("AddAndSubView", "had been min value !!");
                num = 0;
            }else{
                num--;
                updateValueText();
                notifyNumChange();
                
            }
        }
        
    }

    public void setMaxNum(int maxNum) {
        // Does not clamp the current num; the next add click does.
        this.maxNum = maxNum;
    }

    public void setNum(int num) {
        // Unlike clicks, this does no range check and no listener callback.
        this.num = num;
        updateValueText();
    }
    
    /*
     * 用于 回调当数量发生改变时  通知调用者
     */
    
    public void setOnNumChangeListener(OnNumChangeListener listener) {
        this.listener = listener;
    }
    
}
