// Stand-in for the vendor feedback JNI bridge (com.beldevo.feedback.interfaceJNI), which no public
// registry serves. The native library it would load is not there: a plain singleton.
package com.beldevo.feedback;

public class interfaceJNI {
    private static interfaceJNI instance;

    public static synchronized interfaceJNI getInstance() {
        if (instance == null) {
            instance = new interfaceJNI();
        }
        return instance;
    }
}
