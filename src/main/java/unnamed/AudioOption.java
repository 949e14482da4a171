package unnamed;

/**
 * A message-reminder audio of a doorbell: its id on the device and its name.
 */
public class AudioOption {
    private int id;
    private String name = "";

    public AudioOption() {
    }

    public AudioOption(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
