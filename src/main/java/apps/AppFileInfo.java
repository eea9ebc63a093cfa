package apps;

/**
 * An installed app handed on as a file: the name it goes by (with ".apk") and the path of its APK.
 */
public class AppFileInfo {
    private String name;
    private String path;

    public AppFileInfo(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }
}
