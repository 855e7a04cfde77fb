/*
 * Adds nothing to BaseActivity; it only gives it a second name.
 */
package com.quasarix.androidpeiyin.activity;

public class BaseAppCompatActivity extends BaseActivity {
}
