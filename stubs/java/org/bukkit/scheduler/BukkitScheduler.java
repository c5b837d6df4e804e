/*
 * Stand-in for Bukkit's scheduler (stubs/): counts virtual ticks, which pass only when tick is
 * called, and runs each repeating task as it falls due. A task that throws is logged and keeps
 * its place.
 */
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
	private final List<Task> tasks = new ArrayList<Task>();
	private long currentTick;
	private int lastId;

	/** The task first runs delay ticks from now, then every period ticks. */
	public int scheduleSyncRepeatingTask(Plugin plugin, Runnable runnable, long delay, long period) {
		tasks.add(new Task(++lastId, plugin, runnable, currentTick + Math.max(delay, 1), period));
		return lastId;
	}

	public void cancelTasks(Plugin plugin) {
		for (Iterator<Task> it = tasks.iterator(); it.hasNext();) {
			if (it.next().plugin == plugin) {
				it.remove();
			}
		}
	}

	/** Lets that many ticks pass. */
	public void tick(long ticks) {
		for (long end = currentTick + ticks; currentTick < end;) {
			currentTick++;
			for (Task task : new ArrayList<Task>(tasks)) {
				if (task.nextRun == currentTick && tasks.contains(task)) {
					// A period of 0 leaves the task never due again, unlike Bukkit, which runs it
					// every tick.
					task.nextRun += task.period;
					try {
						task.runnable.run();
					} catch (Throwable e) {
						Bukkit.getServer().getLogger().log(Level.WARNING, "Task #" + task.id + " for "
								+ task.plugin.getName() + " generated an exception", e);
					}
				}
			}
		}
	}

	private static class Task {
		private final int id;
		private final Plugin plugin;
		private final Runnable runnable;
		private final long period;
		private long nextRun;

		Task(int id, Plugin plugin, Runnable runnable, long nextRun, long period) {
			this.id = id;
			this.plugin = plugin;
			this.runnable = runnable;
			this.nextRun = nextRun;
			this.period = period;
		}
	}
}
