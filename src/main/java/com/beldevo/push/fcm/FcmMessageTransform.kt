/*
 * Holds a shared list of IMessageDispatch handlers; transform calls dispatch on each one in
 * registration order, duplicates included.
 */
package com.beldevo.push.fcm

import java.util.concurrent.CopyOnWriteArrayList

object FcmMessageTransform {

    private val mTransformList = CopyOnWriteArrayList<IMessageDispatch>()

    /**
     * 注册
     */
    fun register(dispatch: IMessageDispatch): Boolean {
        return mTransformList.add(dispatch)
    }


    fun release() {
        mTransformList.clear()
    }

    /**
     * 消息分发
     */
    fun transform() {
        // The iterator is a snapshot, so handlers added or removed during dispatch don't change
        // this pass.
        mTransformList.iterator().forEach { it.dispatch() }
    }

    fun unRegister(dispatch: IMessageDispatch) {
        mTransformList.remove(dispatch)
    }
}
