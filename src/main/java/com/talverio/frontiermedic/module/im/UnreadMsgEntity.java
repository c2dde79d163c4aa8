package com.talverio.frontiermedic.module.im;

import android.content.Context;

import com.talverio.frontiermedic.Constance;
import com.talverio.frontiermedic.network.YuntuClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONObject;

public class UnreadMsgEntity {

	public Msg msg = new Msg();
	public Sender sender = new Sender();

	public void parserData(JSONObject jsonObj) throws Exception {
		if (jsonObj != null) {
			JSONObject msgJsonObj = jsonObj.getJSONObject("msg");
			this.msg.content = msgJsonObj.getString("content");
			this.msg.url = msgJsonObj.getString("url");
			this.msg.msgtype = msgJsonObj.getInt("msgtype");
			this.msg.createtime = msgJsonObj.getString("createtime");
			this.msg.readed = msgJsonObj.getInt("readed");
			this.msg.msgno = msgJsonObj.getString("msgno");

			JSONObject senderJsonObj = jsonObj.getJSONObject("sender");
			this.sender.userid = senderJsonObj.getInt("userid");
			this.sender.name = senderJsonObj.getString("name");
			this.sender.avatar = senderJsonObj.getString("avatar");

		}
	}

	public void downloadImageAudio(Context context, AsyncHttpResponseHandler asyncHttpResponseHandler) {
		// only image and audio messages carry a downloadable file
		if (msg.msgtype == Constance.MSG_CODE_AUDIO || msg.msgtype == Constance.MSG_CODE_IMAGE) {
			YuntuClient.getQiniuFile(context, msg.url, asyncHttpResponseHandler);
		}
	}

	public ChatMsgEntity unreadmsg2ChatMsgEntity(int senderid, int recverid) {
		ChatMsgEntity chatMsgEntity = new ChatMsgEntity();
		if (this.sender.getUserid() == senderid) {
			chatMsgEntity.setComMsg(false);
			chatMsgEntity.setSenderid(senderid);
			chatMsgEntity.setRecverid(recverid);
		} else {
			chatMsgEntity.setRecverid(senderid);
			chatMsgEntity.setSenderid(recverid);
			chatMsgEntity.setComMsg(true);
		}

		chatMsgEntity.setAvatar(this.sender.getAvatar());
		chatMsgEntity.setMsgtext(this.msg.getContent());
		chatMsgEntity.setChattype(2);
		chatMsgEntity.setCode(2);
		chatMsgEntity.setMsgduration(0);
		chatMsgEntity.setMsgpktno(this.msg.getMsgno());
		chatMsgEntity.setMsgtime(this.msg.getCreatetime());
		chatMsgEntity.setMsgtitle(this.msg.getUrl());
		chatMsgEntity.setMsgtype(this.msg.getMsgtype());
		chatMsgEntity.setName(this.sender.getName());
		chatMsgEntity.setUrl(this.msg.getUrl());

		return chatMsgEntity;
	}

	public Msg getMsg() {
		return msg;
	}

	public void setMsg(Msg msg) {
		this.msg = msg;
	}

	public Sender getSender() {
		return sender;
	}

	public void setSender(Sender sender) {
		this.sender = sender;
	}

	public class Msg {

		private String url;
		private String content;
		private String createtime;
		private int msgtype;
		private int readed;
		private String msgno;

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public String getMsgno() {
			return msgno;
		}

		public void setMsgno(String msgno) {
			this.msgno = msgno;
		}

		public int getMsgtype() {
			return msgtype;
		}

		public void setMsgtype(int msgtype) {
			this.msgtype = msgtype;
		}

		public String getCreatetime() {
			return createtime;
		}

		public void setCreatetime(String createtime) {
			this.createtime = createtime;
		}

		public int getReaded() {
			return readed;
		}

		public void setReaded(int readed) {
			this.readed = readed;
		}

	}

	public class Sender {
		private int userid;
		private String name;
		private String avatar;

		public int getUserid() {
			return userid;
		}

		public void setUserid(int userid) {
			this.userid = userid;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getAvatar() {
			return avatar;
		}

		public void setAvatar(String avatar) {
			this.avatar = avatar;
		}

	}

}
