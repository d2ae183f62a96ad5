/*
 * Plain value holder for one message, passed between the SMS backends, the broadcast receivers and
 * native callbacks. Fields are set through the full constructor or the setters, with no
 * validation. The address array is stored and returned as the same reference, so a caller's later
 * changes show up in the object.
 */
package com.talridex.message;

import com.talridex.util.EngineFeature;

public final class MessageContent implements EngineFeature{
  private String body;
  private String subject;
  /**
   * Receivers and provider readers fill this with one address; sending iterates every entry.
   */
  private String[] destAddr;
  private long date;
  private boolean doesRead;
  private String msgId;
  private int msgType;

  public MessageContent() {
    super();
    // Type 0 is also the only value the SMS readers set.
    msgType = 0;
  }

  public MessageContent(String msgId, int msgType, String subject, String body, String[] destAddr, long date, boolean doesRead) {
    super();
    this.msgId = msgId;
    this.msgType = msgType;
    this.subject = subject;
    this.body = body;
    this.destAddr = destAddr;
    this.date = date;
    this.doesRead = doesRead;
  }


  public String getBody() {
    return body;
  }
  public long getDate() {
    return date;
  }
  public String[] getDestAddr() {
    return destAddr;
  }
  public boolean getDoesRead() {
    return doesRead;
  }
  public String getMsgId() {
    return msgId;
  }
  public int getMsgType() {
    return msgType;
  }
  public String getSubject() {
    return subject;
  }
  public void setBody(String body) {
    this.body = body;
  }
  public void setDate(long date) {
    this.date = date;
  }
  public void setDestAddr(String[] destAddr) {
    this.destAddr = destAddr;
  }
  public void setDoesRead(boolean doesRead) {
    this.doesRead = doesRead;
  }
  public void setMsgId(String msgId) {
    this.msgId = msgId;
  }
  public void setMsgType(int msgType) {
    this.msgType = msgType;
  }
  public void setSubject(String subject) {
    this.subject = subject;
  }


}
