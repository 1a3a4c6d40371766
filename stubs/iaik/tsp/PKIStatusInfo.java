// Stands in for the IAIK-TSP PKIStatusInfo (RFC 3161): only the status is read.
package iaik.tsp;

public class PKIStatusInfo {

    private final PKIStatus status;

    PKIStatusInfo(int status) {
        this.status = new PKIStatus(status);
    }

    public PKIStatus getPKIStatus() {
        return status;
    }
}
