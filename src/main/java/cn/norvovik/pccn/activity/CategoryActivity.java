/*
 * Shows a category screen with a search box. On first creation a CategoryFragment fills the
 * container. The search button opens HotCategoryStoreListActivity with the trimmed text. A text
 * watcher shows the clear button only while the box has text, and onClick handles back, search and
 * clear by view id.
 */
package cn.norvovik.pccn.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.norvovik.pccn.R;
import cn.norvovik.pccn.component.ToastUtil;
import cn.norvovik.pccn.fragment.CategoryFragment;

public class CategoryActivity extends PccnBaseActivity {

    private TextView backView;
    ImageButton deleteButton;
    private ImageButton searchButton;

    private EditText inputEdit;
    private FragmentTransaction fragmentTransaction;
    private FragmentManager fragmentManager;

    /**
     * Set to a fixed comma-separated id list in onCreate.
     */
    public String categoryIds;

    @Override
    public void onClick(View view) {
        // The base class handles every click first.
        super.onClick(view);

        switch (view.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.btn_search:
                String input = inputEdit.getText().toString().trim();
                // Blank or whitespace-only input shows a prompt and opens nothing.
                if (input.equals("")) {
                    ToastUtil.showToast(this, "请输入关键字");
                    return;
                }
                Intent intent = new Intent(this, HotCategoryStoreListActivity.class);
                // The query is passed under the extra key "voiceResult".
                intent.putExtra("voiceResult", input);
                startActivity(intent);
                break;
            case R.id.btn_delete:
                inputEdit.setText("");
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);

        fragmentManager = getSupportFragmentManager();

        backView = (TextView) findViewById(R.id.tv_back);
        this.categoryIds = "5851,5852,5854";

        inputEdit = (EditText) findViewById(R.id.et_input);
        // The watcher is attached before deleteButton is looked up. It only fires on later text
        // changes, by which point the field is set.
        inputEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    deleteButton.setVisibility(View.VISIBLE);
                } else {
                    deleteButton.setVisibility(View.GONE);
                }
            }
        });

        deleteButton = (ImageButton) findViewById(R.id.btn_delete);
        searchButton = (ImageButton) findViewById(R.id.btn_search);

        // Only on a fresh start: after recreation the fragment manager restores the fragment
        // tagged "category", and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            fragmentTransaction = fragmentManager.beginTransaction();
            CategoryFragment categoryFragment = new CategoryFragment();
            fragmentTransaction.add(R.id.ll_container, categoryFragment, "category");
            fragmentTransaction.show(categoryFragment);
            fragmentTransaction.commit();
        }

        backView.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
    }

}
