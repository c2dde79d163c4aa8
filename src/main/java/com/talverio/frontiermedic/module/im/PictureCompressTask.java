/*
 * Background thread that turns a picked picture into an outgoing picture message. ToolPicture
 * compresses it with a limit of 480, and the bytes are written under a new message id in
 * IM2Activity.getImageDir. A ChatMsgEntity carrying the file name as its title and the bytes as
 * Base64 text is then posted to activity.uiHandler as message 406. The activity's chatType and
 * recverId and the static self fields are read from this thread.
 */
package com.talverio.frontiermedic.module.im;

import android.graphics.Bitmap;
import android.os.Message;
import android.util.Base64;

import com.talverio.frontiermedic.Constance;
import com.talverio.frontiermedic.tools.MsgIdGenerator;
import com.talverio.frontiermedic.tools.ToolPicture;

import java.io.FileOutputStream;

/** Compresses a picture off the main thread, keeps it in the image directory and hands the picture message to the screen. */
class PictureCompressTask extends Thread {
  private final IM2Activity activity;
  private final String path;

  PictureCompressTask(IM2Activity activity, String path) {
    this.activity = activity;
    this.path = path;
  }

  @Override
  public void run() {
    try {
      Bitmap bitmap = ToolPicture.compressBitmap(path, 480);
      byte[] bytes = ToolPicture.toBtyeArray(bitmap);
      // One generated id serves as both the file-name stem and the packet number, so the stored
      // file and the message share a key.
      String msgpktno = MsgIdGenerator.generate();
      String name = msgpktno + ".jpg";
      FileOutputStream out = new FileOutputStream(IM2Activity.getImageDir() + "/" + name);
      out.write(bytes);
      out.close();

      ChatMsgEntity entity = new ChatMsgEntity();
      entity.setChattype(activity.chatType);
      entity.setName(IM2Activity.selfName);
      entity.setAvatar(IM2Activity.selfAvatar);
      entity.setComMsg(false);
      entity.setCode(2);
      entity.setSenderid(IM2Activity.selfId);
      entity.setRecverid(activity.recverId);
      entity.setMsgtitle(name);
      entity.setMsgtext(Base64.encodeToString(bytes, Base64.DEFAULT));
      entity.setMsgtype(Constance.MSG_CODE_IMAGE);
      // Seconds since the epoch, as a string.
      entity.setMsgtime(String.valueOf(System.currentTimeMillis() / 1000));
      entity.setMsgpktno(msgpktno);
      Message msg = activity.uiHandler.obtainMessage(406, entity);
      activity.uiHandler.sendMessage(msg);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
