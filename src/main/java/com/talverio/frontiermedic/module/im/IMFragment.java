/*
 * Runs the chat screen for one conversation. Text, voice recordings and pictures become
 * ChatMsgEntity objects, which are written to the chats content provider and, while the WebSocket
 * is open, sent as JSON through UploadMsgTask. Incoming socket frames are buffered by packet
 * number until every chunk has arrived; recv then decodes any media into the cache directory and
 * inserts the row, while history fetched over HTTP is upserted by packet number. The list is never
 * fed directly: a ContentObserver on CHATSURL re-queries the conversation and swaps the adapter's
 * cursor. onCreateView must set the ids and static names, open the cursor and build the adapter in
 * that order, and onStop and onResume close and reopen the socket.
 */
package com.talverio.frontiermedic.module.im;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.talverio.frontiermedic.Constance;
import com.talverio.frontiermedic.R;
import com.talverio.frontiermedic.UserData;
import com.talverio.frontiermedic.YuntuApplication;
import com.talverio.frontiermedic.base.BaseFragment;
import com.talverio.frontiermedic.module.album.ImageBucketActivity;
import com.talverio.frontiermedic.network.IMClient;
import com.talverio.frontiermedic.tools.MySharedPreferences;
import com.talverio.frontiermedic.tools.ToolFile;
import com.talverio.frontiermedic.tools.ToolLog;
import com.talverio.frontiermedic.tools.ToolPicture;
import com.talverio.frontiermedic.tools.ToolString;
import com.talverio.frontiermedic.utils.YuntuDBHelper;
import com.talverio.frontiermedic.views.PasteEditText;
import com.talverio.frontiermedic.views.RefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import de.tavendo.autobahn.WebSocketConnection;
import de.tavendo.autobahn.WebSocketException;
import de.tavendo.autobahn.WebSocketHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for every input-bar button, and onClick dispatches on the view id.
 */
public class IMFragment extends BaseFragment  implements View.OnClickListener{

    /**
     * Id of the other party; it comes from the "recver_id" argument and stays 0 when no arguments
     * were given.
     */
    public int recverid;
    /**
     * The initial 2 is replaced by the "chattype" argument whenever arguments exist; Bundle.getInt
     * gives 0 if that key is missing.
     */
    public int chattype = 2;
    /**
     * Static so the static cursorToEntity can tell own rows from incoming ones; all instances
     * share it, so the instance created last sets it.
     */
    public static int senderid;
    private  String wsUrl;
    public WebSocketConnection wsConn = new WebSocketConnection();
    /**
     * Maps a msgpktno to the chunk slots collected so far for that packet; an entry is removed as
     * soon as every chunk is present.
     */
    private Map<String, String[]> wsDataCollection = new HashMap<String, String[]>();
    private static String senderName;
    private static String senderAvatar;
    private static String recverName;
    private static String recverAvatar;
    /**
     * Set by the socket's onOpen and cleared by onClose; every send path checks it, so a message
     * written while it is false is stored locally but never uploaded.
     */
    private boolean wsConnOn;
    /**
     * Records that onStop closed a socket that had a URL, so that onResume knows to reconnect.
     */
    private boolean wsStopped;
    private boolean haveMoreData = true;
    /**
     * Created once and reused both for the first history fetch and for pull-to-refresh; it always
     * ends the list's refresh state.
     */
    private AsyncHttpResponseHandler historyMsgHandler;
    private boolean isloading;
    /**
     * Delay in milliseconds between amplitude polls while recording.
     */
    private final static int POLL_INTERVAL = 300;
    /**
     * Subdirectory under the disk cache that holds recordings, camera shots and received media.
     */
    private static final String FILE_BASE_DIR = "/yuntu";
    private RefreshListView mListView;
    private ChatMsgViewAdapter mAdapter;
    private LinearLayout btnContainer;
    private View more;
    private Button btnMore;
    private View buttonSetModeVoice,buttonSetModeKeyboard;
    private RelativeLayout edittext_layout;
    private PasteEditText mEditTextContent;
    private View buttonSend;
    private View buttonPressToSpeak;
    private SoundMeter mSensor;
    private ProgressBar loadmorePB;
    private View recordingContainer ;
    private InputMethodManager manager;
    private ImageView  volume;
    private TextView recordingHint;
    /**
     * Wall-clock milliseconds at touch-down and touch-up; their difference gives the recording
     * length.
     */
    private long startVoiceT, endVoiceT;
    /**
     * Holds the camera output path between starting the capture intent and onActivityResult.
     */
    private File cameraFile;

    /**
     * Uses the application context rather than the activity, so it can be called from socket
     * callbacks whatever state the fragment is in.
     */
    public void toastLog(String s){
        Toast.makeText(YuntuApplication.gainContext(),s, Toast.LENGTH_SHORT).show();
    };

    private ContentResolver cr;
    private Cursor cursor;
    /**
     * Built with a Handler made during field initialization, so onChange is delivered on that
     * thread's looper.
     */
    private ChatObserver observer =new ChatObserver(new Handler());
    /**
     * Keeps the list in step with the database: any insert or update under CHATSURL makes it
     * re-query and hand the new cursor to the adapter.
     */
    private class ChatObserver extends ContentObserver{

