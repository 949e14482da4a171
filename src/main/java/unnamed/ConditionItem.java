package unnamed;

/** A value of a search condition (a person, car or motor attribute) the user can uncheck. */
public class ConditionItem {
    public String key = "";
    public String name = "";
    public boolean checked = true;

    public ConditionItem(String key, String name) {
        this.key = key;
        this.name = name;
    }

    public boolean isUnchecked() {
        return !checked;
    }
}
