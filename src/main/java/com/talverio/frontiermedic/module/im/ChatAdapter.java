/*
 * Binds chat rows from a database cursor. Each row becomes a ChatMsgEntity through
 * IM2Activity.entityFromCursor, and getComMeg picks both the view type and the layout: left for
 * received messages, right for sent ones. bindView writes the name, send time and content, with
 * placeholder text for pictures and voice. A voice row gets a click listener that plays the file
 * in the image directory named by msgtitle, or the remote URL when that file is missing.
 */
package com.talverio.frontiermedic.module.im;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.talverio.frontiermedic.Constance;
import com.talverio.frontiermedic.R;

import java.io.File;

/** The messages of a chat from the local store, the peer's on the left and one's own on the right; tapping a voice message plays it. */
class ChatAdapter extends CursorAdapter {
  /**
   * Only one player exists at a time; play releases the old one first, so tapping a second voice
   * message stops the first.
   */
  private MediaPlayer player;

  ChatAdapter(Context context, Cursor cursor, boolean autoRequery, int chatType, int status, String closeTime, int chatEnable) {
    super(context, cursor, autoRequery);
  }

  @Override
  public int getViewTypeCount() {
    // Two types match the two layouts, so the list never recycles a left row for a right message
    // or the other way round.
    return 2;
  }

  @Override
  public int getItemViewType(int position) {
    // getItem moves the shared cursor to the given position before it is read.
    Cursor cursor = (Cursor) getItem(position);
    return IM2Activity.entityFromCursor(cursor).getComMeg() ? 0 : 1;
  }

  @Override
  public View newView(Context context, Cursor cursor, ViewGroup parent) {
    boolean comMsg = IM2Activity.entityFromCursor(cursor).getComMeg();
    return LayoutInflater.from(context).inflate(
        comMsg ? R.layout.chatting_item_msg_text_left : R.layout.chatting_item_msg_text_right, parent, false);
  }

  @Override
  public void bindView(View view, Context context, Cursor cursor) {
    final ChatMsgEntity entity = IM2Activity.entityFromCursor(cursor);
    ((TextView) view.findViewById(R.id.tv_username)).setText(entity.getName());
    ((TextView) view.findViewById(R.id.tv_sendtime)).setText(entity.getMsgtime());
    TextView content = (TextView) view.findViewById(R.id.tv_chatcontent);
    TextView time = (TextView) view.findViewById(R.id.tv_time);
    // Recycled views may still carry an earlier row's audio duration and click listener, so both
    // are reset before the message type is checked.
    time.setText("");
    view.setOnClickListener(null);
    if (entity.getMsgtype() == Constance.MSG_CODE_IMAGE) {
      content.setText("[图片]");
    } else if (entity.getMsgtype() == Constance.MSG_CODE_AUDIO) {
      content.setText("[语音]");
      // The duration followed by a double quote mark; for example, 5 shows as 5".
      time.setText(entity.getMsgduration() + "\"");
      view.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Prefers the copy on disk; otherwise the URL is handed to the player.
          File file = new File(IM2Activity.getImageDir(), entity.getMsgtitle());
          play(file.exists() ? file.getAbsolutePath() : entity.getUrl());
        }
      });
    } else {
      content.setText(entity.getMsgtext());
    }
    if (!TextUtils.isEmpty(entity.getAvatar())) {
      ImageLoader.getInstance().displayImage(entity.getAvatar(), (ImageView) view.findViewById(R.id.iv_userhead));
    }
  }

  private void play(String path) {
    // Releasing first keeps only one message playing. Any exception from setting up or starting
    // the new player is only logged, and the message stays silent.
    release();
    try {
      player = new MediaPlayer();
      player.setDataSource(path);
      player.prepare();
      player.start();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /** Stops a voice message playing. */
  void release() {
    // Does nothing when no player exists, so it can be called more than once; clearing the field
    // lets play start fresh.
    if (player != null) {
      player.release();
      player = null;
    }
  }
}
