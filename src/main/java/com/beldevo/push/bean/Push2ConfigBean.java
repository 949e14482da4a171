package com.beldevo.push.bean;

/**
 * The push switches of a doorbell or a battery camera as the cloud platform keeps them:
 * {"data":{"sn":..,"devInfo":{"mainSwitch":1,"devSwitch":{"motion":1,..}}}}. A switch is on at 1.
 */
public class Push2ConfigBean {
    public Data data;

    public static class Data {
        public String sn;
        public DevInfo devInfo;

        public static class DevInfo {
            public int mainSwitch;
            public DevSwitch devSwitch;

            public static class DevSwitch {
                public int doorbellVideoTalkInvite;
                public int vFD;
                public int doorbellOpenDoor;
                public int offline;
                public int personDetect;
                public int motion;
                public int pir;
                public int sceneChange;
                public int clarityAbnormal;
                public int colorAbnormal;
            }
        }
    }
}
