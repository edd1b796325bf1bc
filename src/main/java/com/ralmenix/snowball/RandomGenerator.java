package com.ralmenix.snowball;

import java.util.Random;

/**
 * This class provides a very simple static wrapper around the java.util Random class.
 * 
 */
public class RandomGenerator {
    
	private static final long UNSET_SEED = -1L;
    
    /** Shared random number generator, seeded with the current time.
     */
	public static Random random= new Random(System.currentTimeMillis());
	
	/** Private constructor means nobody else but us can instantiate this
	 */
    private RandomGenerator() {
    }
    
    /**
     * Obtain the next integer from the random number generator.  The value is
     * not constrained at all.
     */
    public static int nextInt() {
        return random.nextInt();
    }

    /**
     * Obtain the next long from the random number generator.
     */
    public static long nextLong() {
        return random.nextLong();
    }
    
    /**
     * Retrieve a random integer between 1 and the specified range.
     */
    public static int nextIntInRange(int range) {
    	//Ensure that range is a reasonable amount
    	if (range < 1) {
    		return 1;
    	}
    	// The remainder can be negative, hence abs, e.g. -7 % 5 = -2 gives 2 and returns 3.
    	// Results span 1..range. A range below 1 always yields 1.
    	int x = Math.abs(RandomGenerator.nextInt() % range);
    	return x+1;
    }

    /**
     * Retrieve a random integer in the range -limit to +limit inclusive.
     */
    public static int nextSymmetric(int limit) {
    	// There are 2*limit+1 possible remainders, e.g. limit 2 gives 0..4, shifted to -2..2.
    	int x = Math.abs(RandomGenerator.nextInt() % (2*limit + 1));
    	return x-limit;
    }

}
