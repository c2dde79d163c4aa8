/*
 * Holds one chat message for the IM screens: JSON transfer fields, packet splitting fields, and
 * display-only fields (name, url, avatar, message id). It orders messages by their msgtime. A
 * boolean marks whether a message was received or sent, and two getter/setter pairs read and write
 * that same flag.
 */
package com.talverio.frontiermedic.module.im;

public class ChatMsgEntity implements Comparable<ChatMsgEntity> {

    private static final String TAG = ChatMsgEntity.class.getSimpleName();

    private int msgid;
    private String name;
    private String msgtime;
    private String msgtitle;
    private int msgtype;
    private int msgduration;
    /**
     * When true, the message was received and the adapter picks the left layouts; when false, it
     * was sent and gets the right layouts. It defaults to true, so an entity shows as received
     * unless a setter clears this.
     */
    private boolean isComMeg = true;
    private String msgtext;
    private String msgpktno;
    private int msgpktidx;
    private int msgpktcount;
    private int senderid;
    private int recverid;
    private int code;
    private int chattype;
    private String url;
    private String avatar;

    public int getMsgid() {
        return msgid;
    }

    public void setMsgid(int msgid) {
        this.msgid = msgid;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public static String getTAG() {
        return TAG;
    }

    /**
     * Reads the same flag as getComMeg; both names are kept in use.
     */
    public boolean isComMeg() {
        return isComMeg;
    }

    /**
     * Writes the same field as setComMsg.
     */
    public void setIsComMeg(boolean isComMeg) {
        this.isComMeg = isComMeg;
    }

    public void setMsgtype(int msgtype) {
        this.msgtype = msgtype;
    }

    public int getMsgtype() {
        return this.msgtype;
    }

    public String getMsgtime() {
        return msgtime;
    }

    public void setMsgtime(String msgtime) {
        this.msgtime = msgtime;
    }

    public String getMsgtitle() {
        return msgtitle;
    }

    public void setMsgtitle(String msgtitle) {
        this.msgtitle = msgtitle;
    }

    public int getMsgduration() {
        return msgduration;
    }

    public void setMsgduration(int msgduration) {
        this.msgduration = msgduration;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMsgtext() {
        return msgtext;
    }

    public void setMsgtext(String msgtext) {
        this.msgtext = msgtext;
    }

    public String getMsgpktno() {
        return msgpktno;
    }

    public void setMsgpktno(String msgpktno) {
        this.msgpktno = msgpktno;
    }

    public int getMsgpktidx() {
        return msgpktidx;
    }

    public void setMsgpktidx(int msgpktidx) {
        this.msgpktidx = msgpktidx;
    }

    public int getMsgpktcount() {
        return msgpktcount;
    }

    public void setMsgpktcount(int msgpktcount) {
        this.msgpktcount = msgpktcount;
    }

    public int getRecverid() {
        return recverid;
    }

    public void setRecverid(int recverid) {
        this.recverid = recverid;
    }

    public int getSenderid() {
        return senderid;
    }

    public void setSenderid(int senderid) {
        this.senderid = senderid;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getChattype() {
        return chattype;
    }

    public void setChattype(int chattype) {
        this.chattype = chattype;
    }

    /**
     * Returns the same value as isComMeg.
     */
    public boolean getComMeg() {
        return isComMeg;
    }

    /**
     * Writes the same field as setIsComMeg.
     */
    public void setComMsg(boolean isComMsg) {
        this.isComMeg = isComMsg;
    }

    /**
     * Sorts in ascending time order. For example, this.msgtime "100" against another's "200" gives
     * time 200 greater than time1 100, so the result is -1 and this message sorts first. Equal
     * times return 0.
     */
    @Override
    public int compareTo(ChatMsgEntity another) {
        // Both times must be decimal strings that fit in an int, or parseInt throws
        // NumberFormatException.
        int time = Integer.parseInt(another.getMsgtime());
        int time1 = Integer.parseInt(this.msgtime);
        int result = 0;
        if (time1 != time) {
            if (time > time1) result = -1;
            else result = 1;
        }
        return result;
    }
}
