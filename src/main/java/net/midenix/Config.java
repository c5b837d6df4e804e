/*
 * Collects the plugin's settings from three YAML sources: the main config, a per-user
 * UsersConfig.yml and a chat filter file. loadConfig caches five feature flags in fields and
 * copies every listed key into the configSettings map, using the typed loaders further down.
 * setChannelTags reads tags from that map, so it needs loadConfig to have run first.
 * createUsersFile and createChatFilter set the File fields that the user-config and chat-filter
 * accessors read, so they must run before those accessors. The user and filter files are reloaded
 * from disk on each access, and every user-config write is saved at once.
 */
package net.midenix;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

import net.midenix.chat.Channels;
import net.midenix.chat.Chat;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class Config {

	private CustomRanks plugin = null;
	/**
	 * Runs when the object is built, so the static CustomRanks plugin must already be available
	 * before a Config is created.
	 */
	private File defConfig = new File(CustomRanks.getPlugin().getDataFolder(), "config.yml");
	/**
	 * These flags stay false until loadConfig runs, and their getters return this snapshot rather
	 * than reading the config again.
	 */
	private boolean newShops = false; 
	private boolean customers = false;
	private boolean pvpLog = false;
	private boolean modifyChat = false;
	private boolean canHaveTownyRanks = false;
	/**
	 * Holds only the copy from the latest getUserConfig call, and saveUserConfig writes that copy.
	 */
	private FileConfiguration userConfig = null;
	private File userFile = null;
	private File filter = null;
	private FileConfiguration chatFilter = null;
	/**
	 * Values are boxed by the loader used: Double, Boolean, Integer or String. If a key is missing
	 * from both the file and the bundled defaults, Bukkit returns null for strings and 0 or false
	 * for the others.
	 */
	public Map<String,Object> configSettings = new HashMap<String,Object>();
	
	
	public Config(CustomRanks instance) {
		
		plugin = instance;
	}
	

	public void loadConfig() throws InterruptedException{
		
		// Read straight from the main config, apart from the configSettings map, so a change made
		// after this point is not seen until loadConfig runs again.
		newShops = plugin.getConfig().getBoolean("shopsinventory");
		customers = plugin.getConfig().getBoolean("customerlog");
		pvpLog = plugin.getConfig().getBoolean("pvplog");
		modifyChat = plugin.getConfig().getBoolean("modifychat");
		canHaveTownyRanks = plugin.getConfig().getBoolean("townyranks");
		
		//Main Config Values
		configSettings.put("version", loadDouble("version"));
		configSettings.put("updatecheck", loadBoolean("updatecheck"));
		configSettings.put("dbsystem", loadValue("dbsystem"));
		
		//Command Fee   
		configSettings.put("commandfee", loadDouble("commandfee"));
		configSettings.put("defaultgroup", loadValue("defaultgroup"));
				
		//Promotion Ladders
		configSettings.put("introladder", loadValue("introladder"));
		configSettings.put("earnedladder", loadValue("earnedladder"));
		configSettings.put("donationladder", loadValue("donationladder"));
		configSettings.put("autopromote", loadBoolean("autopromote"));
		configSettings.put("promotiontimer", loadInteger("promotiontimer"));
				
				
		//Committed Customers
		configSettings.put("shopsinventory", loadValue("shopsinventory"));
		configSettings.put("customerlog", loadValue("customerlog"));
		configSettings.put("customerstier1", loadInteger("customerstier1"));
		configSettings.put("custgroup1", loadValue("custgroup1"));
		configSettings.put("customerstier2", loadInteger("customerstier2"));
		configSettings.put("custgroup2", loadValue("custgroup2"));
				
		//PvP
		configSettings.put("pvplog", loadBoolean("pvplog"));
		configSettings.put("killstier1", loadInteger("killstier1"));
		configSettings.put("killsgroup1", loadValue("killsgroup1"));
		configSettings.put("killstier2", loadInteger("killstier2"));
		configSettings.put("killsgroup2", loadValue("killsgroup2"));
		
		//Towny Ranks
		configSettings.put("townyranks", loadBoolean("townyranks"));
		configSettings.put("residentstier1", loadInteger("residentstier1"));
		configSettings.put("residentsgroup1", loadValue("residentsgroup1"));
		configSettings.put("residentstier2", loadInteger("residentstier2"));
		configSettings.put("residentsgroup2", loadValue("residentsgroup2"));
				
		//Mining Ranks
		configSettings.put("miningranks", loadBoolean("miningranks"));
		configSettings.put("miningtier1", loadInteger("miningtier1"));
		configSettings.put("mininggroup1", loadValue("mininggroup1"));
		configSettings.put("miningtier2", loadInteger("miningtier2"));
		configSettings.put("mininggroup2", loadValue("mininggroup2"));
				
		//Donation Ranks
		configSettings.put("donationlog", loadBoolean("donationlog"));
		configSettings.put("removedonors", loadBoolean("removedonors"));
		configSettings.put("subscriptionterm", loadInteger("subscriptionterm"));
		configSettings.put("donationrank1", loadValue("donationrank1"));
		configSettings.put("donationrank2", loadValue("donationrank2"));
		configSettings.put("donationrank3", loadValue("donationrank3"));
		configSettings.put("donationrank4", loadValue("donationrank4"));
				
		//Database
		configSettings.put("dbsystem", loadValue("dbsystem"));
		configSettings.put("database", loadValue("database"));
		configSettings.put("username", loadValue("username"));
		configSettings.put("password", loadValue("password"));
		configSettings.put("host", loadValue("host"));
		configSettings.put("port", loadInteger("port"));
				
		//Chat
		configSettings.put("modifychat", loadBoolean("modifychat"));
		configSettings.put("localradius", loadInteger("localradius"));
		configSettings.put("spamtime", loadDouble("spamtime"));
				
		//Chat Templates
		configSettings.put("globaltemplate", loadValue("globaltemplate"));
		configSettings.put("localtemplate", loadValue("localtemplate"));
		configSettings.put("towntemplate", loadValue("towntemplate"));
		configSettings.put("nationtemplate", loadValue("nationtemplate"));
		configSettings.put("modtemplate", loadValue("modtemplate"));
				
		//Chat Tags
		configSettings.put("globaltag", loadValue("globaltag"));
		configSettings.put("localtag", loadValue("localtag"));
		configSettings.put("towntag", loadValue("towntag"));
		configSettings.put("nationtag", loadValue("nationtag"));
		configSettings.put("modtag", loadValue("modtag"));
		configSettings.put("broadcasttag", loadValue("broadcasttag"));
		
			
		//Channel Colors
		configSettings.put("globalcolor", loadValue("globalcolor"));
		configSettings.put("localcolor", loadValue("localcolor"));
		configSettings.put("towncolor", loadValue("towncolor"));
		configSettings.put("nationcolor", loadValue("nationcolor"));
		configSettings.put("modcolor", loadValue("modcolor"));
		configSettings.put("broadcastcolor", loadValue("broadcastcolor"));
				
				
		//Broadcast Text
		configSettings.put("broadcast", loadBoolean("broadcast"));
		configSettings.put("broadcastinterval", loadInteger("broadcastinterval"));
		configSettings.put("firstmessage", loadValue("firstmessage"));
		configSettings.put("secondmessage", loadValue("secondmessage"));
		configSettings.put("thirdmessage", loadValue("thirdmessage"));
		configSettings.put("fourthmessage", loadValue("fourthmessage"));
		configSettings.put("fifthmessage", loadValue("fifthmessage"));
		configSettings.put("sixthmessage", loadValue("sixthmessage"));
	}
	
	/**
	 * The boolean check is a substring test, so "true" and also "falsehood" give "boolean". "42"
	 * gives "int". "-3" and "3.5" fail the int pattern but match the signed decimal one, giving
	 * "double". Every part of the decimal pattern is optional, so "" also gives "double".
	 */
	private String recognizeValueType(String value){
		String valueType = "String";
		if(value.contains("true") || value.contains("false")){
			valueType = "boolean";
		}else if (value.matches("\\d+")){
			valueType = "int";
		}else if (value.matches("[+-]?\\d*(\\.\\d+)?")){
			valueType = "double";
		}
		return valueType;
	}
	
	public void setChannelTags(){
		// Casts each tag to String, so the map must come from loadConfig, and each Channels
		// constant needs an existing channel in Chat.
		Chat chat = plugin.getChat();
		
		chat.getChannel(Channels.GLOBAL).setChannelTag((String) configSettings.get("globaltag"));
			
		chat.getChannel(Channels.LOCAL).setChannelTag((String) configSettings.get("localtag"));
			
		chat.getChannel(Channels.TOWN).setChannelTag((String) configSettings.get("towntag"));
			
		chat.getChannel(Channels.NATION).setChannelTag((String) configSettings.get("nationtag"));
		
		chat.getChannel(Channels.MOD).setChannelTag((String) configSettings.get("modtag"));
			
		chat.getChannel(Channels.BROADCAST).setChannelTag((String) configSettings.get("broadcasttag"));
	}
	
	/**
	 * Returns "" when the file is null or missing. Otherwise it reads UTF-8 text in 1024-char
	 * chunks into a StringWriter.
	 */
	private String convertFileToString(File file){
		if(file == null || !file.exists()){
			return "";
		}else{
			Writer writer = new StringWriter();

			char[] buffer = new char[1024];
			InputStream is = null;
			try {
			    is = new FileInputStream(file);
			    Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			    int n;
			    while ((n = reader.read(buffer)) != -1) {
			        writer.write(buffer, 0, n);
			    }
			    // Closing the reader also closes the stream. The finally block closes the stream
			    // again, for the case where reading threw before this line.
			    reader.close();
			} catch (IOException e) {
			    // After a read error it returns whatever text was read before the failure.
			    System.out.println("Exception ");
			}
			finally {
			    if (is != null) {
			     try {
			     is.close();
			    } catch (IOException e) {
			     }
			    }
			   }
			    return writer.toString();
		}
	}
	
	public Config getConfig(){
		return this;
	}
	
	public boolean canHaveTownyRanks(){
		return canHaveTownyRanks;
	}
	
	/**
	 * Unlike the cached flags, this and dbSystem read the live config on each call.
	 */
	public boolean canHaveMiningRanks(){
		return plugin.getConfig().getBoolean("miningranks");
	}
	
	public boolean canModifyChat(){
		return modifyChat;
	}
	
	public String dbSystem(){
		return plugin.getConfig().getString("dbsystem");
	}
	
	public boolean canLogPvp(){
		return pvpLog;
	}
	
	public void createConfigFile() {
		
		// Bukkit copies the bundled config.yml only when none exists in the data folder, so user
		// edits are kept.
		plugin.saveDefaultConfig();
		
	}
	
	public void saveConfig(){
		plugin.saveConfig();
	}
	
		
	public boolean canLogShopsInventory(){
			
		return newShops;
			
	}
	
	public boolean canLogUniqueCustomers(){
				
		return customers;
				
	}
	
	public String loadValue(String path) {
		
		// Each typed loader hands the path to Bukkit, which falls back to the bundled default
		// value when the key is missing.
		return plugin.getConfig().getString(path);
		
	} 
	
	public int loadInteger(String path) {
		
		return plugin.getConfig().getInt(path);
		
	}
	
	public double loadDouble(String path) {
		
		return plugin.getConfig().getDouble(path);
		
	}
	
	public long loadLong(String path) {
		
		return plugin.getConfig().getLong(path);
		
	}
	
	public boolean loadBoolean(String path) {
		
		return plugin.getConfig().getBoolean(path);
		
	}
	
	public String loadUserConfigValue(String path){
		return getUserConfig().getString(path);
	}
	
	public int loadUserConfigInt(String path){
		return getUserConfig().getInt(path);
	}
	
	public boolean loadUserConfigBoolean(String path){
		return getUserConfig().getBoolean(path);
	}
	
	public void setUserConfigValue(String path, Object value){
		// getUserConfig reloads the file into userConfig and the value is set on that copy.
		// saveUserConfig then writes the same copy, so each call is a full read-modify-write.
		getUserConfig().set(path, value);
		saveUserConfig();
	}
	
	public ConfigurationSection createChildNode(String parent, String node){
		// For example, ("Messages", "useradverts") gives the section path "Messages.useradverts".
		String section = parent + "." + node;
		ConfigurationSection newSection = getUserConfig().createSection(section);
		saveUserConfig();
		return newSection;
	}
	
	public boolean checkConfigSectionExists(String path){
		// A path holding a plain value, not a section, still gives false.
		if(getUserConfig().getConfigurationSection(path) != null){
			return true;
		}
		return false;
	}
	
	public String getPreferredPrefix(String userPath){
		// For example, userPath "abc" reads the key "abc.prefix". The result is null when it is
		// absent.
		return getUserConfig().getString(userPath + ".prefix");
	}
	
	public String getDonorPrefix(String userPath){
		return getUserConfig().getString(userPath + ".donorprefix");
	}
	
	public String getNameColor(String userPath){
		return getUserConfig().getString(userPath + ".namecolor");
	}
	
	//Reloads the users file from disk on every call
	public FileConfiguration getUserConfig(){
		// Replaces the cached object, so earlier unsaved changes on the old copy are dropped.
		userConfig = YamlConfiguration.loadConfiguration(userFile);
		return userConfig;
	}
	
	public void createUsersFile(){
		// Sets userFile even when the file already exists, which every user-config method depends
		// on.
		userFile = new File(plugin.getDataFolder(), "UsersConfig.yml");
		if(!userFile.exists()){
			 try {
				// Seeding below still runs if creation fails, because the exception is only
				// printed.
				userFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Seeds the advert defaults only when the file is new. The town and shop texts come
			// from the main config, the occupancy flags start false and the expiry dates start
			// empty. Each setUserConfigValue call reloads and saves the file, so this costs six
			// write cycles.
			createChildNode("Messages", "useradverts");
			setUserConfigValue("Messages.useradverts.town",
					loadValue("townadvert"));
			setUserConfigValue("Messages.useradverts.townisocc",
					false);
			setUserConfigValue("Messages.useradverts.townexpires",
					"");
			setUserConfigValue("Messages.useradverts.shop",
					loadValue("shopadvert"));
			setUserConfigValue("Messages.useradverts.shopisocc",
					false);
			setUserConfigValue("Messages.useradverts.shopexpires",
					"");
		}
	}
	
	public void saveUserConfig(){
		try {
			// userConfig is null until getUserConfig has run at least once.
			userConfig.save(userFile);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void createChangeLog(){
		File changeLog = new File(plugin.getDataFolder(), "ChangeLog.txt");
		if(!changeLog.exists()){
			 // The exists check and the false overwrite flag both leave an existing file
			 // untouched.
			 plugin.saveResource("ChangeLog.txt", false);
		}
	}
	
	public void createChatFilter(){
		// getChatFilter reads this field, so this method must run first.
		filter = new File(plugin.getDataFolder(), "chatfilter.yml");
		if(!filter.exists()){
			 plugin.saveResource("chatfilter.yml", false);
		}
	}
	
	public FileConfiguration getChatFilter(){
		// Reloads from disk on each call, so edits to chatfilter.yml take effect without a
		// restart.
		chatFilter = YamlConfiguration.loadConfiguration(filter);
		return chatFilter;
	}
}
