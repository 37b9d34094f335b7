// Stand-in for Flutter's PlatformViewsController. Dart asks it for a view of a registered type: it
// passes the creation params through the factory's codec, as they would come from Dart, makes the
// view and puts it in the activity's content.
package io.flutter.plugin.platform;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import java.util.HashMap;
import java.util.Map;

public final class PlatformViewsController {
    private final Map<String, PlatformViewFactory> factories = new HashMap<>();
    private Context context;
    private FrameLayout container;

    public PlatformViewRegistry getRegistry() {
        return (viewTypeId, factory) -> {
            if (factories.containsKey(viewTypeId)) {
                return false;
            }
            factories.put(viewTypeId, factory);
            return true;
        };
    }

    public void attach(Context context, FrameLayout container) {
        this.context = context;
        this.container = container;
    }

    public PlatformView createView(String viewType, int id, Object creationParams) {
        PlatformViewFactory factory = factories.get(viewType);
        if (factory == null) {
            throw new IllegalStateException("No factory for view type " + viewType);
        }
        Object args = factory.getCreateArgsCodec().decodeMessage(factory.getCreateArgsCodec().encodeMessage(creationParams));
        PlatformView view = factory.create(context, id, args);
        container.addView(view.getView(), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }
}