        public ChatObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Both placeholders are the peer id, so this selects every row where the peer is
            // sender or receiver; with recverid 42 that is all rows with recverid=42 or
            // senderid=42, oldest first.
            cursor = cr.query(YuntuDBHelper.CHATSURL, null, "recverid=? or senderid=?", new String[]{String.valueOf(recverid), String.valueOf(recverid) }, "msgtime asc");
            // The cursor field is replaced here, and onDestroy closes whichever cursor it holds
            // last.
            mAdapter.changeCursor(cursor);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_im, container, false);
        Bundle args = getArguments();
        // Without arguments no ids are read and no socket is opened, and recverid stays 0 for the
        // queries below.
        if (args != null) {
            // Falls back to the id saved in shared preferences when the in-memory user data holds
            // 0.
            senderid = UserData.getInstance().getUserid();
            if(senderid==0){
                senderid = MySharedPreferences.getUserId(getActivity());
            }
            // The name is read under the key "revcer_name", spelled exactly as the code has it.
            recverid = args.getInt("recver_id");
            chattype = args.getInt("chattype");
            recverName = args.getString("revcer_name");
            recverAvatar= args.getString("recver_avatar");

            senderName = UserData.getInstance().getName();
            senderAvatar = UserData.getInstance().getAvatar();
            // The URL carries chattype, sender and receiver joined by commas; for chattype 2,
            // sender 7 and receiver 42 the suffix is "2,7,42".
            wsUrl = Constance.IM_URL + chattype+","+senderid+","+recverid;
            webSocketStart();
        }

        // Must come before initView, because initView builds the adapter from the cursor this
        // opens, and replaceDBdata relies on the cr field set here.
        getDBdata();

        initView(view);

