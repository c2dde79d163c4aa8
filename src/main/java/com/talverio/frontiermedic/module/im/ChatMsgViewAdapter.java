/*
 * Feeds a chat ListView from a cursor of messages. Each row is turned into a ChatMsgEntity by
 * IMFragment.cursorToEntity and given one of six layouts, chosen by direction (received or sent)
 * and by kind (text, image or audio). newView inflates the layout and caches the shared child
 * views in a ViewHolder. bindView fills in the time, the content, the sender name and a circular
 * avatar. Audio rows play a cached file through one shared MediaPlayer, and image rows open
 * ShowFullImageActivity; the hosting screen calls release when it is finished with the player.
 */
package com.talverio.frontiermedic.module.im;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talverio.frontiermedic.R;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.talverio.frontiermedic.tools.ToolLog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ChatMsgViewAdapter extends CursorAdapter {

    /**
     * The codes below equal IMsgViewType values plus one within each direction. They select the
     * layout by their index into resLayout.
     */
    private final static String TAG = ChatMsgViewAdapter.class.getSimpleName();

    private Activity activity;
    private Cursor cursor;
    private SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private LayoutInflater mInflater;

    private Context ctx;

    /**
     * One player is shared by all rows, so starting a clip stops any clip already playing.
     */
    private MediaPlayer mMediaPlayer = new MediaPlayer();

    /**
     * The values 0 to 5 are also indexes into resLayout, which keeps getItemViewType consistent
     * with getViewTypeCount.
     */
    public interface IMsgViewType {
        int IMVT_COM_MSG_TEXT = 0;
        int IMVT_COM_MSG_IMAGE = 1;
        int IMVT_COM_MSG_AUDIO = 2;
        int IMVT_TO_MSG_TEXT = 3;
        int IMVT_TO_MSG_IMAGE = 4;
        int IMVT_TO_MSG_AUDIO = 5;
    }

    private static final int MSG_CODE_TEXT = 1;
    private static final int MSG_CODE_IMAGE = 2;
    private static final int MSG_CODE_AUDIO = 3;

    /**
     * Indexes 0 to 2 are the received layouts and 3 to 5 the sent layouts. The audio entries reuse
     * the text layouts, so audio content sits in the same tv_chatcontent TextView.
     */
    private int[] resLayout = {R.layout.chatting_item_msg_text_left, R.layout.chatting_item_msg_image_left,
            R.layout.chatting_item_msg_text_left, R.layout.chatting_item_msg_text_right,
            R.layout.chatting_item_msg_image_right, R.layout.chatting_item_msg_text_right};

    private int maxImageHeight;
    private int maxImageWidth;

    private ImageLoader imageLoader;

    private final DisplayImageOptions options;

    /**
     * The context must be an Activity because it is cast to one for starting the full-image
     * screen. The global ImageLoader is initialised here with its default configuration.
     */
    public ChatMsgViewAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);

        ctx = context;
        activity = (Activity) ctx;
        cursor = c;
        mInflater = LayoutInflater.from(context);
        maxImageHeight = ctx.getResources().getDimensionPixelSize(R.dimen.chat_image_max_height);
        maxImageWidth = ctx.getResources().getDimensionPixelSize(R.dimen.chat_image_max_width);
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));
        // These options apply only to avatars. Chat images loaded from a URL in showImageView use
        // the loader's defaults.
        options = new DisplayImageOptions.Builder()
                .showImageOnFail(R.mipmap.ic_launcher)
                .showImageOnLoading(R.mipmap.ic_launcher)
                .showImageForEmptyUri(R.mipmap.ic_launcher)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new CircleBitmapDisplayer())
                .build();
    }

    /**
     * Only the views every layout shares are looked up here. The tv_chatcontent view is a TextView
     * or an ImageView depending on the layout, so bindView looks it up per type.
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        ChatMsgEntity entity = IMFragment.cursorToEntity(cursor);
        boolean isComMsg = entity.getComMeg();
        int msgtype = entity.getMsgtype();

        View view = getViewByMsgCode(msgtype, isComMsg);

        ViewHolder viewHolder = new ViewHolder();
        viewHolder.tvSendTime = (TextView) view.findViewById(R.id.tv_sendtime);
        viewHolder.tvUserName = (TextView) view.findViewById(R.id.tv_username);
        viewHolder.ivUserHead = (ImageView) view.findViewById(R.id.iv_userhead);
        viewHolder.tvTime = (TextView) view.findViewById(R.id.tv_time);
        viewHolder.isComMsg = isComMsg;
        view.setTag(viewHolder);

        return view;
    }

    /**
     * The adapter's own cursor is moved to the position and the row is read from it. The result is
     * -1 when the cursor is null or closed, when the move fails, or when msgtype is not 1, 2 or 3.
     */
    @Override
    public int getItemViewType(int position) {

        int ret = -1;
        boolean moved;

        if (cursor == null || cursor.isClosed())
            return ret;

        moved = cursor.moveToPosition(position);
        if (moved) {
            ChatMsgEntity entity = IMFragment.cursorToEntity(cursor);

            if (entity.getComMeg()) {
                switch (entity.getMsgtype()) {
                    case MSG_CODE_TEXT:
                        ret = IMsgViewType.IMVT_COM_MSG_TEXT;
                        break;
                    case MSG_CODE_IMAGE:
                        ret = IMsgViewType.IMVT_COM_MSG_IMAGE;
                        break;
                    case MSG_CODE_AUDIO:
                        ret = IMsgViewType.IMVT_COM_MSG_AUDIO;
                        break;
                    default:
                        break;
                }
            } else {
                switch (entity.getMsgtype()) {
                    case MSG_CODE_TEXT:
                        ret = IMsgViewType.IMVT_TO_MSG_TEXT;
                        break;
                    case MSG_CODE_IMAGE:
                        ret = IMsgViewType.IMVT_TO_MSG_IMAGE;
                        break;
                    case MSG_CODE_AUDIO:
                        ret = IMsgViewType.IMVT_TO_MSG_AUDIO;
                        break;
                    default:
                        break;
                }
            }
        }
        return ret;
    }

    @Override
    public int getViewTypeCount() {
        return resLayout.length;
    }

    /**
     * When type is true the left (received) layout is used, otherwise the right one. The view is
     * inflated with no parent, so the ListView attaches it later.
     */
    public View getViewByMsgCode(int code, boolean type) {

        int layoutId = 0;

        switch (code) {
            case MSG_CODE_TEXT:
                if (type)
                    layoutId = resLayout[0];
                else
                    layoutId = resLayout[3];
                break;
            case MSG_CODE_IMAGE:
                if (type)
                    layoutId = resLayout[1];
                else
                    layoutId = resLayout[4];
                break;
            case MSG_CODE_AUDIO:
                if (type)
                    layoutId = resLayout[2];
                else
                    layoutId = resLayout[5];
                break;
            default:
                break;
        }

        return mInflater.inflate(layoutId, null);
    }

    /**
     * The ViewHolder comes from the tag that newView set, so a view must be made by newView before
     * it is bound.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        ViewHolder viewHolder = (ViewHolder) view.getTag();

        ChatMsgEntity entity = IMFragment.cursorToEntity(cursor);
        int msgtype = entity.getMsgtype();
        boolean isComMsg = entity.getComMeg();

        // msgtime holds seconds and is multiplied by 1000 for Date. For example, "90" becomes
        // 90000 ms, which is then formatted with sf.
        viewHolder.tvSendTime.setText(sf.format(new Date((Long.parseLong(entity.getMsgtime())) * 1000)));

        if (msgtype == MSG_CODE_AUDIO) {
            viewHolder.tvContent = (TextView) view.findViewById(R.id.tv_chatcontent);
            viewHolder.tvContent.setText("");

            if (isComMsg)
                viewHolder.tvContent.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.chatto_voice_playing, 0);
            else
                viewHolder.tvContent.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.chatto_voice_playing, 0);
            // A duration of 5 shows as 5" in the time field.
            viewHolder.tvTime.setText(entity.getMsgduration() + "\"");

            String s = IMFragment.getIMCacheFileBaseDir() + "/" + entity.getMsgtitle();

            viewHolder.tvContent.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Only titles containing ".amr" play. cacheFilePath returns null for a title
                    // that resolves outside the cache directory, and then nothing plays.
                    if (entity.getMsgtitle().contains(".amr")) {
                        String audioPath = cacheFilePath(entity.getMsgtitle());
                        if (audioPath != null) {
                            playMusic(audioPath);
                        }
                    }
                }
            });
        } else if (msgtype == MSG_CODE_TEXT) {

            viewHolder.tvContent = (TextView) view.findViewById(R.id.tv_chatcontent);
            Spannable span = SmileUtils.getSmiledText(ctx, entity.getMsgtext());
            viewHolder.tvContent.setText(span, TextView.BufferType.SPANNABLE);
            // The compound drawable is cleared so that a text row shows no voice icon.
            viewHolder.tvContent.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            viewHolder.tvTime.setText("");
        } else if (msgtype == MSG_CODE_IMAGE) {
            viewHolder.tvImage = (ImageView) view.findViewById(R.id.tv_chatcontent);
            viewHolder.tvTime.setText("");

            // A null path from cacheFilePath makes showImageView fall back to the entity's URL.
            String imagePath = cacheFilePath(entity.getMsgtitle());

            showImageView(imagePath, viewHolder.tvImage, entity.getUrl());
        }

        viewHolder.tvUserName.setText(entity.getName());
        // The avatar is drawn by the global ImageLoader using the circular options built in the
        // constructor.
        imageLoader.displayImage(entity.getAvatar(), viewHolder.ivUserHead, options);
    }

    /**
     * 播放语音
     *
     * @param name
     */
    public void playMusic(String name) {
        // Any playback is stopped first. reset then returns the player to its idle state, which
        // setDataSource requires. prepare blocks until the file is ready, and any failure,
        // including use after release, is only printed.
        try {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }

            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(name);
            mMediaPlayer.prepare();
            mMediaPlayer.start();
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Frees the player once the chat screen is gone.
     */
    public void release() {
        // After this call the shared player cannot be used again; a later playMusic call would
        // fail inside its catch block.
        mMediaPlayer.release();
    }

    static class ViewHolder {
        public TextView tvSendTime;
        public TextView tvUserName;
        public TextView tvTime;
        public TextView tvContent;
        public TextView tvSize;
        public ImageView tvPlaybtn;
        public ImageView ivUserHead;
        public ImageView tvImage;
        public boolean isComMsg = true;
    }

    /**
     * With no local file, the image comes from url and clicks are cleared, or the image is emptied
     * when url is null. With a readable file, the whole bitmap is decoded and the view is sized as
     * shown below. When decoding fails, the view is left unchanged. The method always returns
     * true.
     */
    private boolean showImageView(final String thumbernailPath, final ImageView iv, final String url) {
        if (thumbernailPath == null || !new File(thumbernailPath).exists()) {
            iv.setOnClickListener(null);
            if (url != null) {
                imageLoader.displayImage(url, iv);
            } else {
                iv.setImageDrawable(null);
            }
        } else {
            final Bitmap bitmap = BitmapFactory.decodeFile(thumbernailPath);
            if (bitmap != null) {
                ToolLog.d("showImageView------>>>>", thumbernailPath);
                android.view.ViewGroup.LayoutParams lp = iv.getLayoutParams();

                int height = bitmap.getHeight();
                int width = bitmap.getWidth();

                // A portrait image taller than the limit gets its width scaled to keep the aspect
                // ratio. For example, with maxImageHeight 400 and a bitmap 500 wide and 1000 high,
                // lp.width becomes 400*500/1000 = 200, and lp.height keeps its current value.
                if (height > width && height > maxImageHeight) {
                    lp.width = maxImageHeight * width / height;
                } else {
                    lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    iv.setMaxHeight(maxImageHeight);
                    iv.setMaxWidth(maxImageWidth);
                    iv.setAdjustViewBounds(true);
                }

                ToolLog.d(TAG, "lp.height " + lp.height + ", lp.width " + lp.width + "; height " + height + ", width " + width);
                iv.setLayoutParams(lp);
                iv.setImageBitmap(bitmap);
                iv.setClickable(true);
                // The click sends the local file as a "uri" extra. The file is checked again at
                // click time, so ShowFullImageActivity gets no uri when the file has since been
                // removed.
                iv.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ToolLog.d("showImageView------click", "");
                        Intent intent = new Intent(activity, ShowFullImageActivity.class);
                        File file = new File(thumbernailPath);
                        if (file.exists()) {
                            Uri uri = Uri.fromFile(file);
                            intent.putExtra("uri", uri);
                        }

                        activity.startActivity(intent);
                    }
                });
            }

        }
        return true;
    }

    /**
     * Both paths are made canonical. The name is accepted only when its file lies under the cache
     * directory, so for example "../x" returns null. The returned path is built from the
     * uncanonical baseDir. Null is returned for a null name or for an IOException.
     */
    private static String cacheFilePath(String name) {
        if (name == null) {
            return null;
        }
        String baseDir = IMFragment.getIMCacheFileBaseDir();
        File base = new File(baseDir);
        try {
            String basePath = base.getCanonicalPath();
            String filePath = new File(base, name).getCanonicalPath();
            if (filePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator)) {
                return baseDir + "/" + name;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Strips only the last extension, so "a.b.amr" becomes "a.b". A name without a dot, an empty
     * string or null is returned unchanged.
     */
    public static String getFileNameNoEx(String filename) {
        if ((filename != null) && (filename.length() > 0)) {
            int dot = filename.lastIndexOf('.');
            if ((dot > -1) && (dot < (filename.length()))) {
                return filename.substring(0, dot);
            }
        }
        return filename;
    }

}
