/*
 * A settings screen that mirrors four chat notification switches (notification, sound, vibrate,
 * speaker) and shows and clears the size of three cache folders. onCreate reads the chat SDK's
 * current options to set each switch's on/off icons. A row click flips the icons, writes the new
 * value into the shared EMChatOptions, hands the options back to EMChatManager and saves the value
 * with PreferenceUtils. Cache sizing and deletion run on plain threads over the folders taken from
 * PccnApp and report to CacheHandler on the main thread. A message with what 0x00 carries a size
 * total, and 0x01 or 0x02 report the deletion result and start a new count. sizeGeneration tags
 * each count so only the newest one is displayed.
 */
package cn.norvovik.pccn.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.R;
import cn.norvovik.pccn.component.ToastUtil;
import cn.norvovik.pccn.util.StatusBarHelper;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.easemob.chatuidemo.utils.PreferenceUtils;
import com.gc.materialdesign.views.ButtonRectangle;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class OtherAndSettingActivity extends BaseActivity implements OnClickListener
{
    private final String className = this.getClass().getSimpleName();

    private RelativeLayout notificationRow;
    private RelativeLayout soundRow;
    private RelativeLayout vibrateRow;
    private RelativeLayout speakerRow;
    
    /**
     * Visible only while notifications are on; it is shown and hidden together with the
     * notification switch.
     */
    private LinearLayout noticeContainer;
    private RelativeLayout cacheRow;
    
    /**
     * Each switch is an on/off icon pair, and which icon is VISIBLE is the only record of the
     * switch state that onClick reads back.
     */
    private ImageView notificationOnIcon;
    private ImageView notificationOffIcon;
    private ImageView soundOnIcon;
    private ImageView soundOffIcon;
    private ImageView vibrateOnIcon;
    private ImageView vibrateOffIcon;
    private ImageView speakerOnIcon;
    private ImageView speakerOffIcon;

    private TextView  cacheSizeText;
    private TextView  backText;

    /**
     * The options object read from EMChatManager in onCreate; each toggle changes it in place and
     * passes it back with setChatOptions.
     */
    private EMChatOptions chatOptions;

    /**
     * Sum in megabytes shown in cacheSizeText; only touched on the main thread, set to 0 before
     * each recount that follows a deletion, and raised by accepted 0x00 messages.
     */
    private double cacheSize = 0;

    /**
     * Filled once in onCreate and read by the worker threads; nothing in this class changes it
     * afterwards.
     */
    List<String> cachePaths;
    
    /**
     * Created during field initialisation on the thread that constructs the activity, so its
     * messages are handled on the main thread, where views may be updated.
     */
    CacheHandler cacheHandler = new CacheHandler();

    final class CacheHandler extends Handler
    {
        @Override
        public final void handleMessage(Message message)
        {
            switch (message.what)
            {
                case 0x00:
                    // Drops totals from an older count. E.g. onCreate starts count 1; a deletion
                    // that finishes first starts count 2, so if count 1 reports late, its arg1 of
                    // 1 differs from 2 and it cannot overwrite the newer size.
                    if (message.arg1 != sizeGeneration)
                    {
                        break;
                    }
                    // Each accepted message carries the whole total for all paths, e.g. 1.5 + 0.25
                    // + 0 MB arrives as 1.75, which added to 0 is shown as "1.75 MB".
                    cacheSize += (Double) message.obj;
                    DecimalFormat df = new DecimalFormat("0.00");

                    cacheSizeText.setVisibility(View.VISIBLE);
                    cacheSizeText.setText(df.format(cacheSize) + " MB");
                    break;

                case 0x01:
                    // Both outcomes reset the sum and recount, since a failed deletion may still
                    // have removed some files.
                    cacheSize = 0;
                    refreshCacheSize();

                    ToastUtil.showToast(OtherAndSettingActivity.this, "清除成功");
                    break;

                case 0x02:
                    cacheSize = 0;
                    refreshCacheSize();

                    ToastUtil.showToast(OtherAndSettingActivity.this, "清除失败");
                    break;
            }

            super.handleMessage(message);
        }
    }

    /**
     * Incremented in refreshCacheSize and compared in handleMessage, both on the main thread.
     */
    private int sizeGeneration = 0;

    private final int initialState = 0;
    private final int secondaryState = 1;

    /**
     * Recursively adds up file sizes under path in megabytes; runs on a worker thread. Each file
     * is converted on its own before summing, e.g. 3,145,728 bytes gives 3.0 and 524,288 bytes
     * gives 0.5. Directories add nothing of their own, and a missing path counts as 0.
     */
    private double cacheSizeOf(String path)
    {
        double totalSize = 0;

        File sizeFile = new File(path);
        if (sizeFile.exists())
        {
            if (sizeFile.isDirectory())
            {
                File children[] = sizeFile.listFiles();
                // listFiles returns null when the directory cannot be read; such a directory then
                // counts as 0.
                if (children == null)
                {
                    return totalSize;
                }
                for (File child : children)
                {
                    totalSize += cacheSizeOf(child.getPath());
                }
            }
            else
            {
                totalSize += sizeFile.length() / 1024.0 / 1024.0;
            }
        }
        else
        {
            System.out.println("文件或者文件夹不存在，请检查路径是否正确！");
        }

        return totalSize;
    }

    private void refreshCacheSize()
    {
        // Captured in a final local so the thread reports the generation that was current when it
        // started.
        final int generation = ++sizeGeneration;
        Thread recalThread = new Thread(new Runnable()
        {
            @Override
            public final void run()
            {
                double total = 0;
                for (String path : cachePaths)
                {
                    total += cacheSizeOf(path);
                }

                // arg1 carries the generation and obj the total, boxed as a Double that
                // handleMessage casts back.
                cacheHandler.obtainMessage(0x00, generation, 0, total).sendToTarget();
            }
        });

        recalThread.start();
    }

    /**
     * Removes everything below path, but when path is a directory that directory itself stays,
     * while a plain file at path is deleted. E.g. a folder holding a.jpg and sub/b.jpg loses both
     * files and sub, and the folder remains. A missing path returns true; a folder that cannot be
     * listed returns false without deleting anything.
     */
    private boolean deletePath(String path)
    {
        boolean success = true;

        File file = new File(path);
        if (file.exists())
        {
            if (file.isDirectory())
            {
                File children[] = file.listFiles();
                if (children == null)
                {
                    return false;
                }
                for (File child : children)
                {
                    // For a child directory this empties it first, which is what lets
                    // child.delete() below remove it.
                    deletePath(child.getPath());
                    // success is overwritten for each child, so the value returned reflects the
                    // last child deleted. A plain file is already gone after the call above.
                    success = child.delete() || !child.exists();
                }
            }
            else
            {
                success = file.delete();
            }
        }

        return success;
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.rl_switch_notification:
                // The visible icon decides the direction of the flip; the sound, vibrate and
                // speaker cases repeat the same pattern.
                if (notificationOnIcon.getVisibility() == View.VISIBLE)
                {
                    notificationOnIcon.setVisibility(View.INVISIBLE);
                    notificationOffIcon.setVisibility(View.VISIBLE);
                    // Turning notifications off also hides the dependent settings container.
                    noticeContainer.setVisibility(View.GONE);

                    chatOptions.setNotificationEnable(false);
                    // The running SDK and the stored preference both receive the new value.
                    EMChatManager.getInstance().setChatOptions(chatOptions);

                    PreferenceUtils.getInstance(OtherAndSettingActivity.this).setSettingMsgNotification(false);
                }
                else
                {
                    notificationOnIcon.setVisibility(View.VISIBLE);
                    notificationOffIcon.setVisibility(View.INVISIBLE);
                    noticeContainer.setVisibility(View.VISIBLE);

                    chatOptions.setNotificationEnable(true);
                    EMChatManager.getInstance().setChatOptions(chatOptions);

                    PreferenceUtils.getInstance(OtherAndSettingActivity.this).setSettingMsgNotification(true);
                }

                break;

            case R.id.rl_switch_sound:
                if (soundOnIcon.getVisibility() == View.VISIBLE)
                {
                    soundOnIcon.setVisibility(View.INVISIBLE);
                    soundOffIcon.setVisibility(View.VISIBLE);

                    chatOptions.setNoticeBySound(false);
                    EMChatManager.getInstance().setChatOptions(chatOptions);

                    PreferenceUtils.getInstance(OtherAndSettingActivity.this).setSettingMsgSound(false);
                }
                else
                {
                    soundOnIcon.setVisibility(View.VISIBLE);
                    soundOffIcon.setVisibility(View.INVISIBLE);

                    chatOptions.setNoticeBySound(true);
                    EMChatManager.getInstance().setChatOptions(chatOptions);

                    PreferenceUtils.getInstance(OtherAndSettingActivity.this).setSettingMsgSound(true);
                }

                break;

            case R.id.rl_switch_vibrate:
                if (vibrateOnIcon.getVisibility() == View.VISIBLE)
                {
                    vibrateOnIcon.setVisibility(View.INVISIBLE);
                    vibrateOffIcon.setVisibility(View.VISIBLE);

                    chatOptions.setNoticedByVibrate(false);
                    EMChatManager.getInstance().setChatOptions(chatOptions);

                    PreferenceUtils.getInstance(OtherAndSettingActivity.this).setSettingMsgVibrate(false);
                }
                else
                {
                    vibrateOnIcon.setVisibility(View.VISIBLE);
                    vibrateOffIcon.setVisibility(View.INVISIBLE);

                    chatOptions.setNoticedByVibrate(true);
                    EMChatManager.getInstance().setChatOptions(chatOptions);

                    PreferenceUtils.getInstance(OtherAndSettingActivity.this).setSettingMsgVibrate(true);
                }
                break;

            case R.id.rl_switch_speaker:
                if (speakerOnIcon.getVisibility() == View.VISIBLE)
                {
                    speakerOnIcon.setVisibility(View.INVISIBLE);
                    speakerOffIcon.setVisibility(View.VISIBLE);

                    chatOptions.setUseSpeaker(false);
                    EMChatManager.getInstance().setChatOptions(chatOptions);

                    PreferenceUtils.getInstance(OtherAndSettingActivity.this).setSettingMsgSpeaker(false);
                }
                else
                {
                    speakerOnIcon.setVisibility(View.VISIBLE);
                    speakerOffIcon.setVisibility(View.INVISIBLE);

                    chatOptions.setUseSpeaker(true);
                    EMChatManager.getInstance().setChatOptions(chatOptions);

                    PreferenceUtils.getInstance(OtherAndSettingActivity.this).setSettingMsgSpeaker(true);
                }
                break;

            case R.id.othersetting_back_tv:
                finish();
                break;
                
            case R.id.layout_setting_cache:
                final AlertDialog dialog = new AlertDialog.Builder(this).create();
                // Touches outside the dialog do not close it; here only its buttons dismiss it,
                // and the back key can still cancel it.
                dialog.setCanceledOnTouchOutside(false);

                // show() comes first because the dialog installs its default layout when shown;
                // replacing the window content afterwards makes the custom layout stay.
                dialog.show();

                Window window = dialog.getWindow();
                window.setContentView(R.layout.confirm_delete_cache);

                ButtonRectangle confirmDeleteButton = (ButtonRectangle) window.findViewById(R.id.btn_delete_confirm);
                ButtonRectangle cancelDeleteButton = (ButtonRectangle) window.findViewById(R.id.btn_delete_cancel);

                confirmDeleteButton.setOnClickListener(new OnClickListener()
                {
                    @Override
                    public final void onClick(View view)
                    {
                        // Deletion runs off the main thread and the dialog is dismissed at once;
                        // the result arrives later as 0x01 or 0x02.
                        Thread cacheDeleteThread = new Thread(new Runnable()
                        {
                            @Override
                            public final void run()
                            {
                                boolean success = true;
                                for (String path : cachePaths)
                                {
                                    // Any failing path leaves success false.
                                    success = deletePath(path) && success;
                                }

                                if (success)
                                {
                                    cacheHandler.sendEmptyMessage(0x01);
                                }
                                else
                                {
                                    cacheHandler.sendEmptyMessage(0x02);
                                }
                            }
                        });

                        cacheDeleteThread.start();

                        dialog.dismiss();
                    }
                });

                cancelDeleteButton.setOnClickListener(new OnClickListener()
                {
                    @Override
                    public final void onClick(View view)
                    {
                        dialog.dismiss();
                    }
                });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.otherandsetting);
        new StatusBarHelper(this).applyStatusBarTint();

        notificationRow = (RelativeLayout) findViewById(R.id.rl_switch_notification);
        soundRow = (RelativeLayout) findViewById(R.id.rl_switch_sound);
        vibrateRow = (RelativeLayout) findViewById(R.id.rl_switch_vibrate);
        speakerRow = (RelativeLayout) findViewById(R.id.rl_switch_speaker);
        
        noticeContainer = (LinearLayout) findViewById(R.id.layout_setting_notice_container);
        cacheRow = (RelativeLayout) findViewById(R.id.layout_setting_cache);
        
        notificationOnIcon = (ImageView) findViewById(R.id.iv_switch_open_notification);
        notificationOffIcon = (ImageView) findViewById(R.id.iv_switch_close_notification);
        soundOnIcon = (ImageView) findViewById(R.id.iv_switch_open_sound);
        soundOffIcon = (ImageView) findViewById(R.id.iv_switch_close_sound);
        vibrateOnIcon = (ImageView) findViewById(R.id.iv_switch_open_vibrate);
        vibrateOffIcon = (ImageView) findViewById(R.id.iv_switch_close_vibrate);
        speakerOnIcon = (ImageView) findViewById(R.id.iv_switch_open_speaker);
        speakerOffIcon = (ImageView) findViewById(R.id.iv_switch_close_speaker);
        
        cacheSizeText = (TextView) findViewById(R.id.tv_setting_cacheSize);
        backText = (TextView) findViewById(R.id.othersetting_back_tv);

        // Read once here; the icon states below start from the SDK's values, not from
        // PreferenceUtils.
        chatOptions = EMChatManager.getInstance().getChatOptions();

        // 初始化环信各开关按钮状态
        if (chatOptions.getNotificationEnable())
        {
            noticeContainer.setVisibility(View.VISIBLE);

            notificationOnIcon.setVisibility(View.VISIBLE);
            notificationOffIcon.setVisibility(View.INVISIBLE);
        }
        else
        {
            noticeContainer.setVisibility(View.GONE);

            notificationOnIcon.setVisibility(View.INVISIBLE);
            notificationOffIcon.setVisibility(View.VISIBLE);
        }

        if (chatOptions.getNoticedBySound())
        {
            soundOnIcon.setVisibility(View.VISIBLE);
            soundOffIcon.setVisibility(View.INVISIBLE);
        }
        else
        {
            soundOnIcon.setVisibility(View.INVISIBLE);
            soundOffIcon.setVisibility(View.VISIBLE);
        }

        if (chatOptions.getNoticedByVibrate())
        {
            vibrateOnIcon.setVisibility(View.VISIBLE);
            vibrateOffIcon.setVisibility(View.INVISIBLE);
        }
        else
        {
            vibrateOnIcon.setVisibility(View.INVISIBLE);
            vibrateOffIcon.setVisibility(View.VISIBLE);
        }

        if (chatOptions.getUseSpeaker())
        {
            speakerOnIcon.setVisibility(View.VISIBLE);
            speakerOffIcon.setVisibility(View.INVISIBLE);
        }
        else
        {
            speakerOnIcon.setVisibility(View.INVISIBLE);
            speakerOffIcon.setVisibility(View.VISIBLE);
        }

        notificationRow.setOnClickListener(this);
        soundRow.setOnClickListener(this);
        vibrateRow.setOnClickListener(this);
        speakerRow.setOnClickListener(this);
        backText.setOnClickListener(this);
        
        cacheRow.setOnClickListener(this);

        // The same three folders are both measured and cleared.
        String cachePath = PccnApp.getInstance().cacheDir;
        String picPath = PccnApp.getInstance().picDir;
        String downloadPath = PccnApp.getInstance().downloadDir;

        cachePaths = new ArrayList<String>();
        cachePaths.add(cachePath);
        cachePaths.add(picPath);
        cachePaths.add(downloadPath);

        // First count, tagged generation 1; the size label only updates when it finishes.
        refreshCacheSize();
    }
}
