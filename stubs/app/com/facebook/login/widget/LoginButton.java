// Stand-in for the Facebook SDK's com.facebook.login.widget.LoginButton with the maker's added
// facebookLogin()/facebookLogout(), which log in and out through LoginManager.
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.login.LoginManager;

public class LoginButton extends Button {

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Log in with Facebook");
    }

    public void facebookLogin() {
        LoginManager.getInstance().logIn();
    }

    public void facebookLogout() {
        LoginManager.getInstance().logOut();
    }
}
