/*
 * Builds one day's heart-rate summary: each HealthSport record becomes a HeartItem, and a resting
 * value taken from the records goes with them into a Heart.
 */
package drarebex.blelib.utils;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import drarebex.blelib.db.DBTools;
import drarebex.blelib.model.HealthSport;
import drarebex.blelib.model.Heart;
import drarebex.blelib.model.HeartItem;

public class HeartUtils {

    public static Heart getHeartData(Context context, int year, int month, int day) {
        List<HealthSport> sportItem = DBTools.getInstance(context).getHealthSport(year, month, day);
        List<HeartItem> items = new ArrayList<>();
        int silentHeart = 0;
        // The reverse walk makes the resting value the last nonzero one in list order, or 0 if
        // there is none, while add(0, ...) keeps items in list order.
        for (int i = sportItem.size() - 1; i > -1; i--) {
            HealthSport sportItemData = sportItem.get(i);
            if ((sportItemData.getRestingHeartValue()) != 0 && (silentHeart == 0)) {
                silentHeart = sportItemData.getRestingHeartValue();
            }
            items.add(0, new HeartItem(sportItemData.getDate(), sportItemData.getHeartValue(), 10));
        }

        return new Heart(year, month, day, silentHeart, items);
    }
}
