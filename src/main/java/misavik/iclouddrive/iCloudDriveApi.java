package misavik.iclouddrive;

/**
 * iCloud Drive has no public web API; its classes take the shape of the other drives' and speak a
 * path-based JSON wire (the one the Dropbox classes use) to this base address, a setting.
 */
public class iCloudDriveApi {
    public static String base = "https://p00-clouddrive.icloud.com/2";
}
