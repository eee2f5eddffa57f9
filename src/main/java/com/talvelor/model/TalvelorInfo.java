/*
 * Carries one route row as strings: two station names and five info columns. The setters for info3
 * to info7 store "" in place of null, empty text or any text containing "null", so their getters
 * return non-null values once the setter has run. The two station fields keep whatever they are
 * given.
 */
package com.talvelor.model;

public class TalvelorInfo {
	private String fachezhan;
	private String zhongdianzhan;
	private String info3;
	private String info4;
	private String info5;
	private String info6;
	private String info7;

	public String getFachezhan() {
		return fachezhan;
	}
	public void setFachezhan(String fachezhan) {
		this.fachezhan = fachezhan;
	}
	public String getZhongdianzhan() {
		return zhongdianzhan;
	}
	public void setZhongdianzhan(String zhongdianzhan) {
		this.zhongdianzhan = zhongdianzhan;
	}
	public String getInfo3() {
		return info3;
	}
	public void setInfo3(String info3) {
		// A null cursor column passed through String.valueOf arrives as "null" and is stored here
		// as "".
		if(info3==null||"".equals(info3)||info3.contains("null"))
			info3="";
		this.info3 = info3;
	}
	public String getInfo4() {
		return info4;
	}
	public void setInfo4(String info4) {
		if(info4==null||"".equals(info4)||info4.contains("null"))
			info4="";
		this.info4 = info4;
	}
	public String getInfo5() {
		return info5;
	}
	public void setInfo5(String info5) {
		if(info5==null||"".equals(info5)||info5.contains("null"))
			info5="";
		this.info5 = info5;
	}
	public String getInfo6() {
		return info6;
	}
	public void setInfo6(String info6) {
		if(info6==null||"".equals(info6)||info6.contains("null"))
			info6="";
		this.info6 = info6;
	}
	public String getInfo7() {
		return info7;
	}
	public void setInfo7(String info7) {
		if(info7==null||"".equals(info7)||info7.contains("null"))
			info7="";
		this.info7 = info7;
	}
}
