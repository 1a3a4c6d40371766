package talvirio.tests;

import java.util.LinkedList;
import java.util.List;

public class SplitStringTest {

    private static final int _1MB = 1024 * 1024;

    private static String returnVal;

    public static void main(String[] args) {

        StringBuilder sb = new StringBuilder();
        // Builds 5 * 1,048,576 = 5,242,880 characters.
        for (int index = 0;index  < _1MB * 5;index++){    
            sb.append("a");
        }
        returnVal = sb.toString();

        int currentPosition = 0;
        List<String> splitParameter = new LinkedList<String>();

        // Strings shorter than 1 MB are added whole, as one element.
        if (returnVal.length() >= _1MB) {

            // The start index is evaluated before currentPosition is increased, so each pass takes
            // the next 1 MB. With 5 MB of input this gives five chunks, and the add after the loop
            // then adds an empty string.
            while (returnVal.substring(currentPosition).length() >= _1MB) {
                splitParameter.add(returnVal.substring(currentPosition, currentPosition += _1MB));
            }
            splitParameter.add(returnVal.substring(currentPosition));
        } else {
            splitParameter.add(returnVal);
        }
    }

}
