package unnamed;

/**
 * The root folder of the app's stored files.
 */
public class FileStore {
    private static final FileStore INSTANCE = new FileStore();
    private String rootPath = "";

    public static FileStore getInstance() {
        return INSTANCE;
    }

    public void setRootPath(String rootPath) {
        this.rootPath = rootPath;
    }

    public String getRootPath() {
        return rootPath;
    }
}
