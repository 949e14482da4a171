package com.beldevo.user.view.activity;

import androidx.fragment.app.Fragment;

import unnamed.LoginStateListener;

/** The user panel of the side menu; its login events go to the listener set here. */
public class UserFragment extends Fragment {
    private LoginStateListener loginStateListener;

    public void setLoginStateListener(LoginStateListener listener) {
        loginStateListener = listener;
    }
}
