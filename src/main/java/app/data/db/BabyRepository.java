package app.data.db;

import android.content.Context;

import com.norvadex.temperature.javaBean.Baby;

import net.tsz.afinal.FinalDb;

/**
 * Stores babies in the app's database, the same one the screens use.
 */
public class BabyRepository {

	private static BabyRepository instance;

	private final Context context;

	private BabyRepository(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized BabyRepository getInstance(Context context) {
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new BabyRepository(context);
		}
		return instance;
	}

	/**
	 * Updates the stored baby with the same id.
	 */
	public void save(Baby baby) {
		FinalDb.create(context).update(baby);
	}
}
