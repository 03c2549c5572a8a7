/*
 * Collects a six-character code through a hidden, cursorless EditText and mirrors it into six
 * TextView cells with underline backgrounds. Each text change is appended to a StringBuffer capped
 * at six characters, and the EditText is then emptied, so it never holds the code itself. The
 * delete key is intercepted to trim the buffer from the end. An InputCompleteListener is told when
 * the sixth character lands and whenever a character is removed. Callers read the result through
 * getEditContent and can mark a full code as wrong with setErrorStatus.
 */
package com.landato.wellnesscoach.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landato.wellnesscoach.R;

/**
 * 自定义EditText显示，目前用于验证码等的输入验证
 */
public class SecurityCodeView extends RelativeLayout {

    private EditText editText;

    /**
     * Holds the code typed so far and stays between 0 and 6 characters long; inputContent and the
     * cells are rebuilt from it.
     */
    private StringBuffer stringBuffer = new StringBuffer();
    private TextView[] TextViews;
    /**
     * Tracks the buffer length after each append or delete and marks where onKeyDelete removes the
     * next character. It starts at 6 while the buffer is empty, so a delete before any input
     * removes nothing.
     */
    private int count = 6;

    /**
     * A String copy of the buffer, refreshed after every append, delete and clear; it is null
     * until one of those runs.
     */
    private String inputContent;

    public SecurityCodeView(Context context) {
        this(context, null);
    }

    public SecurityCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public SecurityCodeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TextViews = new TextView[6];
        View.inflate(context, R.layout.view_security, this);

        editText = (EditText) findViewById(R.id.synactivisearchStep3edit);
        // The filter caps each edit at six characters, so a longer paste arrives already cut to
        // six before the buffer logic trims it further.
        setEtCoustomLength(6);

        TextViews[0] = findViewById(R.id.synactivisearchStep3Et1);
        TextViews[1] = findViewById(R.id.synactivisearchStep3Et2);
        TextViews[2] = findViewById(R.id.synactivisearchStep3Et3);
        TextViews[3] = findViewById(R.id.synactivisearchStep3Et4);
        TextViews[4] = findViewById(R.id.synactivisearchStep3Et5);
        TextViews[5] = findViewById(R.id.synactivisearchStep3Et6);


        editText.setCursorVisible(false);
        setListener();
    }

    private void setListener() {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                //删除标志，=”“是删除可不做如下处理
                if (!s.toString().equals("")) {
                    // With six characters already stored, further input is discarded and the field
                    // is cleared.
                    if (stringBuffer.length() > 5) {
                        editText.setText("");
                    } else {
                        // Takes only as many characters as still fit. With 2 stored and "1234567"
                        // pasted, the filter leaves "123456" and min(6, 4) appends "1234", which
                        // fills the buffer.
                        stringBuffer.append(s, 0, Math.min(s.length(), 6 - stringBuffer.length()));
                        editText.setText("");
                        count = stringBuffer.length();
                        inputContent = stringBuffer.toString();
                        if (stringBuffer.length() == 6 && inputCompleteListener != null) {
                            //输入完成的监听回调
                            inputCompleteListener.inputComplete();
                        }

                        //更改下划线状态
                        if (stringBuffer.length() < 6) {
                            for (int i = 0; i < 6; ++i) {
                                TextViews[i].setBackgroundResource(R.drawable.et_underline_unselected);
                            }

                            // Underlines the next empty cell; the index stays in range because
                            // this branch runs only while the length is below 6.
                            TextViews[stringBuffer.length()].setBackgroundResource(R.drawable.et_underline_selected);
                        }

                        for (int i = 0; i < stringBuffer.length(); ++i) {
                            TextViews[i].setText(String.valueOf(inputContent.charAt(i)));
                        }
                    }
                }
            }
        });

        editText.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down half is handled, so one press deletes one character, and
                // returning true consumes it.
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                    //监听删除事件
                    onKeyDelete();
                    return true;
                }
                return false;
            }
        });
    }

    public void setErrorStatus() {
        // Only a complete code is marked; onKeyDelete later restores the black text colour.
        if (stringBuffer.length() == 6) {
            for (int i = 0; i < 6; ++i) {
                TextViews[i].setBackgroundResource(R.drawable.et_underline_error);
                TextViews[i].setTextColor(getResources().getColor(R.color.app_theme_red));
            }
        }
    }

    private void setEtCoustomLength(int len) {
        if (len > 0) editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(len)});
    }

    public boolean onKeyDelete() {
        if (count == 0) {
            count = 6;
            return true;
        }
        if (stringBuffer.length() > 0) {
            // Here count equals the buffer length, so this drops the last character.
            stringBuffer.delete(count - 1, count);
            count--;
            inputContent = stringBuffer.toString();
            // After the deletion, the length is the index of the cell just emptied.
            TextViews[stringBuffer.length()].setText("");

            if (stringBuffer.length() < 6) {
                for (int i = 0; i < 6; ++i) {
                    TextViews[i].setBackgroundResource(R.drawable.et_underline_unselected);
                    TextViews[i].setTextColor(getResources().getColor(R.color.text_black));
                }
                TextViews[stringBuffer.length()].setBackgroundResource(R.drawable.et_underline_selected);
            }

            // Fires on every removal, not only when a full code drops below six.
            if (inputCompleteListener != null) {
                inputCompleteListener.deleteContent(true);
            }
        }
        return false;
    }

    //清空
    public void clearEditText() {
        stringBuffer.delete(0, stringBuffer.length());
        inputContent = stringBuffer.toString();
        for (int i = 0; i < TextViews.length; i++) {
            TextViews[i].setText("");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    public interface InputCompleteListener {

        void inputComplete();

        void deleteContent(boolean isDelete);

    }

    private InputCompleteListener inputCompleteListener;

    public void setInputCompleteListener(InputCompleteListener inputCompleteListener) {
        this.inputCompleteListener = inputCompleteListener;
    }

    public EditText getEditText() {
        return editText;
    }

    public String getEditContent() {
        return inputContent;
    }
}
