/**
 * Holds the game's fixed lookup tables as public static arrays: image resource paths, direction
 * and offset vectors, per-weapon ammo figures with parallel four-entry arrays, animation rows, and
 * tiered score and time limits. Nothing here computes anything, so callers depend on entry order
 * and array lengths.
 */
public final class GameAssets implements GameConstants {

    
    /**
     * Paths are absolute resource names, and entries 0 and 2 name the same file, so an entry is
     * identified by its position, not its path.
     */
    public static final String[] imagePaths = new String[] {
      "/menu_bg.png",
      "/logo_ArmSoldier.png",
      "/menu_bg.png",
      "/player.png",
      "/tilesmap.png",
      "/player_face.png",
      "/items.png",
      "/bullet_rifle.png",
      "/bullet_rocket.png",
      "/bullet_flamer.png",
      "/fx_fire.png",
      "/fx_spark.png",
      "/brush_1_1.png",
      "/brush_3_1.png",
      "/brush_3_2.png",
      "/brush_3_3.png",
      "/brush_3_4.png",
      "/brush_4_1.png",
      "/brush_4_2.png",
      "/brush_5_1.png",
      "/gestapo.png",
      "/mainCPU.png",
      "/brush_1_2.png",
      "/brush_1_3.png",
      "/hud_bottom_bg.png",
      "/hud_top_bg.png",
      "/weapon_1.png",
      "/weapon_2.png",
      "/weapon_3.png",
      "/weapon_4.png",
      "/brush_5_1b.png",
      "/weapon_1_2.png",
      "/weapon_2_2.png",
      "/weapon_3_2.png",
      "/weapon_4_2.png",
      "/hud_selected.png",
      "/paper_bg.png",
      "/player_dead.png",
      "/landmapIcons.png",
      "/gestapoDied.png",
      "/xplosion.png",
            "/laver.png"
    };
    
    
    /**
     * Eight (x, y) steps in clockwise screen order starting straight up, since y grows downward:
     * up, up-right, right, down-right, down, down-left, left, up-left. Horizontal steps are 7 long
     * and vertical ones 5.
     */
    public static final byte[][] unitVectors8 = new byte[][] {
      {0, -5},
      {5, -3},
      {7, 0},
      {5, 3},
      {0, 5},
      {-5, 3},
      {-7, 0},
      {-5, -3}
    };
    
    
    public static final byte[][] unitVectorsAlt = new byte[][] {
      {10, -6},
      {17, 2},
      {21, 8},
      {14, 14},
      {4, 21},
      {2, 14},
      {-4, 8},
      {1, 1}
    };
    
    
    /**
     * Three rows of eight (x, y) pairs, and in rows 1 and 2 every odd index holds {0, 0}.
     */
    public static final byte[][][] hitboxOffsets = new byte[][][] {
      {{1, -30}, {8, -26}, {10, -16}, {6, -10}, {-6, -6}, {-8, -10}, {-13, -16}, {-10, -26}}, 
      {{-5, -9}, {0, 0}, {1, -6}, {0, 0}, {-8, 2}, {0, 0}, {-7, -6}, {0, 0}}, 
      {{10, -1}, {0, 0}, {5, 6}, {0, 0}, {9, 5}, {0, 0}, {8, 6}, {0, 0}}, 
    };
    
    
    /**
     * Row 0 is each weapon's most ammo, row 1 the ammo a pick-up or a new game gives.
     */
    public static final byte[][] ammoTable = new byte[][] {
      {30, 30, 6, 99}, 
      {15, 30, 3, 33}, 
    };
    
    /**
     * Four entries, the same count as ammoTable's columns; delays below also has four.
     */
    public static final byte[] damageTable = new byte[] {8, 13, 50, 5};

    
    public static final long[] delays = new long[] {500L, 150L, 1500L, 90L};
    
        /**
         * Four (x, y) offsets that form a 2×2 grid, 38 apart across and 17 apart down.
         */
        public static final byte[][] cellOffsets = new byte[][] {
      {0, 0}, {38, 0}, {0, 17}, {38, 17}
    };
    
    public static final int[] levelIndexes = new int[] {0, 0, 5, 3, 3, 3, 6, 2};
    
    /**
     * Two rows of eight entries, each value in 0..7, the same range as the indexes of
     * unitVectors8.
     */
    public static final byte[][] strafeDirections = new byte[][] {
      {6, 7, 0, 5, 6, 7, 4, 5}, 
      {2, 3, 4, 1, 2, 3, 0, 1}, 
    };
    
    /**
     * animationFrames, animationIds and stepDeltas each have five rows or entries, so one index
     * reads all three.
     */
    public static final byte[][] animationFrames = new byte[][] {
      {12, 22, 23},
      {13, 14, 15, 16},
      {17},
      {18},
      {19, 30}
    };
    
    public static final byte[][] animationIds = new byte[][] {
      {125},
      {122, 123, 121},
      {127},
      {126},
      {124}
    };
        public static final byte[] stepDeltas = new byte[] {
      -3, -5, -4, -4, -6
    };
    
        /**
         * The three threshold arrays and scoreLimits, timeLimits, soundIds and soundDelays each
         * hold three entries. timeLimits and soundDelays fall as the index rises, while the score
         * arrays grow.
         */
        public static final int[] scoreThresholdsLow = new int[] {
      30, 50, 70
    };
    
    public static final int[] scoreThresholdsMid = new int[] {
      70, 90, 110
    };
    
        public static final int[] scoreThresholdsHigh = new int[] {
      300, 350, 400
    };
    
    public static final long[] scoreLimits = new long[] {
        20000L, 25000L, 30000L
    };
    
    public static final long[] timeLimits = new long[] {
      15000L, 10000L, 5000L
    };
    
    /**
     * It is declared final with no value, so the static block below must assign it exactly once.
     */
    public static final byte[] soundIds;
    
    public static final long[] soundDelays;

    static {
        // sound file list, built but not used
        String[] soundPaths = new String[] {
          "/pistol.wav",
          "/rifle.wav",
          "/rocket.wav",
          "/flamer.wav",
          "/explosion.wav",
          "/pickup.wav",
          "/menu_select.wav",
          "/hurt.wav"
        };
        soundIds = new byte[] {
          1, 2, 4
        };
        soundDelays = new long[] {
          5000L, 4200L, 3400L
        };
    }
}
