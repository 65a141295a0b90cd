package app.media;

import java.io.InputStream;

import app.media2.Manager;
import app.media2.Player;
import app.media2.PlayerListener;
import app.media2.control.LevelControl;

import res.ResourceLoader;

/**
 * Handles playing MIDI and AMR sounds.
 */
public final class SoundPlayer
{
  /** allowable sound formats. */
  private static final String MIME_TYPES[] = { "audio/x-tone-seq",
      "audio/midi", "audio/x-wav", "audio/amr" };
  /** available sound levels */
  private byte VOL[] = { 0, 20, 40, 60, 80, 100 };
  /** path prefix of the sound files */
  private String dir = "";
  /** [0] = volume level indices, [2] = current sound indices, [3] = loop
   * counts; column 0 is amr, column 1 is midi */
  private byte soundState[][] = { { 2, 2, 0 }, { (byte)(VOL.length - 1), (byte)(VOL.length - 1), 1 }, { -1, -1, -1 }, { 0, 0, 0 } };
  /** are listeners attached to a started player? */
  private boolean listenersAttached;
  private LevelControl volumeControl = null;
  /** playback mode; in mode 1 listeners are attached to started players */
  private byte loopMode = 0;

  /** listener attached to MIDI players */
  private PlayerListener lFade = new SceneBinder( this );
  /** listener attached to AMR players */
  private PlayerListener lEnd = lFade;
  /** number of MIDI sounds */
  private short nmidi;
  /**
   * Indexed by sound number; a file is named dir + index + ".mid".
   */
  public Player[] midi;
  /** number of AMR sounds */
  private short namr;
  public Player[] amr;

  /**
   * initializes a new sound player with the given sound data. size parameters
   * are the number of sounds to allocate.
   * 
   * @param sizeMidis
   *            number of MIDI sounds to allocate
   * @param sizeAmr
   *            number of AMR sounds to allocate
   * @param mode
   *            playback mode
   * @param prefix
   *            path prefix of the sound files
   */
  public SoundPlayer( int sizeMidis, int sizeAmr, byte mode, String prefix )
  {
    // A size of -1 leaves that array null, and play or stopType for that type will then fail.
    if( midi == null && sizeMidis != -1 ) {
      nmidi = (short)sizeMidis;
      midi = new Player[ sizeMidis ];
    }
    if( amr == null && sizeAmr != -1 ) {
      namr = (short)sizeAmr;
      amr = new Player[ sizeAmr ];
    }
    loopMode = mode;
    dir = prefix;
  }

  /**
   * Creates, realizes and prefetches a looping player for the given resource.
   * Returns null on failure.
   */
  private Player loadPlayer( String filePath, int mime_index )
  {
    Player player = null;
    // Resources are resolved relative to the String class.
    try( InputStream is = ResourceLoader.open( filePath.getClass(), filePath ) ) {
      player = Manager.createPlayer( is, MIME_TYPES[ mime_index ] );
      player.realize();
      player.prefetch();
      // Every loaded player loops forever until startPlayer sets its loop count.
      player.setLoopCount( -1 );
      // Any failure in this chain yields null, so callers must accept a null player.
    } catch( Exception e ) {
      e.printStackTrace();
      player = null;
    }

    return player;
  }

  /**
   * Drops all player references.
   */
  public final void releaseAll()
  {
    if( midi != null ) {
      for( int i = 0; i < midi.length; i++ )
        midi[ i ] = null;
    }
    if( amr != null ) {
      for( int i = 0; i < amr.length; i++ )
        amr[ i ] = null;
    }
    // References are dropped without close(); call releaseType first to free device resources.
    midi = null;
    amr = null;
  }

  /**
   * Releases all resources of the specified type of sound.
   * 
   * @param type
   *            0 for amr, 1 for midi.
   */
  public final void releaseType( byte type )
  {
    switch( type ) {
    case 0:
      if( amr != null ) {
        for( int i = 0; i < amr.length; i++ )
          close( amr[ i ] );
      }
      break;

    case 1:
      if( midi != null ) {
        for( int i = 0; i < midi.length; i++ )
          close( midi[ i ] );
      }
      break;
    }
  }

  /**
   * Closes the player instance, releasing all resources.
   */
  private static void close( Player player )
  {
    if( player != null ) {
      player.deallocate();
      player.close();
    }
  }

