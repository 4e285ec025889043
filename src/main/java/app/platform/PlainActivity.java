/*
 * BaseActivity subclass with no overrides, used as the activity type that ObjectRegistry keys on.
 */
package app.platform;

public class PlainActivity extends BaseActivity {
}
