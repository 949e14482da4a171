package unnamed;

/**
 * Whether a plate search can run: the SD card status reply's status ("normal" when it can) and
 * error code.
 */
public class PlateSearchStatus {
    public String status = "";
    public int errorCode;

    public static PlateSearchStatus parse(String xml) {
        PlateSearchStatus plateStatus = new PlateSearchStatus();
        plateStatus.status = SdCardStatus.parse(xml).status;
        plateStatus.errorCode = ServerCommon.parseErrorCode(xml);
        return plateStatus;
    }
}
