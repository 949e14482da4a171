/*
 * A mutable set of values that a poster fills and subscribers read; any field left unset stays 0,
 * false or null.
 */
package unnamed;

import com.beldevo.base.bean.AuthData;

/**
 * An event on RxBus: a type code with optional parameters.
 */
public class RxBusEvent {
    private int type;
    /**
     * Free-form payload; a subscriber must cast it back to whatever the poster put in.
     */
    private Object eventParam;
    private Object eventParamEx;
    private boolean forceUpdate;
    private boolean pushMsgState;
    private int unAcceptSharedCount;
    private AuthData authData;
    private AccountNameBean accountNameBean;

    public int getType() {
        return type;
    }

    /**
     * Returns this so that type and the two params can be set in one chain, as in
     * setType(type).setEventParam(param). The other setters return nothing, so they end a chain.
     */
    public RxBusEvent setType(int type) {
        this.type = type;
        return this;
    }

    public Object getEventParam() {
        return eventParam;
    }

    public RxBusEvent setEventParam(Object eventParam) {
        this.eventParam = eventParam;
        return this;
    }

    /**
     * A second free-form parameter, for events that carry two values.
     */
    public Object getEventParamEx() {
        return eventParamEx;
    }

    public RxBusEvent setEventParamEx(Object eventParamEx) {
        this.eventParamEx = eventParamEx;
        return this;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public boolean getPushMsgState() {
        return pushMsgState;
    }

    public void setPushMsgState(boolean pushMsgState) {
        this.pushMsgState = pushMsgState;
    }

    /** How many received shares wait to be accepted. */
    public int getUnAcceptSharedCount() {
        return unAcceptSharedCount;
    }

    public void setUnAcceptSharedCount(int unAcceptSharedCount) {
        this.unAcceptSharedCount = unAcceptSharedCount;
    }

    public AuthData getAuthData() {
        return authData;
    }

    public void setAuthData(AuthData authData) {
        this.authData = authData;
    }

    public AccountNameBean getAccountNameBean() {
        return accountNameBean;
    }

    public void setAccountNameBean(AccountNameBean accountNameBean) {
        this.accountNameBean = accountNameBean;
    }
}
