package unnamed;

/**
 * What a doorbell that is not activated yet tells in the Wi-Fi handshake: the password strength
 * it requires and its administrator account.
 */
public class DeviceCapability {
    public int pwdLevel;
    public byte[] customerAdministrator;

    public DeviceCapability(int pwdLevel, byte[] customerAdministrator) {
        this.pwdLevel = pwdLevel;
        this.customerAdministrator = customerAdministrator;
    }
}
