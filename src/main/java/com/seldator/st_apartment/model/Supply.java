/*
 * Holds one service item the user may pick. toString shows its name in rows, and setState marks it
 * chosen (1) or not (0).
 */
package com.seldator.st_apartment.model;

/**
 * 服务项目. state 1 is chosen by the user, 0 not chosen.
 */
public class Supply {
	private int id;
	private String name;
	private int state;

	public int getId() {
		return id;
	}

	/** The name, as the supply rows show it. */
	@Override
	public String toString() {
		return name;
	}

	public void setState(int state) {
		this.state = state;
	}
}
