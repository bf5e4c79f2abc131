/*
 * Shows album pictures as square tiles. An entry whose pictureId is "0" is an add-picture tile,
 * and every other entry loads its fileName through ImageLoader. setDeleteMode toggles delete icons
 * on real pictures. Tapping one opens a confirmation dialog, and confirming calls
 * ApiCaller.deleteAlbumPicture on a background thread. That thread reports to DeleteHandler, which
 * either removes the album from the list shared with the caller and refreshes the grid, or shows a
 * failure toast.
 */
package cn.norvovik.pccn.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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
import cn.norvovik.pccn.modle.Album;
import cn.norvovik.pccn.network.ApiCaller;
import cn.norvovik.pccn.util.DensityUtil2;
import cn.norvovik.pccn.image.ImageLoader;

import java.util.List;

/** 店铺管理中的相册管理适配器 */
public final class AlbumImageAdapter extends BaseAdapter {

    private Context context;

    private List<Album> albums;

    private int screenWidth;

    /**
     * Side length of each square tile in pixels: the screen width less 40dp, split three ways. For
     * example, if dipToPx gives 120 on a 1080px-wide screen, each tile is (1080 - 120) / 3 =
     * 320px.
     */
    private int imageSize;

    /**
     * Message codes that DeleteHandler switches on; they stay final with literal values because
     * the switch uses them as case labels, which must be constants.
     */
    private final int successWhat = 200;

    private final int failWhat = 400;

    /** 删除模式 */
    private boolean deleteMode;

    /**
     * Index of the album whose delete was confirmed most recently.
     */
    private int selectedPosition;

    /** 处理删除结果 */
    DeleteHandler handler;

    public AlbumImageAdapter(Context context, List<Album> listResult) {
        this.albums = listResult;
        this.context = context;
        this.screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        this.imageSize = (this.screenWidth - DensityUtil2
                .dipToPx(this.context, 40.0F)) / 3;
        // Built here with the no-argument Handler constructor, so it binds to the looper of the
        // thread creating the adapter, and delete results are handled on that thread.
        this.handler = new DeleteHandler();
    }

    public Album getAlbum(int position) {
        return albums.get(position);
    }

    /**
     * Notifies so that visible rows rebind and show or hide their delete icons.
     */
    public void setDeleteMode(boolean flag) {
        this.deleteMode = flag;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        Log.i("ImgAdapter", "listSize1:" + albums.size());
        return albums.size();
    }

    @Override
    public Object getItem(int position) {
        return getAlbum(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(this.context).inflate(
                    R.layout.image_item_2, null);
            viewHolder.picView = (ImageView) view
                    .findViewById(R.id.iv_store_pic);
            viewHolder.deleteView = (ImageView) view
                    .findViewById(R.id.iv_delete);
            // 设置图片的宽度
            ViewGroup.LayoutParams params = viewHolder.picView.getLayoutParams();
            // The square size is applied only when a row is first inflated; recycled rows keep it.
            params.height = this.imageSize;
            Log.i("aa",
                    "imgwidth=" + DensityUtil2.pxToDip(this.context,
                            this.imageSize));
            params.width = this.imageSize;
            viewHolder.picView.setLayoutParams(params);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        String fileName = getAlbum(position).fileName;

        // 添加图片的item或非删除模式时隐藏删除按钮
        viewHolder.deleteView
                .setVisibility(getAlbum(position).pictureId.equals("0") ? View.GONE
                        : this.deleteMode ? View.VISIBLE : View.GONE);

        // pictureId为"0"时即添加图片按钮
        if (getAlbum(position).pictureId.equals("0")) {
            // The add tile shows a bundled drawable instead of loading a file.
            viewHolder.picView
                    .setImageResource(R.drawable.my_store_add_img);
        } else {
            viewHolder.picView.setPadding(0, 0, 0, 0);
            // Real pictures are loaded by fileName through the shared ImageLoader instance.
            ImageLoader.getInstance(this.context).displayImage(fileName,
                    viewHolder.picView);
        }

        // 图片位置及ID , 主要是用来调试
        Log.d("ImgAdapter",
                "图片位置 : " + position + "\t" + "ID: "
                        + getAlbum(position).pictureId + "\n");

        // 对删除按钮添加监听器
        viewHolder.deleteView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // 该相片的id
                final String pictureId = getAlbum(position).pictureId;
                // Position and album are read when the icon is tapped, so the request and the
                // later removal use the album at that index at that moment.
                final Album album = getAlbum(position);
                // 记录删除哪一个
                selectedPosition = position;

                // 弹出自定义对话框删除图片
                final Dialog dialog = new AlertDialog.Builder(context).create();
                // show() comes before the window's content is replaced, so the dialog's own
                // layout, installed when it is first shown, does not overwrite the custom view.
                dialog.show();
                Window window = dialog.getWindow();
                View customView = LayoutInflater.from(context).inflate(
                        R.layout.custom_alert_dialog, null);
                window.setContentView(customView);
                TextView tipText = (TextView) customView
                        .findViewById(R.id.tv_alert_tip);
                Button confirmButton = (Button) customView
                        .findViewById(R.id.btn_alert_login);
                // Only the confirm button is restyled grey here; the cancel button is left as
                // inflated.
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
                                // Success posts the Album object itself so the handler removes
                                // that album; failure sends only the code.
                                if (ApiCaller.deleteAlbumPicture(pictureId))
                                    handler.sendMessage(handler.obtainMessage(successWhat, album));
                                else
                                    handler.sendEmptyMessage(failWhat);
                            }
                        }).start();
                        // Dismissed at once, before the request finishes; the outcome is shown
                        // later as a toast.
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
        return view;
    }

    final class DeleteHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case successWhat:
                    // Removal is by the album tapped, so a shift of the list between the tap and
                    // the response does not remove another album.
                    albums.remove(msg.obj);
                    // Refreshing rebinds the grid so the removed picture disappears and the later
                    // ones move up by one.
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

    private final class ViewHolder {
        ImageView picView;

        ImageView deleteView;
    }

}
