/**
 * Shares a four-entry enemy speed table and a load flag that loadImData always sets to true.
 */
public interface GameConstants {
	public static final byte[] EnemySpeedVelocity = { 2, 6, 8, 10 };
	static boolean startLoad = loadImData();

	static boolean loadImData() {
		return true;
	}
}
