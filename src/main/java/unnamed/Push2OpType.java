package unnamed;

/**
 * The push-setting requests to the cloud platform (Push2Requester): the switches of doorbells and
 * battery cameras (PushCfg) and the event filter of the other devices (Push2Cfg).
 */
public enum Push2OpType {
    getDevPushCfg, modifyDevPushCfg, getDevPush2Cfg, modifyDevPush2Cfg
}
