/*
 * Runs a chat screen between the signed-in user and either one peer or one consultation. Outgoing
 * text, photos, album pictures, voice clips and forwarded cases are built as ChatMsgEntity
 * objects, written to the local chats content provider, and uploaded over a WebSocket once it has
 * opened. Incoming messages arrive in packets in WebSocketEventHandler, are joined, and go to
 * handleMediaMessage, which stores them the same way. Server history fetched in onCreate and
 * onResume goes through ChatHttpHandler into saveChatMsg. The list reads a cursor over the
 * provider, selected by chatType 1 (consultation conId) or 2 (the pair of user ids), so onCreate
 * must fill the ids before initChatCursor and initViews run.
 */
package com.talverio.frontiermedic.module.im;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.talverio.frontiermedic.Constance;
import com.talverio.frontiermedic.AccountManager;
import com.talverio.frontiermedic.R;
import com.talverio.frontiermedic.YuntuApplication;
import com.talverio.frontiermedic.base.BaseActivity;
import com.talverio.frontiermedic.api.ApiClient;
import com.talverio.frontiermedic.api.ChatHistoryApi;
import com.talverio.frontiermedic.common.AppLog;
import com.talverio.frontiermedic.tools.BitmapUtils;
import com.talverio.frontiermedic.tools.MsgIdGenerator;
import com.talverio.frontiermedic.tools.StorageUtil;
import com.talverio.frontiermedic.module.album.ImageBucketActivity;
import com.talverio.frontiermedic.module.appointment.ConfirmDialog;
import com.talverio.frontiermedic.module.follow.FollowContactsActivity;
import com.talverio.frontiermedic.utils.AppointmentDatabase;
import com.talverio.frontiermedic.utils.FileUtils;
import com.talverio.frontiermedic.views.GlobalTitleLayout;
import com.talverio.frontiermedic.views.PasteEditText;
import com.talverio.frontiermedic.views.RefreshListView;
import com.talverio.frontiermedic.views.ToastUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import de.tavendo.autobahn.WebSocketConnection;
import de.tavendo.autobahn.WebSocketException;
import de.tavendo.autobahn.WebSocketHandler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so that one onClick dispatches every bottom-bar button by its view
 * id.
 */
public class IM2Activity extends BaseActivity implements View.OnClickListener {

  /**
   * Static so that entityFromCursor and the static nested handlers can compare a sender id with
   * the current user; onCreate sets it from AccountManager, so each new instance of this screen
   * overwrites it.
   */
  public static int selfId;
  /**
   * Attached by entityFromCursor to rows whose senderid equals selfId.
   */
  static String selfName, selfAvatar;

  /**
   * 1 selects a consultation keyed by conId and 2 a one-to-one chat keyed by recverId; 2 stays in
   * place when the intent carries no chattype extra.
   */
  public int chatType = 2;
  /**
   * Peer user id from the recver_id extra, 0 when it is absent; it is put on every outgoing entity
   * and used to build the type 2 query and URL.
   */
  public int recverId;
  /**
   * Read only when chatType is 1; it then fills the conid column, the cursor selection and the
   * last part of the WebSocket URL.
   */
  int conId;

  /**
   * Static like the self fields, so entityFromCursor and handleMediaMessage can label any row that
   * selfId did not send.
   */
  static String peerName, peerAvatar;
  /**
   * When true, the bottom bar is hidden, no WebSocket is opened, and history is fetched once in
   * onCreate as well as in every onResume.
   */
  private boolean onlyRead;

  /**
   * One connection object per activity: connectWebSocket reuses it on every reconnect, and
   * onDestroy disconnects it.
   */
  public WebSocketConnection webSocket = new WebSocketConnection();

  /**
   * Created lazily in connectWebSocket and then reused, so its packet map survives reconnects.
   */
  private WebSocketHandler webSocketHandler;

  /**
   * Builds an entity from the cursor's current row, copying only the columns the cursor has;
   * getColumnIndex gives -1 for a missing column, which leaves that field at its default. A row
   * counts as incoming unless its senderid equals selfId. For example, with selfId 7, a row with
   * senderid 7 gets selfName and selfAvatar, and any other row gets peerName and peerAvatar.
   * Because these are static fields, the result depends on onCreate having set them.
   */
  public static ChatMsgEntity entityFromCursor(Cursor cursor) {
    ChatMsgEntity entity = new ChatMsgEntity();
    int columnIndex = cursor.getColumnIndex("chattype");
    if (columnIndex != -1) {
      entity.setChattype(cursor.getInt(columnIndex));
    }

    columnIndex = cursor.getColumnIndex("msgduration");
    if (columnIndex != -1) {
      entity.setMsgduration(cursor.getInt(columnIndex));
    }

    columnIndex = cursor.getColumnIndex("msgpktno");
    if (columnIndex != -1) {
      entity.setMsgpktno(cursor.getString(columnIndex));
    }

    columnIndex = cursor.getColumnIndex("msgtext");
    if (columnIndex != -1) {
      entity.setMsgtext(cursor.getString(columnIndex));
    }

    columnIndex = cursor.getColumnIndex("msgtime");
    if (columnIndex != -1) {
      entity.setMsgtime(cursor.getString(columnIndex));
    }

    columnIndex = cursor.getColumnIndex("msgtype");
    if (columnIndex != -1) {
      entity.setMsgtype(cursor.getInt(columnIndex));
    }

    columnIndex = cursor.getColumnIndex("recverid");
    if (columnIndex != -1) {
      entity.setRecverid(cursor.getInt(columnIndex));
    }

    columnIndex = cursor.getColumnIndex("url");
    if (columnIndex != -1) {
      entity.setUrl(cursor.getString(columnIndex));
    }

    columnIndex = cursor.getColumnIndex("senderid");
    if (columnIndex != -1) {
      entity.setSenderid(cursor.getInt(columnIndex));
    }

    columnIndex = cursor.getColumnIndex("msgtitle");
    if (columnIndex != -1) {
      entity.setMsgtitle(cursor.getString(columnIndex));
    }

    AppLog.info("IM2Activity",
        "cursor to entity " + selfId + ", entitiy.senderid " + entity.getSenderid());

    if (entity.getSenderid() == selfId) {
      entity.setComMsg(false);
      entity.setName(selfName);
      entity.setAvatar(selfAvatar);
    } else {
      entity.setComMsg(true);
      entity.setName(peerName);
      entity.setAvatar(peerAvatar);
    }

    return entity;
  }

