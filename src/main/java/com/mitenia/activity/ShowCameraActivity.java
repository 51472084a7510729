/*
 * Takes a photo with the system camera, shrinks it, shows it in the open chat as a pending message
 * and uploads it to the file server. onCreate starts the camera, or on recreation restores the
 * target file path saved by onSaveInstanceState. When the camera returns, onActivityResult
 * compresses the file and calls Upload. Upload first has notifyBeforeSendPhoto fill the shared
 * entity and add it to the chat list, then posts the file on a worker thread. A Handler on the
 * creating thread finishes the entity with the server's reply and sends it as a chat message, or
 * marks it failed. Every exit path sets MessagePlusAdapter.nflag back to 0 before finishing.
 */
package com.mitenia.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.widget.Toast;

import com.mitenia.adapter.MessagePlusAdapter;
import com.mitenia.bean.ChatMsgEntity;
import com.mitenia.menu.XNMethod;
import com.mitenia.utils.BitmapUtil;
import com.mitenia.utils.HttpUtil;
import com.mitenia.utils.XNLog;
import com.mitenia.utils.XNUtils;
import com.mitenia.xnbase.ListAllServers;
import com.mitenia.xnbase.LoginT2D;
import com.mitenia.xnbase.LoginTChat;
import com.mitenia.xnlibrary.R;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ShowCameraActivity extends Activity
{
    Context context;

    /**
     * File the camera writes into; it must survive recreation, so it is saved in
     * onSaveInstanceState and read back in onCreate.
     */
    private File filec;//相机保存文件

    private String saveImg;//照相图片储存位置

    /**
     * Message entity shared by Upload, notifyBeforeSendPhoto and the upload Handler; it is created
     * in Upload before the local preview is added.
     */
    ChatMsgEntity entity = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xn_activity_showcamera);

        context = this;

        // A saved path means the activity was recreated while the camera was open, so the camera
        // is not launched a second time.
        if (savedInstanceState != null && savedInstanceState.getString("filec") != null)
        {
            filec = new File(savedInstanceState.getString("filec"));
        }
        else
        {
            takePic();
        }

    }

    /**
     * 拍照发送 Description 调起照相，设置相机图片存储路径
     *
     * @return void
     */
    public void takePic()
    {
        // Without mounted external storage the activity closes at once and shows a toast; the
        // camera never opens.
        if (Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED))
        {
            Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // Files are named by the current time with a "c.jpg" suffix, for example
            // 1700000000000c.jpg, so each capture gets its own file.
            String imagefilestring = System.currentTimeMillis()
                    + "c.jpg";

            String filePath = Environment.getExternalStorageDirectory()
                    + "/xnlocalstorage/" + imagefilestring;// 文件路径

            // The user storage directory is created here too, though this method writes only into
            // the local storage folder.
            String imagefilePath = Environment.getExternalStorageDirectory()
                    + "/xnuserstorage/";

            File imgfile = new File(imagefilePath);
            if (!imgfile.exists())
            {
                imgfile.mkdirs();
            }

            File localDir = new File(filePath).getParentFile();
            if (!localDir.exists())
            {
                localDir.mkdirs();
            }

            try
            {
                filec = new File(filePath);
            }
            catch (Exception e)
            {
            }

            // EXTRA_OUTPUT makes the camera write a full-size image to filec rather than return a
            // thumbnail in the result intent.
            camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(filec));

            /*
             * 判断系统中是否有处理该Intent的Activity
             */
            PackageManager pm = context.getPackageManager();
            // Only activities matching the default category count; with none, a toast is shown and
            // the activity stays open.
            List<ResolveInfo> list = pm.queryIntentActivities(camera,
                    PackageManager.MATCH_DEFAULT_ONLY);
            if (list != null && list.size() != 0)
            {
                try
                {
                    SystemClock.sleep(200);
                    // Request code 200 is the only code onActivityResult handles.
                    startActivityForResult(camera, 200);
                }
                catch (Exception ex)
                {
                }
            }
            else
            {
                Toast.makeText(context, R.string.xn_tt_cameratip_nofindapplication,
                        Toast.LENGTH_SHORT).show();
            }
        }
        else
        {
            finish();

            Toast.makeText(this, R.string.xn_tt_sdcardtip_nofindsdcard,
                    Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * 压缩图片文件，返回压缩后的图片路径；不需压缩或失败时返回原路径
     */
    private String CompressImageFile(String photo_file_str)
    {
        BitmapFactory.Options options = null;
        Bitmap bitmap = null;
        Bitmap rotatedBitmap = null;
        File file = null;
        String fileName = null;

        try
        {
            if (photo_file_str.endsWith("gif"))
            {
                return photo_file_str;
            }
            else
            {
                file = new File(photo_file_str);

                long fileLength = file.length();

                if (fileLength <= 1024 * 100)
                {
                    return photo_file_str;
                }

                options = new BitmapFactory.Options();
                // With inJustDecodeBounds set, decodeFile fills only the width and height in
                // options and returns no pixel data.
                options.inJustDecodeBounds = true;//获取图片信息流

                try
                {
                    bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                }
                catch (OutOfMemoryError oom)
                {
                    return photo_file_str;
                }

                // 计算inSampleSize的值
                options.inSampleSize = BitmapUtil.calculateInSampleSize(
                        options, 800, 600);
                // A sample size of 0, negative, or 40 and above falls back to 1, which decodes at
                // full size.
                if (options.inSampleSize <= 0
                        || options.inSampleSize >= 40)
                {
                    options.inSampleSize = 1;
                }

                // Must be cleared before the second decode, or no bitmap would be returned.
                options.inJustDecodeBounds = false;

                try
                {
                    bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                }
                catch (OutOfMemoryError oom)
                {
                    return photo_file_str;
                }

                int degree = ShowPhotoActivity.readPictureDegree(file
                        .getAbsolutePath());

                // Rotation runs only for a non-zero degree; otherwise the decoded bitmap is saved
                // directly.
                if (degree != 0)
                {
                    rotatedBitmap = ShowPhotoActivity.rotaingImageView(degree,
                            bitmap);
                }

                Bitmap btempmap = rotatedBitmap != null ? rotatedBitmap : bitmap;

                fileName = BitmapUtil.saveImg(btempmap, System.currentTimeMillis() + "c");

                return fileName;
            }
        }
        catch (Exception e)
        {
            return photo_file_str;
        }
        finally
        {
            if (bitmap != null && !bitmap.isRecycled())
            {
                bitmap.recycle();
            }

            if (rotatedBitmap != null && !rotatedBitmap.isRecycled())
            {
                rotatedBitmap.recycle();
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see
     * android.app.Activity#onActivityResult(int, int,
     * android.content.Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode)
        {
            case 200:
                // 判断sdcard中的文件是否存在（防止SD卡被拔出的可能）
                if (filec.exists())
                {
                    // A file of 100 bytes or less counts as a missing photo rather than an image.
                    if (filec.length() > 100)
                    {
                        try
                        {
                            String sendImagePath = filec
                                    .getAbsolutePath();
                            // 压缩图片
                            String imagePath = CompressImageFile(sendImagePath); //压缩后的图片

                            Map<String, String> data_post = new HashMap<String, String>();
                            // The upload form carries only the site id, with the image under the
                            // "userfile" part name.
                            data_post.put("siteid",
                                    XNMethod.runXNInfoEntity.getSiteId());
                            Map<String, File> files = new HashMap<String, File>();
                            files.put("userfile", new File(imagePath));
                            String actionUrl = XNUtils.mFileserver
                                    + "/imageupload.php?action=uploadimage&type=json";

                            Upload(actionUrl, data_post, files, imagePath);

                            MessagePlusAdapter.nflag = 0;
                            // The activity finishes right after Upload returns; the upload keeps
                            // running on its thread and reports through the Handler.
                            finish();
                        }
                        catch (Exception e)
                        {

                            Toast.makeText(context, R.string.xn_toast_sendfail,
                                    Toast.LENGTH_SHORT).show();

                            MessagePlusAdapter.nflag = 0;
                            finish();

                        }
                    }
                    else
                    {
                        Toast.makeText(context, R.string.xn_tt_cameratip_photoismissing,
                                Toast.LENGTH_SHORT).show();

                        MessagePlusAdapter.nflag = 0;
                        finish();
                    }
                }
                else
                {

                    Toast.makeText(context, R.string.xn_tt_cameratip_iscanceled,
                            Toast.LENGTH_SHORT).show();

                    MessagePlusAdapter.nflag = 0;
                    finish();

                }
                break;

            default:
                break;
        }
    }

    /**
     * source is the local image path; it becomes the entity's url, sourceurl and localfile, and
     * its extension is the text after the last dot.
     */
    public void Upload(final String actionUrl, final Map<String, String> params,
                       final Map<String, File> files, String source)
    {
        // Created on the thread running Upload, so handleMessage runs on that thread's looper;
        // message 10 carries the server response and 20 reports a thrown exception.
        final Handler Mhandler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
                String sReturn = "";
                String surl = "";
                String sfilename = "";
                String ssize = "";
                String soldfile = "";
                String sextension = "";

                switch (msg.what)
                {
                    case 10:

                        try
                        {
                            sReturn = msg.obj.toString();
                            JSONObject json = new JSONObject(sReturn);
                            if (json != null)
                            {
                                // A "type" of 2 means the upload was accepted; any other value or
                                // a parse error shows the network toast.
                                int status = Integer.parseInt("" + json.opt("type"));
                                if (status == 2)
                                {
                                    surl = (String) json.opt("url");
                                    final String previewImageUrl = surl + "&sw=300&sh=300";
                                    soldfile = (String) json.opt("oldfile");
                                    ssize = (String) json.opt("size");
                                    sextension = (String) json.opt("extension");
                                    sfilename = (String) json.opt("sourceurl");

                                    // The server's url, source url, old file name, extension and
                                    // size replace the local values in the same entity already
                                    // shown in the list.
                                    entity.setUrl(surl);
                                    entity.setSourceurl(sfilename);
                                    entity.setOldfile(soldfile);
                                    entity.setExtension(sextension);
                                    entity.setSize(ssize);
                                    // The completed entity is then sent as a chat message through
                                    // the chat screen's instance.
                                    ChatActivity.getInstance().SendNet(context, "", entity, true);

                                    MessagePlusAdapter.nflag = 0;
                                    finish();
                                }
                                else
                                {
                                    Toast.makeText(context, R.string.xn_toast_netexception,
                                            Toast.LENGTH_SHORT).show();

                                    MessagePlusAdapter.nflag = 0;
                                    finish();

                                }
                            }
                        }
                        catch (Exception e1)
                        {
                            XNLog.i("wolaile", "wolaile:" + e1.toString());

                            Toast.makeText(context, R.string.xn_toast_netexception,
                                    Toast.LENGTH_SHORT).show();

                            MessagePlusAdapter.nflag = 0;
                            finish();

                        }
                        break;

                    case 20:
                        // 消息发送失败
                        XNMethod.ndb.updateC(entity.getMsgid(), "2",
                                XNMethod.runXNInfoEntity.getCustomerId());
                        XNMethod.ShowChatContent(XNMethod.showMsgNumCount, true);
                        Toast.makeText(context, R.string.xn_toast_netexception,
                                Toast.LENGTH_SHORT).show();

                        MessagePlusAdapter.nflag = 0;
                        finish();

                        break;

                    default:
                        break;
                }
            }
        };

        // A new entity per upload, so a reply for this upload changes only this message.
        entity = new ChatMsgEntity();

        try
        {
            final String filepath = source;
            // Message type "2" and isComMeg "3" are passed as strings; size starts empty and is
            // filled from the server reply.
            notifyBeforeSendPhoto(context, String.valueOf(2),
                    String.valueOf(3), filepath, filepath, filepath,
                    filepath.substring(filepath.lastIndexOf(".") + 1), "");

            new Thread()
            {
                @Override
                public void run()
                {
                    String url = "";
                    try
                    {
                        // Network work runs off the Handler's thread; the response text or
                        // exception is handed back by message.
                        url = HttpUtil.post(files, params, actionUrl, "");
                        Message m = new Message();
                        m.what = 10;
                        m.obj = url;
                        Mhandler.sendMessage(m);
                    }
                    catch (Exception e)
                    {
                        Message m = new Message();
                        m.what = 20;
                        m.obj = url;
                        Mhandler.sendMessage(m);
                    }
                }
            }.start();
        }
        catch (Exception e)
        {
            MessagePlusAdapter.nflag = 0;
        }
    }

    /**
     * 发图片前，更新UI，添加内容和读取资源文件 Description:
     *
     * @return void
     */
    public void notifyBeforeSendPhoto(Context context, String msgtype,
                                      String isComMeg, String url, String sourceurl, String localfile,
                                      String extension, String size)
    {
        // When the chat server address is unknown, the server list is fetched and checked again;
        // if it is still unknown, a toast is shown and nothing is added to the chat.
        if (XNUtils.mTchatgourl == null)
        {
            ListAllServers.getInstance().getServers(context,
                    XNMethod.runXNInfoEntity.getCustomerId(),
                    XNMethod.userInfo);
            if (XNUtils.mTchatgourl == null)
            {
                Toast.makeText(context, R.string.xn_toast_getservicefail,
                        Toast.LENGTH_SHORT).show();

                return;
            }
        }

        // An empty url skips the preview entirely, leaving the entity unfilled.
        if (url.length() > 0)
        {
            try
            {
                // 更新UI，添加发送的图片内容
                if (XNMethod.timeneedcorrect == true)
                {
                    Long dnow = System.currentTimeMillis()
                            + XNMethod.servertimecorrect;
                    entity.setDate(dnow);
                }
                else
                {
                    Long dnow = System.currentTimeMillis();
                    entity.setDate(dnow);
                }
                // The message id is the current time with a "j" suffix; the failure path later
                // finds the row by this id.
                String msgid = System.currentTimeMillis() + "j";
                entity.setMsgid(msgid);
                entity.setIsComMeg(isComMeg);
                entity.setSellerid(XNMethod.runXNInfoEntity.getSellerId());
                entity.setCustomerid(XNMethod.runXNInfoEntity
                        .getCustomerId());
                entity.setSettingid(XNMethod.runXNInfoEntity.getSettingId());
                entity.setMsgtype(msgtype);
                entity.setPcid(XNMethod.runXNInfoEntity.getDiviceID());
                entity.setSiteid(XNMethod.runXNInfoEntity.getSiteId());
                entity.setUrl(url);
                entity.setSourceurl(sourceurl);
                entity.setLocalfile(localfile);
                entity.setExtension(extension);
                entity.setSize(size);
                // Send status "0" marks the message as still sending until the upload result
                // arrives.
                entity.setSendstatus(String.valueOf(0));
                entity.setCsid(LoginT2D.userid);
                entity.setSessionid(LoginTChat.sessionid);

                // The entity is added to the shared chat list and the list scrolls to its last
                // row, so the pending photo appears at once.
                XNMethod.mDataList.add(entity);
                XNMethod.mAdapter.notifyDataSetChanged();
                ChatActivity.mListView.setSelection(ChatActivity.mListView
                        .getCount() - 1);
                XNUtils.bitm = null;

                MessagePlusAdapter.nflag = 0;

                new Thread()
                {
                    @Override
                    public void run()
                    {
                        // The database insert runs on its own thread, away from the caller's
                        // thread.
                        XNMethod.ndb.insertBQ("0", "0", "0", "0",
                                XNMethod.runXNInfoEntity.getCustomerId(), "0",
                                "0", "0", "0", "0", "0", "0", "0");
                    }

                }.start();

            }
            catch (Exception e)
            {
                MessagePlusAdapter.nflag = 0;
            }
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // The path is saved only once takePic has set filec; onCreate reads it back under the key
        // "filec".
        if (filec != null)
        {
            outState.putString("filec", filec.getAbsolutePath());
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }
}
