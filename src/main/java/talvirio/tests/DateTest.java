/*
 * Splits a count of seconds into hours, minutes and seconds by subtracting the whole larger units
 * already counted.
 */
package talvirio.tests;

import java.util.concurrent.TimeUnit;

public class DateTest {

    public static void main(String[] args) {
        // For 1 second: toHours gives 0. Minutes are toMinutes(1)=0 minus 0, giving 0. Seconds are
        // toSeconds(1)=1 minus 0, giving "0 hours, 0 min, 1 sec".
        String date = String.format("%d hours, %d min, %d sec", 
                TimeUnit.SECONDS.toHours(1),
                TimeUnit.SECONDS.toMinutes(1) - 
                TimeUnit.HOURS.toMinutes(TimeUnit.SECONDS.toHours(1)),
                TimeUnit.SECONDS.toSeconds(1) - 
                TimeUnit.MINUTES.toSeconds(TimeUnit.SECONDS.toMinutes(1)));

        System.out.println(date);
    }
}
