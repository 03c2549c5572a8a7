/*
 * Lets the user view and edit five nutrient targets (protein, carbohydrate, lipid, fiber and
 * sodium), each stored as an MTTarget under a category id from 5 to 9. On setup each target is
 * loaded for the activity's user. A missing target, or one with value zero, is replaced by a new
 * MTTarget holding a default value. Each EditText shows its value, and a TextWatcher parses every
 * edit into a matching double field. The save button fetches all the user's targets, takes out
 * those with the five ids, writes the doubles into the five MTTarget objects, appends the ones
 * above zero and hands the merged list to activity.updateTarget.
 */
package com.landato.wellnesscoach.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.entity.MTTarget;
import com.landato.wellnesscoach.sqlite.MTTargetDAO;
import com.landato.wellnesscoach.utils.MTUtils;

import java.util.ArrayList;

public class ChangeNutrientGoalFragment extends BaseFragment{

    /**
     * Cast from getActivity() during setup. It supplies mtUser, backFragment, updateTarget and
     * whiteTheme, so it must be a MainActivity with a non-null mtUser.
     */
    MainActivity activity;

    TextView userinfCommonTitle;
    ImageView userinfCommonBack;
    ImageView userinfCommonDelete;
    TextView nureientGoalContent;

    LinearLayout nureientProteinLayout;
    EditText nureientProteinEdit;
    TextView nureientProteinUnit;
    LinearLayout nureientFatLayout;
    EditText nureientFatEdit;
    TextView nureientFatUnit;
    LinearLayout nureientCarbsLayout;
    EditText nureientCarbsEdit;
    TextView nureientCarbsUnit;
    LinearLayout nureientFiberLayout;
    EditText nureientFiberEdit;
    TextView nureientFiberUnit;
    LinearLayout nureientSodiumLayout;
    EditText nureientSodiumEdit;
    TextView nureientSodiumUnit;
    TextView nureientGoalBtn;

    /**
     * One object per nutrient, either the stored row or a new default. These same objects are
     * updated and sent on save, so a loaded row keeps its own reference and user id.
     */
    MTTarget targetProtein;
    MTTarget targetLipid;
    MTTarget targetCarbohydrate;
    MTTarget targetFiber;
    MTTarget targetSodium;

    /**
     * Working values that start at each target's value and change with every parsable edit. Save
     * copies these doubles into the targets, not the EditText text.
     */
    private double protein;
    private double fat;
    private double carbs;
    private double fiber;
    private double sodium;

    boolean hadTarget = false;



    /**
     * Layout resource whose views initView looks up through mRootView.
     */
    @Override
    public int getContentViewId() {
        return R.layout.fragment_change_nutrient_target;
    }

