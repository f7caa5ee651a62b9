/*
 * Lets the user choose which categories are selected. Selected categories come from
 * CategoryInsideDao and show in a DragGridView, with an in-memory entry added at index 0.
 * Unselected ones are split into two group lists by app_id, and a ListView shows one group at a
 * time, picked by two radio buttons. A tap moves a category between the sides: a bitmap copy of
 * the tapped view slides over an overlay on the decor view, and the adapters are refreshed when
 * the animation ends. isMove shuts out taps while a move is pending, and a recorded change makes
 * the close button or the back key rewrite every category through the DAO.
 */
package com.elneno.yqapp.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.raldavio.kykx.R;

import com.elneno.yqapp.adapter.DragAdapter;
import com.elneno.yqapp.app.Constants;
import com.elneno.yqapp.app.MyApplication;
import com.elneno.yqapp.bean.Category;
import com.elneno.yqapp.dao.CategoryInsideDao;
import com.elneno.yqapp.widget.DragGridView;
import com.elneno.yqapp.widget.ExitActivityManger;

import java.util.ArrayList;
import java.util.List;


/**
 * The three category lists are shared state: the tap handlers move Category objects between them,
 * and saveCategory writes them back.
 */
public class CustomClassesActivity extends Activity {
    private MyApplication application;
    private Context context;
    private CategoryInsideDao categoryDao = null;
    /**
     * Backs the grid adapter; after onCreate index 0 is the fixed entry, and items added from the
     * list are appended at the end.
     */
    private List<Category> select_categoryList;
    /**
     * The only list MyAdapter reads. It is refilled by copying one group list, so a change to a
     * group list shows only after getUnSelectKjkxData or getUnSelectCykxData runs again.
     */
    private List<Category> unselect_categoryList = new ArrayList<Category>();

    /**
     * Unselected categories split by group: app_id 1 goes to the kjkx list, any other value to the
     * cykx list.
     */
    private List<Category> unselect_kjkx_categoryList;
    private List<Category> unselect_cykx_categoryList;
    MyAdapter unSelectListAdapter;

    /**
     * True from a tap until onAnimationEnd; both tap handlers ignore input while it is set, so
     * only one copy moves at a time.
     */
    boolean isMove = false;
    /**
     * Set on the first move; together with the grid's own isChange flag it decides whether closing
     * saves anything.
     */
    boolean isChange = false;


    private ListView classListView = null;
    DragGridView mDragGridView = null;
    DragAdapter gridViewAdapter;
    RadioGroup radioGroup;
    RadioButton radioButton_kjkx, radioButton_cykx;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		ExitActivityManger.getInstance().addActivity(this);
        setContentView(R.layout.layout_customclasses);
        application = (MyApplication) getApplication();
        context = application.getApplicationContext();
        categoryDao = new CategoryInsideDao(context);
        select_categoryList = categoryDao.querySelectData();

        // Fixed first entry that is always selected and never stored
        Category channelItem = new Category();
        channelItem.class_id = 0;
        channelItem.class_name = "推荐";
        channelItem.isselect = true;
        select_categoryList.add(0, channelItem);

