package unnamed;

/** A day that has recordings on the device. */
public class EquipmentHoliday {
    public int year;
    public int month;
    public int day;
    public int recordFlag;
}
