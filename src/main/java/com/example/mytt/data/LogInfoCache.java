/*
 * Holds one log entry: a name, a state and a time, all as strings. The id stays -1 until setId is
 * called, which LogInfoDao's row mapper does with the stored LogID.
 */
package com.example.mytt.data;

public class LogInfoCache {
	private int id = -1 ;
	private String LogName="";
	private String LogState ="" ;
	private String LogTime="";
	/**
	 * Leaves id at -1; use this form for entries not yet stored.
	 */
	public LogInfoCache(String logName, String logState, String logTime) {
		super();
		LogName = logName;
		LogState = logState;
		LogTime = logTime;
	}
	public LogInfoCache(){}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getLogName() {
		return LogName;
	}
	public void setLogName(String logName) {
		LogName = logName;
	}
	public String getLogState() {
		return LogState;
	}
	public void setLogState(String logState) {
		LogState = logState;
	}
	public String getLogTime() {
		return LogTime;
	}
	public void setLogTime(String logTime) {
		LogTime = logTime;
	}
	
	
}
