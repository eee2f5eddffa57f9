/*
 * Holds one station record as three plain strings; QueryActivity.show() prints the name and then
 * the info for each station.
 */
package com.talvelor.model;

/**
 * One row of the czinfo table: a station's id, name and info (address, telephone).
 */
public class Chezhan {
	private String id;
	private String name;
	private String info;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getInfo() {
		return info;
	}
	public void setInfo(String info) {
		this.info = info;
	}
}
