/*
 * Holds the fields of one sauce option, read and written through plain accessors. It implements
 * Serializable, so it can be put into Intent extras, and the selected flag holds the user's
 * choice.
 */
package cn.bralenor.pizza.entity;

import android.common.Guid;

import java.io.Serializable;

public class Sauce implements Serializable {

	/**
	 * Fixed at 1 so instances written earlier still read back; change it only when the fields
	 * change incompatibly.
	 */
	private static final long serialVersionUID = 1L;

	private Guid id;
	private boolean addible;
	private double addPrice;
	private String imageUrl;
	private String name;
	private int ranking;
	private boolean selected;

	public Guid getId() {
		return id;
	}

	public void setId(Guid id) {
		this.id = id;
	}

	public void setAddible(boolean addible) {
		this.addible = addible;
	}

	public double getAddPrice() {
		return addPrice;
	}

	public void setAddPrice(double addPrice) {
		this.addPrice = addPrice;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setRanking(int ranking) {
		this.ranking = ranking;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