  /**
   * Stops the player; in mode 1 its listener is removed as well.
   */
  private void stopPlayer( Player player, boolean fade )
  {
    try {
      if( player != null ) {
        player.stop();
        // Listeners are attached only in mode 1, so only then is removal needed.
        if( loopMode == 1 ) {
          if( fade ) {
            player.removePlayerListener( lFade );
          } else {
            player.removePlayerListener( lEnd );
          }
          listenersAttached = false;
        }
      }
    } catch( Exception e ) {
      e.printStackTrace();
    }
  }

  /**
   * Sets the volume of the given player. A zero level stops the player,
   * any other level starts the player once it is prefetched.
   * 
   * @param player
   *            player instance to use
   * @param vol
   *            new volume level
   */
  private void setVolume( Player player, int vol )
  {
    try {
      volumeControl = (LevelControl)player.getControl( "VolumeControl" );
      if( vol == 0 ) {
        stopPlayer( player, true );
      } else {
        volumeControl.setLevel( vol );
        if( prepare( player ) ) player.start();
      }
    } catch( Exception e ) {
      e.printStackTrace();
    }
  }

  /**
   * Starts a player at the stored volume level, rewinding it to the start
   * unless timeReset is set. A zero volume level stops the player instead.
   * 
   * @param player
   *            player instance to start
   */
  private void startPlayer( Player player, int type, int loops, boolean timeReset, boolean fade )
  {
    try {
      if( player == null ) return;
      // Index 0 of VOL is 0, so a level index of 0 means muted.
      if( soundState[0][type] == 0 ) {
        player.stop();
      } else {
        if( loopMode == 1 ) {
          listenersAttached = true;
          if( fade ) {
            player.addPlayerListener( lFade );
          } else {
            player.addPlayerListener( lEnd );
          }
        }
        // Prefetch may not reach PREFETCHED; the player is then left unstarted without error.
        player.prefetch();
        if( player.getState() == Player.PREFETCHED ) {
          player.setLoopCount( loops );
          // Despite the name, a false timeReset rewinds to time 0; resume passes true in mode 0 to
          // keep position.
          if( !timeReset ) {
            player.setMediaTime( 0 );
          }
          setVolume( player, VOL[ soundState[ 0 ][ type ] ] );
          player.start();
        }
      }
    } catch( Exception e ) {}
  }

  /**
   * Prepares a player for starting by calling prefetch. Returns true if
   * prefetched status is reached.
   * 
   * @param player
   *            player instance to prefetch
   */
  private static boolean prepare( Player player )
  {
    try {
      player.prefetch();
      if( player.getState() == Player.PREFETCHED ) return true;
    } catch( Exception e ) {}

    return false;
  }

  /**
   * returns whether a sound shouldn't be played because of a zero volume level.
   * 0 for AMR, 1 for MIDI.
   * 
   * @param type
   *            0 for amr, 1 for midi
   */
  private boolean isSilent( byte type )
  {
    return ( this.soundState[ 0 ][ type ] == 0 );
  }

  /**
   * method for stopping a player. type 0 is AMR, type 1 is MIDI.
   * 
   * @param type
   *            0 for amr, 1 for midi.
   */
  public final void stopType( int type )
  {
    switch( type ) {
    case 0:
      // A stored index of -1 means nothing is current for that type.
      if( soundState[ 2 ][ 0 ] >= 0 ) stopPlayer( amr[ soundState[ 2 ][ 0 ] ], false );
      break;

    case 1:
      if( soundState[ 2 ][ 1 ] >= 0 ) stopPlayer( midi[ soundState[ 2 ][ 1 ] ], true );
      break;
    }
  }

  /**
   * Preloads the MIDI sounds at the given indices; -1 entries are skipped.
   * 
   * @param indices
   *            indices of the MIDI sounds to load
   */
  public final void preload( byte[] indices )
  {
    for( int i = 0; i < indices.length; i++ ) {
      // do not preload sounds that are already loaded
      if( indices[ i ] != -1 && midi[ indices[i] ] == null ) {
        midi[ indices[i] ] = loadPlayer( this.dir + indices[i] + ".mid", 1 );
      }
    }
  }

