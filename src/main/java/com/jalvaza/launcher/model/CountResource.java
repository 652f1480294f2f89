/*
 * A plain holder of nine int counters, with public fields and a getter and setter for each.
 */
package com.jalvaza.launcher.model;

public class CountResource {

	/**
	 * The fields are public, so callers can read and write them directly without the accessors.
	 */
	public int headline;
	public int fieldid;
	public int internation;
	public int society;
	public int sports;
	public int economics;
	public int play;
	public int technology;
	public int military;

	public int getHeadline() {
		return headline;
	}

	public void setHeadline(int headline) {
		this.headline = headline;
	}

	public int getFieldid() {
		return fieldid;
	}

	public void setFieldid(int fieldid) {
		this.fieldid = fieldid;
	}

	public int getInternation() {
		return internation;
	}

	public void setInternation(int internation) {
		this.internation = internation;
	}

	public int getSociety() {
		return society;
	}

	public void setSociety(int society) {
		this.society = society;
	}

	public int getSports() {
		return sports;
	}

	public void setSports(int sports) {
		this.sports = sports;
	}

	public int getPlay() {
		return play;
	}

	public void setPlay(int play) {
		this.play = play;
	}

	public int getEconomics() {
		return economics;
	}

	public void setEconomics(int economics) {
		this.economics = economics;
	}

	public int getTechnology() {
		return technology;
	}

	public void setTechnology(int technology) {
		this.technology = technology;
	}

	public int getMilitary() {
		return military;
	}

	public void setMilitary(int military) {
		this.military = military;
	}

}
