/*
 * Reconstructs one night's sleep from HealthSport records of types 17 (segment start), 18, 19, 20
 * and 21 (segment end), stamped as yyyyMMddHHmm. getSleepData asks getDaySleepData for a
 * noon-to-noon window ending on the given day. That method sorts the window's records by time and
 * keeps only whole start-to-end segments whose end falls inside the window. getSleepData then
 * reads the begin and end times from the kept list and groups consecutive 18, 19 or 20 records
 * into SleepItem runs, counting 10 per record.
 */
package drarebex.blelib.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;

import drarebex.blelib.db.DBTools;
import drarebex.blelib.model.HealthSport;
import drarebex.blelib.model.Sleep;
import drarebex.blelib.model.SleepItem;

public class SleepUtils {
    public static ArrayList<HealthSport> getDaySleepData(String preTime, String time){
        ArrayList<HealthSport> realData = new ArrayList<>();
        ArrayList<HealthSport> SearchRealData = new ArrayList<>();
        // Sorting by parsed timestamp first means segments are cut in time order, whatever order
        // the query returns.
        List<HealthSport> Data =  DBTools.dbTools.selectDataTime(preTime, time);
        Collections.sort(Data, new Comparator<HealthSport>() {
             public int compare(HealthSport o1, HealthSport o2) {
                     SimpleDateFormat sm = new SimpleDateFormat(DATE_FORMAT);
                     Date o1_date = null , o2_date = null;
                     try {
                         o1_date = stringToDate(o1.getDate() , sm );
                         o2_date = stringToDate(o2.getDate() , sm);
                     } catch (ParseException e) {
                         e.printStackTrace();
                     }

                     // A timestamp that fails to parse makes the pair compare as equal instead of
                     // aborting the sort.
                     if(o1_date == null || o2_date == null)
                          return 0;
                     long o1_time = o1_date.getTime();
                     long o2_time = o2_date.getTime();
                     if(o1_time > o2_time)
                         return 1; // 前面的大
                     else if(o1_time == o2_time)
                        return 0;
                     else
                         return -1; // 前面的小
            }
        });
        String start = null;
        for (HealthSport sleep:Data){
            int type = sleep.getType();
            // 17 marks the start of a sleep segment, 21 its end
            if(type == 17){
                start = sleep.getDate();
            }
            // Records before the first 17, or between a 21 and the next 17, are skipped because
            // start is null; a 17 inside an open segment only resets start, so records keep
            // collecting.
            if(start != null) {
                SearchRealData.add(sleep);
                if(type == 21){
                    SimpleDateFormat sm = new SimpleDateFormat(DATE_FORMAT);
                    Date pre_date = null , time_date = null , obj_date = null;
                    try {
                        pre_date = stringToDate(preTime , sm );
                        time_date = stringToDate(time , sm);
                        obj_date = stringToDate(sleep.getDate() , sm);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // Both bounds are inclusive and compared in whole seconds. A segment whose 21
                    // lies outside the window is dropped, and either way the buffer is cleared so
                    // the next segment starts empty.
                    if(obj_date != null && ((obj_date.getTime() / 1000) * 1000) >= ((pre_date.getTime() / 1000) * 1000) &&
                            ((obj_date.getTime() / 1000) * 1000) <= ((time_date.getTime() / 1000) * 1000)) {
                        realData.addAll(SearchRealData);
                        start = null;
                        SearchRealData.clear();
                    }else{
                        start = null;
                        SearchRealData.clear();
                    }
                }
            }
        }
        return realData;
    }

    public static Date stringToDate(String date_str, SimpleDateFormat sdf) throws ParseException {
        return sdf.parse(date_str);
    }

    private static final String DATE_FORMAT = "yyyyMMddHHmm";

    private static String getDataSleepStart(List<HealthSport> tData) {
        String tsstart = "";
        HealthSport ytd;
        int hour;
        String date;
        int type;
        int size = tData.size();
        for(int i = 0; i < size; i++) {
            ytd = tData.get(i);
            date = ytd.getDate();
            type = ytd.getType();
            // Characters 8 to 10 of a yyyyMMddHHmm stamp are the hour, so this returns the first
            // start record before 05:00, or an empty string.
            hour = Integer.parseInt(date.substring(8,10));
            if((type == 17) && (hour < 5)) {
                return date;
            }
        }
        return tsstart;
    }

    private static String getYesterdaySleepStart(List<HealthSport> yData) {
        String ysstart = "";
        int s = yData.size();
        HealthSport yd;
        String date;
        int hour;
        int type;
        // Scanning from the end, it returns the first start record at 19:00 or later, but an end
        // record or any hour before 19 stops the search first and yields an empty string.
        for(int i = (s - 1); i >= 0; i--) {
            yd = yData.get(i);
            date = yd.getDate();
            type = yd.getType();
            hour = Integer.parseInt(date.substring(8,10));
            if((type == 21)) {
                break;
            }
            else if (hour < 19) {
                break;
            }
            else if (type == 17) {
                return date;
            }
        }
        return ysstart;
    }

    private static String getTodaySleepStart(List<HealthSport> tData) {
        String tsstart = "";
        HealthSport ytd;
        int hour;
        String date;
        int type;
        int size = tData.size();
        for(int i = 0; i < size; i++) {
            ytd = tData.get(i);
            date = ytd.getDate();
            type = ytd.getType();
            // Uses the same test as getDataSleepStart: the first start record before 05:00, or an
            // empty string.
            hour = Integer.parseInt(date.substring(8,10));
            if((type == 17) && (hour < 5)) {
                return date;
            }
        }
        return tsstart;
    }

    private static String getSleepStop(List<HealthSport> tData) {
        String tsstop = "";
        HealthSport ytd;
        int hour;
        String date;
        int type;
        int size = tData.size();
        for(int i = 0; i < size; i++) {
            ytd = tData.get(i);
            date = ytd.getDate();
            type = ytd.getType();
            hour = Integer.parseInt(date.substring(8,10));
            // Returns the first end record at 05:00 or later, so an end record stamped in the
            // early hours is passed over.
            if((type == 21) && (hour >= 5)) {
                return date;
            }
        }
        return tsstop;
    }

    public static Sleep getSleepData(int year, int month, int day){
        DateTime dateTime = new DateTime(year, month, day, 0, 0, 0);
        // For day D the window runs from D-1 12:00 to D 12:00, so a night that crosses midnight
        // belongs to the day its end record falls in.
        String preTime = dateTime.minusDays(1).toString("yyyyMMdd") + "1200";
        String time = dateTime.toString("yyyyMMdd") + "1200";
        ArrayList<HealthSport> daySleepData = getDaySleepData(preTime, time);

        if(daySleepData == null || daySleepData.size() ==0){
            return null;
        }

        int size = daySleepData.size();

        String BeginDate = daySleepData.get(0).getDate();
        int sleepBeginTimeH = Integer.parseInt(BeginDate.substring(8,10));
        int sleepBeginTimeM = Integer.parseInt(BeginDate.substring(10,12));

        // The kept list always ends with a 21, and each kept segment has at least two records, so
        // size-2 is a valid index for the last record before the final end marker.
        String EndDate = daySleepData.get(size-2).getDate();
        int sleepEndedTimeH = Integer.parseInt(EndDate.substring(8,10));
        int sleepEndedTimeM = Integer.parseInt(EndDate.substring(10,12));

        List<SleepItem> list= new ArrayList<>();
        int sumOffset = 0;
        int ls = 0;
        int ds = 0;
        int runCount = 0;
        // The loop skips the first and last records and looks one record ahead, so a run ends
        // where the next type differs. For example, types 17,18,18,19,21 give an 18 item of 20 at
        // the second 18's date and a 19 item of 10.
        for(int i = 1 ; i < size-1 ; i++){
            HealthSport sleep = daySleepData.get(i);
            int type =  sleep.getType();
            int ntype =  daySleepData.get(i+1).getType();
            if( type == 17  || type == 18 || type == 19 || type == 20  || type == 21 ){
                // runCount counts records since the last emitted item. Interior 17 and 21 records
                // are counted too, so they add to the next run's length.
                runCount++;
                if(type == 18){
                    sumOffset ++;
                    if(ntype != 18){
                        list.add(new SleepItem(sleep.getDate(), 18, runCount * 10));
                        runCount=0;
                    }
                }
                if(type == 19) {
                    sumOffset ++;
                    ls += 1;
                    if(ntype != 19) {
                        list.add(new SleepItem(sleep.getDate(),  19, runCount * 10));
                        runCount=0;
                    }
                }
                if(type == 20){
                    sumOffset ++;
                    ds += 1;
                    if(ntype != 20) {
                        list.add(new SleepItem(sleep.getDate(), 20, runCount * 10));
                        runCount=0;
                    }
                }
            }
        }
        // Totals are record counts times 10: sumOffset counts types 18, 19 and 20, ls counts type
        // 19 and ds counts type 20.
        return new Sleep(year, month, day, sleepBeginTimeH, sleepBeginTimeM, BeginDate, sleepEndedTimeH, sleepEndedTimeM, EndDate,  sumOffset*10, ls*10, ds*10, list);

    }
}
