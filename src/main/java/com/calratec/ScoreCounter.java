/*
 * A mutable int starting at zero: increment adds one, and setValue overwrites it.
 */
package com.calratec;

/**
 * Counts the walls passed; GamePanel keeps one for the score and one for the high score.
 */
public class ScoreCounter {
	private int value;

	public void increment() {
		value++;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}
}