  RelativeLayout editTextLayout;
  /**
   * Panel of extra actions that more() toggles; which of its transmit and finish buttons shows
   * depends on chatType.
   */
  LinearLayout moreContainer;
  private ImageView micImage;
  private View pressToSpeakView;
  /**
   * whether uploadconversation task is enabled
   */
  boolean uploadEnabled;
  /**
   * IM response handler
   */
  com.loopj.android.http.AsyncHttpResponseHandler responseHandler;
  /**
   * Fetched in initViews and used only by hideKeyboard.
   */
  private InputMethodManager inputMethodManager;
  /**
   * input text editor
   */
  private PasteEditText inputEdit;
  /**
   * messagelist
   */
  RefreshListView messageList;
  private LinearLayout transmitButton;
  private LinearLayout finishButton;
  private View keyboardButton;
  private View voiceModeButton;
  View sendButton;
  Button moreButton;

  /**
   * messagelist adapter
   */
  ChatAdapter adapter;

  /**
   * Set by takePhoto and read back in onActivityResult, since the camera result arrives in a later
   * callback.
   */
  private File cameraFile;

  /**
   * Created in initViews; it is started by VoiceTouchListener and stopped through
   * stopVoiceRecording.
   */
  VoiceRecorder voiceRecorder;

  View recordingContainer;
  TextView recordingHint;
  /**
   * Milliseconds from ACTION_DOWN to the stop, set in finishVoiceRecording and turned into whole
   * seconds for msgduration.
   */
  long elapsedTime;
  /**
   * Wall-clock milliseconds set on ACTION_DOWN in VoiceTouchListener.
   */
  long recordStartTime;

  /**
   * Built in onCreate from Constance.IM_URL and comma-separated ids before connectWebSocket uses
   * it.
   */
  String wsUrl;
  /**
   * Set in initChatCursor; saveChatMsg and onDestroy use it, so initChatCursor must run first.
   */
  ContentResolver resolver;
  /**
   * This conversation's rows ordered by msgtime ascending, handed to ChatAdapter in initViews and
   * closed in onDestroy.
   */
  Cursor chatCursor;

  Map extras = new HashMap();

  /**
   * Registered on the chats URI in initChatCursor and unregistered in onDestroy.
   */
  private ContentChangeObserver contentObserver = new ContentChangeObserver(this, new Handler());

  /**
   * Handles messages 405 and 406 and runs both recording runnables on the looper of the thread
   * that constructs the activity.
   */
  Handler uiHandler = new UiHandler(this);

  /**
   * Posted 60000 ms after a press starts a recording and removed in stopVoiceRecording, so it runs
   * only if the press lasts that long.
   */
  private Runnable recordTimeoutTask = new RecordTimeoutTask(this);

  /**
   * Reposts itself every 300 ms while a recording runs; stopVoiceRecording removes it to end that
   * loop.
   */
  Runnable delayedHideTask = new HideHintTask(this);
  /**
   * Truncates the level to an int and picks a mic image per pair of levels. For example, 3.7
   * becomes 3 and shows record_animate_05. Any value that truncates to more than 11 or less than 0
   * falls to the default image.
   */
  private void updateVoiceLevelImage(double voiceLevel) {
    switch ((int) voiceLevel) {
      case 0:
      case 1:
        micImage.setImageResource(R.mipmap.record_animate_04);
        break;
      case 2:
      case 3:
        micImage.setImageResource(R.mipmap.record_animate_05);
        break;
      case 4:
      case 5:
        micImage.setImageResource(R.mipmap.record_animate_09);
        break;
      case 6:
      case 7:
        micImage.setImageResource(R.mipmap.record_animate_09);
        break;
      case 8:
      case 9:
        micImage.setImageResource(R.mipmap.record_animate_12);
        break;
      case 10:
      case 11:
        micImage.setImageResource(R.mipmap.record_animate_12);
        break;
      default:
        micImage.setImageResource(R.mipmap.record_animate_10);
        break;
    }
  }

  /**
   * Sets up a ConfirmDialog whose cancel button has no listener and whose confirm button hands the
   * dialog and consultId to EndConsultListener.
   */
  private void showEndConsultDialog(final int consultId) {
    ConfirmDialog confirmDialog = new ConfirmDialog(this);
    confirmDialog.setMessage("您确定结束此次问诊吗？");
    confirmDialog.setNegativeButton("取消", null);
    confirmDialog.setPositiveButton("确定", new EndConsultListener(this, confirmDialog, consultId));
  }




  /**
   * Upserts one message keyed by msgpktno. It looks the row up through AppointmentDatabase, then
   * updates it through the resolver if found or inserts it if not. This way the history fetch
   * repeated on every onResume does not duplicate rows. The conid column is written only for
   * consultations.
   */
  private void saveChatMsg(ChatMsgEntity entity) {
    AppointmentDatabase database = AppointmentDatabase.getInstance(this);
    ContentValues values = new ContentValues();
    values.put("chattype", entity.getChattype());
    values.put("msgduration", entity.getMsgduration());
    values.put("msgpktno", entity.getMsgpktno());
    values.put("msgtext", entity.getMsgtext());
    values.put("msgtime", entity.getMsgtime());
    values.put("msgtitle", entity.getMsgtitle());
    values.put("msgtype", entity.getMsgtype());
    values.put("recverid", entity.getRecverid());
    values.put("senderid", entity.getSenderid());
    values.put("url", entity.getUrl());
    if (chatType == 1) {
      values.put("conid", conId);
    }

    // Any row with the same msgpktno counts as a match; moveToNext returns false on an empty
    // result, which leads to the insert branch.
    Cursor cursor = database.query(
        "chats", null,
        "msgpktno=?",
        new String[]{entity.getMsgpktno()},
        null, null, null, null);
    if (cursor != null && cursor.moveToNext()) {
      // message exists
      resolver.update(
          AppointmentDatabase.CONTENT_URI, values,
          "msgpktno=?",
          new String[]{entity.getMsgpktno()});
    } else {
      resolver.insert(AppointmentDatabase.CONTENT_URI, values);
    }

    // The lookup cursor is closed on both branches once the write is done.
    if (cursor != null) {
      cursor.close();
    }
  }


