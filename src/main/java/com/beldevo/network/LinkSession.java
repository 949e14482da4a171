package com.beldevo.network;

import java.nio.charset.StandardCharsets;

import unnamed.ServerBase;
import unnamed.StreamSession;

/**
 * A device session that reaches the device through a link (relay) server: it connects to the
 * link server, names the device and its link token in one line ("LINK <token> <address>\n"), and
 * from then on carries the device's data like a direct session.
 */
public class LinkSession extends StreamSession {

    public LinkSession(ServerBase server, long token) {
        super(server, token);
    }

    /** 0 when the link server was reached and the request sent, -1 otherwise. */
    @Override
    public int connectLink(String address, String linkHost, int linkPort) {
        if (linkHost == null || linkHost.isEmpty() || !open(linkHost, linkPort)) {
            return -1;
        }
        byte[] request = ("LINK " + token + " " + address + "\n").getBytes(StandardCharsets.UTF_8);
        if (!sendBytes(request, request.length)) {
            close();
            return -1;
        }
        return 0;
    }
}
