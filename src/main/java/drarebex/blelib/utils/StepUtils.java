/*
 * Builds one day's step summary: each HealthSport record becomes a StepItem with calories computed
 * from weight and distance computed from height and sex, and the same formulas are then applied to
 * the day's total.
 */
package drarebex.blelib.utils;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import drarebex.blelib.db.DBTools;
import drarebex.blelib.model.HealthSport;
import drarebex.blelib.model.Step;
import drarebex.blelib.model.StepItem;

public class StepUtils {
    public static Step getStepData(Context mContext,int year, int month, int day,int Height,int Sex,float Weight){
        List<HealthSport> sportItem = DBTools.getInstance(mContext).getHealthSport(year, month, day);
        List<StepItem> items = new ArrayList<>();
        int TotalStepCount = 0;
        int TotalActiveTime = 0;
        //计算
        for(HealthSport sportItemData:sportItem){
            TotalStepCount += sportItemData.getStep();
            // Active time grows by 10 for every record, including records with zero steps.
            TotalActiveTime += 10;
            items.add(new StepItem(sportItemData.getDate(), sportItemData.getStep(), CountCal(sportItemData.getStep(),Weight), CountDist(sportItemData.getStep(),Height,Sex), 10));
        }
        return new Step(year, month, day, TotalStepCount, TotalActiveTime,CountCal(TotalStepCount,Weight), CountDist(TotalStepCount,Height,Sex), items);
    }

    public static int CountDist(int Steps,int Height,int Sex) {
        // For example, Height 170, Sex 1 and 1000 steps give 70.55*1000/100 = 705.
        double Stride = Sex == 1 ? 0.415 * Height : 0.413 * Height;
        return (int) (Stride * Steps / 100);//米
    }

    public static int CountCal(int Steps,float Weight) {
        // For example, Weight 60 gives 0.005895 + 45*0.000693 = 0.03708 per step, so 1000 steps
        // give 37; very low weights make the rate negative, and it is clamped to 0.
        double CalPerStep = 0.005895 + (Weight - 15) * 0.000693;
        if (CalPerStep < 0) CalPerStep = 0;
        return (int) (CalPerStep * Steps);
    }

}
