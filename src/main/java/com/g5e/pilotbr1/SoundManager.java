/*
 * Caches SoundPool samples by name and plays them, loading a sound on its first request and
 * starting playback once that load completes. init must run first: it scans the expansion files
 * for localized sounds and their locale folders, preloads the sounds kept across levels, and
 * installs the load-complete listener that plays queued requests. startLevel drops every cached
 * sample outside the kept set, so level sounds load again on demand. The IDs of started streams go
 * into a shared set, and volume, pause, resume and stop act on that set.
 */
package com.g5e.pilotbr1;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class SoundManager
{
	/**
	 * Maximum number of streams the SoundPool plays at once.
	 */
	static final int                 SOUNDS_NUM = 30;
	SoundPool                        mSoundPool;
	float                            mMusicVolume;
	float                            mSoundVolume;
	Map<String, SoundInfo>           mSounds;
	final Set<Integer>               mStreams;
	/**
	 * Sample IDs asked to play before their load finished, with key and value the same ID;
	 * loadSound fills it when showLoading is true, and the load-complete listener drains it.
	 */
	private static Map<Integer, Integer> playAfterLoads = new HashMap<Integer, Integer>();
	private static final String soundPath = "sounds/";

	/**
	 * Locale folder names found as sounds/say_<dir>; loadSound reads a localized sound from the
	 * current locale's folder only if that folder is listed here.
	 */
	private static final Set<String> langSoundsDirs = new HashSet<String>();
	/**
	 * Base names of sounds found in at least one say_ folder; loadSound resolves these through a
	 * say_ folder instead of sounds/ directly.
	 */
	private static final Set<String> langSounds = new HashSet<String>();

	// Sounds that stay loaded across levels
	private static final HashSet<String> allTimeSounds = new HashSet<String>(Arrays.asList(
		"akolnnn", "asefclc", "asefnnn", "akolhit", "apipe2", "apipe5", "apipe5a", "asefhit", "aseftrb", "astep1", "astep2", "awalk",
		"click",
		"click11",
		"bell16"
	));

	private static final Map<Integer, String> levelToSound = new HashMap<Integer, String>();
	static {
		levelToSound.put(1, "b");
		levelToSound.put(2, "c");
		levelToSound.put(3, "f");
		levelToSound.put(4, "g");
		levelToSound.put(5, "k");
		levelToSound.put(6, "l");
		levelToSound.put(61, "o");
		levelToSound.put(7, "e");
		levelToSound.put(8, "d");
		levelToSound.put(9, "j");
		levelToSound.put(10, "n");
		levelToSound.put(11, "p");
		levelToSound.put(12, "h");
		levelToSound.put(13, "m");
		levelToSound.put(14, "i");
		levelToSound.put(15, "x");
	}

	/**
	 * Level whose sounds were last set up; -1 means none yet, so the first startLevel with a real
	 * level runs the unload pass.
	 */
	public static int currentSoundLevel = -1;
	public static String currentLocale;
	
	private final boolean NOT_USE_SOUND = 
			  	  false;
	
    public SoundManager()
    {
    	mSoundPool = new SoundPool ( SOUNDS_NUM, AudioManager.STREAM_MUSIC, 0 );
        mMusicVolume = 1.0f;
        mSoundVolume = 1.0f;
        mSounds = Collections.synchronizedMap ( new HashMap <String, SoundInfo> () );
        mStreams = Collections.synchronizedSet ( new HashSet <Integer> () );
        currentLocale = Utils.getDefaultLocale();
    }

    public void init () {
		// Collect localized sounds ("sounds/say_<locale>/<name>.ogg") and their locale dirs
		Set<String> expansionFiles = ExpansionHelper.getExpansionFiles();
		for (String fileName : expansionFiles) {
			if (fileName.startsWith(soundPath + "say_") && fileName.endsWith(".ogg")) {
				// Strips the 11-character prefix "sounds/say_": for example
				// "sounds/say_fr/intro.ogg" becomes "fr/intro.ogg", which gives dir "fr" before
				// the slash and sound name "intro" without ".ogg".
				fileName = fileName.substring(soundPath.length() + 4);
				int slashIndex = fileName.indexOf("/");
				String localizedSound = fileName.substring(slashIndex + 1, fileName.length() - 4);
				langSounds.add(localizedSound);

				String dir = fileName.substring(0, slashIndex);
				langSoundsDirs.add(dir);
			}
		}

    	// Preloads the kept sounds without queuing them, so they stay silent once loaded.
    	for (String soundName : allTimeSounds) {
    		loadSound(soundName, false);
    	}
    	
    	// Each queued ID is removed before it plays, so a single request plays only once.
    	mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
				Integer id = playAfterLoads.get(sampleId);
				if ( id != null) {
					playAfterLoads.remove ( sampleId );
					playSound(id);
				}
			}
		} );
    }

    /**
     * Only a cached sound is unloaded and loaded again under a new sample ID; for an unknown name
     * getSound itself starts a load and returns -1, so nothing is unloaded.
     */
    public void reloadSound( String name ) {
        int id = getSound(name, false);
        if (id > 0) {
            Utils.trace("reloadSound: " + name + ", " + id);
            mSoundPool.unload(id);
            loadSound(name, false);
            Utils.trace("new id=" + getSound(name, false));
        }
    }

    public void startLevel( int level)
    {
    	Utils.trace("startLevel: " + level + ", current: " + mSounds.size());
    	Utils.traceFreeMemory();

    	// Failures are logged, so sound cleanup never aborts a level start.
    	try {
    		loadLevelSound( level );
    	} catch (Exception e) {
    		Utils.error("startLevel failed", e);
    	}
    }

	private void loadLevelSound(int level) {
		// The same level again keeps every cached sample.
		if (currentSoundLevel == level) {
			return;
		}

		// Entries to drop are copied out first, so mSounds is not changed while its entry set is
		// being iterated.
		Map<String, SoundInfo> unloadSounds = new HashMap<String, SoundInfo>();
		for (Map.Entry<String, SoundInfo> entry : mSounds.entrySet()) {
			if (!allTimeSounds.contains(entry.getValue().shortName)) {
				unloadSounds.put(entry.getKey(), entry.getValue());
			}
		}
		// Freed level samples load again on their next playSound through getSound.
		for (Map.Entry<String, SoundInfo> entry : unloadSounds.entrySet()) {
			mSoundPool.unload(entry.getValue().mID);
			mSounds.remove(entry.getKey());
		}

		currentSoundLevel = level;
		Utils.trace("End startLevel, now: " + mSounds.size());
	}

	/**
	 * Returns currentLocale when a say_ folder exists for it, otherwise "en".
	 */
	private static String getSupportedSoundLocale() {
		String locale = currentLocale;
		if (!langSoundsDirs.contains(locale)) {
			locale = "en";
		}
		return locale;
	}

	void loadSound ( String soundFileName, boolean showLoading )
    {
		try {
			String path;
			// A name ending in .ogg is used as the path as given; otherwise the path is
			// sounds/<name>.ogg, or the say_<locale> folder for localized names, falling back to
			// say_en when the current locale has no folder. Example: "click" becomes
			// "sounds/click.ogg".
			if (soundFileName.endsWith(".ogg")) {
				path = soundFileName;
			} else {
				path = soundPath;
				String shortFileName = soundFileName;
				path += shortFileName + ".ogg";
				if (langSounds.contains(shortFileName)) {
					if (langSoundsDirs.contains(currentLocale)) {
						path = soundPath + "say_" + currentLocale + "/" + shortFileName + ".ogg";
					} else {
						path = soundPath + "say_en" + "/" + shortFileName + ".ogg";
					}
				}
			}
			// Prefer a .wav variant when the expansion contains one
			String fileName = path.replace(".ogg", ".wav");
			// String.replace swaps every ".ogg" in the path, e.g. "sounds/click.ogg" becomes
			// "sounds/click.wav".
			if (!ExpansionHelper.containFile(fileName)) {
				fileName = path;
			}
			AssetFileDescriptor descriptor = ExpansionHelper.getAssetFileDescriptor(fileName);
			// A missing asset is logged and nothing is cached, so a later getSound tries the load
			// again.
			if (descriptor == null) {
				Utils.error("descriptor is null for: " + soundFileName);
				return;
			}
			int soundId = mSoundPool.load(descriptor, 1);
			descriptor.close();
			// Cached under the requested name; fullName keeps the file actually chosen, which may
			// be the .wav.
			mSounds.put(soundFileName, new SoundInfo(soundId, fileName, soundFileName));
			// Queues the new sample, so the load-complete listener plays it as soon as it is
			// ready.
			if (showLoading) {
				playAfterLoads.put(soundId, soundId);
			}
		} catch (Exception e) {
			Utils.error("Failed loadSound: " + soundFileName, e);
		}
    }
	
    /**
     * Returns the cached sample ID, or -1 after starting a load for an uncached name; with
     * showLoading true, the listener plays that first request later.
     */
    private int getSound ( String soundFileName, boolean showLoading )
	{
        SoundInfo info = mSounds.get ( soundFileName );
        if ( info != null )
        {
            return info.mID;
        }
        
        Utils.error("Start load sound: " + soundFileName);
        loadSound(soundFileName, showLoading);
        return -1;
	}

    private void playSound ( int soundId )
    {
    	// -1 marks a sound still loading, and the load-complete listener takes care of its
    	// playback.
    	if ( soundId == -1 ) return;

    	// Plays at the current sound volume on both channels, with priority 1, no loop and normal
    	// rate; a stream ID of 0 means the play failed, and it is not tracked.
    	int streamID = mSoundPool.play ( soundId, mSoundVolume, mSoundVolume, 1, 0, 1.0f );
    	synchronized ( mStreams )
        {
	    	if ( streamID != 0 )
	    	{
	    		// The set grows with each play, and only stopSounds empties it.
	    		if ( ! mStreams.contains ( streamID ) ) mStreams.add ( streamID );
	    	}
        }
    }
    
    public void playSound ( String soundFileName )
    {
    	playSound(getSound(soundFileName, true));
	}
 
    /**
     * Stores the volume for later plays and applies it to every tracked stream; iterating a
     * synchronized set requires holding its lock.
     */
    public void setSoundVolume ( float volume )
    {
        mSoundVolume = volume;
        synchronized ( mStreams )
        {
        	Iterator <Integer> iter = mStreams.iterator ();
        	while ( iter.hasNext () )
        	{
        		mSoundPool.setVolume ( iter.next ().intValue (), volume, volume );
        	}
        }
    }

    void pauseSounds ()
    {
    	synchronized ( mStreams )
        {
        	Utils.trace("MusicPlayer.pauseSounds(): " + mStreams.size());
	    	Iterator <Integer> iter = mStreams.iterator ();
	    	while ( iter.hasNext () )
	    	{
	    		mSoundPool.pause ( iter.next ().intValue () );
	    	}
        }
    }

    void resumeSounds ()
    {
    	synchronized ( mStreams )
        {
    		Utils.trace("MusicPlayer.resumeSounds()");
	    	Iterator <Integer> iter = mStreams.iterator ();
	    	while ( iter.hasNext () )
	    	{
	    		mSoundPool.resume ( iter.next ().intValue () );
	    	}
        }
    }

    /**
     * Stops all tracked streams and forgets them, while pauseSounds keeps them for resumeSounds.
     */
    void stopSounds ()
    {
		Utils.trace("MusicPlayer.stopSounds()");
    	synchronized ( mStreams )
        {
	    	Iterator <Integer> iter = mStreams.iterator ();
	    	while ( iter.hasNext () )
	    	{
	    		mSoundPool.stop ( iter.next ().intValue () );
	    	}
	    	mStreams.clear ();
        }
    }

    /**
     * Cache entry holding the sample ID, the resolved file path and the requested name;
     * loadLevelSound checks shortName against the kept set.
     */
    class SoundInfo
    {
        int mID;
        String fullName;
        String shortName;

        SoundInfo ( int id, String soundFileName, String shortName)
        {
            mID = id;
            this.fullName = soundFileName;
            this.shortName = shortName;
        }
    }

}
