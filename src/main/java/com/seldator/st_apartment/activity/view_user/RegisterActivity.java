package com.seldator.st_apartment.activity.view_user;

/**
 * 注册: the phone sign-up screen, which is the same screen as the phone login.
 */
public class RegisterActivity extends TelphoneAuthActivity {
}
