/*
 * Builds one day's blood-pressure summary from the HealthSport records DBTools returns for that
 * date. A single pass turns each record into an item and picks the resting heart, systolic and
 * diastolic headline values, which are packed into a BloodPressure.
 */
package drarebex.blelib.utils;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import drarebex.blelib.db.DBTools;
import drarebex.blelib.model.BloodPressure;
import drarebex.blelib.model.BloodPressureItem;
import drarebex.blelib.model.HealthSport;

public class BloodPressureUtils {

    public static BloodPressure getBloodPressure(Context context, int year, int month, int day) {
        List<HealthSport> sportItem = DBTools.getInstance(context).getHealthSport(year, month, day);
        List<BloodPressureItem> items = new ArrayList<>();
        int silentHeart = 0;
        int systolicValue = 0;
        int diatolicValue = 0;
        // Walking backwards makes each headline value the nonzero one nearest the end of the list;
        // a field that is zero in every record stays 0.
        for (int i = sportItem.size() - 1; i > -1; i--) {
            HealthSport sportItemData = sportItem.get(i);
            if ((sportItemData.getRestingHeartValue()) != 0 && (silentHeart == 0)) {
                silentHeart = sportItemData.getRestingHeartValue();
            }
            if ((sportItemData.getSystolicValue()) != 0 && systolicValue == 0) {
                systolicValue = sportItemData.getSystolicValue();
            }
            if ((sportItemData.getDiatolicValue()) != 0 && diatolicValue == 0) {
                diatolicValue = sportItemData.getDiatolicValue();
            }

            // Inserting at index 0 during the reverse walk keeps items in the list's original
            // order; each item gets a fixed duration of 10.
            items.add(0, new BloodPressureItem(sportItemData.getDate(), sportItemData.getHeartValue(), sportItemData.getSystolicValue(), sportItemData.getDiatolicValue(), 10));
        }

        return new BloodPressure(year, month, day, silentHeart, systolicValue, diatolicValue, items);
    }
}
