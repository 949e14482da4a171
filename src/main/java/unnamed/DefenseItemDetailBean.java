package unnamed;

/**
 * One row of the arming settings page. A text row names a zone (an armed item of the device); a
 * switch row is one of its attributes, on while the zone keeps it.
 */
public class DefenseItemDetailBean implements DefenseItem {
    public final int type;
    public final String title;
    public final String text;
    public final DefenseConfig.Item zone;
    public boolean checked;

    public DefenseItemDetailBean(int type, String title, String text, DefenseConfig.Item zone, boolean checked) {
        this.type = type;
        this.title = title;
        this.text = text;
        this.zone = zone;
        this.checked = checked;
    }

    @Override
    public int getItemType() {
        return getType();
    }

    @Override
    public DefenseItemDetailBean getItem() {
        return this;
    }

    @Override
    public int getType() {
        return type;
    }
}
