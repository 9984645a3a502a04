// Stand-in for the old Android support library's fragment classes (com.android.support
// support-fragment), which Maven Central does not serve. Glide 3.7 (the real library, used for the
// app's pictures) links to them beside its android.app paths; on the JVM its classes load only when
// these names exist. The app's screens are androidx activities, so Glide takes its android.app
// paths and none of these is ever created or called.
package android.support.v4.app

open class Fragment

open class FragmentActivity : android.app.Activity()

abstract class FragmentManager

abstract class FragmentTransaction