  /**
   * Stores an incoming message. For a text message, path is the joined text itself; for audio or
   * an image, it is a temporary file holding the decoded payload. Text keeps its body as list
   * text, while audio and images get a fixed label and a copy under getImageDir named by msgtitle.
   * A copy failure is swallowed, and the message is inserted either way.
   */
  private void handleMediaMessage(ChatMsgEntity entity, String path) {
    int msgtype = entity.getMsgtype();
    String title = entity.getMsgtitle();
    // Messages reaching this method always show the peer's name and avatar.
    entity.setName(peerName);
    entity.setAvatar(peerAvatar);
    if (msgtype == Constance.MSG_CODE_TEXT || msgtype == Constance.MSG_CODE_AUDIO) {
      if (msgtype == Constance.MSG_CODE_TEXT) {
        entity.setMsgtext(path);
      } else if (msgtype == Constance.MSG_CODE_AUDIO) {
        entity.setMsgtext("语音");
      }
      if (msgtype == Constance.MSG_CODE_AUDIO) {
        String targetPath = getImageDir() + "/" + title;
        try {
          // The copy happens only when the resolved target stays inside the image directory, so a
          // title whose separators or .. lead elsewhere skips the copy.
          if (isInsideImageDir(targetPath)) {
            FileUtils.copyFile(path, targetPath);
          }
        } catch (Exception e) {
        }
      }
    } else if (msgtype == Constance.MSG_CODE_IMAGE) {
      String targetPath = getImageDir() + "/" + title;
      try {
        if (isInsideImageDir(targetPath)) {
          FileUtils.copyFile(path, targetPath);
        }
      } catch (Exception e) {

      }
      entity.setMsgtext("图片");
    }

    insertChatMsg(entity);
    // Keeps the list positioned at the newest message.
    messageList.setSelection(messageList.getCount() - 1);
  }

  /**
   * Compares canonical paths, which resolve .. and symbolic links, against the image directory
   * plus a trailing separator. For example, with base /s/yuntu, the path /s/yuntu/a.amr passes,
   * while /s/yuntuX/a.amr and /s/yuntu/../b fail. The separator stops a sibling directory that
   * shares the prefix from matching.
   */
  private static boolean isInsideImageDir(String path) throws IOException {
    String base = new File(getImageDir()).getCanonicalPath() + File.separator;
    return new File(path).getCanonicalPath().startsWith(base);
  }

  /**
   * Starts a PictureCompressTask for one picture path; UiHandler treats message 406 as a
   * compressed picture ready for sendEntity.
   */
  private void compressAndSendPicture(String path) {
    (new PictureCompressTask(this, path)).start();
  }

  /**
   * Sends a forwarded case as a text message titled id= plus the picked user's id, for example
   * id=42. If the socket is down, it starts a reconnect but still stores the entity locally. The
   * upload happens only while uploadEnabled is true, which only onOpen sets.
   */
  private void sendConsultMessage(String text, int id) {
    if (!webSocket.isConnected()) {
      handleDisconnect();
    }

    ChatMsgEntity entity = new ChatMsgEntity();
    entity.setChattype(chatType);
    entity.setName(selfName);
    entity.setAvatar(selfAvatar);
    entity.setComMsg(false);
    entity.setCode(2);
    entity.setSenderid(selfId);
    entity.setRecverid(recverId);
    entity.setMsgtitle("id=" + id);
    entity.setMsgtext(text);
    entity.setMsgtype(Constance.MSG_CODE_TEXT);
    // Seconds since the epoch, as text.
    entity.setMsgtime(String.valueOf(System.currentTimeMillis() / 1000));
    // msgpktno identifies the message; saveChatMsg and the packet map in WebSocketEventHandler
    // both key on it.
    entity.setMsgpktno(MsgIdGenerator.generate());
    insertChatMsg(entity);
    inputEdit.setText("");
    messageList.setSelection(messageList.getCount() - 1);

    // uploadEnabled is true only between the socket's onOpen and onClose; until then the message
    // stays local.
    if (uploadEnabled) {
      new UploadMsgTask(webSocket).execute(JSON.toJSONString(entity));
    }
  }

  /**
   * Same path as sendConsultMessage but with a caller-chosen title; EndConsultListener uses it
   * with the title end to announce a finished consultation.
   */
  private void sendMessageWithTitle(String text, String title) {
    if (!webSocket.isConnected()) {
      handleDisconnect();
    }

    ChatMsgEntity entity = new ChatMsgEntity();
    entity.setChattype(chatType);
    entity.setName(selfName);
    entity.setAvatar(selfAvatar);
    entity.setComMsg(false);
    entity.setCode(2);
    entity.setSenderid(selfId);
    entity.setRecverid(recverId);
    entity.setMsgtitle(title);
    entity.setMsgtext(text);
    entity.setMsgtype(Constance.MSG_CODE_TEXT);
    entity.setMsgtime(String.valueOf(System.currentTimeMillis() / 1000));
    entity.setMsgpktno(MsgIdGenerator.generate());
    insertChatMsg(entity);
    inputEdit.setText("");
    messageList.setSelection(messageList.getCount() - 1);

    if (uploadEnabled) {
      new UploadMsgTask(webSocket).execute(JSON.toJSONString(entity));
    }
  }

  /**
   * Plain insert without a msgpktno lookup, used for entities built on this screen and for joined
   * socket messages; only saveChatMsg checks for an existing row.
   */
  private void insertChatMsg(ChatMsgEntity entity) {
    ContentValues values = new ContentValues();
    values.put("chattype", entity.getChattype());
    values.put("msgduration", entity.getMsgduration());
    values.put("msgpktno", entity.getMsgpktno());
    values.put("msgtext", entity.getMsgtext());
    values.put("msgtime", entity.getMsgtime());
    values.put("msgtitle", entity.getMsgtitle());
    values.put("msgtype", entity.getMsgtype());
    values.put("recverid", entity.getRecverid());
    values.put("senderid", entity.getSenderid());
    values.put("url", entity.getUrl());
    // conid is written only for type 1, matching the type 1 cursor selection that filters on it.
    if (chatType == 1) {
      values.put("conid", conId);
    }
    getContentResolver().insert(AppointmentDatabase.CONTENT_URI, values);
  }

