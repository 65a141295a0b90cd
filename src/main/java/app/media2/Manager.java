/*
 * Turns an audio stream into a Player by copying its bytes to a cache file named after their CRC32
 * checksum and pointing a fresh MediaPlayer at that file. createPlayer reads the whole stream,
 * chooses a folder and extension from the MIME type, and writes the file only if it is not already
 * there. It then calls resetPlayer, so the static mediaPlayer field holds a new instance before
 * setDataSource, and wraps that instance in a PlayerImpl. MPEG, WAV and AMR players are prepared
 * here, while MIDI players only get their data source. The static mediaPlayer and filePath fields
 * are overwritten by every call.
 */
package app.media2;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Environment;
import android.util.Log;
import host.core.app.AppHolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;
import java.util.zip.CRC32;

/**
 * Creates players, each on a MediaPlayer of its own.
 */
public final class Manager {
    /**
     * Throws IllegalArgumentException for a null stream and MediaException for a null or unlisted
     * type. File and player errors are rethrown as MediaException carrying the text of the
     * original exception.
     */
    public static Player createPlayer(InputStream stream, String contentType)
        throws MediaException, IOException
    { 
        if (stream == null)
            throw new IllegalArgumentException("stream: null");
        
        Log.i("devlog", String.format("Manager.createPlayer: %s", contentType));
        // Stays null unless the type is one handled below.
        mediaPlayer = null;
        // Lowercasing makes the match ignore case, so "Audio/MPEG" takes the MPEG branch. A null
        // type skips every branch and ends in the unsupported-type exception.
        if (contentType != null)
            contentType = contentType.toLowerCase();
        if ("audio/mpeg".equals(contentType)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // Reads until read returns 0 or -1, so the whole stream is held in memory before
            // anything is written to disk.
            while ((n = stream.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            byte[] data = out.toByteArray();
            // Naming the file by checksum maps the same bytes to the same path, so a sound that is
            // created twice is written only once and then reused.
            final CRC32 crc = new CRC32();
            crc.update(data);
            final File SDRoot = Environment.getExternalStorageDirectory();
            final File dir = new File(SDRoot + "/tktk");
            // mkdirs creates the folder on first use and does nothing when it already exists.
            dir.mkdirs();
            filePath = SDRoot + "/tktk/" + crc.getValue() + ".mpeg";
            
            try {
                File file = new File(filePath);

                // An existing file with this name is assumed to hold the same bytes and is not
                // rewritten.
                if (!file.exists()) {
                    try (FileOutputStream fileOut = new FileOutputStream(file)) {
                        fileOut.write(data);
                    }
                }       
                // A new MediaPlayer is idle, and it must be idle to accept setDataSource, so the
                // reset has to come before the data source is set.
                resetPlayer();
                try {
                    mediaPlayer.setDataSource(filePath);
                    // prepare loads the file synchronously, so the returned player is ready to
                    // start.
                    mediaPlayer.prepare();
                } catch (IOException e) {
                    throw new MediaException(e.toString());
                } 
            } catch (FileNotFoundException e) {
                throw new MediaException(e.toString());
            } catch (IOException e) {      
                throw new MediaException(e.toString());
            }
        } if("audio/x-wav".equals(contentType) || "audio/amr".equals(contentType)){

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = stream.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }	
            byte[] data = out.toByteArray();
            final CRC32 crc = new CRC32();
            crc.update(data);
            // The cache directory is taken from the activity that AppHolder currently references.
            Context context = AppHolder.activityRef.get();
            // WAV, AMR and MIDI are cached in the app cache dir; MPEG goes under external storage.
            filePath = context.getCacheDir()  + "/"+crc.getValue()+".wav";
            try {
                File file = new File(filePath);
                if(!file.exists()){
                    try (FileOutputStream fileOut = new FileOutputStream(file)) {
                        fileOut.write(data);
                    }
                }
                resetPlayer();
                try {
                    mediaPlayer.setDataSource(filePath);
                    mediaPlayer.prepare();
                } catch (IOException e) {
                    throw new MediaException(e.toString());
                } 
            } catch (FileNotFoundException e) {
                throw new MediaException(e.toString());
            } catch (IOException e) {      
                throw new MediaException(e.toString());
            }
        } if("audio/midi".equals(contentType)){
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = stream.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }

            byte[] data = out.toByteArray();
            final CRC32 crc = new CRC32();
            crc.update(data);        
            Context context = AppHolder.activityRef.get();
            filePath =  context.getCacheDir()  + "/"+crc.getValue()+".mid";
            try {
                File file = new File(filePath);
                if(!file.exists()){
                    try (FileOutputStream fileOut = new FileOutputStream(file)) {
                        fileOut.write(data);
                    }
                }
                resetPlayer();
                try {
                    // No prepare is called for MIDI. This player gets prepared when realize is
                    // called on the returned PlayerImpl.
                    mediaPlayer.setDataSource(filePath);
                } catch (IOException e) {
                    throw new MediaException(e.toString());
                } 
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                throw new MediaException(e.toString());
            } catch (IOException e) {      
                e.printStackTrace();
                throw new MediaException(e.toString());
            }
        } if (mediaPlayer == null) {
            throw new MediaException("Unsupported type: " + contentType);
        }
        // The lowercased type is the one stored with the player.
        return new PlayerImpl(mediaPlayer, contentType);
    }
    public static void resetPlayer(){
        // A fresh, idle MediaPlayer; the ones earlier players hold are left to them.
        mediaPlayer = new MediaPlayer();
    }
    static Vector players = new Vector();
    /**
     * Holds the player most recently made by resetPlayer. createPlayer clears it at entry and
     * treats null as the sign of an unsupported type.
     */
    public static MediaPlayer mediaPlayer;
    /**
     * Path of the last cache file that createPlayer chose, set before the write or prepare that
     * may then fail.
     */
    public static String filePath;
}
