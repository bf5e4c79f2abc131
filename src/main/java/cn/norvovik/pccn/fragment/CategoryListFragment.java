/*
 * Shows a grid of categories handed in through the constructor and reports each tap, with its
 * position and category, to an optional listener. The whole inflated layout is walked once, so
 * touching any view other than an EditText hides the soft keyboard. Views are looked up in
 * onActivityCreated from the root saved in onCreateView, so that order must hold.
 */
package cn.norvovik.pccn.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import cn.norvovik.pccn.R;
import cn.norvovik.pccn.adapter.CategoryAdapter;
import cn.norvovik.pccn.modle.Category;

import com.gc.materialdesign.views.ProgressBarCircularIndeterminate;

import java.util.ArrayList;
import java.util.List;

/**
 * 二级分类
 */
public class CategoryListFragment extends Fragment implements AdapterView.OnItemClickListener {

    private View rootView;
    private Context context;
    private GridView gridView;
    private ProgressBarCircularIndeterminate progressBar;
    private final String tag = CategoryListFragment.class.getSimpleName();
    public CategoryListFragment.OnCategoryClickListener listener;
    /**
     * Owned by this fragment. The constructor copies the caller's elements into it, and the
     * adapter and tap handler both read it.
     */
    public List<Category> categories = new ArrayList<>();
    public CategoryAdapter adapter;

    /**
     * Leaves categories empty, so the grid shows nothing unless the list is filled before the
     * adapter is built.
     */
    public CategoryListFragment() {
        super();
    }

    @SuppressLint("ValidFragment")
    public CategoryListFragment(List<Category> categoryList) {
        // A null or empty argument leaves the list empty rather than failing.
        if (null != categoryList && categoryList.size() > 0) {
            categories.addAll(categoryList);
        }
    }

    /**
     * Uses the focused view's window token; with no focused view nothing happens. Any exception,
     * such as a null activity, is printed and swallowed.
     */
    public static void hideSoftKeyboard(Activity activity) {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            View currentView = activity.getCurrentFocus();
            if (null != currentView) {
                inputMethodManager.hideSoftInputFromWindow(currentView.getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindHideKeyboard(View view) {
        // 设置一个软键盘的事件监听
        if (!(view instanceof EditText)) {
            // Called once for every non-EditText view visited, so binding also hides any keyboard
            // already showing. EditText is skipped so touching it can still bring the keyboard up.
            hideSoftKeyboard((Activity) context);
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    hideSoftKeyboard((Activity) context);
                    // Returning false lets the touch go on to the view's normal handling. This
                    // replaces any touch listener the view already had.
                    return false;
                }
            });
        }
        //如果是一个layout容器，则遍历每个子view，Layout中套了layout及逐个递归调用
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                // Recurses into nested layouts, so every descendant of the root is bound.
                bindHideKeyboard(innerView);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.i(tag, "onActivityCreated..");
        super.onActivityCreated(savedInstanceState);
        progressBar = (ProgressBarCircularIndeterminate) rootView.findViewById(R.id.pb_gcRefresh);
        gridView = (GridView) rootView.findViewById(R.id.lv_category);

        adapter = new CategoryAdapter(context, categories);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.i(tag, "onCreateView..");
        rootView = inflater.inflate(R.layout.fragment_second_category, null);
        // context must be set before bindHideKeyboard, which casts it to Activity.
        context = getActivity();
        bindHideKeyboard(rootView);
        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long l) {
        if (null != listener) {
            // The position indexes categories directly, matching the order handed to the adapter.
            listener.onCategoryClick(position, categories.get(position));
        }
    }

    public interface OnCategoryClickListener {
        void onCategoryClick(int position, Category category);
    }
}
