/*
 * Collects a code typed into six boxes, one character per box, and reports the joined text once
 * every box is filled. Each box's text watcher and focus listener lead to focus(), which moves
 * focus to the first empty box, so entry proceeds left to right even when another box is tapped.
 * Once no box is empty, focus() calls getResponse, which passes the concatenated text to
 * OnInputFinishListener.onFinish. The delete key on boxes two to six goes to onKeyDelete, which
 * clears the previous box and steps focus back.
 */
package com.landato.wellnesscoach.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.landato.wellnesscoach.R;

import java.util.ArrayList;
import java.util.List;

public class CodeView extends RelativeLayout implements View.OnFocusChangeListener {
	private List<EditText> mEdits = new ArrayList<EditText>();
	private EditText first;

	private EditText second;

	private EditText third;

	private EditText fourth;

	private EditText fifth;

	private EditText last;

	private OnInputFinishListener mInputListener;

	StringBuilder stringBuffer;

	public CodeView(Context context) {
		this(context, null);
	}

	public CodeView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CodeView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
	}

	 /**
	  * Consumes only the ACTION_DOWN of the delete key, so the box's own deletion does not happen
	  * and onKeyDelete's handling replaces it. The first box has no such listener, so deleting
	  * there is left to the EditText.
	  */
	 OnKeyListener keyListener  = new OnKeyListener() {
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_DEL) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                	onKeyDelete(v);
                    return true;
                }
                return false;
            }
            return false;
        }

    };

    private void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.layout_code, this, true);
		this.first = (EditText) findViewById(R.id.edit_first);
		this.second = (EditText) findViewById(R.id.edit_second);
		this.third = (EditText) findViewById(R.id.edit_third);
		this.fourth = (EditText) findViewById(R.id.edit_fourth);
		this.fifth = (EditText) findViewById(R.id.edit_fifth);
		this.last = (EditText) findViewById(R.id.edit_last);

		this.mEdits.add(this.first);
		this.mEdits.add(this.second);
		this.mEdits.add(this.third);
		this.mEdits.add(this.fourth);
		this.mEdits.add(this.fifth);
		this.mEdits.add(this.last);

		this.first.setFocusable(true);
		this.first.addTextChangedListener(new MyTextWatcher());
		this.second.addTextChangedListener(new MyTextWatcher());
		this.third.addTextChangedListener(new MyTextWatcher());
		this.fourth.addTextChangedListener(new MyTextWatcher());
		this.fifth.addTextChangedListener(new MyTextWatcher());
		this.last.addTextChangedListener(new MyTextWatcher());

		second.setOnKeyListener(keyListener);
		third.setOnKeyListener(keyListener);
		fourth.setOnKeyListener(keyListener);
		fifth.setOnKeyListener(keyListener);
		last.setOnKeyListener(keyListener);
		first.setOnFocusChangeListener(this);
		second.setOnFocusChangeListener(this);
		third.setOnFocusChangeListener(this);
		fourth.setOnFocusChangeListener(this);
		fifth.setOnFocusChangeListener(this);
		last.setOnFocusChangeListener(this);
	}

	@Override
	public void setEnabled(boolean enabled) {
		// Only direct children change; this view's own enabled flag is left as it was because
		// super.setEnabled is not called.
		for (int i = 0 , count = getChildCount(); i < count; ++i) {
			View child = getChildAt(i);
			child.setEnabled(enabled);
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Any box gaining focus sends it on to the first empty box.
		if (hasFocus) {
			focus();
		}
	}

	public void setmInputListener(OnInputFinishListener mInputListener) {
		this.mInputListener = mInputListener;
	}

	public interface  OnInputFinishListener {
		void onFinish(String response);
	}

	private  class MyTextWatcher implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Clearing a box fires this with empty text and is ignored, so deletes do not re-run
			// focus().
			if (s.length() != 0) {
				focus();
			}
		}
	}

	private void focus() {
		// Boxes before the first empty one get the unselected underline and lose their cursor; the
		// first empty box gets focus and the selected underline, and the loop stops there.
		for (int i = 0; i < this.mEdits.size(); i++) {
			EditText edit = this.mEdits.get(i);
			if (edit.getText().length() < 1) {
				edit.requestFocus();

				edit.setBackgroundResource(R.drawable.et_underline_selected);
				return;
			} else {
				edit.setBackgroundResource(R.drawable.et_underline_unselected);
				edit.setCursorVisible(false);

			}
		}

		// Reached only when all six boxes hold text.
		EditText edit = this.mEdits.get(this.mEdits.size() - 1);
		if(edit.getText().length() > 0) {
			getResponse();
			edit.setCursorVisible(false);

		}
	}

	/**
	 * The buffer is rebuilt first without calling the listener, so a delete never fires onFinish.
	 * Lengths are compared with the box count, which assumes one character per box.
	 */
	public boolean onKeyDelete(View view) {
		EditText edit = (EditText) view;
		stringBuffer = new StringBuilder();
		for (EditText e : mEdits) {
			stringBuffer.append(e.getText().toString());
		}
		// Example: boxes hold 1, 2, 3 and delete is pressed in the empty fourth box; the joined
		// length 3 is under 6 and the index is 3, so the third box is cleared and refocused.
		if (stringBuffer.length() < mEdits.size() && mEdits.contains(edit)) {
			int index = this.mEdits.indexOf(edit);
			if(index > 0) {
				this.mEdits.get(index).setBackgroundResource(R.drawable.et_underline_unselected);
				this.mEdits.get(index).setCursorVisible(false);

				this.mEdits.get(index - 1).setText("");
				this.mEdits.get(index - 1).requestFocus();
				this.mEdits.get(index - 1).setCursorVisible(true);

				this.mEdits.get(index - 1).setBackgroundResource(R.drawable.et_underline_selected);

			}
		}
		// With all boxes full, a delete clears only the last box.
		if(stringBuffer.length() == mEdits.size()) {
			last.setText("");
			last.requestFocus();
			last.setBackgroundResource(R.drawable.et_underline_selected);
		}
		return false;
	}

	public void getResponse() {
		stringBuffer = new StringBuilder();
		for (int i = 0; i < mEdits.size(); i++) {
			stringBuffer.append(this.mEdits.get(i).getText().toString());
		}
		// onFinish fires only when the joined length equals the box count.
		if (mInputListener != null && stringBuffer.length() == mEdits.size()) {
			mInputListener.onFinish(stringBuffer.toString());
		}
	}

	public EditText getEditText() {
		return this.first;
	}

	public void setErrorStatus() {
		// stringBuffer is null until getResponse or a delete has filled it, so this needs a prior
		// input or delete.
		if(stringBuffer.length() == 6) {
			for(int i = 0; i<6; i++) {
				mEdits.get(i).setBackgroundResource(R.drawable.et_underline_error);
				mEdits.get(i).setTextColor(getResources().getColor(R.color.app_theme_red));
			}
		}
	}

	public void setText(String str) {
		// Exactly six characters are split one per box; each setText fires the watcher, so filling
		// the last box leads focus() to call getResponse and onFinish. Any other length clears
		// every box and refocuses the first.
		if (str.length() == mEdits.size()) {
			StringBuilder stringBuilder = new StringBuilder(str);
			first.setText(stringBuilder.substring(0,1));
			second.setText(stringBuilder.substring(1,2));
			third.setText(stringBuilder.substring(2,3));
			fourth.setText(stringBuilder.substring(3,4));
			fifth.setText(stringBuilder.substring(4,5));
			last.setText(stringBuilder.substring(5,6));
		} else {
			this.first.setText("");
			this.second.setText("");
			this.third.setText("");
			this.fourth.setText("");
			this.fifth.setText("");
			this.last.setText("");
			this.first.requestFocus();
		}
	}

}
