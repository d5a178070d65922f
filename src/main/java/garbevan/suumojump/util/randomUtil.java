package garbevan.suumojump.util;

import java.util.Random;

/**
 * Seedable source of uniform doubles for the floor creator.
 */
public class randomUtil {

	private Random rnd = new Random();

	public randomUtil() {
	}

	/**
	 * Restarts the sequence from the given seed.
	 */
	public void initBySeed(long seed) {
		rnd.setSeed(seed);
	}

	/**
	 * Returns a double in [0,1).
	 */
	public double generateRandDouble() {
		return rnd.nextDouble();
	}
}
