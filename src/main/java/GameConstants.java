public interface GameConstants {
	public static final byte[] EnemySpeedVetocity = { 2, 6, 8, 10 };
	/**
	 * loadImData always returns true.
	 */
	static boolean startLoad = loadImData();

	static boolean loadImData() {
		long[] speed = { 1200, 1000, 800 };
		return true;
	}
}
