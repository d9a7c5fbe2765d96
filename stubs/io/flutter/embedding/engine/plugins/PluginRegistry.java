// Stand-in for Flutter's plugin registry (no registry serves the Flutter embedding): attaches each
// plugin added, once per class, and detaches them all.
package io.flutter.embedding.engine.plugins;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class PluginRegistry {
  private final Map<Class<?>, FlutterPlugin> plugins = new LinkedHashMap<>();
  private final FlutterPlugin.FlutterPluginBinding binding;

  public PluginRegistry(FlutterPlugin.FlutterPluginBinding binding) {
    this.binding = binding;
  }

  public void add(FlutterPlugin plugin) {
    if (plugins.containsKey(plugin.getClass())) {
      return;
    }
    plugins.put(plugin.getClass(), plugin);
    plugin.onAttachedToEngine(binding);
  }

  public void removeAll() {
    List<FlutterPlugin> attached = new ArrayList<>(plugins.values());
    plugins.clear();
    for (FlutterPlugin plugin : attached) {
      plugin.onDetachedFromEngine(binding);
    }
  }
}
