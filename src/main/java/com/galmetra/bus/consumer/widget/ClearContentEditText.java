/*
 * Wraps an EditText with a clear button inflated from clear_content_edittext_layout. A text
 * watcher shows the button while the text is non-empty and hides it when empty. Tapping the button
 * empties the field and calls the listener given to setOnImageClickListener. The constructor does
 * not call bindFocusListener, so the button hides on focus loss only after the host calls it.
 */
package com.galmetra.bus.consumer.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmetra.bus.consumer.R;

public class ClearContentEditText extends RelativeLayout {

    private EditText editText;
    private TextView clearIcon;
    /**
     * May be null; the clear click checks before calling it.
     */
    public OnClearClickListener clearListener;

    public interface OnClearClickListener {
        void onClear();
    }

    public ClearContentEditText(Context context) {
        this(context, null);
    }

    public ClearContentEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClearContentEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // The layout is inflated without a parent and then added to this RelativeLayout.
        View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.clear_content_edittext_layout, null);
        addView(view);
        editText = (EditText) view.findViewById(R.id.youtu_editText);
        clearIcon = (TextView) view.findViewById(R.id.ic_clear_textView);
        editText.addTextChangedListener(new ClearTextWatcher());
        bindClearClick();
    }


    public class ClearTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The icon follows the text length after every change, including programmatic setText
            // calls.
            String string = s.toString();
            if (string.length() > 0) {
                clearIcon.setVisibility(VISIBLE);
            } else if (string.length() == 0) {
                clearIcon.setVisibility(GONE);
            }

        }

        @Override
        public void afterTextChanged(Editable s) {

        }

    }

    public void bindClearClick() {
        clearIcon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {

                // setText("") already triggers the watcher, which hides the icon. The explicit
                // hide follows, and the listener runs only once the field is empty.
                editText.setText("");
                clearIcon.setVisibility(GONE);
                if (clearListener != null) {
                    clearListener.onClear();
                }
            }
        });
    }

    public void bindFocusListener() {

        editText.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean hasFocus) {

                if (!hasFocus) {
                    clearIcon.setVisibility(GONE);
                } else {
                    // On regaining focus, the icon reappears only when the field holds text.
                    if (editText.getText() != null && editText.getText().toString().length() > 0) {
                        clearIcon.setVisibility(VISIBLE);
                    }
                }
            }
        });

    }

    /**
     * Static helper that applies the app's text and hint colours, a hint and an input type to any
     * EditText, not only this widget's.
     */
    public static void styleEditText(Context pContext, EditText pEditText, String pHint, int pEditType) {
        pEditText.setTextColor(pContext.getResources().getColor(R.color.common_black_text));
        pEditText.setHintTextColor(pContext.getResources().getColor(R.color.dark_gray));
        pEditText.setHint(pHint);
        pEditText.setInputType(pEditType);
    }

    public EditText getEditText() {
        return editText;
    }

    public void setOnImageClickListener(OnClearClickListener pClearListener) {
        this.clearListener = pClearListener;
    }

}
