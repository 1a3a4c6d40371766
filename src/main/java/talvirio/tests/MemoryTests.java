/*
 * Reads the JVM heap figures from Runtime and prints free, maximum and total byte counts.
 */
package talvirio.tests;

public class MemoryTests {

    public static void main(String[] args) {
        Runtime rt = Runtime.getRuntime();

        long a = rt.freeMemory();
        long b = rt.maxMemory();
        long c = rt.totalMemory();

        System.out.println("Bajtów wolnych: " + a);
        System.out.println("Bajtów maksymalnie: " + b);
        // totalMemory is the whole heap the JVM currently holds, and it includes the free bytes
        // counted above.
        System.out.println("Bajtów zajętych: " + c);
    }
}
