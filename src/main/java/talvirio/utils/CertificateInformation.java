/*
 * Holds one certificate centre's name, its candidate library paths and which of them was found on
 * disk.
 */
package talvirio.utils;

import java.util.List;

public class CertificateInformation {
    private String name;
    private List<String> pathToDll;
    private boolean isAvailable = false;
    /**
     * The constructor sets this to -1, so -1 means no path was found; the initializer's 0 is
     * always overwritten.
     */
    private int availableIndex = 0;

    public int getAvailableIndex() {
        return availableIndex;
    }

    public void setAvailableIndex(int availableIndex) {
        this.availableIndex = availableIndex;
    }

    public boolean getIsAvailable() {
        return isAvailable;
    }

    public void setIsAvailable(boolean isAvailable) {
        this.isAvailable = isAvailable;
    }
    
    /**
     * The list is stored by reference, and getPathToDll returns that same list, so changes made
     * through either one affect this object.
     */
    public CertificateInformation(String name, List<String> pathToDll){
        this.name = name;
        this.pathToDll = pathToDll;
        this.isAvailable = false;
        this.availableIndex = -1;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<String> getPathToDll() {
        return pathToDll;
    }

    public void setPathToDll(List<String> pathToDll) {
        this.pathToDll = pathToDll;
    }
    
}
