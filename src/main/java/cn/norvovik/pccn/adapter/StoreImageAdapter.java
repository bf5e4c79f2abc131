/*
 * Shows four fixed picture slots for a store, filled from a list of paths; slots past the end of
 * the list show a plus tile. In delete mode, filled slots show a delete icon. Confirming in the
 * dialog sends the path to ApiCaller.deleteAlbumPicture on a background thread, and DeleteHandler
 * then removes that path from the shared list and refreshes. After a removal the remaining paths
 * move to earlier slots and a plus tile appears at the end. For example, with two paths, slots 0
 * and 1 show pictures and slots 2 and 3 show plus tiles.
 */
package cn.norvovik.pccn.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.norvovik.pccn.R;
import cn.norvovik.pccn.network.ApiCaller;
import cn.norvovik.pccn.image.ImageLoader;

import java.util.List;

/** 店铺图片的适配器 */
public final class StoreImageAdapter extends BaseAdapter {

    /** 保存相片的路径*/
    private List<String> items;

    private Context context;

    /** 是否处于相片删除模式 */
    private boolean deleteMode;

    /**
     * Message codes that DeleteHandler switches on; they stay final with literal values so they
     * can be case labels.
     */
    private final int successWhat = 200;

    private final int failWhat = 400;

    /** 处理删除结果 */
    DeleteHandler handler;

    private int selectedPosition;

    public StoreImageAdapter(Context context, List<String> items) {
        this.items = items;
        this.context = context;
        // Bound to the looper of the thread creating the adapter, where removals and toasts then
        // run.
        this.handler = new DeleteHandler();
    }

    public String getPath(int position) {
        // Returns "" for any position at or past the end of the list, so an empty string stored in
        // the list looks the same as a missing one.
        return this.items.size() > position ? this.items.get(position) : "";
    }

    @Override
    public int getCount() {
        // 固定显示4个位置,没有图片的显示为添加按钮
        return 4;
    }

    @Override
    public Object getItem(int position) {
        return getPath(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(this.context).inflate(
                    R.layout.image_item_modify_store, null);
            viewHolder.picView = (ImageView) convertView
                    .findViewById(R.id.iv_store_pic);
            viewHolder.deleteView = (ImageView) convertView
                    .findViewById(R.id.iv_delete);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // 图片的路径如果为空,那么显示"添加图片"
        String path = getPath(position);
        // The delete icon appears only for a filled slot, and only in delete mode.
        viewHolder.deleteView.setVisibility(path.equals("") ? View.GONE
                : deleteMode ? View.VISIBLE : View.GONE);

        if (path.equals("")) {
            viewHolder.picView.setImageResource(R.drawable.plus_white);
            // Scale type and image are set in both branches because a recycled row may have shown
            // the other kind of slot.
            viewHolder.picView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        } else {
            viewHolder.picView.setPadding(0, 0, 0, 0);
            viewHolder.picView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            ImageLoader.getInstance(this.context).displayImage(path,
                    viewHolder.picView);
        }

        // 为删除按钮设置监听器
        viewHolder.deleteView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // 该相片的路径
                final String path1 = getPath(position);
                selectedPosition = position;
                // 弹出自定义对话框删除图片
                final Dialog dialog = new AlertDialog.Builder(context).create();
                // show() comes first so the custom view set on the window afterwards is not
                // replaced by the dialog's own layout.
                dialog.show();
                Window window = dialog.getWindow();
                View customView = LayoutInflater.from(context).inflate(
                        R.layout.custom_alert_dialog, null);
                window.setContentView(customView);
                TextView tipText = (TextView) customView
                        .findViewById(R.id.tv_alert_tip);
                Button confirmButton = (Button) customView
                        .findViewById(R.id.btn_alert_login);
                confirmButton.setBackgroundResource(R.drawable.button_gray);
                confirmButton.setTextColor(context.getResources().getColor(
                        R.color.text_grey_shape));
                Button cancelButton = (Button) customView
                        .findViewById(R.id.btn_alert_forgot);
                confirmButton.setText("我想好了");
                cancelButton.setText("再想想");
                tipText.setText("真的要删除吗?");
                tipText.setGravity(Gravity.CENTER);
                // 点击确定按钮
                confirmButton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // 调用删除接口,删除成功后在主线程去移除该图片
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                if (ApiCaller.deleteAlbumPicture(path1))
                                    handler.sendMessage(handler.obtainMessage(successWhat, path1));
                                else
                                    handler.sendEmptyMessage(failWhat);
                            }
                        }).start();
                        // Dismissed immediately; the result appears later as a toast.
                        dialog.dismiss();
                    }
                });

                cancelButton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        });

        return convertView;
    }

    private final class ViewHolder {
        ImageView picView;
        ImageView deleteView;
    }

    final class DeleteHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case successWhat:
                    // List.remove(Object) drops only the first equal string, so with duplicate
                    // paths one copy stays.
                    items.remove((String) msg.obj);
                    // Rebinding moves each later path to the slot before it. For example, removing
                    // the first of three paths leaves two pictures and two plus tiles.
                    notifyDataSetChanged();
                    Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
                    break;

                case failWhat:
                    Toast.makeText(context, "删除失败,请稍后再试",
                            Toast.LENGTH_SHORT).show();
                    break;

                default:
                    break;
            }
        }
    }

}
