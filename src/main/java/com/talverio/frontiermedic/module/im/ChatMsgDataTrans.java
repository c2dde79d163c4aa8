/*
 * Converts chat messages between ChatMsgEntity and a JSON string, and converts whole files to and
 * from Android Base64 text. Receiving and sending use the same key names, and each reads or writes
 * the audio duration only when the message type equals Constance.MSG_CODE_AUDIO. The file helpers
 * read or write the complete content in a single call.
 */
package com.talverio.frontiermedic.module.im;

import android.util.Base64;

import com.talverio.frontiermedic.Constance;
import com.talverio.frontiermedic.tools.ToolLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatMsgDataTrans {

    /**
     * Every key except msgduration is required, because getInt and getString throw JSONException
     * when a key is absent. A caller must therefore catch that exception for incomplete packets.
     */
    public static ChatMsgEntity recvJsonTextMsg(String data) throws JSONException {
        ChatMsgEntity entity = new ChatMsgEntity();
        ToolLog.d("ChatMsgDataTrans", "activity recv data " + data);
        JSONObject jsonobj = new JSONObject(data);
        entity.setChattype(jsonobj.getInt("chattype"));
        entity.setCode(jsonobj.getInt("code"));
        entity.setSenderid(jsonobj.getInt("senderid"));
        entity.setRecverid(jsonobj.getInt("recverid"));
        entity.setMsgtype(jsonobj.getInt("msgtype"));
        entity.setMsgtime(jsonobj.getString("msgtime"));
        entity.setMsgtitle(jsonobj.getString("msgtitle"));
        entity.setMsgtext(jsonobj.getString("msgtext"));
        entity.setMsgpktcount(jsonobj.getInt("msgpktcount"));
        entity.setMsgpktidx(jsonobj.getInt("msgpktidx"));
        entity.setMsgpktno(jsonobj.getString("msgpktno"));
        // For a non-audio message, msgduration is never read, so the entity keeps its default of
        // 0.
        if (jsonobj.getInt("msgtype") == Constance.MSG_CODE_AUDIO) {
            entity.setMsgduration(jsonobj.getInt("msgduration"));
        }

        return entity;
    }

    /**
     * Any JSONException is printed and swallowed, so the returned string can lack keys that follow
     * the failing put. A null string field is left out of the JSON, and recvJsonTextMsg would then
     * reject that text.
     */
    public static String sendJsonTextMsg(ChatMsgEntity entity) {
        JSONObject data = new JSONObject();
        try {
            data.put("chattype", entity.getChattype());
            data.put("code", entity.getCode());
            data.put("senderid", entity.getSenderid());
            data.put("recverid", entity.getRecverid());
            data.put("msgtype", entity.getMsgtype());
            data.put("msgtime", entity.getMsgtime());
            data.put("msgtitle", entity.getMsgtitle());
            data.put("msgtext", entity.getMsgtext());
            data.put("msgpktcount", entity.getMsgpktcount());
            data.put("msgpktidx", entity.getMsgpktidx());
            data.put("msgpktno", entity.getMsgpktno());
            if (entity.getMsgtype() == Constance.MSG_CODE_AUDIO)
                data.put("msgduration", entity.getMsgduration());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return String.valueOf(data);
    }

    /**
     * The buffer is sized from file.length() cast to int and filled by a single read call.
     * Base64.DEFAULT wraps the output into lines.
     */
    public static String encodeBase64File(String path) throws Exception {
        File file = new File(path);
        FileInputStream inputFile = new FileInputStream(file);
        byte[] buffer = new byte[(int) file.length()];
        try {
            inputFile.read(buffer);
        } finally {
            inputFile.close();
        }
        return Base64.encodeToString(buffer, Base64.DEFAULT);
    }

    /**
     * Any existing file at savePath is overwritten. The stream is closed in the finally block even
     * when the write throws.
     */
    public static void decoderBase64File(String base64Code, String savePath)
            throws Exception {
        byte[] buffer = Base64.decode(base64Code, Base64.DEFAULT);
        FileOutputStream out = new FileOutputStream(savePath);
        try {
            out.write(buffer);
        } finally {
            out.close();
        }
    }
}
