/*
 * Hosts CompanyInfoFragment under a toolbar whose right button opens OthersInfoActivity to preview
 * the card of the logged-in user. The fragment is tagged "companyinfo", so a recreated activity
 * reuses the one the fragment manager restored rather than adding a second.
 */
package cn.norvovik.pccn.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;

import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.R;
import cn.norvovik.pccn.fragments.CompanyInfoFragment;
import cn.norvovik.pccn.util.DensityUtil2;

/**
 * 公司信息页
 *
 */
public class CompanyInfoActivity extends PccnBaseActivity {
    private Button backBtn;
    private Button otherBtn;
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    /**
     * No extra sets it; it is filled from the app prefs on the first preview tap and kept after
     * that.
     */
    private String uid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.company_info);
        backBtn = (Button) findViewById(R.id.toolbar_back_btn);
        otherBtn = (Button) findViewById(R.id.toolbar_other_btn);
        backBtn.setText("公司信息");
        Drawable card_preview = getResources().getDrawable(R.drawable.card_preview);
        // setCompoundDrawables draws nothing without bounds; the intrinsic size keeps the icon at
        // its natural dimensions.
        card_preview.setBounds(0, 0, card_preview.getIntrinsicWidth(), card_preview.getIntrinsicHeight());
        otherBtn.setCompoundDrawables(card_preview, null, null, null);
        // Converts 10dp to pixels for the current screen density, so the right padding keeps the
        // same physical size across screens.
        int padding_10 = DensityUtil2.dip2px(this, 10.0F);
        otherBtn.setPadding(0, 0, padding_10, 0);
        otherBtn.setText(" 预览名片");
        otherBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The user id is read at tap time rather than in onCreate, then reused on later
                // taps.
                if (uid == null) {
                    uid = PccnApp.getInstance().appPrefs.userId;
                }
                Intent intent = new Intent(CompanyInfoActivity.this, OthersInfoActivity.class);
                intent.putExtra("uid", uid);
                startActivity(intent);
            }
        });
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        CompanyInfoFragment fragment = (CompanyInfoFragment) fragmentManager.findFragmentByTag("companyinfo");
        if (fragment == null) {
        	fragment = new CompanyInfoFragment();
        	fragmentTransaction.add(R.id.company_info_container, fragment, "companyinfo");
        }
        // Commits even when the fragment was found and nothing was added, leaving the restored
        // fragment in place.
        fragmentTransaction.commit();
    }
}
