/*
 * Central registry of chat channels keyed by type, together with spam throttling, a bad-word
 * filter and mute checks through Essentials. It is built from a settings map that supplies
 * "spamtime" and "localradius" and from the plugin's chat-filter word list. Channels are
 * registered with addChannel or setChannels. Channel reads the local radius from here through the
 * plugin, and ChannelFormatter calls formatPottyMouths.
 */
package net.midenix.chat;

import com.earth2me.essentials.Essentials;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.midenix.CustomRanks;
import net.midenix.util.StringMgr;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public class Chat {
  /**
   * Last message time per player in milliseconds. The weak keys let entries for Player objects
   * that are no longer referenced elsewhere be dropped.
   */
  private WeakHashMap<Player, Long> spamTime = new WeakHashMap<Player, Long>();
  private List<String> replacedWords = null;

  public String badWords = null;
  /**
   * Seconds. The settings value must be a Double, or the cast in the constructor throws.
   */
  private Double spamTimer = 1.0;
  /**
   * Looked up once when this object is created, so Essentials must already be loaded at that
   * point.
   */
  private final Essentials essentials = (Essentials)Bukkit.getServer().getPluginManager().getPlugin("Essentials");

  private Channel defaultChan = null;
  private Map<String, Object> configSettings = null;
  private Map<Channels, Channel> channels = new HashMap<Channels, Channel>();

  private CustomRanks plugin = null;

  public Chat(CustomRanks instance, Map<String, Object> settings) {
    this.plugin = instance;
    this.configSettings = settings;
    this.spamTimer = (Double) this.configSettings.get("spamtime");
    this.replacedWords = plugin.getDefaultConfig().getChatFilter().getStringList("replaced-words");
    // The regex is built once; later changes to the word list are not picked up.
    this.badWords = createBadWordsRegex(replacedWords);
  }

  public void setDefaultChannel(Channel channel) {
    this.defaultChan = channel;
  }

  public Channel getDefaultChannel() {
    return this.defaultChan;
  }

  public Map<Channels, Channel> getAllChannels() {
    return this.channels;
  }

  public void setChannels(HashMap<Channels, Channel> channels) {
    this.channels = channels;
  }

  /**
   * put replaces any existing channel of the same type, so each type maps to one channel.
   */
  public void addChannel(Channel channel) {
    if (isChannel(channel.getType())) {
    	channels.remove(channel);
    }
    channels.put(channel.getType(), channel);
  }

  public boolean isChannel(Channels channelType) {
    return channels.containsKey(channelType);
  }

  /**
   * Returns null when no channel's name matches; for example "global" finds the GLOBAL channel.
   */
  public Channel getChannel(String channelName) {
    for (Channel c : this.channels.values()) {
      if (c.getName().equalsIgnoreCase(channelName)) {
        return c;
      }
    }
    return null;
  }

  /**
   * Returns the first channel in HashMap iteration order that contains the player. A player in
   * several channels gets whichever of them comes first, and null if they are in none.
   */
  public Channel getActiveChannel(Player player) {
    for (Channel c : this.channels.values()) {
      if (c.isPresent(player)) {
        return c;
      }
    }
    return null;
  }

  public Channel getChannel(Channels type) {
    Channel channel = null;
    for (Channel ch : this.channels.values()) {
      if (ch.getType().equals(type)) {
        channel = ch;
      }
    }
    return channel;
  }

  public List<Player> getOnlinePlayers() {
    Collection<? extends Player> onlineCollection = Bukkit.getServer().getOnlinePlayers();
    List<Player> onlinePlayers = new ArrayList<Player>(onlineCollection);
    return onlinePlayers;
  }

  public static List<OfflinePlayer> getOfflinePlayers() {
    OfflinePlayer[] offlineArray = Bukkit.getServer().getOfflinePlayers();
    List<OfflinePlayer> offlinePlayers = new ArrayList<OfflinePlayer>(Arrays.asList(offlineArray));
    return offlinePlayers;
  }

  public boolean isMuted(Player player) {
    if (essentials.getUser(player).isMuted()) {
      return true;
    }
    return false;
  }

  /**
   * A channel of that type must be registered; if getChannel returns null, this call throws.
   */
  public boolean addPlayer(Player player, Channels channelType) {
    return getChannel(channelType).addPlayer(player);
  }

  public void removePlayer(Player player, Channels channelType) {
    getChannel(channelType).removePlayer(player);
  }

  public int getLocalRadius() {
    // "localradius" must be stored as an Integer for this cast to succeed.
    return (Integer) this.configSettings.get("localradius");
  }

  public boolean isSpam(Player player) {
    long timeNow = System.currentTimeMillis();
    long spam = timeNow;
    if (spamTime.containsKey(player)) {
      spam = spamTime.get(player);
      spamTime.remove(player);
    } else {
      // The first message must not count as spam.
      spam = (long)(spam - (spamTimer + 1.0) * 1000.0);
    }
    spamTime.put(player, timeNow);

    // With spamTimer 1.0, messages at 10,000 and 10,500 ms differ by 500 ms, which is under 1000,
    // so the second is spam. The timestamp is stored even for spam, so steady fast typing keeps
    // being flagged.
    if (timeNow - spam < spamTimer * 1000.0) {
      player.sendMessage(StringMgr.getString("strings.spam"));
      return true;
    }
    return false;
  }

  @SuppressWarnings("null")
public String formatPottyMouths(String message) {
    // With no filtered words the regex would match the empty string everywhere
    if (replacedWords == null || replacedWords.isEmpty()) {
      return message;
    }
    // Each listed entry is a regex alternative, matched without regard to case, and every match
    // becomes "***" whatever its length.
    String newMessage = message.replaceAll(badWords, "***");
    return newMessage;
  }

  /**
   * Turns ["foo", "bar"] into "(?i)(foo)|(bar)". Entries are inserted as raw regex, so characters
   * with regex meaning keep that meaning. An empty list gives just "(?i)".
   */
  private String createBadWordsRegex(List<String> words) {
    StringBuilder badWords = new StringBuilder("(?i)");
    for (int i = 0; i < words.size(); i++) {
      if (i < words.size() - 1) {
        badWords.append("(" + words.get(i) + ")|");
      } else {
        badWords.append("(" + words.get(i) + ")");
      }
    }
    return badWords.toString();
  }

  /**
   * Always returns false; the name argument is not read.
   */
  public boolean isChannelMuted(String playerName)
  {
    return false;
  }
}
