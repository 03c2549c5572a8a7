/*
 * Shows the sports stored in the MET table as a list and, when one is tapped, writes a sports-mode
 * code and that sport's MET value into the parent BottomAddDataDialogFragment before calling its
 * back(). initAllMembersView first resolves the host activity, list view and parent through
 * initView. It then fills the fixed sportName order, loads the MET rows and binds them to an
 * adapter that draws a label and icon for each row. The click listener turns a row's name into a
 * code using its position in sportName.
 */
package com.landato.wellnesscoach.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.adapter.BaseRecyclerAdapter;
import com.landato.wellnesscoach.adapter.BaseViewHolder;
import com.landato.wellnesscoach.entity.MTMetEntity;
import com.landato.wellnesscoach.listener.OnRecyclerItemClickListener;
import com.landato.wellnesscoach.sqlite.MTMetDao;

import java.util.ArrayList;
import java.util.List;

public class AddSportListFragment extends BaseFragment {

    RecyclerView activityList;
    /**
     * The order of this list fixes the sports-mode codes: "bad" at index 0 maps to 21 and "volley"
     * at index 17 maps to 38, so reordering or inserting names changes the codes stored for every
     * later sport.
     */
    List<String> sportName = new ArrayList<>();
    List<MTMetEntity> mets;
    BottomAddDataDialogFragment bottomAddDataDialogFragment;
    MainActivity activity;

    @Override
    public int getContentViewId() {
        return R.layout.popup_choose_activity;
    }

    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {
        // Must run before anything else here, because activity, activityList and
        // bottomAddDataDialogFragment are all read further down.
        initView();
        mets = new ArrayList<>();
        sportName.add("bad");
        sportName.add("basket");
        sportName.add("boxe");
        sportName.add("running");
        sportName.add("fitness");
        sportName.add("soccer");
        sportName.add("hand");
        sportName.add("homeTrainer");
        sportName.add("walking");
        sportName.add("swimming");
        sportName.add("rameur");
        sportName.add("rando");
        sportName.add("rugby");
        sportName.add("indoor run");
        sportName.add("tennis");
        sportName.add("tabletennis");
        sportName.add("biking");
        sportName.add("volley");
        // Passes the MainActivity as the context for the database read; the rows come back in
        // whatever order the DAO returns them, which is the order shown on screen.
        mets = MTMetDao.getAllMetList(activity);
        activityList.setLayoutManager(new LinearLayoutManager(getActivity()));
        BaseRecyclerAdapter adapter = new BaseRecyclerAdapter<MTMetEntity>(getActivity(), mets, R.layout.item_activity) {
            @Override
            protected void convert(BaseViewHolder helper, MTMetEntity item) {
                // Label is the libelle alone, or with the type in parentheses when the type is
                // non-empty, e.g. libelle "Tennis" with type "double" gives "Tennis(double)".
                String name = item.getLibelle();
                if (!TextUtils.isEmpty(item.getType())) {
                    name = item.getLibelle() + "(" + item.getType() + ")";
                }
                helper.setText(R.id.activity_item_name, name);
                // getName must be non-null, since switching on a null String throws
                // NullPointerException; names outside these cases leave the icon view untouched.
                switch (item.getName()) {
                    case "bad":
                        helper.setImageResource(R.id.activity_item_icon, R.drawable.bad);
                        break;
                    case "basket":
                        helper.setImageResource(R.id.activity_item_icon, R.drawable.basket);
                        break;
                    case "boxe":
                        helper.setImageResource(R.id.activity_item_icon, R.drawable.boxe);
                        break;
                    case "running":
                        helper.setImageResource(R.id.activity_item_icon, R.drawable.running);
                        break;
                    case "fitness":
                        helper.setImageResource(R.id.activity_item_icon, R.drawable.fitness);
                        break;
                    case "soccer":
                        helper.setImageResource(R.id.activity_item_icon, R.drawable.soccer);
                        break;
                    case "hand":
                        helper.setImageResource(R.id.activity_item_icon, R.drawable.hand);
                        break;
                    // Drawable names are lowercased and stripped of spaces, as Android resource
                    // names require, so "homeTrainer" and "indoor run" map to hometrainer and
                    // indoorrun.
                    case "homeTrainer":
                        helper.setImageResource(R.id.activity_item_icon, R.drawable.hometrainer);
                        break;
                    case "walking":
                        helper.setImageResource(R.id.activity_item_icon, R.drawable.walking);
                        break;
                    case "swimming":
                        helper.setImageResource(R.id.activity_item_icon, R.drawable.swimming);
                        break;
                    case "rameur":
                        helper.setImageResource(R.id.activity_item_icon, R.drawable.rameur);
                        break;
                    case "rando":
                        helper.setImageResource(R.id.activity_item_icon, R.drawable.rando);
                        break;
                    case "rugby":
                        helper.setImageResource(R.id.activity_item_icon, R.drawable.rugby);
                        break;
                    case "indoor run":
                        helper.setImageResource(R.id.activity_item_icon, R.drawable.indoorrun);
                        break;
                    case "tennis":
                        helper.setImageResource(R.id.activity_item_icon, R.drawable.tennis);
                        break;
                    case "tabletennis":
                        helper.setImageResource(R.id.activity_item_icon, R.drawable.tabletennis);
                        break;
                    case "biking":
                        helper.setImageResource(R.id.activity_item_icon, R.drawable.biking);
                        break;
                    case "volley":
                        helper.setImageResource(R.id.activity_item_icon, R.drawable.volley);
                        break;
                    default:
                        break;
                }
            }
        };
        adapter.setOnRecyclerItemClickListener(new OnRecyclerItemClickListener() {
            // Tapping "running", at index 3 of sportName, stores the string "24"; a name missing
            // from sportName gets indexOf -1 and so stores "20".
            @Override
            public void onItemClick(View view, int position) {
                // sports mode codes start at 21, following the order of sportName
                bottomAddDataDialogFragment.getSportsEntity().setSportsMode((sportName.indexOf(mets.get(position).getName()) + 21) + "");
                // The MET is taken from the same tapped row, so mode and MET always describe one
                // sport.
                bottomAddDataDialogFragment.setMet(mets.get(position).getMet());
                Log.w("onItemClick: ", mets.get(position).toString() + "---->" + bottomAddDataDialogFragment.getMet());
                // Called only after both values are set, so the parent already holds the choice
                // when it takes over again.
                bottomAddDataDialogFragment.back();
            }
        });
        adapter.openLoadAnimation(false);
        activityList.setAdapter(adapter);
    }

    private void initView() {
        // Both casts throw ClassCastException unless the fragment sits in a MainActivity and is
        // nested inside a BottomAddDataDialogFragment.
        activity = (MainActivity) getActivity();
        // Relies on mRootView already holding the inflated layout when initAllMembersView runs.
        activityList = (RecyclerView) mRootView.findViewById(R.id.activity_list);
        // A null parent is not detected here and only fails later, on the first item click.
        bottomAddDataDialogFragment = (BottomAddDataDialogFragment) getParentFragment();
    }
}
