/*
 * Shared constants for the player: configuration key names, stream and buffer sizes, the audio and
 * video media types the player recognizes, and a few protocol strings. Classes implementing or
 * referring to this interface read these values; nothing here holds state.
 */
package com.lannelor.lavella.common;

/**
 * Common constants
 *
 */
public interface Constants {

    // [CONFIGURATION PARAMETERS]
    
    /**
     * Player mode
     */
    public final static String CFG_PLAYER_MODE = "player mode";

    /**
     * Each CFG_ value is a distinct lowercase key, some containing spaces, so a stored setting
     * must be looked up with exactly this spelling.
     */
    public final static String CFG_BUFFER_SIZE = "buffer size";

    public final static String CFG_RUN_MODE = "run mode";

    public final static String CFG_VOLUME = "volume level";

    public final static String CFG_VERSION = "version";

    public final static String CFG_VENDOR = "vendor";

    public final static String CFG_LOGON = "logon";

    public final static String CFG_MODEL = "model";

    public final static String CFG_PHONE_MODE = "phone mode";

    public final static String CFG_REBROADCAST = "rebroadcasting";

    public final static String CFG_NETWORK_TYPE = "network type";

    public final static String CFG_BUFFER_MODE = "buffer mode";

    public final static String CFG_NETWORK_SPEED = "network speed";

    public final static String CFG_HEAP_SIZE = "heap size";

    public final static String CFG_STORE_SIZE = "store size";

    public final static String CFG_MULTI_PLAYERS = "multi players";

    public final static int MAX_SIZE = 10; // History stations

    public static final int PACKET_SIZE = 1024; // Packet size;

    /**
     * This is a count of packets, not bytes: 8 packets of PACKET_SIZE 1024 bytes give 8192 bytes
     * read ahead.
     */
    public static final int PREFETCH_BUFFER = 8; // 8 packets ahead 8k

    public static final boolean LOG_FILE = true;

    public static final String MEDIA_MIDI = "audio/midi";

    /**
     * Carriage return plus line feed ends each header line; IcyHeader.readLine also stops at a
     * bare line feed.
     */
    public final static String END = "\r\n";

    public final static String UNKNOWN = "unknown";

    public static final String MEDIA_AMR = "audio/amr";

    public static final String MEDIA_MPEG = "audio/mpeg";

    public static final String MEDIA_MPEG3 = "audio/mpeg3";

    public static final String MEDIA_AAC = "audio/aac";

    public static final String MEDIA_AACP = "audio/aacp";

    public static final String MEDIA_AGP = "audio/3gp";

    public static final String MEDIA_VGP = "video/amr";

    public static final String MEDIA_VMPEG = "video/mpeg";

    public static final String MEDIA_AGGP = "audio/3gpp";

    public static final String MEDIA_MP3 = "audio/mp3";

    public static final String MEDIA_VGGP = "video/3gpp";

    public static final String MEDIA_VMP4 = "video/mp4";

    public static final String MEDIA_VMP4E = "video/mp4v-es";

    /**
     * Matching a media type means scanning this array from the start. It holds the thirteen audio
     * and video types listed above it, with MEDIA_MPEG3 first, and does not include MEDIA_MIDI.
     */
    public final static String[] MIME = {MEDIA_MPEG3, MEDIA_MPEG, MEDIA_AMR, MEDIA_AACP, MEDIA_AGGP, MEDIA_AAC,
            MEDIA_AGP, MEDIA_VMPEG, MEDIA_VGP, MEDIA_MP3, MEDIA_VGGP, MEDIA_VMP4, MEDIA_VMP4E};

    public final static String SR = "||";

    public final static String BASE_URL = "http://www.radiostream.example/";

    public final static String USERID = "userid";

    public final static String PWD = "pwd";

    public final static int HFONT = 17;
}
