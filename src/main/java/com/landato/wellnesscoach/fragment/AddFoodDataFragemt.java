/*
 * Shows food entry options inside a parent BottomAddDataDialogFragment: a list of cooking
 * categories read through MTCookingDAO, plus scan, recent and search options. Each tap is passed
 * to the parent. A category or the recent or search option calls a method on the parent. Scan
 * closes the parent if it is showing and moves to ScanFoodFragment through the activity. The
 * fragment has to be a child of BottomAddDataDialogFragment, because it casts getParentFragment to
 * that type.
 */
package com.landato.wellnesscoach.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.adapter.BaseRecyclerAdapter;
import com.landato.wellnesscoach.adapter.BaseViewHolder;
import com.landato.wellnesscoach.entity.MTCookingCategory;
import com.landato.wellnesscoach.listener.OnRecyclerItemClickListener;
import com.landato.wellnesscoach.sqlite.MTCookingDAO;

import java.util.ArrayList;
import java.util.List;

public class AddFoodDataFragemt extends BaseFragment {

    MainActivity activity;

    LinearLayout scanFoodLayout;
    LinearLayout recentlyFoodLayout;
    LinearLayout srearchFoodLayout;
    RecyclerView addFoodList;

    List<MTCookingCategory> categorys;
    BottomAddDataDialogFragment bottomAddDataDialogFragment;

    @Override
    public int getContentViewId() {
        return R.layout.fragment_add_food;
    }

    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {
        initView();
        initEvent();

        activity = (MainActivity) getActivity();
        // A parent of another type makes this cast throw. Only the category click checks for null;
        // the other handlers call the parent directly.
        bottomAddDataDialogFragment = (BottomAddDataDialogFragment) getParentFragment();

        addFoodList.setLayoutManager(new LinearLayoutManager(getActivity()));

        categorys = new ArrayList<>();

        // The adapter and the click handler must share this list, because a click position is
        // looked up in categorys.
        categorys = MTCookingDAO.getCategoriesWithType(activity, true);

        // Binds only the category name into each food_category_item row.
        BaseRecyclerAdapter categoryAdapter = new BaseRecyclerAdapter(getActivity(), categorys, R.layout.food_category_item) {
            @Override
            protected void convert(BaseViewHolder helper, Object data) {
                MTCookingCategory category = (MTCookingCategory) data;

                helper.setText(R.id.food_category_name, category.getName());

            }
        };
        categoryAdapter.openLoadAnimation(false);
        categoryAdapter.setOnRecyclerItemClickListener(new OnRecyclerItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                if (bottomAddDataDialogFragment != null) {
                    // The tapped row's position indexes the same list the adapter draws, so the
                    // parent receives the tapped category.
                    bottomAddDataDialogFragment.showFoodCategotyPopupWindow(categorys.get(position));
                }
            }
        });
        addFoodList.setAdapter(categoryAdapter);
    }


    private void initEvent() {
        scanFoodLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The parent is dismissed only while it is visible.
                if (bottomAddDataDialogFragment.isVisible()) {
                    bottomAddDataDialogFragment.dismiss();
                }

                activity.goFragment(new ScanFoodFragment());
                // Hides the parent fragment, not this child, after moving to the scan screen.
                activity.HideFragment(getParentFragment());
            }
        });

        recentlyFoodLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomAddDataDialogFragment.showFoodRecentlyPopupWindow();
            }
        });

        srearchFoodLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomAddDataDialogFragment.showSearchFoodLayout();
            }
        });

    }

    /**
     * Must run before initEvent, which attaches click listeners to these views.
     */
    private void initView() {
        scanFoodLayout = mRootView.findViewById(R.id.scan_food_layout);
        recentlyFoodLayout = mRootView.findViewById(R.id.recently_food_layout);
        srearchFoodLayout = mRootView.findViewById(R.id.srearch_food_layout);
        addFoodList = mRootView.findViewById(R.id.add_food_list);

    }

}
