/*
 * Mutable holder for one call-log entry, which CallRecord.getRecord fills through the setters; the
 * five-argument constructor sets the same fields at once, and no value is checked.
 */
package com.talridex.phone;

public final class CallRecordItem {
    /**
     * Filled from Calls.DURATION, the call's length in seconds.
     */
    private long duringTime; // 通话时间
    /**
     * Start time in epoch milliseconds, taken from Calls.DATE.
     */
    private long startTime;
    private int id; 
    private String number; // 电话号码
    /**
     * Holds the provider's Calls.TYPE value when set by getRecord.
     */
    private int recordType; // 通话记录的类型：已接、已拨、未接
    public CallRecordItem(){
        
    }
    public CallRecordItem(long duringTime, long startTime, int id, String number, int recordType){
        this.duringTime = duringTime;
        this.startTime = startTime;
        this.id = id;
        this.number = number;
        this.recordType = recordType;
    }
    public long getDuringTime() {
        return duringTime;
    }
    public int getId() {
        return id;
    }
    public String getNumber() {
        return number;
    }
    public int getRecordType() {
        return recordType;
    }
    public long getStartTime() {
        return startTime;
    }
    public void setDuringTime(long duringTime) {
        this.duringTime = duringTime;
    }
    public void setId(int id) {
        this.id = id;
    }
    public void setNumber(String number) {
        this.number = number;
    }
    public void setRecordType(int recordType) {
        this.recordType = recordType;
    }
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }
    
}