  /**
   * method for stopping all playing sounds, both AMR and MIDI.
   */
  public final void stopAll()
  {
    stopType( 0 );
    stopType( 1 );
  }

  /**
   * Stops the current sound of the given type and stores the new index and
   * loop count for it.
   * 
   * @param index
   *            sound index
   * @param loop
   *            loop count
   * @param type
   *            0 for amr, 1 for midi
   */
  private void setPlayParams( int index, int loop, int type )
  {
    stopType( type );
    // Indices and loop counts are stored as bytes, so values above 127 wrap.
    soundState[2][type] = (byte)index;
    soundState[3][type] = (byte)loop;
  }

  /**
   * Plays the sound with the given index and type, loading it if needed. A
   * sound that is current and playing is not restarted; -1 or -2 stops the type.
   * 
   * @param num
   *            index of the sound to play
   * @param type
   *            type of sound to be played 0 for amr, 1 for midi
   */
  public final void play( int num, int type )
  {
    if( type == 1 ) {
      if( num >= 0 && num < nmidi ) {
        // Requesting the current MIDI sound while it plays, or any sound while MIDI is muted, does
        // nothing.
        if( (this.soundState[ 2 ][ 1 ] != -1 && num == this.soundState[ 2 ][ 1 ] && midi[ num ] != null
            && midi[ num ].getState() == Player.STARTED) || isSilent( (byte)1 ) ) return;
        stopType( 1 );
        // The MIDI sound current until now is closed and dropped.
        if( soundState[ 2 ][ 1 ] != -1 && midi[ soundState[ 2 ][ 1 ] ] != null ) {
          close( midi[ soundState[ 2 ][ 1 ] ] );
          midi[ soundState[ 2 ][ 1 ] ] = null;
        }
        if( midi[ num ] == null ) midi[ num ] = loadPlayer( this.dir + num + ".mid", 1 );
        // MIDI loops forever (-1); AMR below plays once (1).
        setPlayParams( num, -1, 1 );
        startPlayer( midi[ num ], 1, -1, false, true );
      } else if( num == -2 || num == -1 ) {
        stopType( 1 );
      }
    } else if( type == 0 ) {
      if( num >= 0 && num < namr ) {
        if( this.isSilent( (byte)0 )
            || ( (this.soundState[ 2 ][ 0 ] != -1 && num == this.soundState[ 2 ][ 0 ] && amr[ num ] != null
            && amr[ num ].getState() == Player.STARTED) ) ) return;
        stopType( 0 );
        if( amr[ num ] == null ) amr[ num ] = loadPlayer( this.dir + num + ".amr", 3 );
        setPlayParams( num, 1, 0 );
        startPlayer( amr[ num ], 0, 1, false, false );
      } else if( num == -2 || num == -1 ) {
        stopType( 0 );
      }
    }
  }

  /**
   * Sets the volume level index of all sounds and applies it to the current
   * MIDI and AMR players.
   * 
   * @param level
   *            new volume level index
   */
  public final void setVolumeLevel( byte level )
  {
    // Only the upper bound is clamped; a negative level would index VOL out of range.
    if( level >= VOL.length ) level = (byte)( VOL.length - 1 );
    int current = soundState[2][1];
    soundState[0][1] = level;
    soundState[0][0] = level;
    if( midi != null && current >= 0 ) {
      if( midi[ current ] != null ) setVolume( midi[ current ], VOL[ soundState[ 0 ][ 1 ] ] );
    }
    current = soundState[2][0];
    if( amr != null && current >= 0 ) {
      if( amr[ current ] != null ) setVolume( amr[ current ], VOL[ soundState[ 0 ][ 0 ] ] );
    }
  }

  /**
   * Resumes all currently playing sounds.
   */
  public final void resume()
  {
    // Resumes with the stored loop counts, listeners and volume.
    if( soundState[ 2 ][ 1 ] != -1 ) {
      startPlayer( midi[ soundState[ 2 ][ 1 ] ], 1, soundState[ 3 ][ 1 ], ( loopMode == 0 ), true );
    }
    if( soundState[ 2 ][ 0 ] != -1 ) {
      startPlayer( amr[ soundState[ 2 ][ 0 ] ], 0, soundState[ 3 ][ 0 ], ( loopMode == 0 ), false );
    }
  }
}
