/*
 * Shows a supplied list of categories in a grid and reports the tapped position and category to
 * listener. The list is fixed when the fragment is constructed. onCreateView inflates the layout
 * and installs touch-to-hide-keyboard handling, and onActivityCreated then binds a CategoryAdapter
 * over the same list. Taps are ignored while listener is null.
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
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;

import cn.norvovik.pccn.R;
import cn.norvovik.pccn.adapter.CategoryAdapter;
import cn.norvovik.pccn.modle.Category;

import com.gc.materialdesign.views.ProgressBarCircularIndeterminate;

import java.util.ArrayList;
import java.util.List;

public class CategoryGridFragment extends Fragment implements OnItemClickListener {
	private final String tag = CategoryGridFragment.class.getSimpleName();
	private View rootView;
	private Context context;
	private GridView gridView;
	private CategoryAdapter adapter;
	private List<Category> categories;
	private ProgressBarCircularIndeterminate progressBar;
	public CategoryFragmentListener listener;

	/**
	 * Used when Android re-creates the fragment; the grid is then empty, because the list is not
	 * kept in arguments.
	 */
	public CategoryGridFragment() {
		categories = new ArrayList<Category>();
	}

	/**
	 * A non-empty list is kept by reference, not copied; a null or empty argument leaves the
	 * fragment's own empty list. The lint suppression covers this non-default constructor.
	 */
	@SuppressLint("ValidFragment")
	public CategoryGridFragment(List<Category> categories) {
		this.categories = new ArrayList<Category>();
		if (categories != null && categories.size() > 0) {
			this.categories = categories;
		}
	}

	/**
	 * 隐藏软键盘
	 */
	public static void hideKeyboard(Activity activity) {
		// Same behavior as the copy in CategoryFragment2: it uses the focused view's token, does
		// nothing without focus, and catches and prints exceptions.
		try {
			InputMethodManager iMethodManager = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			View view = activity.getCurrentFocus();
			if (view != null)
				iMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Recursively gives every non-EditText view a touch listener that hides the keyboard without
	 * consuming the touch. context must be the Activity for the cast.
	 */
	private void bindTouchToHideKeyboard(View view) {
		if (!(view instanceof EditText)) {
			hideKeyboard((Activity) context);
			view.setOnTouchListener(new OnTouchListener() {

				public boolean onTouch(View v, MotionEvent event) {
					hideKeyboard((Activity) context);
					return false;
				}

			});
		}
		if ((view instanceof ViewGroup)) {
			int i = 0;

			while (i < ((ViewGroup) view).getChildCount()) {
				bindTouchToHideKeyboard(((ViewGroup) view).getChildAt(i));
				i += 1;
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.i(tag, "onActivityCreated..");
		super.onActivityCreated(savedInstanceState);
		// rootView comes from onCreateView, which must already have run.
		progressBar = (ProgressBarCircularIndeterminate) rootView
				.findViewById(R.id.pb_gcRefresh);
		gridView = (GridView) rootView.findViewById(R.id.lv_category);
		adapter = new CategoryAdapter(context, categories);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		Log.i(tag, "onCreateView..");
		rootView = inflater.inflate(R.layout.fragment_category,
				null);
		context = getActivity();
		bindTouchToHideKeyboard(rootView);
		return rootView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes categories, the same list the adapter displays.
		if (listener != null) {
			listener.onItemSelected(position, categories.get(position));
		}
	}

	public interface CategoryFragmentListener {
		public void onItemSelected(int position, Category category);
	}
}
