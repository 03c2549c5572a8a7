/*
 * Onboarding step that asks for a first name and saves it to activity.mtUser before opening
 * InfoBirthdayAndBodyFragment. A text watcher decides on every edit whether Next is enabled and
 * whether the letters-only error is shown. The keyboard is opened shortly after setup and hidden
 * again when leaving by either Back or Next.
 */
package com.landato.wellnesscoach.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.utils.MTUtils;

public class InfoNameFragment extends BaseFragment {

    MainActivity activity;
    ImageView commonBack;
    TextView commonTitle;
    EditText scaleInfo2Name;
    TextView nameError;
    TextView scaleInfo2Next;

    @Override
    public int getContentViewId() {
        return R.layout.fragment_info_name;
    }

    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {
        initView();
        initEvent();
        activity = (MainActivity) getActivity();

        commonTitle.setText(R.string.onboarding_profile_name_title);
        // Focus is requested first so the delayed keyboard call has a field to attach to.
        scaleInfo2Name.requestFocus();

        scaleInfo2Next.setAlpha(0.5f);
        scaleInfo2Next.setClickable(false);
        scaleInfo2Next.setEnabled(false);

        // The 100 ms delay gives the view time to attach before the keyboard is requested; an
        // immediate call may not show it.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                MTUtils.showKeyboard(activity,scaleInfo2Name);
            }
        }, 100);
        scaleInfo2Name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.toString() != null && !"".equals(editable.toString())) {
                    // Re-entering the name already stored on the user keeps Next disabled without
                    // an error. This needs activity.mtUser to be non-null whenever the field is
                    // edited.
                    if(editable.toString().equals(activity.mtUser.getFirstname())) {
                        scaleInfo2Next.setAlpha(0.5f);
                        scaleInfo2Next.setClickable(false);
                        scaleInfo2Next.setEnabled(false);
                        nameError.setVisibility(View.GONE);
                    }else if(!MTUtils.containsOnlyLetters(editable.toString())) {
                        scaleInfo2Next.setAlpha(0.5f);
                        scaleInfo2Next.setClickable(false);
                        scaleInfo2Next.setEnabled(false);
                        nameError.setVisibility(View.VISIBLE);
                    } else {
                        scaleInfo2Next.setAlpha(1f);
                        scaleInfo2Next.setClickable(true);
                        scaleInfo2Next.setEnabled(true);
                        nameError.setVisibility(View.GONE);
                    }
                } else {
                    scaleInfo2Next.setAlpha(0.5f);
                    scaleInfo2Next.setClickable(false);
                    scaleInfo2Next.setEnabled(false);
                    nameError.setVisibility(View.GONE);
                }
            }
        });
    }

    private void initEvent() {
        commonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MTUtils.hideKeyboard(activity,scaleInfo2Name);
                activity.backFragment();
            }
        });
        scaleInfo2Next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The watcher only enables Next for non-empty text, so this check repeats that
                // rule for safety.
                if (scaleInfo2Name.getText().toString() != null && !"".equals(scaleInfo2Name.getText().toString())) {
                    if (activity.mtUser != null) {
                        // The name is written straight to the shared user object that later
                        // onboarding steps read, for example the birthday screen's title.
                        activity.mtUser.setFirstname(scaleInfo2Name.getText().toString());
                    }
                    MTUtils.hideKeyboard(activity,scaleInfo2Name);
                    // The new screen is shown and this one is hidden rather than removed, so going
                    // back can return to it.
                    activity.goFragment(new InfoBirthdayAndBodyFragment());
                    activity.HideFragment(InfoNameFragment.this);
                }
            }
        });

    }

    private void initView() {
        commonBack = (ImageView) mRootView.findViewById(R.id.common_back);
        commonTitle = (TextView) mRootView.findViewById(R.id.common_title);
        scaleInfo2Name = (EditText) mRootView.findViewById(R.id.scale_info2_name);
        nameError = (TextView) mRootView.findViewById(R.id.info_name_error);
        scaleInfo2Next = (TextView) mRootView.findViewById(R.id.scale_info2_next);
    }

    @Override
    public void onResume() {
        activity.whiteTheme(true);
        super.onResume();
    }

}
