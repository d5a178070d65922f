/*
 * Reads a plist XML asset with a pull parser into a list of Achievement, Leaderboard or Lobby
 * objects. Each public reader passes every key name to changeReadState and, once the static
 * READ_STATE names its section, hands the parser to a helper that consumes that section in place.
 * Helpers start a new object at each id value, set later fields on the newest one, take translated
 * text only from the block keyed by the device language, and return at the next section key or the
 * closing plist tag. I/O and XML errors are printed, and the objects gathered before them are
 * still returned.
 */
package com.garbevan.api.util;

import android.content.Context;
import android.util.Xml;

import com.garbevan.Achievement;
import com.garbevan.Leaderboard;
import com.garbevan.Lobby;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PlistParser
{
    /**
     * States of the section scan; only achievements, leaderboards and lobbies have a reader, and
     * the other known sections map to READ_NONE.
     */
    private static final int READ_NONE          = 0;
    private static final int READ_ACHIEVEMETS   = 1;
    private static final int READ_LEADERBOARD   = 2;
    private static final int READ_LOBBIES       = 3;
    /**
     * Static, so it is shared by every call in this class; each public reader resets it to
     * READ_NONE before parsing, and the helpers watch it to know when their section ends.
     */
    private static int READ_STATE = READ_NONE;
    
    public static List<Achievement> getLocalAchievements(Context context, String plistFilePath) {
        READ_STATE = READ_NONE;
        ArrayList<Achievement> resultList = new ArrayList<Achievement>(); 
        InputStream is = null;
        
        try {
            is = context.getResources().getAssets().open(plistFilePath);
            
            // A missing asset makes open throw IOException before this point, so the method
            // returns an empty list.
            XmlPullParser xmlPullParser = Xml.newPullParser();
            xmlPullParser.setInput(is, "UTF-8");
            
            int eventType = xmlPullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    String tagName = xmlPullParser.getName();
                    if (tagName.equals("key")) {
                        // nextText returns the key's text and leaves the parser on its end tag, so
                        // the helper starts right after the section name.
                        String key = xmlPullParser.nextText();
                        changeReadState(key);
                        
                        // Example: after <key>achievements</key> the state is READ_ACHIEVEMETS and
                        // addAchievement consumes the entries that follow; a later
                        // <key>leaderboards</key> switches the state inside the helper and it
                        // returns here.
                        if (READ_STATE == READ_ACHIEVEMETS)
                            addAchievement(resultList, xmlPullParser);
                    }
                }
                // The key that ended a section was already fed to changeReadState inside the
                // helper, so this loop does not see it again.
                eventType = xmlPullParser.next();
            }
        }catch (IOException e) { e.printStackTrace(); }
        catch (XmlPullParserException e) { e.printStackTrace(); }
        catch (IllegalStateException e){ }
        finally { closeQuietly(is); }
        
        //ソートを行う
        Collections.sort(resultList, Achievement.Comparator);
        
        // The list has already been sorted with Achievement.Comparator, also when parsing stopped
        // early on a caught error; an IllegalStateException is dropped without printing.
        return resultList;
    }
	
	/**
	 * Expects the parser on the end tag of the achievements key and appends one Achievement per id
	 * entry. tmpkey holds the field whose value element comes next, while readTransration and
	 * countryCodeMatched track whether that value lies inside a translations block for the device
	 * language.
	 */
	private static void addAchievement(List<Achievement> achievements, XmlPullParser xmlPullParser) throws XmlPullParserException, IOException, IllegalStateException {
      boolean readTransration = false;
      boolean countryCodeMatched = false;
      Locale local = Locale.getDefault();
      // Example: language "ja" stays "ja"; a three-letter code such as "fil" becomes "fi".
      String countrycode = local.getLanguage().substring(0, 2);
      
      String tmpkey = "";
		int eventType = xmlPullParser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
        	// Advances before testing, so the achievements key the caller already read is not
        	// handled twice.
        	eventType = xmlPullParser.next();
            if (eventType == XmlPullParser.START_TAG && xmlPullParser.getName().equals("key")) {//翻訳、値の取得
                String key = xmlPullParser.nextText();
                //キーのname="**"の**部分を取得.
                changeReadState(key); //キーがachievementsなら"readAchievements"
                
                // changeReadState reacts only to section names, so entry keys such as id or name
                // keep the state and the loop goes on.
                if (READ_STATE != READ_ACHIEVEMETS)
                    return; //key が achievementsでなければreturn.
                
                // A new entry begins; clearing the flags stops the previous entry's language block
                // from filtering this entry's name and description.
                if (key.equals("id")) {
                    readTransration = false; //翻訳領域
                    countryCodeMatched = false;
                }
                
                // && binds tighter than ||, so the id test is (!readTransration && id); the branch
                // above has just cleared readTransration, so an id key always lands here.
                if (!readTransration && key.equals("id")
                        || key.equals("is_secret")
                        || key.equals("value")
                        || key.equals("min_version")
                        || key.equals("max_version")
                        || key.equals("name")
                        || key.equals("description")
                        || key.equals("position")
                        || key.equals("icon_url")
                        ) {
                    tmpkey = key;
                } else if(key.equals("translations")) {
                	// Keys after this are read as language codes until the next id.
                	readTransration = true;
                } else if(readTransration) {//翻訳領域=readTransration
                    // The key is lowercased before the comparison, so "JA" matches a device
                    // language of "ja"; each language key resets the flag, so only values inside
                    // the matching block pass.
                    if (key.toLowerCase().equals(countrycode)) 
                        countryCodeMatched = true;
                    else
                        countryCodeMatched = false;
                }
                // With device language ja, a name under <key>en</key> leaves tmpkey empty and its
                // string is skipped; a matching translation calls setTitle after any untranslated
                // name, so the translation wins.
                if (readTransration && (key.equals("name") || key.equals("description"))) {
                    tmpkey = countryCodeMatched ? key : "";
                }
            }
            else if(eventType == XmlPullParser.START_TAG) {//<true> or <false>,値の取得
            	// is_secret values are empty <true/> or <false/> elements, so the tag name itself
            	// gives the boolean.
            	if (xmlPullParser.isEmptyElementTag() && tmpkey.equals("is_secret")) {
                	if(xmlPullParser.getName().equals("true")) {
                		// Every setter here targets the last achievement added, so each entry's id
                		// must come before its other keys; on an empty list get(-1) throws
                		// IndexOutOfBoundsException out of getLocalAchievements.
                		achievements.get(achievements.size() - 1).setSecret(true);
                	} else {
                		achievements.get(achievements.size() - 1).setSecret(false);
                	}
                } else if (!tmpkey.equals("")) {//通常の値のとき
                    String value = xmlPullParser.nextText();
                    if (tmpkey.equals("id")) {
                    	Achievement achievement = new Achievement();
                    	// An id that is not an integer raises NumberFormatException, which
                    	// propagates out of getLocalAchievements.
                    	achievement.setAchievementId(Integer.parseInt(value));
                        achievements.add(achievement);
                    } else if (tmpkey.equals("value")) {
                    	achievements.get(achievements.size() - 1).setValue(value);
                    } else if (tmpkey.equals("min_version")) {
                    	// Versions are stored as ints, for example "1.2.3" becomes 1203 through
                    	// VersionString; leaderboards and lobbies keep the raw string.
                    	achievements.get(achievements.size() - 1).setMinVersion(VersionString.versionIntValue(value));
                    } else if (tmpkey.equals("max_version")) {
                    	achievements.get(achievements.size() - 1).setMaxVersion(VersionString.versionIntValue(value));
                    } else if (tmpkey.equals("name")) {
                    	achievements.get(achievements.size() - 1).setTitle(value);
                    } else if (tmpkey.equals("description")) {
                    	achievements.get(achievements.size() - 1).setDescription(value);
                    } else if (tmpkey.equals("position")) {
                    	achievements.get(achievements.size() - 1).setPosition(Integer.parseInt(value));
                    } else if (tmpkey.equals("icon_url")) {
                    	achievements.get(achievements.size() - 1).setIconUrl(value);
                    }
                }
                // Cleared after every non-key start tag, including <array> and <dict>, so a value
                // binds only to the key directly before it.
                tmpkey = "";
            }
            else if (eventType == XmlPullParser.END_TAG) {
            	// </plist> ends the scan, and the caller's next() then reaches END_DOCUMENT.
            	if (xmlPullParser.getName().equals("plist"))
                     return;
            }
        }
	}
    
    
    
    
    
    /**
     * Same scan as getLocalAchievements, for the leaderboards section and without sorting, so
     * entries stay in file order.
     */
    public static List<Leaderboard> getLocalLeaderboards(Context context, String plistFilePath) {
        READ_STATE = READ_NONE;
        List<Leaderboard> leaderboardList = new ArrayList<Leaderboard>();
        InputStream is = null;
        try {
            is = context.getResources().getAssets().open(plistFilePath);
            
            XmlPullParser xmlPullParser = Xml.newPullParser();
            xmlPullParser.setInput(is, "UTF-8");
            int eventType = xmlPullParser.getEventType();
            
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if(eventType == XmlPullParser.START_TAG) {
                    String tagName = xmlPullParser.getName();
                    if (tagName.equals("key")) {
                        String key = xmlPullParser.nextText();
                        
                        changeReadState(key);//キーがleaderboardsなら"readLeaderboards
                        
                        if (READ_STATE == READ_LEADERBOARD)
                            addLeaderboard(leaderboardList, xmlPullParser);
                        
                    }
                    
                }
                eventType = xmlPullParser.next();
            }
        }catch (IOException e) { e.printStackTrace();
        }catch (XmlPullParserException e) { e.printStackTrace();
        }catch (IllegalStateException e){ }
        finally { closeQuietly(is); }
        
        return leaderboardList;
    }
    
    /**
     * Consumes the leaderboards section like addAchievement, but only name is translated, and
     * countryCodeMatched is not cleared at each id; the next language key sets it again.
     */
    private static void addLeaderboard(List<Leaderboard> leaderboardList, XmlPullParser xmlPullParser) throws XmlPullParserException, IOException, IllegalStateException {
        boolean readTransration = false;
        boolean countryCodeMatched = false;
        Locale local = Locale.getDefault();
        String countrycode = local.getLanguage().substring(0, 2);
        
        String tmpkey = "";
        int eventType = xmlPullParser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            eventType = xmlPullParser.next();
            if (eventType == XmlPullParser.START_TAG && xmlPullParser.getName().equals("key")) {//翻訳、値の取得
                String key = xmlPullParser.nextText();
                //キーのname="**"の**部分を取得.
                changeReadState(key); //キーがleaderboardsなら"readLeaderboards
                if (READ_STATE != READ_LEADERBOARD)
                    return;//key が leadersboardsでなければreturn.
                
                // The seven entry fields go to tmpkey; any other key is either translations or a
                // language code inside it.
                if (!key.equals("id")
                        && !key.equals("min_version")
                        && !key.equals("max_version")
                        && !key.equals("position")
                        && !key.equals("name")
                        && !key.equals("sort_by")
                        && !key.equals("score_base")) {
                    
                    if(key.equals("translations")) {
                        readTransration = true;
                    } else if(readTransration) {//翻訳領域=readTransration
                        if (key.toLowerCase().equals(countrycode)) {
                            countryCodeMatched = true;
                        } else {
                            countryCodeMatched = false;
                        }
                    }
                }	else {
                    tmpkey = key;
                }									
                // Runs after tmpkey is set, so an id starts a new entry and ends any open
                // translations block.
                if (key.equals("id"))
                    readTransration = false;
                // Keeps a translated name only under the device language's block, as in
                // addAchievement.
                if (readTransration && key.equals("name")) {
                    tmpkey = countryCodeMatched ? key : "";
                }
            }				
            else if (eventType == XmlPullParser.START_TAG && !tmpkey.equals("")) {//値の取得
            	String value = xmlPullParser.nextText();
            	if (tmpkey.equals("id")) {
                	Leaderboard leaderboard = new Leaderboard();
                	leaderboard.setLeaderboardId(Integer.parseInt(value));
                    leaderboardList.add(leaderboard);
                } else if(tmpkey.equals("min_version")) {
                	// Versions are kept as raw strings, not converted through VersionString.
                	leaderboardList.get(leaderboardList.size() - 1).setMinVersion(value);
                } else if(tmpkey.equals("max_version")) {
                	leaderboardList.get(leaderboardList.size() - 1).setMaxVersion(value);
                } else if(tmpkey.equals("position")) {
                	leaderboardList.get(leaderboardList.size() - 1).setPosition(Integer.parseInt(value));
                } else if(tmpkey.equals("name")) {
                	leaderboardList.get(leaderboardList.size() - 1).setName(value);
                } else if(tmpkey.equals("sort_by")) {
                	leaderboardList.get(leaderboardList.size() - 1).setSortBy(value);
                } else if(tmpkey.equals("score_base")) {
                	leaderboardList.get(leaderboardList.size() - 1).setScoreBase(value);
                }
                tmpkey = "";
            }
            else if (eventType == XmlPullParser.END_TAG) {
                String tagName = xmlPullParser.getName();
                if (tagName.equals("plist"))  return;
            }
        }
    }
    
    
    /**
     * Same scan for the lobbies section; lobbies stay in file order.
     */
    public static List<Lobby> getLocalLobbies(Context context, String plistFilePath) {
        READ_STATE = READ_NONE;
        List<Lobby> lobbies = new ArrayList<Lobby>();
        InputStream is = null;
        try {
            is = context.getResources().getAssets().open(plistFilePath);
            
            XmlPullParser xmlPullParser = Xml.newPullParser();
            xmlPullParser.setInput(is, "UTF-8");
            int eventType = xmlPullParser.getEventType();
            
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if(eventType == XmlPullParser.START_TAG) {
                    String tagName = xmlPullParser.getName();
                    if (tagName.equals("key")) {
                        String key = xmlPullParser.nextText();
                        
                        changeReadState(key);//キーがlobbiesならREAD_LOBBIES
                        
                        if (READ_STATE == READ_LOBBIES)
                            addLobby(lobbies, xmlPullParser);
                        
                    }
                    
                }
                eventType = xmlPullParser.next();
            }
        }catch (IOException e) { e.printStackTrace();
        }catch (XmlPullParserException e) { e.printStackTrace();
        }catch (IllegalStateException e){ }
        finally { closeQuietly(is); }
        
        return lobbies;
    }
    
    /**
     * Consumes the lobbies section the same way as addLeaderboard, with version_reader in place of
     * sort_by and score_base.
     */
    private static void addLobby(List<Lobby> lobbies, XmlPullParser xmlPullParser) throws XmlPullParserException, IOException, IllegalStateException {
        boolean readTransration = false;
        boolean countryCodeMatched = false;
        Locale local = Locale.getDefault();
        String countrycode = local.getLanguage().substring(0, 2);
        
        String tmpkey = "";
        int eventType = xmlPullParser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            eventType = xmlPullParser.next();
            if (eventType == XmlPullParser.START_TAG && xmlPullParser.getName().equals("key")) {//翻訳、値の取得
                String key = xmlPullParser.nextText();
                //キーのname="**"の**部分を取得.
                changeReadState(key); //キーがlobbiesならREAD_LOBBIES
                if (READ_STATE != READ_LOBBIES)
                    return;//key が lobbiesでなければreturn.
                
                if (!key.equals("id")
                        && !key.equals("min_version")
                        && !key.equals("max_version")
                        && !key.equals("position")
                        && !key.equals("name")
                        && !key.equals("version_reader")) {
                    
                    if(key.equals("translations")) {
                        readTransration = true;
                    } else if(readTransration) {//翻訳領域=readTransration
                        if (key.toLowerCase().equals(countrycode)) {
                            countryCodeMatched = true;
                        } else {
                            countryCodeMatched = false;
                        }
                    }
                }	else {
                    tmpkey = key;
                }									
                if (key.equals("id"))
                    readTransration = false;
                if (readTransration && key.equals("name")) {
                    tmpkey = countryCodeMatched ? key : "";
                }
            }				
            else if (eventType == XmlPullParser.START_TAG && !tmpkey.equals("")) {//値の取得
            	  String value = xmlPullParser.nextText();
	            	if (tmpkey.equals("id")) {
	            		Lobby lobby = new Lobby();
	            		lobby.setId(Integer.parseInt(value));
	                    lobbies.add(lobby);
	                } else if(tmpkey.equals("min_version")) {
	                	lobbies.get(lobbies.size() - 1).setMinVersion(value);
	                } else if(tmpkey.equals("max_version")) {
	                	lobbies.get(lobbies.size() - 1).setMaxVersion(value);
	                } else if(tmpkey.equals("position")) {
	                	lobbies.get(lobbies.size() - 1).setPosition(Integer.parseInt(value));
	                } else if(tmpkey.equals("name")) {
	                	lobbies.get(lobbies.size() - 1).setName(value);
	                } else if(tmpkey.equals("version_reader")) {
	                	lobbies.get(lobbies.size() - 1).setVersionReader(value);
	                }
	                tmpkey = "";
            }

            else if (eventType == XmlPullParser.END_TAG) {
                String tagName = xmlPullParser.getName();
                if (tagName.equals("plist"))  return;
            }
        }
    }

    /**
     * Accepts null for an asset that failed to open, and ignores an IOException on close.
     */
    private static void closeQuietly(InputStream is) {
        if (is == null)
            return;
        try {
            is.close();
        } catch (IOException e) { }
    }

    /**
     * Only section names change the state: achievements, leaderboards and lobbies select their
     * reader, categories, grades, items and merchandises select READ_NONE, and any other key
     * leaves it unchanged. Since a helper returns once the state is not its own, any of these
     * names except its own ends the current section.
     */
    private static void changeReadState(String key) {
        if (key.equals("achievements")) {
            READ_STATE = READ_ACHIEVEMETS; 
        } else if (key.equals("leaderboards")) {
            READ_STATE = READ_LEADERBOARD;
        } else if(key.equals("categories")) {
            READ_STATE = READ_NONE;
        }else if(key.equals("grades")) {
            READ_STATE = READ_NONE;
        }else if(key.equals("items")) {
            READ_STATE = READ_NONE;
        } else if (key.equals("lobbies")) {
        	READ_STATE = READ_LOBBIES;
        } else if (key.equals("merchandises")) {
        	READ_STATE = READ_NONE;
        }
    }


    
}
