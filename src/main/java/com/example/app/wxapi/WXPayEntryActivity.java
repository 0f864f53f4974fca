package com.example.app.wxapi;

/**
 * WeChat starts this activity with its pay answer; it is handled as WXEntryActivity handles
 * login.
 */
public class WXPayEntryActivity extends WXEntryActivity {
}
