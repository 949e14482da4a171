package unnamed;

/** One choice of a drop-down list: the text shown, the value it stands for, and its check mark. */
public class SpinnerItem {
    public String text = "";
    public int value;
    public boolean checked;
}