        // Both groups are loaded before the views are built, because initListView copies the kjkx
        // group straight away.
        unselect_kjkx_categoryList = categoryDao.queryUnSelecKjkxtData();
        unselect_cykx_categoryList = categoryDao.queryUnSelecCykxtData();
        initCloseButtonView();
        initDragGridView();
        initListView();
        initRadioGroup();
    }

    private void initCloseButtonView() {
        Button close = (Button) findViewById(R.id.back_button);
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // With no change recorded on either side the screen closes without writing.
                // Otherwise the tab-changed flag is set in Constants and as an application
                // property, and the categories are saved before finishing.
                if (!isChange && !mDragGridView.isChange) {
                    finish();
                } else {
                    Constants.isTabChanged = true;
                    application.setProperty("isTabChanged", "true");
                    saveCategory();
                    finish();
                }
            }
        });
    }

    private void initDragGridView() {
        mDragGridView = (DragGridView) findViewById(R.id.SelectClassesGridView);
        gridViewAdapter = new DragAdapter(this, select_categoryList);
        mDragGridView.setAdapter(gridViewAdapter);
        mDragGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                ImageView moveImageView;

                if (!isMove) {
                    // Size 2 means the fixed entry plus one real category, so removing position 1
                    // would leave none; it is refused with a toast. A tap on position 0, the fixed
                    // entry, does nothing.
                    if (select_categoryList.size() == 2 && position == 1) {
                        Toast.makeText(CustomClassesActivity.this, "请至少保留一个分类", Toast.LENGTH_SHORT).show();
                    } else if (position != 0) {
                        // The snapshot of the tapped cell, not the cell itself, is what gets
                        // animated.
                        moveImageView = getView(view);
                        if (moveImageView != null) {
                            isChange = true;
                            isMove = true;
                            TextView newTextView = (TextView) view.findViewById(R.id.item_text);
                            final int[] startLocation = new int[2];
                            newTextView.getLocationInWindow(startLocation);
                            // The category goes back into its group list at once, but the visible
                            // list is refilled only in onAnimationEnd.
                            final Category category = gridViewAdapter.getItem(position);
                            if (category.app_id == 1) {
                                unselect_kjkx_categoryList.add(category);
                            } else {
                                unselect_cykx_categoryList.add(category);
                            }
                            // After 50 ms the end point is read from the radio button of the
                            // category's group, so the copy flies toward that tab.
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    try {
                                        final int[] endLocation = new int[2];
                                        if (category.app_id == 1) {
                                            radioButton_kjkx.getLocationInWindow(endLocation);
                                        } else {
                                            radioButton_cykx.getLocationInWindow(endLocation);
                                        }

                                        MoveAnim(moveImageView, startLocation, endLocation, category, mDragGridView);
                                        // The grid adapter is given the position now;
                                        // gridViewAdapter.remove() is called when the animation
                                        // ends.
                                        gridViewAdapter.setRemove(position);
                                    } catch (Exception e) {
                                    }
                                }
                            }, 50L);
                        }
                    }
                }

            }
        });


    }

    private void initRadioGroup() {
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        radioButton_kjkx = (RadioButton) findViewById(R.id.radio_kjkx);
        radioButton_cykx = (RadioButton) findViewById(R.id.radio_cykx);
        // The tapped button's text turns white and the other's takes title_color. The display list
        // is then refilled from that group and the list redrawn.
        View.OnClickListener checkListener = new View.OnClickListener() {
            public void onClick(View v) {
                RadioButton rb = (RadioButton) v;
                switch (rb.getId()) {
                    case R.id.radio_kjkx:
                        radioButton_kjkx.setTextColor(Color.WHITE);
                        radioButton_cykx.setTextColor(getResources().getColor(R.color.title_color));
                        getUnSelectKjkxData();

                        unSelectListAdapter.notifyDataSetChanged();

                        break;
                    case R.id.radio_cykx:
                        radioButton_kjkx.setTextColor(getResources().getColor(R.color.title_color));
                        radioButton_cykx.setTextColor(Color.WHITE);
                        getUnSelectCykxData();
                        unSelectListAdapter.notifyDataSetChanged();
                        break;
                }
            }
        };

        radioButton_kjkx.setOnClickListener(checkListener);
        radioButton_cykx.setOnClickListener(checkListener);
    }

    /**
     * The list starts out showing the kjkx group.
     */
    private void initListView() {
        classListView = (ListView) findViewById(R.id.ClassListView);
        getUnSelectKjkxData();
        unSelectListAdapter = new MyAdapter(this);
        classListView.setAdapter(unSelectListAdapter);
        unSelectListAdapter.notifyDataSetChanged();
    }

    /**
     * Reads the outer unselect_categoryList directly. The row's data travels on view tags rather
     * than through getItem or getItemId.
     */
    public class MyAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public MyAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }


        public int getCount() {
            return unselect_categoryList.size();
        }


        public Object getItem(int position) {
            return null;
        }


        public long getItemId(int position) {
            return 0;
        }


        public View getView(final int position, View view, ViewGroup parent) {

            View viewItem = inflater.inflate(R.layout.class_list_items, parent, false);
            final Category category = unselect_categoryList.get(position);
            TextView text = (TextView) viewItem.findViewById(R.id.class_name);
            text.setText(category.class_name);
            // Position and Category are stored on the TextView so the shared listener can tell
            // which row was tapped.
            text.setTag(R.id.position, position);
            text.setTag(R.id.category, category);
            text.setOnClickListener(listener);

            return viewItem;
        }

    }

    /**
     * Moves a tapped list row into the selected grid.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag(R.id.position);
            final Category category = (Category) v.getTag(R.id.category);
            ImageView moveImageView;
            if (!isMove) {
                // Set before the delayed animation so further taps are ignored until
                // onAnimationEnd clears it. The grid handler sets it the same way.
                isMove = true;
                moveImageView = getView(v);
                if (moveImageView != null) {
                    isChange = true;
                    final int[] startLocation = new int[2];
                    v.getLocationInWindow(startLocation);
                    // The checked radio button tells which group list owns the category. The
                    // display list is refilled at once, but the adapter is notified only at
                    // animation end.
                    if (radioButton_kjkx.isChecked()) {
                        unselect_kjkx_categoryList.remove(category);
                        getUnSelectKjkxData();
                    } else {
                        unselect_cykx_categoryList.remove(category);
                        getUnSelectCykxData();
                    }
                    select_categoryList.add(category);

                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            try {
                                final int[] endLocation = new int[2];
                                Category category = (Category) v.getTag(R.id.category);
                                // The child index is the last visible position minus the first.
                                // For example, with positions 3 to 8 visible it is child 5, the
                                // last cell laid out in the grid.
                                mDragGridView.getChildAt(mDragGridView.getLastVisiblePosition() - mDragGridView.getFirstVisiblePosition()).getLocationInWindow(endLocation);
                                // Passing the ListView as the source makes onAnimationEnd take the
                                // branch for moves out of the list.
                                MoveAnim(moveImageView, startLocation, endLocation, category, classListView);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 50L);
                }
            }
        }
    };

    private void getUnSelectKjkxData() {
        unselect_categoryList.clear();
        unselect_categoryList.addAll(unselect_kjkx_categoryList);
    }

    private void getUnSelectCykxData() {
        unselect_categoryList.clear();
        unselect_categoryList.addAll(unselect_cykx_categoryList);
    }

    /**
     * Moves a snapshot from startLocation to endLocation over 300 ms on an overlay. When the
     * animation ends the overlay is taken down and the adapters are refreshed according to which
     * view the move started from.
     */
    private void MoveAnim(View moveView, int[] startLocation,
                          int[] endLocation, final Category moveChannel,
                          final View clickGridView) {
        int[] initLocation = new int[2];
        // The copy's margins come from moveView's own window location, taken before it is added to
        // the overlay.
        moveView.getLocationInWindow(initLocation);
        final ViewGroup moveViewGroup = getMoveViewGroup();
        final View mMoveView = getMoveView(moveViewGroup, moveView,
                initLocation);

        // Window coordinates are used directly as the from and to offsets. For example, start
        // (100, 400) and end (20, 80) move the copy by those offsets from its laid-out position.
        TranslateAnimation moveAnimation = new TranslateAnimation(
                startLocation[0], endLocation[0], startLocation[1],
                endLocation[1]);
        moveAnimation.setDuration(300L);
        AnimationSet moveAnimationSet = new AnimationSet(true);
        // The copy is not left at the end point; it is removed in onAnimationEnd anyway.
        moveAnimationSet.setFillAfter(false);
        moveAnimationSet.addAnimation(moveAnimation);
        mMoveView.startAnimation(moveAnimationSet);
        moveAnimationSet.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
                isMove = true;
            }

            public void onAnimationRepeat(Animation animation) {

            }

            public void onAnimationEnd(Animation animation) {
                moveViewGroup.removeView(mMoveView);
                ((ViewGroup) getWindow().getDecorView()).removeView(moveViewGroup);
                // A move from the list makes the grid's new item visible and redraws both
                // adapters. A move from the grid refills the list from the checked group, so a
                // returned category shows only if its group is open, then finishes the grid
                // removal.
                if (!(clickGridView instanceof DragGridView)) {
                    gridViewAdapter.setVisible(true);
                    gridViewAdapter.notifyDataSetChanged();
                    unSelectListAdapter.notifyDataSetChanged();

                } else {
                    if (radioButton_kjkx.isChecked()) {
                        getUnSelectKjkxData();
                        unSelectListAdapter.notifyDataSetChanged();
                    } else {
                        getUnSelectCykxData();
                        unSelectListAdapter.notifyDataSetChanged();
                    }

                    gridViewAdapter.remove();
                }
                // Cleared last, after the adapters are updated, so the next tap sees consistent
                // lists.
                isMove = false;
            }
        });
    }

    /**
     * Adds the view to the overlay and places it with LinearLayout margins equal to initLocation.
     */
    private View getMoveView(ViewGroup viewGroup, View view, int[] initLocation) {
        int x = initLocation[0];
        int y = initLocation[1];
        viewGroup.addView(view);
        LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mLayoutParams.leftMargin = x;
        mLayoutParams.topMargin = y;
        view.setLayoutParams(mLayoutParams);
        return view;
    }

    /**
     * Full-size overlay added to the decor view so the copy can move across
     * both the grid and the list.
     */
    private ViewGroup getMoveViewGroup() {
        // Each call adds a new full-size LinearLayout to the decor view; onAnimationEnd removes it
        // together with the copy.
        ViewGroup moveViewGroup = (ViewGroup) getWindow().getDecorView();
        LinearLayout moveLinearLayout = new LinearLayout(this);
        moveLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        moveViewGroup.addView(moveLinearLayout);
        return moveLinearLayout;
    }

    /**
     * The old drawing cache is destroyed first, so the bitmap shows the view as it is now. The
     * bitmap is created before the cache is turned off again.
     */
    private ImageView getView(View view) {
        view.destroyDrawingCache();
        view.setDrawingCacheEnabled(true);
        Bitmap cache = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);
        ImageView iv = new ImageView(this);
        iv.setImageBitmap(cache);
        return iv;
    }

    /**
     * Every stored row is deleted first, so the saves below replace the data rather than add to
     * it. The fixed entry at index 0 is left out; for example, [fixed, A, B] gives subList(1, 3),
     * which is [A, B], saved as selected. Both group lists are then saved with isselect false.
     */
    private void saveCategory(){
        categoryDao.delAll();
        for (Category channel : select_categoryList) {
            channel.isselect  = true;
            Log.e("name", channel.class_name);
        }
        categoryDao.saveList(select_categoryList.subList(1, select_categoryList.size()));
        for (Category channel : unselect_kjkx_categoryList) {
            channel.isselect  = false;
        }
        categoryDao.saveList(unselect_kjkx_categoryList);
        for (Category channel : unselect_cykx_categoryList) {
            channel.isselect  = false;
        }
        categoryDao.saveList(unselect_cykx_categoryList);
    }

    /**
     * The back key follows the same save-or-skip rule as the close button, and the key is still
     * passed to super afterwards.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!isChange && !mDragGridView.isChange) {
                finish();
            } else {
                Constants.isTabChanged = true;
                application.setProperty("isTabChanged", "true");
                saveCategory();
                finish();
            }

        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports resume and pause to JPushInterface, paired with the calls in onPause.
        JPushInterface.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }

}