  /**
   * Shared by voice and picture sends: stores the entity, clears the input box, scrolls down, and
   * uploads the entity as JSON when the socket is open. Clearing the text here also wipes any
   * draft typed in the meantime.
   */
  private void sendEntity(ChatMsgEntity entity) {
    insertChatMsg(entity);
    inputEdit.setText("");
    messageList.setSelection(messageList.getCount() - 1);

    if (uploadEnabled) {
      new UploadMsgTask(webSocket).execute(JSON.toJSONString(entity));
    }
    AppLog.info(TAG, "send picture");
  }

  /**
   * Starts the recorder on filePath; 300 ms later the HideHintTask loop shows the recording box
   * and level.
   */
  private void startVoiceRecording(String filePath) {
    voiceRecorder.start(filePath);
    uiHandler.postDelayed(delayedHideTask, 300L);
  }

  /**
   * Returns the yuntu folder under the storage path from StorageUtil, creating it when missing;
   * mkdir makes only the last level of that path.
   */
  public static String getImageDir() {
    String dir = StorageUtil.getStoragePath(YuntuApplication.gainContext()) + "/yuntu";
    File file = new File(dir);
    if (!file.exists()) {
      file.mkdir();
    }
    return dir;
  }

  /**
   * init responsehandler
   */
  private void initResponseHandler() {
    // The history handler is created once; onCreate and onResume both pass this one instance to
    // ChatHistoryApi.
    if (responseHandler == null) {
      responseHandler = new ChatHttpHandler(this, this);
    }
  }

  /**
   * Needs chatType, selfId, recverId and conId from onCreate. Type 1 selects rows of conId that
   * the user sent or received. Type 2 selects both directions between selfId and recverId. Any
   * other chatType leaves chatCursor null.
   */
  private void initChatCursor() {
    resolver = getContentResolver();
    if (chatType == 1) {
      // selfId is bound once per ?. For example, conId 5 with selfId 7 selects rows with conid 5
      // sent or received by 7.
      chatCursor = resolver.query(AppointmentDatabase.CONTENT_URI, null,
          "(conid=" + conId + " and senderid=?) or (conid=" + conId
              + " and recverid=?)  ",
          new String[]{String.valueOf(selfId), String.valueOf(selfId)}, "msgtime asc");
    } else if (chatType == 2) {
      // For example, recverId 9 and selfId 7 match rows with receiver 9 and sender 7, or sender 9
      // and receiver 7.
      chatCursor = resolver.query(AppointmentDatabase.CONTENT_URI, null,
          // sql to select chats between self and other
          "(recverid=? and senderid=? )or (senderid=? and recverid=?)",
          new String[]{
              String.valueOf(recverId), String.valueOf(selfId),
              String.valueOf(recverId), String.valueOf(selfId)
          },
          "msgtime asc");
    }
    // With notifyForDescendants set to true, changes to any URI under CONTENT_URI reach
    // contentObserver.
    resolver.registerContentObserver(AppointmentDatabase.CONTENT_URI, true, contentObserver);
  }

  /**
   * connect to websocket
   */
  final void connectWebSocket() {
    // A WebSocketException is only printed; the screen then stays without a connection until some
    // action calls handleDisconnect again.
    try {
      if (webSocketHandler == null) {
        webSocketHandler = new WebSocketEventHandler(this);
      }
      webSocket.connect(wsUrl, webSocketHandler);
    } catch (WebSocketException e) {
      e.printStackTrace();
    }
  }

  /**
   * init views
   */
  private void initViews() {
    // Must follow initChatCursor, because the adapter is built on chatCursor. For consultations,
    // the adapter also gets the status, complete_time and chatenable extras, defaulting to -1,
    // null and 2; other types get -1, null and -1.
    recordingContainer = findViewById(R.id.im_recording_container);
    recordingHint = (TextView) findViewById(R.id.im_recording_hint);
    messageList = (RefreshListView) findViewById(R.id.im_list);
    inputEdit = (PasteEditText) findViewById(R.id.im_et_sendmessage);
    keyboardButton = findViewById(R.id.im_btn_set_mode_keyboard);
    keyboardButton.setOnClickListener(this);
    editTextLayout = (RelativeLayout) findViewById(R.id.im_edittext_layout);
    // Button to switch to speak mode
    voiceModeButton = findViewById(R.id.im_btn_set_mode_voice);
    voiceModeButton.setOnClickListener(this);
    // Button to send text message
    sendButton = findViewById(R.id.im_btn_send);
    sendButton.setOnClickListener(this);
    // take picture
    LinearLayout takePictureButton = (LinearLayout)findViewById(R.id.im_btn_take_picture);
    takePictureButton.setOnClickListener(this);
    // pick image from album
    LinearLayout pictureButton = (LinearLayout) findViewById(R.id.im_btn_picture);
    pictureButton.setOnClickListener(this);
    // transmit consultation
    transmitButton = (LinearLayout) findViewById(R.id.im_btn_transmit);
    transmitButton.setOnClickListener(this);
    // finish consultation
    finishButton = (LinearLayout) findViewById(R.id.im_btn_finish);
    finishButton.setOnClickListener(this);
    // Button to control speaking message
    pressToSpeakView = findViewById(R.id.im_btn_press_to_speak);
    // More button
    moreContainer = (LinearLayout) findViewById(R.id.im_ll_btn_container);
    moreButton = (Button) findViewById(R.id.im_btn_more);
    moreButton.setOnClickListener(this);
    editTextLayout.setBackgroundResource(R.drawable.input_bar_bg_normal);
    micImage = (ImageView) findViewById(R.id.im_mic_image);
    voiceRecorder = new VoiceRecorder();
    inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
    // The screen starts with the soft keyboard hidden.
    this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    if (chatType == 1) {
      int status = getIntent().getIntExtra("status", -1);
      String closeTime = getIntent().getStringExtra("complete_time");
      int chatenable = getIntent().getIntExtra("chatenable", 2);
      AppLog.info(TAG, "status " + status + ", complete time " + closeTime + ", chatenable " + chatenable);
      adapter = new ChatAdapter(this, chatCursor, true, chatType, status, closeTime, chatenable);
    } else {
      adapter = new ChatAdapter(this, chatCursor, true, chatType, -1, null, -1);
    }
    // add pull to refresh feature
    messageList.enablePullToRefresh();
    messageList.setAdapter(adapter);
    messageList.setOnRefreshListener(new RefreshListener(this));
    // scroll to bottom
    int index = messageList.getCount();
    if (index > 0) {
      messageList.setSelection(index - 1);
    }

    messageList.setOnTouchListener(new ListTouchListener(this));

    pressToSpeakView.setOnTouchListener(new VoiceTouchListener(this));

    inputEdit.setOnFocusChangeListener(new FocusChangeListener(this));

    inputEdit.setOnClickListener(new EditClickListener(this));
    inputEdit.addTextChangedListener(new InputTextWatcher(this));
  }

