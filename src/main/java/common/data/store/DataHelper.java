package common.data.store;

/**
 * Created by the settings screen and not used further.
 */
public class DataHelper {
}
