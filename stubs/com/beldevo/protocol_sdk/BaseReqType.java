// Stand-in for the vendor cloud-protocol SDK's base request constants (com.beldevo.protocol_sdk),
// which no public registry serves. The NAT server is the local stand-in (NetClientProtocal): its
// host is this machine and its port comes from the system property "stubs.nat.port" (default 0).
package com.beldevo.protocol_sdk;

public class BaseReqType {
    public static final String BaseNatClient = "127.0.0.1";
    public static final int BaseNatPort = Integer.getInteger("stubs.nat.port", 0);
}
