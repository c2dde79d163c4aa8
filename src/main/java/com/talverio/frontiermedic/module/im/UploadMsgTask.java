package com.talverio.frontiermedic.module.im;

import android.os.AsyncTask;

import com.alibaba.fastjson.JSON;
import com.talverio.frontiermedic.Constance;
import com.talverio.frontiermedic.tools.ToolLog;

import de.tavendo.autobahn.WebSocketConnection;

public class UploadMsgTask extends AsyncTask<String, Void, String> {

	private WebSocketConnection wsConn;

	public UploadMsgTask(WebSocketConnection wsConn) {
		this.wsConn = wsConn;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected String doInBackground(String... data) {
		ChatMsgEntity chatMsgEntity = JSON.parseObject(data[0], ChatMsgEntity.class);

		String msgtext = chatMsgEntity.getMsgtext();

		int contentlen = msgtext.length();
		// split the text into packets of at most 80K characters
		int packetSize = Constance.IM_PACKAGE_SIZE;
		int pkgCount = (contentlen - 1) / packetSize + 1;
		ToolLog.e("start--->", Integer.toString(contentlen));
		for (int i = 0; i < pkgCount; i++) {
			int start = i * packetSize;
			int end = (i + 1) * packetSize;
			if (end > contentlen) {
				end = contentlen;
			}
			ToolLog.d("start--->", Integer.toString(start));
			ToolLog.d("end--->", Integer.toString(end));
			String text = msgtext.substring(start, end);

			chatMsgEntity.setMsgtext(text);
			chatMsgEntity.setMsgpktidx(i);
			chatMsgEntity.setMsgpktcount(pkgCount);
			String msg = ChatMsgDataTrans.sendJsonTextMsg(chatMsgEntity);

			wsConn.sendTextMessage(msg);

		}

		return "ok";
	}

	@Override
	protected void onPostExecute(String result) {
	}

}
