/*
 * Shows a fixed grid of eight hot categories and opens HotCategoryStoreListActivity for the tapped
 * one. The names and icons live in two parallel arrays filled by the constructor and passed
 * together to the adapter. A tap picks a "catid" and "hotCategoryName" extra by grid position
 * through a switch. The context comes from the constructor, or from the host activity's
 * application context when none was given.
 */
package cn.norvovik.pccn.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.norvovik.pccn.R;
import cn.norvovik.pccn.activity.HotCategoryStoreListActivity;
import cn.norvovik.pccn.adapter.HotCategoryGridAdapter;

public final class HotCategoryFragment2 extends Fragment {
    private View rootView;
    private GridView gridView;
    private HotCategoryGridAdapter adapter;
    private Context context;

    /**
     * Index i of this array is the icon for index i of hotCategoryNames, so both arrays must keep
     * the same length and order.
     */
    private int[] hotCategoryIcons;
    private String[] hotCategoryNames;

    /**
     * This constructor fills the two arrays but leaves context unset; onCreateView then takes it
     * from the host activity.
     */
    public HotCategoryFragment2() {
        this((Context) null);
    }

    @SuppressLint("ValidFragment")
    public HotCategoryFragment2(Context applicationContext) {
        // May be null when the no-argument constructor is used; onCreateView fills it in that
        // case.
        context = applicationContext;
        hotCategoryNames = new String[]{
                "智能手表", "集团电话", "扫描枪", "服务器", "综合布线", "门禁电锁", "报警系统", "条码打印机"
        };
        hotCategoryIcons = new int[]{
                R.drawable.client_hot_category_zhinengshoubiao,
                R.drawable.client_hot_category_jituandianhua,
                R.drawable.client_hot_category_saomaqiang,
                R.drawable.client_hot_category_fuwuqi,
                R.drawable.client_hot_category_zonghebuxian,
                R.drawable.client_hot_category_menjinxitong,
                R.drawable.client_hot_category_baojingxitong,
                R.drawable.client_hot_category_tiaomadayinji
        };
    }

    /**
     * Only calls through to super.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.hot_category_layout, null);
        gridView = (GridView) rootView.findViewById(R.id.hot_category_gv);
        if (context == null) {
            // The application context is taken rather than the activity, and it is used both for
            // the adapter and for building the tap Intent.
            context = getActivity().getApplicationContext();
        }
        adapter = new HotCategoryGridAdapter(context, hotCategoryNames, hotCategoryIcons);
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                    long arg3) {
                Intent intent = new Intent(context, HotCategoryStoreListActivity.class);
                // Each position carries a fixed catid string. For example, a tap on position 2
                // sends catid "156". Names here are literals, not read from hotCategoryNames, so
                // editing the array does not change the extras.
                switch (position) {
                    case 0:
                        intent.putExtra("catid", "7913");
                        intent.putExtra("hotCategoryName", "智能手表");
                        break;
                    case 1:
                        intent.putExtra("catid", "3297");
                        intent.putExtra("hotCategoryName", "集团电话");
                        break;
                    case 2:
                        intent.putExtra("catid", "156");
                        intent.putExtra("hotCategoryName", "扫描枪");
                        break;
                    case 3:
                        intent.putExtra("catid", "2921");
                        intent.putExtra("hotCategoryName", "服务器");
                        break;
                    case 4:
                        intent.putExtra("catid", "1960");
                        intent.putExtra("hotCategoryName", "综合布线");
                        break;
                    case 5:
                        intent.putExtra("catid", "5141");
                        intent.putExtra("hotCategoryName", "门禁电锁");
                        break;
                    case 6:
                        intent.putExtra("catid", "7975");
                        intent.putExtra("hotCategoryName", "防盗报警系统");
                        break;
                    case 7:
                        intent.putExtra("catid", "154");
                        intent.putExtra("hotCategoryName", "条码打印机");
                        break;
                    // Any other position still starts the activity, but with no extras.
                    default:
                        break;
                }
                startActivity(intent);
            }
        });
        return rootView;
    }

}
