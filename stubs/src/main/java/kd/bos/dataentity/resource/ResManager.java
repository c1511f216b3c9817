// Stand-in for the platform class kd.bos.dataentity.resource.ResManager: returns the given text.
package kd.bos.dataentity.resource;

public class ResManager {

    /**
     * In this stub, resourceID, systemType and args are ignored and the description comes back as
     * written. The platform looks up the text for resourceID.
     */
    public static String loadKDString(String description, String resourceID, String systemType, Object... args) {
        return description;
    }
}
