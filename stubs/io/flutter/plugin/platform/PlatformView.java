// Stand-in for Flutter's PlatformView: an Android view that Flutter shows among its widgets.
package io.flutter.plugin.platform;

import android.view.View;

public interface PlatformView {
    View getView();

    default void onFlutterViewAttached(View flutterView) {
    }

    void dispose();
}