        // A parse error is caught and printed, so the refresh indicator is still cleared after the
        // loop.
        if(historyMsgHandler==null) {
            historyMsgHandler = new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                    try {
                        JSONObject jsonobj = new JSONObject(new String(bytes));
                        if (jsonobj != null) {
                            UnreadMsgListEntity list = new UnreadMsgListEntity();
                            list.parserData(jsonobj);
                            List<UnreadMsgEntity> msglist = list.getList();
                            int len = msglist.size();

                            ToolLog.d(IMFragment.this.TAG, "list size " + len);
                            for (int idx = 0; idx < len; idx++) {
                                final UnreadMsgEntity entity = msglist.get(idx);
                                // Text items are stored at once; image and audio items are stored
                                // only after their file has downloaded, so they can land in the
                                // database after this loop and after onRefreshFinish.
                                if(entity.msg.getMsgtype() == Constance.MSG_CODE_TEXT) {
                                    ChatMsgEntity chatMsgEntity = entity.unreadmsg2ChatMsgEntity(senderid, recverid);
                                    replaceDBdata(chatMsgEntity);
                                }else {
                                    entity.downloadImageAudio(getActivity(), new AsyncHttpResponseHandler() {
                                        @Override
                                        public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                                            String path=null, fileName= null;
                                            // The file name is the URL's last segment plus an
                                            // extension, and substring keeps the leading slash: a
                                            // URL ending in "/ab12" gives fileName "/ab12.jpg"
                                            // inside the cache directory.
                                            if (entity.msg.getMsgtype() == Constance.MSG_CODE_IMAGE) {
                                                int slash = entity.getMsg().getUrl().lastIndexOf("/");
                                                fileName= entity.getMsg().getUrl().substring(slash) + ".jpg";
                                                path = getIMCacheFileBaseDir() + "/" + fileName;
                                            }else if (entity.msg.getMsgtype() == Constance.MSG_CODE_AUDIO) {
                                                int slash = entity.getMsg().getUrl().lastIndexOf("/");
                                                fileName= entity.getMsg().getUrl().substring(slash) + ".amr";
                                                path = getIMCacheFileBaseDir() + "/" + fileName;
                                            }
                                            if (path != null ){
                                                FileOutputStream fos = null;
                                                try{
                                                    fos = new FileOutputStream(path);
                                                    fos.write(bytes, 0, bytes.length);
                                                    // The message URL is changed to the local file name
                                                    // before conversion, so the stored row points at the
                                                    // cached copy instead of the remote one.
                                                    entity.msg.setUrl(fileName);
                                                    ChatMsgEntity chatMsgEntity = entity.unreadmsg2ChatMsgEntity(senderid,recverid);
                                                    ToolLog.d(IMFragment.this.TAG,"chatmsgentity "+chatMsgEntity.toString());
                                                    replaceDBdata(chatMsgEntity);
                                                }catch (IOException e){
                                                    e.printStackTrace();
                                                }finally {
                                                    if(fos!=null)
                                                        try{ fos.close();} catch(IOException error){error.printStackTrace();}
                                                }

                                            }
                                        }@Override
                                        public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                                        }
                                    });
                                }
                            }
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    // Runs after every successful response, whether or not parsing succeeded.
                    mListView.onRefreshFinish();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                    mListView.onRefreshFinish();
                }
            };
        }


        // First history request for the "senderid:recverid" pair; the refresh listener sends the
        // same request with different last three arguments.
        IMClient.getMsgList(historyMsgHandler,getActivity(), null, 0, senderid+":"+recverid, 1,0,0  );


        return view;
    }

    /**
     * Upserts by msgpktno, so fetching the same history twice updates the existing rows instead of
     * adding duplicates.
     */
    private void replaceDBdata(ChatMsgEntity entity) {
        YuntuDBHelper helper = YuntuDBHelper.newInstance(getActivity());
        ContentValues cv = new ContentValues();
        cv.put("chattype",entity.getChattype());
        cv.put("msgduration",entity.getMsgduration());
        cv.put("msgpktno",entity.getMsgpktno());
        cv.put("msgtext",entity.getMsgtext());
        cv.put("msgtime",entity.getMsgtime());
        cv.put("msgtitle",entity.getMsgtitle());
        cv.put("msgtype",entity.getMsgtype());
        cv.put("recverid",entity.getRecverid());
        cv.put("senderid",entity.getSenderid());
        cv.put("url",entity.getUrl());
        // The existence check reads through YuntuDBHelper directly, while the write below goes
        // through the resolver at CHATSURL, the URI the observer watches.
        Cursor c = helper.query("chats",null,  "msgpktno=?", new String[] {entity.getMsgpktno()},null, null, null, null);
        if(c!=null && c.moveToNext()){
            // Every matching row is updated with the new values; when no row matches, a new one is
            // inserted.
            cr.update(YuntuDBHelper.CHATSURL,cv, "msgpktno=?",new String[] {entity.getMsgpktno()});
        }else{
            cr.insert(YuntuDBHelper.CHATSURL, cv);
        }
        if(c!= null)
            c.close();

    }
    /**
     * Always inserts, with no duplicate check; used for messages sent from this device and for
     * messages received over the socket.
     */
    private void insertDBdata(ChatMsgEntity entity){
        ContentValues cv = new ContentValues();
        cv.put("chattype",entity.getChattype());
        cv.put("msgduration",entity.getMsgduration());
        cv.put("msgpktno",entity.getMsgpktno());
        cv.put("msgtext",entity.getMsgtext());
        cv.put("msgtime",entity.getMsgtime());
        cv.put("msgtitle",entity.getMsgtitle());
        cv.put("msgtype",entity.getMsgtype());
        cv.put("recverid",entity.getRecverid());
        cv.put("senderid",entity.getSenderid());
        cv.put("url",entity.getUrl());
        // Uses a fresh resolver from the activity instead of the cr field, so it does not depend
        // on getDBdata having run.
        ContentResolver cr = getActivity().
                getContentResolver();
        cr.insert(YuntuDBHelper.CHATSURL,cv);
    }
    /**
     * Opens the conversation cursor and starts observing the chats URI; onDestroy unregisters the
     * observer.
     */
    private void getDBdata(){
        cr = this.getContext().getContentResolver();
        cursor = cr.query(YuntuDBHelper.CHATSURL, null, "recverid=? or senderid=?", new String[]{String.valueOf(recverid),String.valueOf(recverid) }, "msgtime asc");
        // The true flag also reports changes to URIs beneath CHATSURL.
        cr.registerContentObserver(YuntuDBHelper.CHATSURL, true, observer);

    }

    /**
     * Connects to wsUrl with callbacks that track connection state and reassemble chunked
     * messages; a connect failure is only printed, and wsConnOn then stays false.
     */
    private void webSocketStart(){

        try {
            wsConn.connect(wsUrl, new WebSocketHandler() {

                @Override
                public void onOpen() {
                    toastLog("Status: Connected to " + wsUrl);
                    wsConnOn = true;
                }

                @Override
                public void onTextMessage(String payload) {
                    try {
                        ChatMsgEntity recvMsgEntity;
                        recvMsgEntity = ChatMsgDataTrans.recvJsonTextMsg(payload);
                        // Only frames with code 2 are handled as message chunks; other codes are
                        // ignored.
                        if(recvMsgEntity.getCode()==2) {
                            String[] msgpkg;
                            if (!wsDataCollection.containsKey(recvMsgEntity.getMsgpktno())) {
                                wsDataCollection.put(recvMsgEntity.getMsgpktno(), new String[Constance.IM_PACKAGE_COUNT]);
                            }
                            // The slot array has IM_PACKAGE_COUNT entries, so each chunk's
                            // msgpktidx must be below that and its msgpktcount at most that.
                            msgpkg = wsDataCollection.get(recvMsgEntity.getMsgpktno());
                                String msgData = "";
                                ToolLog.d(TAG, "msgpkgcount " + recvMsgEntity.getMsgpktcount());
                                ToolLog.d(TAG, "msgtext.length() " + recvMsgEntity.getMsgtext().length());
                                ToolLog.d(TAG, "msgpkgidx " + recvMsgEntity.getMsgpktidx());
                                if (recvMsgEntity.getMsgpktcount() == recvMsgEntity.getMsgpktidx()+1 ) {
                                    msgpkg[recvMsgEntity.getMsgpktidx()] = new String();
                                    msgpkg[recvMsgEntity.getMsgpktidx()] = recvMsgEntity.getMsgtext();
                                }else {
                                    msgpkg[recvMsgEntity.getMsgpktidx()] = new String();
                                    msgpkg[recvMsgEntity.getMsgpktidx()] = recvMsgEntity.getMsgtext();
                                }

                                // wait until every part of the packet has arrived
                                for(int i=0; i < recvMsgEntity.getMsgpktcount(); i++){
                                    if( msgpkg[i]== null )
                                        return;
                                }


                                // Once every slot below msgpktcount is filled, the entry is
                                // dropped and the chunks are joined in index order: with count 3,
                                // chunks arriving as 0, 2, 1 leave the loop on slot 1 twice and
                                // are then joined as text0+text1+text2.
                                wsDataCollection.remove(recvMsgEntity.getMsgpktno());
                                for(int i=0; i < recvMsgEntity.getMsgpktcount(); i++){
                                    msgData = msgData + msgpkg[i];
                                    msgpkg[i] = null;
                                }
                                ToolLog.d(TAG, "msgtitle " + recvMsgEntity.getMsgtitle() );
                                ToolLog.d(TAG, "msgtype  " + recvMsgEntity.getMsgtype() );
                                ToolLog.d(TAG, "msgData.length() "+Integer.toString(msgData.length()));
                                ToolLog.d(TAG, "msgData " + msgData);
                                // The entity from the last chunk carries the type and title used
                                // by recv; msgData is the joined text.
                                IMFragment.this.recv(recvMsgEntity, msgData);
                        }
                    }catch(JSONException e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void onClose(int code, String reason) {
                    toastLog("Connection lost.");
                    // Only clears the flag; there is no reconnect here, and reconnection happens
                    // only through onResume after onStop.
                    wsConnOn = false;
                }
            });
        } catch (WebSocketException e) {
            e.printStackTrace();
        }

    }

    /**
     * Looks up the input-bar views, wires listeners and creates the list adapter from the cursor
     * opened in getDBdata.
     */
    private void initView(View view) {
        recordingContainer = view.findViewById(R.id.im_recording_container);
        recordingHint = (TextView) view.findViewById(R.id.im_recording_hint);
        mListView = (RefreshListView) view.findViewById(R.id.im_list);

        mEditTextContent = (PasteEditText) view.findViewById(R.id.im_et_sendmessage);
        buttonSetModeKeyboard = view
                .findViewById(R.id.im_btn_set_mode_keyboard);
        buttonSetModeKeyboard.setOnClickListener(this);
        edittext_layout = (RelativeLayout) view
                .findViewById(R.id.im_edittext_layout);
        buttonSetModeVoice = view
                .findViewById(R.id.im_btn_set_mode_voice);
        buttonSetModeVoice.setOnClickListener(this);
        buttonSend = view
                .findViewById(R.id.im_btn_send);
        buttonSend.setOnClickListener(this);
        ImageView btnTakePicture = (ImageView) view.findViewById(R.id.im_btn_take_picture);
        btnTakePicture.setOnClickListener(this);
        ImageView btnSelectPicture = (ImageView) view.findViewById(R.id.im_btn_picture);
        btnSelectPicture.setOnClickListener(this);
        buttonPressToSpeak = view
                .findViewById(R.id.im_btn_press_to_speak);
        btnContainer = (LinearLayout) view.findViewById(R.id.im_ll_btn_container);
        loadmorePB = (ProgressBar) view.findViewById(R.id.im_pb_load_more);
        btnMore = (Button) view.findViewById(R.id.im_btn_more);
        btnMore.setOnClickListener(this);
        more = view.findViewById(R.id.im_more);
        edittext_layout.setBackgroundResource(R.drawable.input_bar_bg_normal);
        volume = (ImageView) view.findViewById(R.id.im_mic_image);

        mSensor = new SoundMeter();
        manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        // Keeps the soft keyboard from opening automatically when the screen appears.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        mAdapter = new ChatMsgViewAdapter(getActivity(), cursor, true);
        mListView.setAdapter(mAdapter);
        // Pull-to-refresh asks the server for history again with the shared handler; loading more
        // is a no-op.
        mListView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                IMClient.getMsgList(historyMsgHandler,getActivity(), null, 0, senderid+":"+recverid,0, 0, 10000);
            }
            @Override
            public void onLoadMoreData() {
            }
        });

        // Scrolls to the newest message, since the cursor is sorted by msgtime ascending.
        int count = mListView.getCount();
        if (count > 0)
            mListView.setSelection(count - 1);

        // Returning false lets the list still scroll and handle the touch after the keyboard and
        // extra panels are closed.
        mListView.setOnTouchListener(new android.view.View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard();
                more.setVisibility(View.GONE);

                btnContainer.setVisibility(View.GONE);
                return false;
            }
        });
        // Voice recording is driven entirely by touch events on the press-to-speak button.
        buttonPressToSpeak.setOnTouchListener(new PressToSpeakListen());
        mEditTextContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    edittext_layout.setBackgroundResource(R.drawable.input_bar_bg_active);
                } else {
                    edittext_layout.setBackgroundResource(R.drawable.input_bar_bg_normal);
                }
            }
        });
        mEditTextContent.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                edittext_layout.setBackgroundResource(R.drawable.input_bar_bg_active);
                    more.setVisibility(View.GONE);
                btnContainer.setVisibility(View.GONE);

            }
        });

        // Swaps the send button and the more button according to whether the box holds text;
        // clearing the box after a send brings the more button back.
        mEditTextContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s)){
                    btnMore.setVisibility(View.GONE);
                    buttonSend.setVisibility(View.VISIBLE);
                } else {
                    btnMore.setVisibility(View.VISIBLE);
                    buttonSend.setVisibility(View.GONE);
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable s) {}
        });
    }

    private void hideKeyboard() {
        if(getActivity().getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if(getActivity().getCurrentFocus()!=null)
                manager.hideSoftInputFromWindow(getActivity()
                        .getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    /**
     * Toggles the extra-actions panel; opening it hides the keyboard and shows the button
     * container as well.
     */
    public void more(View view) {
        if (more.getVisibility() == View.GONE) {
            hideKeyboard();
            more.setVisibility(View.VISIBLE);
            btnContainer.setVisibility(View.VISIBLE);
        } else {
            more.setVisibility(View.GONE);
        }

    }

    /**
     * Switches from voice to text input, and chooses between the send and more buttons from the
     * text already in the box.
     */
    public void setModeKeyboard(View view) {
        edittext_layout.setVisibility(View.VISIBLE);
        more.setVisibility(View.GONE);
        view.setVisibility(View.GONE);
        buttonSetModeVoice.setVisibility(View.VISIBLE);
        mEditTextContent.requestFocus();
        buttonPressToSpeak.setVisibility(View.GONE);
        if (TextUtils.isEmpty(mEditTextContent.getText())) {
            btnMore.setVisibility(View.VISIBLE);
            buttonSend.setVisibility(View.GONE);
        } else {
            btnMore.setVisibility(View.GONE);
            buttonSend.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reconnects only after onStop disconnected a socket that had a URL.
        if (wsStopped) {
            wsStopped = false;
            webSocketStart();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        ToolLog.d(TAG, "onStop, websocket disconnect");
        wsConn.disconnect();
        // False when no arguments were given, because no URL was ever built and onResume then has
        // nothing to reconnect.
        wsStopped = wsUrl != null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops observation before closing the cursor so that a late change does not re-query into
        // an adapter that is being released.
        cr.unregisterContentObserver(observer);
        if (cursor != null)
            cursor.close();
        mAdapter.release();
    }

    @Override
    public void onClick(View v){
        // Routes every button registered in initView to its handler; any other id is ignored.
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
            case R.id.im_btn_send:
                sendText();
                break;
            case R.id.im_btn_take_picture:
                selectPicFromCamera();
                break;
            case R.id.im_btn_picture:
                selectPicFromLocal();
                break;
            default:
                break;

        }
    }

    /**
     * Builds an outgoing text entity, stores it, clears the input and uploads it if the socket is
     * open; an empty box does nothing.
     */
    private void sendText() {
        String contString = mEditTextContent.getText().toString();
        if (contString.length() > 0) {
            ChatMsgEntity entity = new ChatMsgEntity();
            entity.setChattype(chattype);
            entity.setName(senderName);
            entity.setAvatar(senderAvatar);
            entity.setComMsg(false);
            entity.setCode(2);
            entity.setSenderid(senderid);
            entity.setRecverid(recverid);
            entity.setMsgtitle("");
            entity.setMsgtext(contString);
            entity.setMsgtype(Constance.MSG_CODE_TEXT);
            // Message times are whole seconds since the epoch, stored as a string.
            String time = String.valueOf(System.currentTimeMillis() / 1000L);
            entity.setMsgtime(time);
            String msgpktno = ToolString.gainUUID();
            entity.setMsgpktno(msgpktno);

            // The local insert comes before the upload, so the message appears in the list even
            // when the socket is closed.
            insertDBdata(entity);
            mEditTextContent.setText("");

            mListView.setSelection(mListView.getCount() - 1);
            // The entity is serialized with fastjson and handed to UploadMsgTask together with the
            // current connection.
            if (wsConnOn) {
                UploadMsgTask task = new UploadMsgTask(wsConn);
                String data = JSON.toJSONString(entity);
                task.execute(data);
            }
        }
    }

    /**
     * Opens the album picker; the chosen paths come back in onActivityResult under
     * REQUEST_SEND_LOCAL_IMAGE.
     */
    public void selectPicFromLocal() {
        Intent intent ;
        intent = new Intent(getActivity(),
                ImageBucketActivity.class);
        startActivityForResult(intent, Constance.REQUEST_SEND_LOCAL_IMAGE);

    }

    public void selectPicFromCamera() {
        String fpathdir = getIMCacheFileBaseDir();
        // The camera writes into the cache directory under a millisecond-based name, and the same
        // File is checked when the result arrives.
        cameraFile = new File(fpathdir,System.currentTimeMillis()+".jpg");
        cameraFile.getParentFile().mkdirs();

        startActivityForResult(
                new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                        .putExtra(MediaStore.EXTRA_OUTPUT,
                                Uri.fromFile(cameraFile)), Constance.REQUEST_SEND_LOCAL_CAMERA);
    }

    /**
     * Switches to voice input: hides the keyboard and text box and shows the press-to-speak button
     * and the button container.
     */
    public void setModeVoice(View view) {
        hideKeyboard();
        edittext_layout.setVisibility(View.GONE);
        more.setVisibility(View.GONE);
        view.setVisibility(View.GONE);
        buttonSetModeKeyboard.setVisibility(View.VISIBLE);
        buttonSend.setVisibility(View.GONE);
        btnMore.setVisibility(View.VISIBLE);
        buttonPressToSpeak.setVisibility(View.VISIBLE);
        btnContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Starts recording to the given path and begins polling the amplitude every POLL_INTERVAL
     * milliseconds.
     */
    private void start(String name) {
        mSensor.start(name);
        mHandler.postDelayed(mPollTask, POLL_INTERVAL);
    }

    /**
     * Cancels pending poll and sleep callbacks before stopping the recorder, then resets the
     * microphone icon to its first frame.
     */
    private void stop() {
        mHandler.removeCallbacks(mSleepTask);
        mHandler.removeCallbacks(mPollTask);
        mSensor.stop();
        volume.setImageResource(R.mipmap.record_animate_01);
    }

    /**
     * Picks a volume image from the amplitude truncated to an int, in steps of two; values of 12
     * or more, and negative values, fall to the default image.
     */
    private void updateDisplay(double signalEMA) {

        // For example, an amplitude of 7.8 truncates to 7 and shows record_animate_09.
        switch ((int) signalEMA) {
            case 0:
            case 1:
                volume.setImageResource(R.mipmap.record_animate_04);
                break;
            case 2:
            case 3:
                volume.setImageResource(R.mipmap.record_animate_05);

                break;
            case 4:
            case 5:
                volume.setImageResource(R.mipmap.record_animate_09);
                break;
            case 6:
            case 7:
                volume.setImageResource(R.mipmap.record_animate_09);
                break;
            case 8:
            case 9:
                volume.setImageResource(R.mipmap.record_animate_12);
                break;
            case 10:
            case 11:
                volume.setImageResource(R.mipmap.record_animate_12);
                break;
            default:
                volume.setImageResource(R.mipmap.record_animate_10);
                break;
        }
    }

    private Runnable mSleepTask = new Runnable() {
        public void run() {
            stop();
        }
    };
    /**
     * Reschedules itself after every update, so polling continues until stop removes it from the
     * handler.
     */
    private Runnable mPollTask = new Runnable() {
        public void run() {
            double amp = mSensor.getAmplitude();
            updateDisplay(amp);
            mHandler.postDelayed(mPollTask, POLL_INTERVAL);
        }
    };

    /**
     * Declared after the runnables that use it, which is fine because they read it only when they
     * run, after construction.
     */
    private Handler mHandler = new Handler();

    /**
     * Handles press, slide and release on the record button: recording starts on press, sliding
     * above the button cancels it and deletes the file, and releasing sends the recording.
     */
    public class PressToSpeakListen implements View.OnTouchListener {
        private String msgpktno = ToolString.gainUUID();
        private String voiceName=  msgpktno+".amr";
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    try {
                        v.setPressed(true);
                        // Each press records to a new UUID-based file name, so separate recordings
                        // do not overwrite each other.
                        voiceName = ToolString.gainUUID() + ".amr";
                        recordingContainer.setVisibility(View.VISIBLE);
                        recordingHint.setText("手指上滑，取消发送");
                        recordingHint.setBackgroundColor(Color.TRANSPARENT);
                        mHandler.postDelayed(new Runnable() {
                            public void run() {

                            }
                        }, 300);
                        startVoiceT = System.currentTimeMillis();
                        start( getIMCacheFileBaseDir() + "/"+ voiceName);
                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        v.setPressed(false);
                        recordingContainer.setVisibility(View.INVISIBLE);
                        Toast.makeText(getActivity(), "录音失败，请重试！", Toast.LENGTH_SHORT).show();
                        return false;
                    }
                case MotionEvent.ACTION_UP:
                    v.setPressed(false);
                    recordingContainer.setVisibility(View.INVISIBLE);
                    // A negative y means the finger was released above the button; the move
                    // handler has already stopped the recording and deleted the file.
                    if (event.getY() < 0) {
                        return true;
                    } else {
                        recordingContainer.setVisibility(View.GONE);
                            stop();
                            endVoiceT = System.currentTimeMillis();
                            // Whole seconds, truncated: a 900 ms press gives 0 and is discarded,
                            // while 1,500 ms gives 1.
                            int duration = (int) ((endVoiceT -startVoiceT )/1000);
                            // A recording shorter than one second is neither stored nor sent, and
                            // its file stays in the cache directory.
                            if (duration < 1) {

                                recordingContainer.setVisibility(View.GONE);
                                mHandler.postDelayed(new Runnable() {
                                    public void run() {
                                    }
                                }, 500);
                                return false;
                            }
                            String contString= "" ;
                            try {
                                // If the finger slid above the button and came back down, the file
                                // was deleted during the move, so encoding throws, contString
                                // stays empty and the check below drops the message.
                                contString= ChatMsgDataTrans.encodeBase64File(getIMCacheFileBaseDir()+"/"+voiceName);
                                // The limit counts Base64 characters, and encodings of 1,638,400
                                // characters or more are dropped without a message.
                                if(contString.length()>= 1638400 ){
                                    return false;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            if("".equals(contString)) {
                                return false;
                            }
                            ChatMsgEntity entity = new ChatMsgEntity();
                            entity.setChattype(chattype);
                            entity.setName(senderName);
                            entity.setAvatar(senderAvatar);
                            entity.setComMsg(false);
                            entity.setCode(2);
                            entity.setSenderid(senderid);
                            entity.setRecverid(recverid);
                            String time = String.valueOf(System.currentTimeMillis() / 1000L);
                            entity.setMsgtime(time);
                            entity.setMsgduration(duration);
                        // The title carries the file name, which the receiving side uses to name
                        // its cached copy.
                        entity.setMsgtitle(voiceName);
                            entity.setMsgtype(Constance.MSG_CODE_AUDIO);
                            String msgpktno = ToolString.gainUUID();
                            entity.setMsgpktno(msgpktno);
                            // For sent audio the stored msgtext is the Base64 content itself,
                            // whereas recv stores only the file name for received audio.
                            entity.setMsgtext(contString);
                            insertDBdata(entity);
                            mListView.setSelection(mListView.getCount() - 1);
                            if (wsConnOn) {
                                UploadMsgTask task = new UploadMsgTask(wsConn);
                                String data = JSON.toJSONString(entity);
                                task.execute(data);
                            }
                        toastLog("send voice");
                    }
                    return true;
                case MotionEvent.ACTION_MOVE: {
                    // Moving above the button stops recording and deletes the file at once; moving
                    // back below only restores the hint and does not restart recording.
                    if (event.getY() < 0) {
                        recordingHint.setText("松开手指，取消发送");
                        recordingHint.setBackgroundResource(R.drawable.recording_text_hint_bg);
                        stop();
                        File file = new File(getIMCacheFileBaseDir() + "/"+voiceName );
                        if(file.exists()){
                            file.delete();
                        }

                    } else {
                        recordingHint.setText("手指上滑，取消发送");
                        recordingHint.setBackgroundColor(Color.TRANSPARENT);
                    }
                    return true;
                }
                // Other actions, such as a cancel, only hide the overlay and return false.
                default: {
                    recordingContainer.setVisibility(View.INVISIBLE);
                    return false;
                }
            }
        }
    }

    /**
     * Completes a reassembled incoming message: it sets the peer's name and avatar, writes any
     * media into the cache directory, fixes msgtext and inserts the row.
     */
    private void recv(ChatMsgEntity entity, String msgData){
        int msgtype = entity.getMsgtype();
        String msgtitle = entity.getMsgtitle();
        entity.setName(recverName);
        entity.setAvatar(recverAvatar);

        if (msgtype==Constance.MSG_CODE_TEXT || msgtype==Constance.MSG_CODE_AUDIO) {
            if(msgtype==Constance.MSG_CODE_TEXT) {
                // Text messages keep the joined chunk data as their msgtext.
                entity.setMsgtext(msgData);
            }else if(msgtype==Constance.MSG_CODE_AUDIO){

                // For audio the row's msgtext is the file name, and the decoded sound goes into
                // the cache file of that name.
                entity.setMsgtext(msgtitle);
            }

            if (msgtype == Constance.MSG_CODE_AUDIO) {
                // msgtitle comes from the received payload, so the resulting path is checked
                // against the cache directory before anything is written.
                String fpath = getIMCacheFileBaseDir() + "/"+msgtitle;
                try {
                    // Decode errors are swallowed, so the row is inserted even when its file was
                    // not written.
                    if (isInIMCacheDir(fpath)) {
                        ChatMsgDataTrans.decoderBase64File(msgData, fpath);
                    }
                } catch (Exception e) {
                }
            }
        }  else if (msgtype == Constance.MSG_CODE_IMAGE){
            String fpath = getIMCacheFileBaseDir() + "/"+msgtitle;
            try {
                if (isInIMCacheDir(fpath)) {
                    ChatMsgDataTrans.decoderBase64File(msgData, fpath);
                }
            } catch (Exception e) {
            }
            // Image rows store the full cache path in msgtext, unlike audio rows, which store only
            // the file name.
            entity.setMsgtext(fpath);
        }
        // Types other than text, audio and image are inserted with their received fields
        // unchanged.
        insertDBdata(entity);
        mListView.setSelection(mListView.getCount() - 1);

    }

    /**
     * Compares canonical paths, so ".." segments and links are resolved before checking that the
     * target lies below the cache base.
     */
    private static boolean isInIMCacheDir(String path) throws IOException {
        String base = new File(getIMCacheFileBaseDir()).getCanonicalPath();
        String target = new File(path).getCanonicalPath();
        // Appending the separator stops sibling directories from matching: with base /c/yuntu,
        // /c/yuntu/a.amr passes, /c/yuntu2/a.amr fails, and /c/yuntu/../a.amr resolves to /c/a.amr
        // and fails.
        return target.startsWith(base + File.separator);
    }

    /**
     * Returns the IM cache directory path and creates it on each call if it is absent.
     */
    public static String getIMCacheFileBaseDir(){

        String sidrpath = ToolFile.getDiskCacheDir(YuntuApplication.gainContext())+FILE_BASE_DIR;
        File _file = new File(sidrpath);

        if(!_file.exists()){
            // mkdir creates only the last level, so it relies on the disk cache directory already
            // existing.
            _file.mkdir();
        }

        return sidrpath;
    }


    /**
     * Compresses and Base64-encodes the picture, keeps a decoded copy in the cache under the same
     * UUID used as msgpktno, then stores and uploads it like a text message.
     */
    private void sendPicture(String filePath) {

        String msgpktno = ToolString.gainUUID();
        String imagename = msgpktno+".jpg";
        String fpath = getIMCacheFileBaseDir() + "/"+imagename;
        String contString = "";
        try {
            // The cached copy is made from these compressed bytes, not from the original file.
            Bitmap bitmap = ToolPicture.compressBitmap(filePath, 480);
            contString = Base64.encodeToString(ToolPicture.toBtyeArray(bitmap),
                    Base64.DEFAULT);

            // Pictures whose Base64 text reaches 1,638,400 characters are dropped; the count
            // includes the line breaks that Base64.DEFAULT inserts.
            if(contString.length() >= 1638400 ){
                return;
            }

            // This runs after the size check, so a failure while writing the cached copy still
            // leaves contString set, and the message is stored and sent without its file.
            ChatMsgDataTrans.decoderBase64File(contString, fpath);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (contString != "") {
            ChatMsgEntity entity = new ChatMsgEntity();
            entity.setChattype(chattype);
            entity.setName(senderName);
            entity.setAvatar(senderAvatar);
            entity.setComMsg(false);
            entity.setCode(2);
            entity.setSenderid(senderid);
            entity.setRecverid(recverid);
            String time = String.valueOf(System.currentTimeMillis() / 1000L);
            entity.setMsgtime(time);
            // The title carries the UUID-based image name, which recv on the other side uses to
            // name its cached file.
            entity.setMsgtitle(imagename);
            entity.setMsgtype(Constance.MSG_CODE_IMAGE);
            entity.setMsgtext(contString);
            entity.setMsgpktno(msgpktno);

            insertDBdata(entity);

            mEditTextContent.setText("");

            mListView.setSelection(mListView.getCount() - 1);

            if (wsConnOn) {
                UploadMsgTask task = new UploadMsgTask(wsConn);
                String data = JSON.toJSONString(entity);
                task.execute(data);
            }
            toastLog("send picture");
        }
    }

    /**
     * Handles results only when the result code is RESULT_OK; cancelled pickers and camera
     * sessions send nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        List<String> files;

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case Constance.REQUEST_SEND_LOCAL_IMAGE :
                    if (data != null) {
                        // Each chosen picture is sent as a separate message, in the order the
                        // picker returned them.
                        files =
                                data.getStringArrayListExtra("multi_choose_photo_urls");
                        int size=files.size();
                        for( int i=0; i<size; i++) {
                            sendPicture(files.get(i));
                        }
                    }
                    break;
                case Constance.REQUEST_SEND_LOCAL_CAMERA:
                    // A null cameraFile, for example after the fragment was recreated, or a
                    // missing file means nothing is sent.
                    if(cameraFile!= null && cameraFile.exists()){
                        try {
                            // An empty capture file is deleted and skipped, and an error while
                            // reading its size also skips sending.
                            if(  ToolPicture.getFileSizes(cameraFile)<=0 ){
                                cameraFile.delete();
                                break;
                            }
                        }catch (Exception e){
                            break;
                        }
                        ToolLog.e("cameraFile.getAbsolutePath()------>>>>", cameraFile.getAbsolutePath());
                        sendPicture(cameraFile.getAbsolutePath());
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Maps a chats row to an entity and skips any column the cursor lacks; the direction, name and
     * avatar depend on the static fields set in onCreateView.
     */
    public  static ChatMsgEntity cursorToEntity(Cursor cursor){
        int index;
        ChatMsgEntity entity = new ChatMsgEntity();
        index = cursor.getColumnIndex("chattype");
        if(index!= -1 )
            entity.setChattype(cursor.getInt(index));
        index = cursor.getColumnIndex("msgduration");
        if(index!= -1 )
            entity.setMsgduration(cursor.getInt(index));
        index =  cursor.getColumnIndex("msgpktno");
        if(index!= -1 )
            entity.setMsgpktno(cursor.getString(index));
        index =  cursor.getColumnIndex("msgtext");
        if(index!= -1 )
            entity.setMsgtext(cursor.getString(index));
        index =  cursor.getColumnIndex("msgtime");
        if(index!= -1 )
            entity.setMsgtime(cursor.getString(index));
        index =  cursor.getColumnIndex("msgtype");
        if(index!= -1 )
            entity.setMsgtype(cursor.getInt(index));
        index = cursor.getColumnIndex("recverid");
        if(index!= -1 )
            entity.setRecverid(cursor.getInt(index));
        index =  cursor.getColumnIndex("url");
        if(index!= -1 )
            entity.setUrl(cursor.getString(index));
        index =  cursor.getColumnIndex("senderid");
        if(index!= -1 )
            entity.setSenderid(cursor.getInt(index));
        index =  cursor.getColumnIndex("msgtitle");
        if(index!= -1 )
            entity.setMsgtitle(cursor.getString(index));

        // A row whose senderid is the current user's is shown as outgoing with the user's name and
        // avatar; every other row is shown as incoming with the peer's.
        if(entity.getSenderid()==senderid){
            entity.setComMsg(false);
            entity.setName(senderName);
            entity.setAvatar(senderAvatar);
        }else{
            entity.setComMsg(true);
            entity.setName(recverName);
            entity.setAvatar(recverAvatar);
        }

        return  entity;
    }
}