    /**
     * initView must run first, because initEvent and the code below use the view fields. activity
     * is assigned after initEvent, which works because the click listeners read it only when
     * clicked.
     */
    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {

        initView();
        initEvent();

        activity = (MainActivity) getActivity();

        setStatusBarHeight(false);

        userinfCommonTitle.setText(R.string.account_goals_nutrient_title);
        nureientGoalContent.setText(R.string.account_goals_nutrient_text);

        // Ids used throughout: protein 5, carbohydrate 6, lipid 7, fiber 8, sodium 9. The defaults
        // below get the same ids, so save can match stored rows by getTargetId.
        targetProtein = MTTargetDAO.getTargetForUserAndCategory( activity, activity.mtUser, 5);
        targetCarbohydrate = MTTargetDAO.getTargetForUserAndCategory( activity, activity.mtUser, 6);
        targetLipid = MTTargetDAO.getTargetForUserAndCategory( activity, activity.mtUser, 7);
        targetFiber = MTTargetDAO.getTargetForUserAndCategory( activity, activity.mtUser, 8);
        targetSodium = MTTargetDAO.getTargetForUserAndCategory( activity, activity.mtUser, 9);

        //protein
        if ( targetProtein == null || targetProtein.getValue() == 0){

            targetProtein = new MTTarget();
            targetProtein.setReference(0);
            targetProtein.setTargetId(5);
            targetProtein.setValue(50);
            targetProtein.setUserId(activity.mtUser.getIdUser());
            protein = 50;

        }else {

            hadTarget = true;
            protein = targetProtein.getValue();

        }

        // A value with a fractional part is shown with one decimal, for example 2.4 as "2.4"
        // (String.format uses the default locale, so possibly "2,4"). A whole value drops the
        // decimals, so 50.0 shows as "50". The field keeps the unrounded double until the user
        // edits it.
        if(protein % 1 > 0) {

            nureientProteinEdit.setText("" + String.format("%.1f", targetProtein.getValue()));

        }else{

            nureientProteinEdit.setText("" + (int) targetProtein.getValue());
        }

        // The watcher is attached after the initial setText, so filling in the stored value does
        // not fire it.
        nureientProteinEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Commas become dots so either decimal separator parses, for example "2,4" gives
                // 2.4. Empty text is skipped, so clearing the field and saving keeps the last
                // parsed value, not zero.
                String string = s.toString().replace(",",".");

                if ( string.length() > 0){
                    try {
                        protein = Double.valueOf(string);
                    } catch (NumberFormatException e) {
                        // a partial entry such as "." keeps the previous value
                    }
                }
            }
        });


        //lipid
        if ( targetLipid == null || targetLipid.getValue() == 0 ){

            // Lipid default is 70 under id 7, applied when no positive lipid target is stored.
            targetLipid = new MTTarget();
            targetLipid.setReference(0);
            targetLipid.setTargetId(7);
            targetLipid.setValue(70);
            targetLipid.setUserId(activity.mtUser.getIdUser());
            fat = 70;

        }else {

            hadTarget = true;
            fat = targetLipid.getValue();

        }

        // Same display rule as protein, for example 70 is shown as "70".
        if(fat % 1 > 0) {

            nureientFatEdit.setText("" + String.format("%.1f", targetLipid.getValue()));

        }else{

            nureientFatEdit.setText("" + (int) targetLipid.getValue());
        }

        nureientFatEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Same parsing as the protein field: commas become dots, and empty or unparsable
                // text leaves fat unchanged.
                String string = s.toString().replace(",",".");

                if ( string.length() > 0){
                    try {
                        fat = Double.valueOf(string);
                    } catch (NumberFormatException e) {
                        // a partial entry such as "." keeps the previous value
                    }
                }
            }
        });


        //fiber
        if ( targetFiber == null || targetFiber.getValue() == 0 ){

            // Fiber default is 25 under id 8.
            targetFiber = new MTTarget();
            targetFiber.setReference(0);
            targetFiber.setTargetId(8);
            targetFiber.setValue(25);
            targetFiber.setUserId(activity.mtUser.getIdUser());
            fiber = 25;

        }else {

            hadTarget = true;
            fiber = targetFiber.getValue();

        }

        if(fiber % 1 > 0) {

            nureientFiberEdit.setText("" + String.format("%.1f", targetFiber.getValue()));

        }else{

            nureientFiberEdit.setText("" + (int) targetFiber.getValue());
        }

        nureientFiberEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Updates fiber with the same comma handling and the same skip on empty or
                // unparsable text.
                String string = s.toString().replace(",",".");

                if ( string.length() > 0){
                    try {
                        fiber = Double.valueOf(string);
                    } catch (NumberFormatException e) {
                        // a partial entry such as "." keeps the previous value
                    }
                }
            }
        });


        //carbs
        if ( targetCarbohydrate == null || targetCarbohydrate.getValue() == 0 ){

            // Carbohydrate default is 270 under id 6.
            targetCarbohydrate = new MTTarget();
            targetCarbohydrate.setReference(0);
            targetCarbohydrate.setTargetId(6);
            targetCarbohydrate.setValue(270);
            targetCarbohydrate.setUserId(activity.mtUser.getIdUser());
            carbs = 270;

        }else {

            hadTarget = true;
            carbs = targetCarbohydrate.getValue();

        }

        if(carbs % 1 > 0) {

            nureientCarbsEdit.setText("" + String.format("%.1f", targetCarbohydrate.getValue()));

        }else{

            nureientCarbsEdit.setText("" + (int) targetCarbohydrate.getValue());
        }

        nureientCarbsEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Updates carbs with the same parsing rules as the other fields.
                String string = s.toString().replace(",",".");

                if ( string.length() > 0){
                    try {
                        carbs = Double.valueOf(string);
                    } catch (NumberFormatException e) {
                        // a partial entry such as "." keeps the previous value
                    }
                }
            }
        });

        //sodium
        if ( targetSodium == null || targetSodium.getValue() == 0 ){

            targetSodium = new MTTarget();
            targetSodium.setReference(0);
            targetSodium.setTargetId(9);
            // Sodium default is 2.4, the only default with a fraction, so it takes the one-decimal
            // display branch.
            targetSodium.setValue(2.4);
            targetSodium.setUserId(activity.mtUser.getIdUser());
            sodium = 2.4;

        }else {

            hadTarget = true;
            sodium = targetSodium.getValue();

        }

        // A stored sodium value such as 1.5 shows as "1.5", while 3.0 shows as "3".
        if(sodium % 1 > 0) {

            nureientSodiumEdit.setText("" + String.format("%.1f", targetSodium.getValue()));

        }else{

            nureientSodiumEdit.setText("" + (int) targetSodium.getValue());
        }

        nureientSodiumEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Updates sodium with the same parsing rules as the other fields.
                String string = s.toString().replace(",",".");

                if ( string.length() > 0){
                    try {
                        sodium = Double.valueOf(string);
                    } catch (NumberFormatException e) {
                        // a partial entry such as "." keeps the previous value
                    }
                }
            }
        });
    }

    /**
     * Wires the back arrow to activity.backFragment and makes each nutrient row act as a tap
     * target for its EditText.
     */
    private void initEvent(){

        userinfCommonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { activity.backFragment();}
        });

        nureientProteinLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Focusing the EditText first gives the keyboard an input target.
                nureientProteinEdit.requestFocus();
                // Placing the cursor at the end of the current text means new typing is appended
                // after the existing digits.
                nureientProteinEdit.setSelection(nureientProteinEdit.getText().length());
                MTUtils.showKeyboard(activity,nureientProteinEdit);
            }
        });

        nureientFatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nureientFatEdit.requestFocus();
                nureientFatEdit.setSelection(nureientFatEdit.getText().length());
                MTUtils.showKeyboard(activity,nureientFatEdit);
            }
        });

        nureientFiberLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nureientFiberEdit.requestFocus();
                nureientFiberEdit.setSelection(nureientFiberEdit.getText().length());
                MTUtils.showKeyboard(activity,nureientFiberEdit);
            }
        });

        nureientCarbsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nureientCarbsEdit.requestFocus();
                nureientCarbsEdit.setSelection(nureientCarbsEdit.getText().length());
                MTUtils.showKeyboard(activity,nureientCarbsEdit);
            }
        });

        nureientSodiumLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nureientSodiumEdit.requestFocus();
                nureientSodiumEdit.setSelection(nureientSodiumEdit.getText().length());
                MTUtils.showKeyboard(activity,nureientSodiumEdit);
            }
        });

        nureientGoalBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MTUtils.hideKeyboard(activity,nureientSodiumEdit);

                // Loads every target of the user, not only the nutrient ones, so other targets
                // stay in the list handed to updateTarget.
                ArrayList<MTTarget> targetsAll = MTTargetDAO.getTargetsForUser(activity, activity.mtUser);

                // drop the stored nutrient targets, they are replaced by the edited ones below
                ArrayList<MTTarget> oldTargets = new ArrayList<>();
                if ( targetsAll!=null && targetsAll.size() > 0){

                    if (targetsAll != null && targetsAll.size() > 0){

                        // Matches by target id, so every stored row with an id from 5 to 9 is
                        // collected, including several rows with the same id.
                        for(MTTarget target : targetsAll){

                            if ( target.getTargetId() == targetProtein.getTargetId())
                                oldTargets.add(target);
                            if ( target.getTargetId() == targetCarbohydrate.getTargetId())
                                oldTargets.add(target);
                            if ( target.getTargetId() == targetLipid.getTargetId())
                                oldTargets.add(target);
                            if ( target.getTargetId() == targetFiber.getTargetId())
                                oldTargets.add(target);
                            if ( target.getTargetId() == targetSodium.getTargetId())
                                oldTargets.add(target);
                        }

                    }

                    // removeAll compares with MTTarget.equals. The collected objects are taken
                    // from this same list.
                    targetsAll.removeAll(oldTargets);

                }else {

                    // A null or empty result starts a fresh list that will hold only the nutrient
                    // targets.
                    targetsAll = new ArrayList<>();

                }

                // Working values go into the target objects only here, so edits that are never
                // saved leave the objects unchanged.
                targetProtein.setValue(protein);
                targetCarbohydrate.setValue(carbs);
                targetLipid.setValue(fat);
                targetFiber.setValue(fiber);
                targetSodium.setValue(sodium);

                // Only positive values are added. Entering 0 for fiber, for example, removes the
                // old fiber row above and adds nothing, so the list sent on has no id 8 entry.
                if (targetProtein.getValue() > 0)
                    targetsAll.add(targetProtein);
                if (targetCarbohydrate.getValue() > 0)
                    targetsAll.add(targetCarbohydrate);
                if (targetLipid.getValue() > 0)
                    targetsAll.add(targetLipid);
                if (targetFiber.getValue() > 0)
                    targetsAll.add(targetFiber);
                if (targetSodium.getValue() > 0)
                    targetsAll.add(targetSodium);

                // At this point the list is empty only when the user had no other targets and all
                // five values are 0 or less. In that case updateTarget is not called.
                if (targetsAll != null && targetsAll.size() > 0){

                    activity.updateTarget(targetsAll, true);
                }


            }
        });

    }

    /**
     * Looks up every view field from mRootView. It must run before any other method here touches
     * those fields.
     */
    private void initView(){
        userinfCommonTitle = (TextView)mRootView.findViewById(R.id.userinf_common_title);
        userinfCommonBack = (ImageView)mRootView.findViewById(R.id.userinf_common_back);
        userinfCommonDelete = (ImageView)mRootView.findViewById(R.id.userinf_common_delete);
        nureientGoalContent = (TextView)mRootView.findViewById(R.id.nureient_goal_content);

        nureientProteinLayout = (LinearLayout)mRootView.findViewById(R.id.nureient_protein_layout);
        nureientProteinEdit = (EditText)mRootView.findViewById(R.id.nureient_protein_edit);
        nureientProteinUnit = (TextView)mRootView.findViewById(R.id.nureient_protein_unit);

        nureientFatLayout = (LinearLayout)mRootView.findViewById(R.id.nureient_fat_layout);
        nureientFatEdit = (EditText)mRootView.findViewById(R.id.nureient_fat_edit);
        nureientFatUnit = (TextView)mRootView.findViewById(R.id.nureient_fat_unit);

        nureientCarbsLayout = (LinearLayout)mRootView.findViewById(R.id.nureient_carbs_layout);
        nureientCarbsEdit = (EditText)mRootView.findViewById(R.id.nureient_carbs_edit);
        nureientCarbsUnit = (TextView)mRootView.findViewById(R.id.nureient_carbs_unit);

        nureientFiberLayout = (LinearLayout)mRootView.findViewById(R.id.nureient_fiber_layout);
        nureientFiberEdit = (EditText)mRootView.findViewById(R.id.nureient_fiber_edit);
        nureientFiberUnit = (TextView)mRootView.findViewById(R.id.nureient_fiber_unit);

        nureientSodiumLayout = (LinearLayout)mRootView.findViewById(R.id.nureient_sodium_layout);
        nureientSodiumEdit = (EditText)mRootView.findViewById(R.id.nureient_sodium_edit);
        nureientSodiumUnit = (TextView)mRootView.findViewById(R.id.nureient_sodium_unit);

        nureientGoalBtn = (TextView)mRootView.findViewById(R.id.nureient_goal_btn);
    }


    @Override
    public void onResume() {
        // Uses the activity field set in initAllMembersView, so that setup must have run before
        // the fragment resumes.
        activity.whiteTheme(true);
        super.onResume();
    }
}
