// Stands in for the IAIK-TSP PKIStatus (RFC 3161): the status number of a response.
package iaik.tsp;

public class PKIStatus {

    public static final int GRANTED = 0;

    private final int status;

    PKIStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
