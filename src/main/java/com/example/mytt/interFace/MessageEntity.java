/*
 * Carries one outgoing message: content, id and target mac are fixed at construction, while type
 * and token can be set afterwards.
 */
package com.example.mytt.interFace;

/**
 * 发往设备的一条消息：内容（十六进制指令）、目标设备mac
 */
public class MessageEntity {
    /**
     * Declared as Object even though the constructor only ever stores a String here.
     */
    private Object msgContent;
    private String msgId;
    private String toMacAdress;
    private int msgType;
    private String authtoken;

    public MessageEntity(String content, String msgId, String toMac) {
        this.msgContent = content;
        this.msgId = msgId;
        this.toMacAdress = toMac;
    }

    public Object getMsgContent() {
        return msgContent;
    }

    public String getToMacAdress() {
        return toMacAdress;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public void setAuthtoken(String authtoken) {
        this.authtoken = authtoken;
    }
}
