package com.norvadex.temperature.javaBean;

import java.util.UUID;

/**
 * A baby as kept in the database. which is the key its Temperature records are filed under: every
 * new baby gets its own, and a baby loaded from the database gets its stored one back.
 */
public class Baby {

	int id;
	String name;
	String image = "";
	String gender;
	String data;
	boolean iscurrent;
	String which = UUID.randomUUID().toString();

	public Baby() {

	}

	public Baby(String name, String image, String gender, String data) {
		this.name = name;
		this.image = image;
		this.gender = gender;
		this.data = data;
	}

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

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getGender() {
		return gender;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public boolean isIscurrent() {
		return iscurrent;
	}

	public void setIscurrent(boolean iscurrent) {
		this.iscurrent = iscurrent;
	}

	public String getWhich() {
		return which;
	}
}
