/*
 * Stand-in for Bukkit's plugin manager (stubs/): loads plugins by their main class, enables and
 * disables them, and calls events. An event goes to the @EventHandler methods that take it, by
 * priority from LOWEST to MONITOR, skipping those that ignore a cancelled event once it is
 * cancelled; a handler that throws is logged and the rest still run.
 */
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager implements PluginLoader {
	private final Server server;
	private final Map<String, Plugin> plugins = new LinkedHashMap<String, Plugin>();
	private final Set<Plugin> enabled = new HashSet<Plugin>();
	private final List<Handler> handlers = new ArrayList<Handler>();

	public PluginManager(Server server) {
		this.server = server;
	}

	public Plugin getPlugin(String name) {
		return plugins.get(name);
	}

	public Plugin[] getPlugins() {
		return plugins.values().toArray(new Plugin[0]);
	}

	/** Makes the description's main class and registers its commands. */
	public Plugin loadPlugin(PluginDescriptionFile description) throws ReflectiveOperationException {
		JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain()).getDeclaredConstructor().newInstance();
		plugin.init(server, description);
		// Commands are registered at load here; Bukkit registers them when the plugin is enabled.
		for (String command : description.getCommands()) {
			server.register(new Command(command, plugin));
		}
		plugins.put(description.getName(), plugin);
		return plugin;
	}

	public boolean isPluginEnabled(Plugin plugin) {
		return enabled.contains(plugin);
	}

	public void enablePlugin(Plugin plugin) {
		if (!enabled.add(plugin)) {
			return;
		}
		server.getLogger().info("Enabling " + plugin.getName() + " v" + plugin.getDescription().getVersion());
		try {
			plugin.onEnable();
		} catch (Throwable e) {
			server.getLogger().log(Level.SEVERE, "Error occurred while enabling " + plugin.getName(), e);
			disablePlugin(plugin);
		}
	}

	/** Calls onDisable, then drops the plugin's tasks and listeners. */
	public void disablePlugin(Plugin plugin) {
		if (!enabled.remove(plugin)) {
			return;
		}
		server.getLogger().info("Disabling " + plugin.getName() + " v" + plugin.getDescription().getVersion());
		try {
			plugin.onDisable();
		} catch (Throwable e) {
			server.getLogger().log(Level.SEVERE, "Error occurred while disabling " + plugin.getName(), e);
		}
		// Unlike Bukkit, the plugin's registered services are left in place.
		server.getScheduler().cancelTasks(plugin);
		for (Iterator<Handler> it = handlers.iterator(); it.hasNext();) {
			if (it.next().plugin == plugin) {
				it.remove();
			}
		}
	}

	public void registerEvents(Listener listener, Plugin plugin) {
		// Unlike Bukkit, only public methods are seen, and a listener of a disabled plugin is not
		// refused.
		for (Method method : listener.getClass().getMethods()) {
			EventHandler annotation = method.getAnnotation(EventHandler.class);
			if (annotation != null && method.getParameterTypes().length == 1) {
				method.setAccessible(true);
				handlers.add(new Handler(plugin, listener, method, annotation));
			}
		}
	}

	/**
	 * Returns the event for the caller to read; Bukkit's callEvent returns nothing.
	 */
	public <T extends Event> T callEvent(T event) {
		for (EventPriority priority : EventPriority.values()) {
			for (Handler handler : new ArrayList<Handler>(handlers)) {
				boolean skip = handler.annotation.ignoreCancelled() && event instanceof Cancellable
						&& ((Cancellable) event).isCancelled();
				if (handler.annotation.priority() != priority || skip
						|| !handler.method.getParameterTypes()[0].isInstance(event)) {
					continue;
				}
				try {
					handler.method.invoke(handler.listener, event);
				} catch (InvocationTargetException e) {
					server.getLogger().log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to "
							+ handler.plugin.getName(), e.getCause());
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		return event;
	}

	private static class Handler {
		private final Plugin plugin;
		private final Listener listener;
		private final Method method;
		private final EventHandler annotation;

		Handler(Plugin plugin, Listener listener, Method method, EventHandler annotation) {
			this.plugin = plugin;
			this.listener = listener;
			this.method = method;
			this.annotation = annotation;
		}
	}
}