  /**
   * hide virtual keyboard
   */
  final void hideKeyboard() {
    // Skips the call when the window's soft input mode already equals the hidden state, or when no
    // view has focus, since a window token is needed to hide the keyboard.
    if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams
        .SOFT_INPUT_STATE_HIDDEN) {
      if (getCurrentFocus() != null)
        inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
          InputMethodManager.HIDE_NOT_ALWAYS);
    }
  }

  /**
   * send message to peer
   */
  private void sendInputText() {
    // Does nothing when the box is empty. Otherwise it stores the text with an empty title and
    // uploads it when the socket is open; onClick calls it only while connected.
    String text = inputEdit.getText().toString();
    if (text.length() > 0) {
      ChatMsgEntity entity = new ChatMsgEntity();
      entity.setChattype(chatType);
      entity.setName(selfName);
      entity.setAvatar(selfAvatar);
      entity.setComMsg(false);
      entity.setCode(2);
      entity.setSenderid(selfId);
      entity.setRecverid(recverId);
      entity.setMsgtitle("");
      entity.setMsgtext(text);
      entity.setMsgtype(Constance.MSG_CODE_TEXT);
      entity.setMsgtime(String.valueOf(System.currentTimeMillis() / 1000));
      entity.setMsgpktno(MsgIdGenerator.generate());

      insertChatMsg(entity);
      inputEdit.setText("");
      messageList.setSelection(messageList.getCount() - 1);

      if (uploadEnabled) {
        new UploadMsgTask(webSocket).execute(JSON.toJSONString(entity));
      }
    }
  }

  final void stopVoiceRecording() {
    // Both pending runnables are removed before the recorder stops, so neither the timeout nor the
    // level loop runs afterwards; the mic image then goes back to its first frame.
    uiHandler.removeCallbacks(recordTimeoutTask);
    uiHandler.removeCallbacks(delayedHideTask);
    voiceRecorder.stop();
    micImage.setImageResource(R.mipmap.record_animate_01);
  }

  /**
   * if disconnected, show a hint and reconnect
   */
  public void handleDisconnect() {
    // Reuses the same connection and handler. The action that led here is not retried by onClick.
    ToastUtils.show(this, "连接已断开");
    connectWebSocket();
  }

  /**
   * go to image picker page
   */
  public void pickImage() {
    // multi-pick
    Intent intent = new Intent(this, ImageBucketActivity.class);
    // Allows up to 9 pictures; the chosen paths come back in onActivityResult under
    // REQUEST_SEND_LOCAL_IMAGE.
    intent.putExtra("multi_choose_photo_count", 9);
    startActivityForResult(intent, Constance.REQUEST_SEND_LOCAL_IMAGE);
  }

  /**
   * take photo
   */
  public void takePhoto() {
    // Names the file by current milliseconds inside the image directory and passes it as
    // EXTRA_OUTPUT so the camera writes there; onActivityResult then checks cameraFile.
    String dir = getImageDir();
    cameraFile = new File(dir, System.currentTimeMillis() + ".jpg");
    cameraFile.getParentFile().mkdirs();
    startActivityForResult(
        new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(
            MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile)),
            Constance.REQUEST_SEND_LOCAL_CAMERA);
  }

  /**
   * toggle the more panel
   *
   * @param view
   */
  public void more(View view) {
    // Opening hides the keyboard and shows transmit for type 2 or finish for type 1. Closing hides
    // both, so the next opening sets them again.
    if (moreContainer.getVisibility() == View.GONE) {
      hideKeyboard();
      if (chatType == 2) {
        transmitButton.setVisibility(View.VISIBLE);
        finishButton.setVisibility(View.GONE);
      } else if (chatType == 1) {
        transmitButton.setVisibility(View.GONE);
        finishButton.setVisibility(View.VISIBLE);
      }
      moreContainer.setVisibility(View.VISIBLE);
    } else {
      moreContainer.setVisibility(View.GONE);
      finishButton.setVisibility(View.GONE);
      transmitButton.setVisibility(View.GONE);
    }
  }

  /**
   * Ignores every result except RESULT_OK. For the camera, an empty file is deleted and a file
   * whose size cannot be read is skipped before compression. For the album, the chosen paths go to
   * UiHandler as message 405. For 5001, the FollowContactsActivity pick becomes a case message.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (resultCode == RESULT_OK) {
      switch (requestCode) {
        case Constance.REQUEST_SEND_LOCAL_CAMERA:
          if (cameraFile != null && cameraFile.exists()) {
            try {
              long fileSize = BitmapUtils.getFileSize(cameraFile);
              // A size of 0 or less means the camera wrote nothing to the file.
              if (fileSize <= 0) {
                cameraFile.delete();
                break;
              }
            } catch (Exception e) {
              break;
            }
            AppLog.debug("cameraFile.getAbsolutePath()------>>>>", cameraFile.getAbsolutePath());
            compressAndSendPicture(cameraFile.getAbsolutePath());
          }
          break;
        case Constance.REQUEST_SEND_LOCAL_IMAGE:
          if (data != null) {
            ArrayList multiPhotoPath =
                data.getStringArrayListExtra("multi_choose_photo_urls");
            // Posting moves the loop over paths to a later pass of the message queue rather than
            // running it inside this callback.
            Message msg = uiHandler.obtainMessage();
            msg.what = 405;
            msg.obj = multiPhotoPath;
            uiHandler.sendMessage(msg);
          }
          break;
        // transmit consultation
        case 5001:
          int id = data.getIntExtra("im_user_id", 0);
          String name = data.getStringExtra("im_user_name");
          // 0 is the default when no im_user_id came back, so nothing is sent.
          if (id != 0) {
            sendConsultMessage(name + "的病例", id);
          }
          break;
      }
    }
  }

  /**
   * Every action except mode switching and the more panel first checks the connection. When it is
   * down, the action is skipped and handleDisconnect shows a toast and reconnects.
   */
  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.im_btn_set_mode_voice:
        setModeVoice(v);
        break;
      case R.id.im_btn_set_mode_keyboard:
        setModeKeyboard(v);
        break;
      case R.id.im_btn_more:
        more(v);
        break;
      case R.id.im_btn_send: // send text message
        if (webSocket.isConnected()) {
          sendInputText();
        } else {
          handleDisconnect();
        }
        break;
      case R.id.im_btn_take_picture:
        if (webSocket.isConnected()) {
          takePhoto();
        } else {
          handleDisconnect();
        }
        break;
      case R.id.im_btn_picture:
        if (webSocket.isConnected()) {
          pickImage();
        } else {
          handleDisconnect();
        }
        break;
      case R.id.im_btn_transmit:
        if (webSocket.isConnected()) {
          Intent following = new Intent(IM2Activity.this, FollowContactsActivity.class);
          following.putExtra("fromActivity", "IMActivity");
          startActivityForResult(following, 5001);
        } else {
          handleDisconnect();
        }
        break;
      case R.id.im_btn_finish:
        if (webSocket.isConnected()) {
          showEndConsultDialog(conId);
        } else {
          handleDisconnect();
        }
        break;
      default:
        break;
    }
  }

  /**
   * The order matters: account and intent fields first, then wsUrl and the socket, then the
   * cursor, then the views that use it.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_im2);

    // The title and peerName both come from the revcer_name extra.
    String title = getIntent().getStringExtra("revcer_name");
    GlobalTitleLayout titleLayout = (GlobalTitleLayout) findViewById(R.id.im_global_title);
    titleLayout.setTitle(title);

    initResponseHandler();

    selfId = AccountManager.getInstance(this).getUserId();
    selfName = AccountManager.getInstance(this).getUserName();
    selfAvatar = AccountManager.getInstance(this).getAvatar();

    recverId = getIntent().getIntExtra("recver_id", 0);
    // Keeps the field default of 2 when the chattype extra is absent.
    chatType = getIntent().getIntExtra("chattype", chatType);

    peerName = getIntent().getStringExtra("revcer_name");
    peerAvatar = getIntent().getStringExtra("recver_avatar");

    onlyRead = getIntent().getBooleanExtra("only_read", false);

    AppLog.info(TAG, "sendid " + selfId + ", " + selfName + ", " + selfAvatar);
    AppLog.info(TAG, "recver " + recverId + ", " + peerName + ", " + peerAvatar);
    AppLog.info(TAG, "chattype " + chatType + ", onlyRead " + onlyRead);

    if (chatType == 1) {
      conId = getIntent().getIntExtra("con_id", 0);
      // The URL ends with chatType, selfId and conId joined by commas; for example, type 1, user 7
      // and consultation 5 give IM_URL followed by 1,7,5.
      wsUrl =
          Constance.IM_URL + chatType + "," + selfId + ","
              + conId;
    } else {
      // Here the last part is recverId; for example, user 7 chatting with 9 gives IM_URL followed
      // by 2,7,9.
      wsUrl =
          Constance.IM_URL + chatType + "," + selfId + ","
              + recverId;
    }

    if (onlyRead) {
      findViewById(R.id.im_rl_bottom).setVisibility(View.GONE);
    } else {
      connectWebSocket();
    }

    initChatCursor();
    initViews();

    if (onlyRead) {
      if (chatType == 1) {
        // Read-only screens fetch history here too, passing 0 where onResume passes 1 in the same
        // argument position.
        ChatHistoryApi.getConsultRecords(responseHandler, this, null,
            0, conId, 0, 0, 100000);
      } else if (chatType == 2) {
        // A one-to-one chat is named selfId:recverId, for example 7:9.
        String cId = selfId + ":" + recverId;
        ChatHistoryApi.getChatRecords(responseHandler, this, null,
            0, cId, 0, 0, 100000);
      }
    }
  }

  /**
   * Closes the cursor if still open, stops observing, and disconnects the socket; resolver was set
   * by initChatCursor in onCreate.
   */
  @Override
  protected void onDestroy() {
    super.onDestroy();
    AppLog.info(TAG, "onStop, websocket disconnect");

    if (chatCursor != null && !chatCursor.isClosed()) {
      chatCursor.close();
    }

    resolver.unregisterContentObserver(contentObserver);
    webSocket.disconnect();
  }

  /**
   * Fetches server history every time the screen comes to the front; ChatHttpHandler saves each
   * message by msgpktno, so repeated fetches update rows instead of adding them.
   */
  @Override
  protected void onResume() {
    super.onResume();

    if (chatType == 1) {
      ChatHistoryApi.getConsultRecords(responseHandler, this, null, 0,
          conId, 1, 0, 100000);
    } else if (chatType == 2) {
      String cId = selfId + ":" + recverId;
      ChatHistoryApi.getChatRecords(responseHandler, this, null,
          0, cId, 1, 0, 100000);
    }
  }

  /**
   * Calls release on the adapter each time the screen stops.
   */
  @Override
  protected void onStop() {
    super.onStop();
    if (adapter != null) {
      adapter.release();
    }
  }

  /**
   * switch to keyboard input mode
   */
  public void setModeKeyboard(View view) {
    // Shows the text box and hides the record button; send replaces more only when the box already
    // holds text.
    editTextLayout.setVisibility(View.VISIBLE);
    moreContainer.setVisibility(View.GONE);
    view.setVisibility(View.GONE);
    voiceModeButton.setVisibility(View.VISIBLE);
    // show keyboard
    inputEdit.requestFocus();
    pressToSpeakView.setVisibility(View.GONE);
    if (TextUtils.isEmpty(inputEdit.getText())) {
      moreButton.setVisibility(View.VISIBLE);
      sendButton.setVisibility(View.GONE);
    } else {
      moreButton.setVisibility(View.GONE);
      sendButton.setVisibility(View.VISIBLE);
    }
  }

  /**
   * click voice mode button
   */
  public void setModeVoice(View view) {
    // Hides the keyboard and text box, shows the press-to-speak view, and puts more back in place
    // of send.
    hideKeyboard();
    editTextLayout.setVisibility(View.GONE);
    moreContainer.setVisibility(View.GONE);
    view.setVisibility(View.GONE);
    keyboardButton.setVisibility(View.VISIBLE);
    sendButton.setVisibility(View.GONE);
    moreButton.setVisibility(View.VISIBLE);
    pressToSpeakView.setVisibility(View.VISIBLE);
    moreContainer.setVisibility(View.GONE);
  }

  /**
   * the chat history from the server, kept in the local chats
   */
  static class ChatHttpHandler extends AsyncHttpResponseHandler {
    /**
     * Kept so the callbacks can reach the list, chatType, recverId and saveChatMsg.
     */
    private final IM2Activity activity;

    ChatHttpHandler(Context context, IM2Activity activity) {
      this.activity = activity;
    }

    /**
     * Ends the pull-to-refresh state first, whatever follows. A code other than SUCCESS shows the
     * server's error. Otherwise, each element's msg and sender objects become an entity saved by
     * msgpktno. A JSONException, such as a missing sender object, stops the loop and keeps the
     * messages already saved.
     */
    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
      activity.messageList.onRefreshFinish();
      try {
        JSONObject jsonObject = new JSONObject(new String(responseBody));
        if (jsonObject.getInt("code") != Constance.SUCCESS) {
          ToastUtils.show(activity, jsonObject.optString("error"));
          return;
        }
        JSONArray data = jsonObject.getJSONArray("data");
        for (int i = 0; i < data.length(); i++) {
          JSONObject msg = data.getJSONObject(i).getJSONObject("msg");
          int senderId = data.getJSONObject(i).getJSONObject("sender").getInt("userid");
          ChatMsgEntity entity = new ChatMsgEntity();
          entity.setChattype(activity.chatType);
          entity.setSenderid(senderId);
          // Whoever did not send is the receiver. For example, with selfId 7 and recverId 9,
          // sender 7 gives receiver 9 and sender 9 gives receiver 7.
          entity.setRecverid(senderId == selfId ? activity.recverId : selfId);
          // A history entry without msgtype is treated as text.
          entity.setMsgtype(msg.optInt("msgtype", Constance.MSG_CODE_TEXT));
          entity.setMsgtext(msg.optString("content"));
          // History rows get an empty title, so audio or image entries fetched this way carry no
          // file name.
          entity.setMsgtitle("");
          entity.setMsgtime(msg.optString("createtime"));
          entity.setMsgpktno(msg.optString("msgno"));
          entity.setUrl(msg.optString("url"));
          activity.saveChatMsg(entity);
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
      activity.messageList.onRefreshFinish();
    }
  }

  /**
   * 405: pictures picked to send; 406: a compressed picture ready to send
   */
  static class UiHandler extends Handler {
    /**
     * Kept to call compressAndSendPicture and sendEntity on the activity.
     */
    private final IM2Activity activity;

    UiHandler(IM2Activity activity) {
      this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
      // The null check covers an album result without the extra; each path is compressed
      // separately.
      if (msg.what == 405 && msg.obj != null) {
        for (Object path : (ArrayList) msg.obj) {
          activity.compressAndSendPicture((String) path);
        }
      } else if (msg.what == 406) {
        activity.sendEntity((ChatMsgEntity) msg.obj);
      }
    }
  }

  /**
   * while recording, shows the recording box instead of the hint and the voice level
   */
  static class HideHintTask implements Runnable {
    /**
     * Kept to reach the recording views, the recorder and uiHandler.
     */
    private final IM2Activity activity;

    HideHintTask(IM2Activity activity) {
      this.activity = activity;
    }

    @Override
    public void run() {
      activity.recordingContainer.setVisibility(View.VISIBLE);
      activity.recordingHint.setText("手指上滑，取消发送");
      activity.updateVoiceLevelImage(activity.voiceRecorder.getLevel());
      // Reposts itself to form a 300 ms loop that only stopVoiceRecording ends.
      activity.uiHandler.postDelayed(this, 300L);
    }
  }

  /**
   * a voice message reaches its longest: it is sent as it is
   */
  static class RecordTimeoutTask implements Runnable {
    private final IM2Activity activity;

    RecordTimeoutTask(IM2Activity activity) {
      this.activity = activity;
    }

    @Override
    public void run() {
      // true sends the clip even though the finger is still down. The later ACTION_UP then finds
      // the recorder stopped and returns early.
      activity.finishVoiceRecording(true);
    }
  }

  /**
   * press to record, release to send, release above the button to cancel
   */
  static class VoiceTouchListener implements View.OnTouchListener {
    private final IM2Activity activity;

    VoiceTouchListener(IM2Activity activity) {
      this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
      // Only DOWN and UP are handled; every other action, including moves, returns false.
      switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
          // Without a connection no recording starts, and returning false declines the rest of the
          // gesture.
          if (!activity.webSocket.isConnected()) {
            activity.handleDisconnect();
            return false;
          }
          v.setPressed(true);
          activity.recordStartTime = System.currentTimeMillis();
          // Each recording gets a fresh .amr file named by MsgIdGenerator inside the image
          // directory.
          activity.startVoiceRecording(getImageDir() + "/" + MsgIdGenerator.generate() + ".amr");
          // Caps a recording at 60000 ms.
          activity.uiHandler.postDelayed(activity.recordTimeoutTask, 60000L);
          return true;
        case MotionEvent.ACTION_UP:
          v.setPressed(false);
          // getY is relative to the view, so releasing above its top edge gives a negative y and
          // cancels. For example, y -30 cancels, while y 0 or more sends.
          activity.finishVoiceRecording(event.getY() >= 0);
          return true;
        default:
          return false;
      }
    }
  }

  /**
   * stops recording; a recording of a second or more is sent unless cancelled
   */
  final void finishVoiceRecording(boolean send) {
    // Returns early once the recorder has stopped, so the timeout and the finger release cannot
    // both send the same clip.
    if (!voiceRecorder.isRecording()) {
      return;
    }
    String path = voiceRecorder.getFilePath();
    stopVoiceRecording();
    recordingContainer.setVisibility(View.GONE);
    // Measured from ACTION_DOWN. For example, 2450 ms passes the 1000 ms check below and becomes a
    // duration of 2 after integer division.
    elapsedTime = System.currentTimeMillis() - recordStartTime;
    if (!send) {
      return;
    }
    // Under 1000 ms, a too-short toast is shown and nothing is sent.
    if (elapsedTime < 1000) {
      ToastUtils.show(this, "录音时间太短");
      return;
    }
    try {
      ChatMsgEntity entity = new ChatMsgEntity();
      entity.setChattype(chatType);
      entity.setName(selfName);
      entity.setAvatar(selfAvatar);
      entity.setComMsg(false);
      entity.setCode(2);
      entity.setSenderid(selfId);
      entity.setRecverid(recverId);
      // The title is the bare file name, which handleMediaMessage on the receiving side uses to
      // name its copy.
      entity.setMsgtitle(new File(path).getName());
      // The whole audio file travels Base64 encoded in msgtext; any failure while building the
      // entity is caught below, and nothing is sent.
      entity.setMsgtext(ChatMsgDataTrans.encodeBase64File(path));
      entity.setMsgtype(Constance.MSG_CODE_AUDIO);
      entity.setMsgduration((int) (elapsedTime / 1000));
      entity.setMsgtime(String.valueOf(System.currentTimeMillis() / 1000));
      entity.setMsgpktno(MsgIdGenerator.generate());
      sendEntity(entity);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * ends the consultation on the server, then tells the patient
   */
  static class EndConsultListener implements View.OnClickListener {
    /**
     * Kept to call sendMessageWithTitle and to hide the finish button and panel afterwards.
     */
    private final IM2Activity activity;
    private final ConfirmDialog dialog;
    private final int consultId;

    EndConsultListener(IM2Activity activity, ConfirmDialog dialog, int consultId) {
      this.activity = activity;
      this.dialog = dialog;
      this.consultId = consultId;
    }

    @Override
    public void onClick(View v) {
      // Dismissed before the request, so the dialog is gone whether or not the call succeeds.
      dialog.dismiss();
      ApiClient.completeConsult(new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
          try {
            JSONObject jsonObject = new JSONObject(new String(responseBody));
            if (jsonObject.getInt("code") == Constance.SUCCESS) {
              // On success, a text message titled end goes out through the normal send path, and
              // the finish button and panel are hidden.
              activity.sendMessageWithTitle("本次问诊已结束", "end");
              activity.finishButton.setVisibility(View.GONE);
              activity.moreContainer.setVisibility(View.GONE);
            } else {
              ToastUtils.show(activity, jsonObject.optString("error"));
            }
          } catch (JSONException e) {
            e.printStackTrace();
          }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
          // A network failure leaves the consultation open and only shows a retry toast.
          ToastUtils.show(activity, "网络错误，请稍后重试");
        }
      }, activity, consultId);
    }
  }

  /**
   * joins the packets of each message from the peer and keeps the whole message
   */
  static class WebSocketEventHandler extends WebSocketHandler {
    private final IM2Activity activity;
    /**
     * Maps msgpktno to one slot per packet, filled as packets arrive in any order; an entry is
     * removed once every slot holds text.
     */
    private final Map<String, String[]> packets = new HashMap<String, String[]>();

    WebSocketEventHandler(IM2Activity activity) {
      this.activity = activity;
    }

    @Override
    public void onOpen() {
      // Uploads are allowed only from here on; sends made before this stay local.
      activity.uploadEnabled = true;
    }

    @Override
    public void onTextMessage(String payload) {
      try {
        ChatMsgEntity entity = ChatMsgDataTrans.recvJsonTextMsg(payload);
        // Messages whose code is not 2 are dropped; entities built on this screen use code 2 as
        // well.
        if (entity.getCode() != 2) {
          return;
        }
        String[] parts = packets.get(entity.getMsgpktno());
        if (parts == null) {
          // The first packet seen sizes the array by msgpktcount. For example, a count of 3 makes
          // slots 0 to 2, and a packet with index 1 fills the middle one.
          parts = new String[entity.getMsgpktcount()];
          packets.put(entity.getMsgpktno(), parts);
        }
        parts[entity.getMsgpktidx()] = entity.getMsgtext();
        StringBuilder data = new StringBuilder();
        // Returns while any slot is still null, so only the packet that fills the last gap handles
        // the message, whatever the arrival order.
        for (String part : parts) {
          if (part == null) {
            return;
          }
          data.append(part);
        }
        packets.remove(entity.getMsgpktno());
        entity.setComMsg(true);
        // Text is passed as the joined string. Other types are decoded from Base64 into a
        // temporary file in the cache directory, copied by handleMediaMessage, and then deleted.
        if (entity.getMsgtype() == Constance.MSG_CODE_TEXT) {
          activity.handleMediaMessage(entity, data.toString());
        } else {
          File file = File.createTempFile("im", null, activity.getCacheDir());
          ChatMsgDataTrans.decoderBase64File(data.toString(), file.getAbsolutePath());
          activity.handleMediaMessage(entity, file.getAbsolutePath());
          file.delete();
        }
      } catch (Exception e) {
        // A malformed packet, including an index outside msgpktcount, ends up here and is only
        // printed.
        e.printStackTrace();
      }
    }

    @Override
    public void onClose(int code, String reason) {
      // After a close, sends stay local until onOpen runs again.
      activity.uploadEnabled = false;
    }
  }
}
