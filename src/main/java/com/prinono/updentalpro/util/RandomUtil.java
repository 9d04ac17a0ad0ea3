/*
 * Returns a random four-digit string: nextInt(9000) gives 0 to 8999, plus 1000.
 */
package com.prinono.updentalpro.util;

import java.util.Random;

public class RandomUtil {

    public static String getRandomFour() {
        Random random = new Random();
        return String.valueOf(random.nextInt(9000) + 1000);
    }

}
