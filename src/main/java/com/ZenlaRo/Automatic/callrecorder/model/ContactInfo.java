/*
 * A plain Serializable holder for the columns of one recording, with a getter and setter per field
 * and no checks of its own. name and date default to empty strings, every other reference field to
 * null and the numbers to zero.
 */
package com.ZenlaRo.Automatic.callrecorder.model;

import java.io.Serializable;

/**
 * One recorded call: a row of call_table, handed between the lists and the player in a Bundle.
 */
public class ContactInfo implements Serializable {
    private int id;
    // Callers test the name and the date with equals(""), so both start empty.
    private String name = "";
    private String phone_number;
    private int importtent;
    private String date = "";
    /**
     * Full path of the audio file; tests open it with new File(getRecordPath()) and check that it
     * exists.
     */
    private String recordPath;
    private int phoneState;
    private int exclude;
    /**
     * File name inside the save folder, joined to PreferencesUtils.getSavePath to find the file.
     */
    private String fileName;
    private int fileSize;
    /**
     * Direction of the call: the tests read 0 as incoming, with an "_in" file name, and 1 as
     * outgoing.
     */
    private int callType;
    /**
     * Clock time as text, kept apart from timeInMilis, which holds the moment as a millisecond
     * count.
     */
    private String time;
    private long timeInMilis;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone_number() {
        return phone_number;
    }

    public void setPhoneNumber(String phone_number) {
        this.phone_number = phone_number;
    }

    public int getImporttent() {
        return importtent;
    }

    public void setImporttent(int importtent) {
        this.importtent = importtent;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getRecordPath() {
        return recordPath;
    }

    public void setRecordPath(String recordPath) {
        this.recordPath = recordPath;
    }

    public int getPhoneState() {
        return phoneState;
    }

    public void setPhoneState(int phoneState) {
        this.phoneState = phoneState;
    }

    public int getExclude() {
        return exclude;
    }

    public void setExclude(int exclude) {
        this.exclude = exclude;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getFileSize() {
        return fileSize;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public int getCallType() {
        return callType;
    }

    public void setCallType(int callType) {
        this.callType = callType;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public long getTimeInMilis() {
        return timeInMilis;
    }

    public void setTimeInMilis(long timeInMilis) {
        this.timeInMilis = timeInMilis;
    }
}
